package com.ez.eclient.configuration;

public interface ConfigurationFactory {
	/**
	 * For the tree factories, each call loads a fresh tree; close it when done.
	 */
	Configuration create();

	/**
	 * @throws ImutableConfigurationException
	 *             If read only.
	 */
	MutableConfiguration createMutable();
}
