/*
 * Abstract entry point for configurations addressed by a unique id, with lookups by property path,
 * scoped views, mutable views and refresh. getDefault returns one static instance, a
 * DefaultConfigurationService created eagerly when the class initialises. The field is protected
 * and not final, so a subclass can replace it.
 */
package com.ez.eclient.configuration.service;

import com.ez.eclient.configuration.Configuration;
import com.ez.eclient.configuration.MutableConfiguration;

import java.util.List;
import java.util.Map;

public abstract class ConfigurationService {
	/**
	 * Building this runs the configurator extensions during class initialisation, so the first
	 * class access pays that cost.
	 */
	protected static ConfigurationService INSTANCE = new DefaultConfigurationService();

	public static ConfigurationService getDefault() {
		return INSTANCE;
	}

	public abstract Map getMapObject(final String configurationUniqueId, final String propertyPath);

	public abstract List getListObject(final String configurationUniqueId, final String propertyPath);

	public abstract Object getObject(final String configurationUniqueId, final String propertyPath);

	public abstract Object getRootObject(final String configurationUniqueId);

	public abstract void refreshConfiguration(final String configurationUniqueId);

	public abstract Configuration getConfiguration(final String configurationUniqueId);

	public abstract Configuration getConfiguration(final String configurationUniqueId, final String scope);

	public abstract MutableConfiguration getMutableConfiguration(final String configurationUniqueId, final String scope);
}
