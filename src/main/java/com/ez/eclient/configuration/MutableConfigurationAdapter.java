package com.ez.eclient.configuration;

/**
 * Delegates every call to the wrapped mutable configuration.
 */
public class MutableConfigurationAdapter extends ConfigurationAdapter implements MutableConfiguration {

	/**
	 * Taking a MutableConfiguration here keeps the cast in setProperty valid.
	 */
	public MutableConfigurationAdapter(MutableConfiguration c) {
		super(c);
	}

	@Override
	public void setProperty(String path, Object value) {
		((MutableConfiguration) c).setProperty(path, value);
	}
}
