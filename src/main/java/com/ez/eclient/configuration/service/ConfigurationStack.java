package com.ez.eclient.configuration.service;

import com.ez.eclient.configuration.Configuration;
import com.ez.eclient.configuration.MutableConfiguration;

/**
 * A configuration built from named scope layers. It reads through its top layer, and each layer
 * can be reached by scope name.
 */
public interface ConfigurationStack extends Configuration {
	/**
	 * Get the related configuration.
	 * 
	 * @param scope
	 * @return Null if not found.
	 */
	Configuration getConfiguration(String scope);

	/**
	 * Create mutable configuration.
	 * 
	 * @param scope
	 */
	MutableConfiguration getMutableConfiguration(String scope);
}
