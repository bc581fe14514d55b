/*
 * Two-layer configuration for one id: a read-only server layer and a writable local layer. Each
 * layer is built lazily from its factory and optionally wrapped by the interceptor. Reads go to
 * current, which is the local layer only when local sets ez.meta.overwrite true and server does
 * not set ez.meta.allow_overwrite false; otherwise it is the server layer. Every public read takes
 * guard and calls ensureConfigs first, so after close the layers are rebuilt on the next use.
 */
package com.ez.eclient.configuration.service;

import com.ez.eclient.configuration.Configuration;
import com.ez.eclient.configuration.ConfigurationFactory;
import com.ez.eclient.configuration.ImutableConfigurationException;
import com.ez.eclient.configuration.MutableConfiguration;
import com.ez.eclient.configuration.MutableConfigurationAdapter;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EclipseConfigurationStack implements ConfigurationStack {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp.\n5737-B16\n\u00a9 Copyright Example Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	private static Logger L = LoggerFactory.getLogger(EclipseConfigurationStack.class);

	final String configurationUniqueId;
	Configuration local;
	Configuration server;
	private final Object guard = new Object();
	/**
	 * Points to local or server, as chosen by resetCurrent.
	 */
	Configuration current;
	final ConfigurationFactory localFactory;
	final ConfigurationFactory serverFactory;
	/**
	 * May be null; factory output is then used unwrapped.
	 */
	final ConfigurationInterceptorFactory interceptorFactory;

	public EclipseConfigurationStack(final String configurationUniqueId, final ConfigurationFactory localFactory,
			final ConfigurationFactory serverFactory, final ConfigurationInterceptorFactory interceptorFactory) {

		if (configurationUniqueId == null)
			throw new IllegalArgumentException("configurationUniqueId");
		if (localFactory == null)
			throw new IllegalArgumentException("localFactory");
		if (serverFactory == null)
			throw new IllegalArgumentException("serverFactory");

		this.configurationUniqueId = configurationUniqueId;
		this.localFactory = localFactory;
		this.serverFactory = serverFactory;
		this.interceptorFactory = interceptorFactory;
	}

	@Override
	public Map getMapObject(final String path) {
		// ensureConfigs runs under the same lock as the read, so a read never sees half-built
		// layers.
		synchronized (guard) {
			ensureConfigs();
			return current.getMapObject(path);
		}
	}

	@Override
	public List getListObject(final String path) {
		synchronized (guard) {
			ensureConfigs();
			return current.getListObject(path);
		}
	}

	@Override
	public Object getObject(final String path) {
		synchronized (guard) {
			ensureConfigs();
			return current.getObject(path);
		}
	}

	@Override
	public Object getRootObject() {
		synchronized (guard) {
			ensureConfigs();
			return current.getRootObject();
		}
	}

	@Override
	public void refresh() {
		synchronized (guard) {
			ensureConfigs();
			boolean success = false;
			try {
				// The server reloads first so its allow_overwrite flag is fresh. Example: local
				// has overwrite true and the server now has allow_overwrite "false". The local
				// file gets overwrite false, local reloads it, and resetCurrent picks the server.
				server.refresh();
				Boolean isAllowOverwrite = getProperty(server, "ez.meta.allow_overwrite", true);
				if (!isAllowOverwrite)
					forceLocalOverwrite(false);
				local.refresh();

				success = true;
			} finally {
				// On any exception both layers are closed and their interceptors released. The
				// exception still propagates, and the next read rebuilds the layers from the
				// factories.
				if (!success)
					close();
			}
			if (success) {
				success = false;
				try {

					resetCurrent();
					success = true;
				} finally {
					if (!success)
						current = null;
				}
			}
		}
	}

	@Override
	public void close() {
		synchronized (guard) {
			// Each layer is closed independently. A failing close is only logged, and the
			// interceptor release and nulling in finally still happen.
			if (server != null)
				try {
					server.close();
				} catch (Exception ex) {
					L.error("Can't close server configuration.", ex);
				} finally {
					if (interceptorFactory != null)
						interceptorFactory.release("server", configurationUniqueId, server);
					server = null;
				}
			if (local != null)
				try {
					local.close();
				} catch (Exception ex) {
					L.error("Can't close local configuration.", ex);
				} finally {
					if (interceptorFactory != null)
						interceptorFactory.release("local", configurationUniqueId, local);
					local = null;
				}
		}
	}

	@Override
	public Configuration getConfiguration(final String scope) {

		synchronized (guard) {
			Configuration c = null;
			if (scope == null)
				throw new IllegalArgumentException(scope);
			ensureConfigs();
			// Any scope other than local or server yields null.
			if (scope.equals("local"))
				c = local;
			else if (scope.equals("server"))
				c = server;
			return c;
		}
	}

	@Override
	public MutableConfiguration getMutableConfiguration(final String scope) {
		synchronized (guard) {
			final MutableConfiguration c = createMutable(scope);
			return new MutableConfigurationAdapter(c) {
				@Override
				public void close() {
					L.debug(String.format("Configuration %s saved, refresh.", configurationUniqueId));
					super.close();
					// Saves first, then refreshes the owning stack so new local values and the
					// overwrite flag take effect.
					EclipseConfigurationStack.this.refresh();
				}
			};
		}

	}

	/**
	 * Callers hold guard. It creates only the missing layers and recomputes current only when
	 * something was created.
	 */
	private void ensureConfigs() {
		boolean reset = false;
		if (local == null) {
			Configuration c = localFactory.create();
			if (interceptorFactory != null)
				c = interceptorFactory.create("local", configurationUniqueId, c);
			local = c;
			reset = true;
		}
		if (server == null) {
			Configuration c = serverFactory.create();
			if (interceptorFactory != null)
				c = interceptorFactory.create("server", configurationUniqueId, c);
			server = c;
			reset = true;
		}
		if (reset)
			resetCurrent();
	}

	private void resetCurrent() {
		// Defaults are that local does not overwrite and server allows it. So local overwrite
		// "true" with no server flag puts local on top, while server allow_overwrite false keeps
		// the server on top.
		Boolean isOverwrite = getProperty(local, "ez.meta.overwrite", false);
		Boolean allowOverwrite = getProperty(server, "ez.meta.allow_overwrite", true);
		if (isOverwrite && !allowOverwrite) {
			isOverwrite = false;
			L.debug(String.format("Configuration %s: overwrite set but not allowed, ignore.", configurationUniqueId));
		}
		if (isOverwrite) {
			L.debug(String.format("Configuration %s: local values now on top of the stack.", configurationUniqueId));
			current = local;
		} else {
			L.debug(String.format("Configuration %s: server values now on top of the stack.", configurationUniqueId));
			current = server;
		}
	}

	/**
	 * Creates a new writable configuration from the local factory, separate from the cached local
	 * layer. The server scope throws, and other scopes give null.
	 */
	private MutableConfiguration createMutable(final String scope) {
		MutableConfiguration c = null;
		if (scope.equals("local"))
			c = localFactory.createMutable();
		else if (scope.equals("server"))
			throw new ImutableConfigurationException("Read only context: " + scope);
		return c;
	}

	/**
	 * Strings are parsed with Boolean.valueOf, so only "true" in any case counts as true. Other
	 * types are logged and the default is kept.
	 */
	private Boolean getProperty(final Configuration c, final String key, final boolean defaultValue) {
		Object o = c.getObject(key);
		Boolean ob = defaultValue;
		if (o != null) {
			if (o instanceof Boolean)
				ob = (Boolean) o;
			else if (o instanceof String)
				ob = Boolean.valueOf((String) o);
			else
				L.error(String.format("Configuration %s: property %s not string nor boolean.", configurationUniqueId,
						key));
		}
		return ob;
	}

	private void forceLocalOverwrite(final boolean value) {
		MutableConfiguration mc = createMutable("local");
		try {
			mc.setProperty("ez.meta.overwrite", value);
		} finally {
			// mc is closed even when setProperty throws.
			mc.close();
		}
	}
}
