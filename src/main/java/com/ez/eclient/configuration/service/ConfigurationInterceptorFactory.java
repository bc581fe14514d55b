package com.ez.eclient.configuration.service;

import com.ez.eclient.configuration.Configuration;

/**
 * Each scope's configuration passes through create when the stack builds it, and through release
 * when the stack closes it.
 */
public interface ConfigurationInterceptorFactory {
	/**
	 * Wrap the configuration.
	 * 
	 * @param context
	 * @param configurationId
	 * @param c
	 * @return New or same
	 */
	Configuration create(String context, String configurationId, Configuration c);

	/**
	 * Release resources.
	 * 
	 * @param context
	 * @param configurationId
	 * @param c
	 */
	void release(String context, String configurationId, Configuration c);
}
