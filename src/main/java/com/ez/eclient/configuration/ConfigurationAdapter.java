/*
 * Decorator over another configuration that forwards each read, refresh and close unchanged;
 * subclasses extend it to add behaviour.
 */
package com.ez.eclient.configuration;

import java.util.List;
import java.util.Map;

/**
 * Delegates every call to the wrapped configuration.
 */
public class ConfigurationAdapter implements Configuration {
	/**
	 * Protected so MutableConfigurationAdapter can cast it and reach setProperty.
	 */
	protected final Configuration c;

	public ConfigurationAdapter(Configuration c) {
		this.c = c;
	}

	@Override
	public Map getMapObject(String path) {
		return c.getMapObject(path);
	}

	@Override
	public List getListObject(String path) {
		return c.getListObject(path);
	}

	@Override
	public Object getObject(String path) {
		return c.getObject(path);
	}

	@Override
	public Object getRootObject() {
		return c.getRootObject();
	}

	@Override
	public void refresh() {
		c.refresh();
	}

	@Override
	public void close() {
		c.close();
	}
}
