/*
 * Registry of configuration stacks keyed by unique id; each lookup is routed to the stack
 * registered under that id. On construction it loads configurator extensions from the Eclipse
 * extension registry and runs them in two passes. Every preConfigure runs first, sharing one
 * Properties object, then every postConfigure, which receives this service so it can register
 * stacks. One lock guards the map, but calls into the stacks happen outside it. Lookups on an
 * unknown id return null, while refresh on an unknown id throws.
 */
package com.ez.eclient.configuration.service;

import com.ez.eclient.configuration.Configuration;
import com.ez.eclient.configuration.MutableConfiguration;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultConfigurationService extends ConfigurationService {
	private static final Logger L = LoggerFactory.getLogger(DefaultConfigurationService.class);

	/**
	 * Values are always stacks, because plain configurations are wrapped on registration, so find
	 * can return ConfigurationStack directly.
	 */
	private final Map<String, ConfigurationStack> configs = new HashMap<String, ConfigurationStack>();
	private final Object guard = new Object();

	public DefaultConfigurationService() {
		List<Configurator> confs = loadExtensions();
		Properties p = new Properties();
		// First preconf
		for (Configurator c : confs)
			try {
				// A failing configurator is logged and skipped so the others still run; the shared
				// Properties keeps any changes it made before failing.
				c.preConfigure(p);
			} catch (Exception ex) {
				L.error("Can't execute extension: " + c, ex);
			}
				
		// Then postconf
		for (Configurator c : confs)
			try {
				// Runs inside the constructor, so configurators should register through the passed
				// service rather than through getDefault.
				c.postConfigure(this);
			} catch (Exception ex) {
				L.error("Can't execute extension: " + c, ex);
			}
	}

	@Override
	public Map getMapObject(final String configurationUniqueId, final String path) {
		// Returns null when the id is unknown; otherwise the path lookup is delegated to the
		// stack.
		Configuration c = find(configurationUniqueId);
		if (c != null)
			return c.getMapObject(path);

		return null;
	}

	@Override
	public List getListObject(final String configurationUniqueId, final String path) {

		Configuration c = find(configurationUniqueId);
		if (c != null)
			return c.getListObject(path);

		return null;
	}

	@Override
	public Object getObject(final String configurationUniqueId, final String path) {

		Configuration c = find(configurationUniqueId);
		if (c != null)
			return c.getObject(path);

		return null;
	}

	@Override
	public Object getRootObject(final String configurationUniqueId) {
		Configuration c = find(configurationUniqueId);
		if (c != null)
			return c.getRootObject();

		return null;
	}

	@Override
	public Configuration getConfiguration(final String configurationUniqueId) {
		return find(configurationUniqueId);
	}

	@Override
	public Configuration getConfiguration(final String configurationUniqueId, final String scope) {

		Configuration c = null;
		// Returns null in two cases: the id is unknown, or the stack has no configuration for that
		// scope.
		ConfigurationStack cs = find(configurationUniqueId);
		if (cs != null)
			c = cs.getConfiguration(scope);

		return c;
	}

	@Override
	public MutableConfiguration getMutableConfiguration(final String configurationUniqueId, final String scope) {
		MutableConfiguration mc = null;
		ConfigurationStack cs = find(configurationUniqueId);
		if (cs != null)
			mc = cs.getMutableConfiguration(scope);

		return mc;
	}

	public void registerConfiguration(final String configurationUniqueId, final ConfigurationStack configuration) {
		// The cast selects the Configuration overload, which stores a stack as it is without
		// wrapping it.
		registerConfiguration(configurationUniqueId, (Configuration) configuration);
	}

	public void registerConfiguration(final String configurationUniqueId, final Configuration configuration) {
		synchronized (guard) {
			// A duplicate id is rejected, not replaced; unregister it first to swap
			// configurations.
			if (configs.containsKey(configurationUniqueId))
				throw new IllegalArgumentException("Already registered.");
			if (!(configuration instanceof ConfigurationStack)) {
				configs.put(configurationUniqueId, new SingletonConfigurationStack(configuration));
			} else
				configs.put(configurationUniqueId, (ConfigurationStack) configuration);
		}
	}

	/**
	 * Returns the removed stack, or null with an error logged. The removed stack is not closed
	 * here.
	 */
	public Configuration unregisterConfiguration(final String configurationUniqueId) {
		Configuration c = null;
		synchronized (guard) {
			c = configs.remove(configurationUniqueId);
			if (c == null)
				L.error("Configuration not found: " + configurationUniqueId);
		}
		return c;
	}

	@Override
	public void refreshConfiguration(final String configurationUniqueId) {
		Configuration c = null;
		synchronized (guard) {
			c = find(configurationUniqueId);
		}
		if (c == null)
			throw new IllegalArgumentException("Configuration not found: " + configurationUniqueId);
		// The refresh runs outside the registry lock, so a slow reload does not block lookups of
		// other ids.
		c.refresh();
	}

	private ConfigurationStack find(final String configurationUniqueId) {
		ConfigurationStack stack;
		synchronized (guard) {
			stack = configs.get(configurationUniqueId);
		}
		return stack;
	}

	private List<Configurator> loadExtensions() {
		List<Configurator> cl = new LinkedList<Configurator>();
		// Each element's class attribute is instantiated below.
		IConfigurationElement[] configs = Platform.getExtensionRegistry()
				.getConfigurationElementsFor("com.ez.eclient.configuration.service.configurator");
		if (configs == null)
			return cl;
		for (IConfigurationElement ce : configs) {
			Object e = null;
			try {
				// A creation failure is logged and that element skipped; objects that are not
				// Configurator are dropped without logging.
				e = ce.createExecutableExtension("class");
			} catch (CoreException ex) {
				L.error("Can't create extension.", ex);
			}
			if (e != null && e instanceof Configurator)
				cl.add((Configurator) e);
		}
		return cl;
	}
}
