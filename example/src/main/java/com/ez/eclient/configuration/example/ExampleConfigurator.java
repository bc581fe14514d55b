/*
 * Example configurator that, once the service is built, registers a JSON stack "example" read from
 * example/target/data with its local layer in local.json. It prints greeting.text from the whole
 * stack and from the server scope alone, then writes greeting.text into the local scope and prints
 * the stacked value again.
 */
package com.ez.eclient.configuration.example;

import com.ez.eclient.configuration.MutableConfiguration;
import com.ez.eclient.configuration.service.Configurator;
import com.ez.eclient.configuration.service.DefaultConfigurationService;
import com.ez.eclient.configuration.service.EclipseConfigurationStackFactory;
import com.ez.eclient.configuration.synchro.service.ConfigurationDescription;
import com.ez.eclient.configuration.synchro.service.ConfigurationFormat;

import java.util.Properties;

/**
 * Registers the sample files of example/target/data (run from the project's root) and writes one local value.
 */
public class ExampleConfigurator implements Configurator {
	private static final String ID = "example";

	@Override
	public void preConfigure(Properties p) {
	}

	@Override
	public void postConfigure(DefaultConfigurationService cs) {
		ConfigurationDescription d = new ConfigurationDescription(ID, ConfigurationFormat.Json,
				"example/target/data/local.json", null);
		// A null third argument means no interceptor, as in the tests' json helper when given
		// null.
		cs.registerConfiguration(ID, EclipseConfigurationStackFactory.create("example/target/data", d, null));
		System.out.println("greeting.text = " + cs.getObject(ID, "greeting.text"));
		System.out.println("server scope: greeting.text = " + cs.getConfiguration(ID, "server").getObject("greeting.text"));

		MutableConfiguration mc = cs.getMutableConfiguration(ID, "local");
		mc.setProperty("greeting.text", "Hello, written locally");
		// Changes are saved on close, so the final read must come after this call.
		mc.close();
		System.out.println("greeting.text after the local write = " + cs.getObject(ID, "greeting.text"));
	}
}
