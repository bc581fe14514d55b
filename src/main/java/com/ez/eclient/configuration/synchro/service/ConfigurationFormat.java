/*
 * Storage formats that a configuration description can name.
 */
package com.ez.eclient.configuration.synchro.service;

public enum ConfigurationFormat {
	Directory, Json, EnhancedProperties
}
