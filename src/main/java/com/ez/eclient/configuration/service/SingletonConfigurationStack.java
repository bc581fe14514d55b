/*
 * Adapts one Configuration to the ConfigurationStack interface so the registry can hold it. Reads
 * pass through ConfigurationAdapter to the wrapped configuration.
 */
package com.ez.eclient.configuration.service;

import com.ez.eclient.configuration.Configuration;
import com.ez.eclient.configuration.ConfigurationAdapter;
import com.ez.eclient.configuration.ImutableConfigurationException;
import com.ez.eclient.configuration.MutableConfiguration;

/**
 * Wrap single configuration as a stack.
 * 
 */
public class SingletonConfigurationStack extends ConfigurationAdapter implements ConfigurationStack {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp.\n5737-B16\n\u00a9 Copyright Example Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	/**
	 * Not set by this class; while it is null, getConfiguration returns the wrapped configuration
	 * for any scope, including null.
	 */
	String scope;

	public SingletonConfigurationStack(Configuration c) {
		super(c);
	}

	@Override
	public Configuration getConfiguration(String scope) {
		Configuration c = null;
		if (this.scope == null || this.scope.equals(scope))
			c = this.c;
		return c;
	}

	@Override
	public MutableConfiguration getMutableConfiguration(String scope) {
		// No scope is writable, so every call throws.
		throw new ImutableConfigurationException("Read-only scope: " + scope);
	}

}
