package com.ez.eclient.configuration;

/**
 * Configuration whose changes are saved on close.
 */
public interface MutableConfiguration extends Configuration {
	/**
	 * The change stays in memory until close; the maps along the path are created as needed.
	 */
	void setProperty(String path, Object value);
}
