package com.ez.eclient.configuration.service;

import java.util.Properties;

/**
 * Runs in two passes when the service is built: all preConfigure calls first, then all
 * postConfigure calls.
 */
public interface Configurator {
	/**
	 * Pre execution step, called on every configurator before any post step.
	 * 
	 * @param p
	 *            Properties shared by the configurators. Properties can be updated.
	 */
	void preConfigure(Properties p);

	/**
	 * Post execution step.
	 * 
	 * @param cs
	 *            To register configurations directly on service.
	 */
	void postConfigure(DefaultConfigurationService cs);
}
