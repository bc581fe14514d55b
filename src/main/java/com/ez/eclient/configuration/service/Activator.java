/*
 * Starts the shared configuration service when the bundle starts; stopping the bundle does
 * nothing.
 */
package com.ez.eclient.configuration.service;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp.\n5737-B16\n\u00a9 Copyright Example Corp. 2003, 2016.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";

	@Override
	public void start(BundleContext context) throws Exception {
		// The result is discarded; the call only forces ConfigurationService to initialise, which
		// builds its default instance.
		ConfigurationService.getDefault();
	}

	@Override
	public void stop(BundleContext context) throws Exception {

	}

}
