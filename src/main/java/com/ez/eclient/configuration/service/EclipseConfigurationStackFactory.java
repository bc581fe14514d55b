/*
 * Builds an EclipseConfigurationStack from a synchronisation description, choosing reader and
 * writer factories by the description's format. The server layer is read from a "<uniqueId>.prefs"
 * entry under the mirror location; if the description has none, mirrorLocationDir is used.
 * Directory, Json and EnhancedProperties are handled, and any other format throws
 * IllegalArgumentException. The interceptor factory is passed through unchanged.
 */
package com.ez.eclient.configuration.service;

import com.ez.eclient.configuration.ConfigurationFactory;
import com.ez.eclient.configuration.FileReaderFactory;
import com.ez.eclient.configuration.FileWriterFactory;
import com.ez.eclient.configuration.JsonConfigurationFactory;
import com.ez.eclient.configuration.PojoConfigurationFactory;
import com.ez.eclient.configuration.PropertiesConfigurationFactory;
import com.ez.eclient.configuration.ReaderFactory;
import com.ez.eclient.configuration.SuperConfigurationFactory;
import com.ez.eclient.configuration.WriterFactory;
import com.ez.eclient.configuration.synchro.service.ConfigurationDescription;
import com.ez.eclient.configuration.synchro.service.ConfigurationFormat;

import java.io.File;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EclipseConfigurationStackFactory {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp.\n5737-B16\n\u00a9 Copyright Example Corp. 2003, 2018.\nUS Government Users Restricted Rights - Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n\n";
	private static Logger L = LoggerFactory.getLogger(EclipseConfigurationStackFactory.class);

	public static EclipseConfigurationStack create(final String mirrorLocationDir, final ConfigurationDescription d,
			final ConfigurationInterceptorFactory interceptorFactory) {
		String location = d.getMirrorLocation();
		ConfigurationFactory serverConfigurationFactory;
		ConfigurationFactory localConfigurationFactory;
		if (location == null) {
			location = mirrorLocationDir;
			L.debug(String.format("%s: mirror location not set, fallback to default.", d.getUniqueId()));
		}
		if (d.getFormat().equals(ConfigurationFormat.Directory)) {
			// Here .prefs is a directory. Example: id "app" with location "/m" gives the server
			// file /m/app.prefs/app.json.
			final String rpath = new File(location, d.getUniqueId() + ".prefs").getAbsolutePath();
			final String rfile = new File(rpath, d.getUniqueId() + ".json").getAbsolutePath();
			// The local file setting is treated as a directory: local file "/l" gives /l/app.json.
			final String lpath = d.getLocalFile();
			// A single json file inside the directory
			final String lfile = new File(lpath, d.getUniqueId() + ".json").getAbsolutePath();
			// Server
			serverConfigurationFactory = new SuperConfigurationFactory(
					new JsonConfigurationFactory(new FileReaderFactory(new File(rfile)), null),
					new PojoConfigurationFactory(new HashMap<String, String>() {
						{
							// Adds a layer exposing the directory path under
							// ez.meta.directory_path; only the server pojo factory gets the extra
							// true argument.
							put("ez.meta.directory_path", rpath);
						}
					}, true));
			// Local
			localConfigurationFactory = new SuperConfigurationFactory(
					new JsonConfigurationFactory(new FileReaderFactory(new File(lfile)),
							new FileWriterFactory(new File(lfile))),
					new PojoConfigurationFactory(new HashMap<String, String>() {
						{
							put("ez.meta.directory_path", lpath);
						}
					}));
		} else if (d.getFormat().equals(ConfigurationFormat.Json)) {
			final ReaderFactory serverReaderFactory = new FileReaderFactory(
					new File(location, d.getUniqueId() + ".prefs"));
			// Without a writer the server layer cannot be saved.
			final WriterFactory serverWriterFactory = null;

			serverConfigurationFactory = new JsonConfigurationFactory(serverReaderFactory, serverWriterFactory);
			// The local JSON file is read and written at the same path.
			final ReaderFactory localReaderFactory = new FileReaderFactory(new File(d.getLocalFile()));
			final WriterFactory localWriterFactory = new FileWriterFactory(new File(d.getLocalFile()));
			localConfigurationFactory = new JsonConfigurationFactory(localReaderFactory, localWriterFactory);
		} else if (d.getFormat().equals(ConfigurationFormat.EnhancedProperties)) {
			// Both layers read the same mirror .prefs file and neither has a writer, so local and
			// server hold the same values.
			final File file = new File(location, d.getUniqueId() + ".prefs");
			final ReaderFactory serverReaderFactory = new FileReaderFactory(file);
			final WriterFactory serverWriterFactory = null;

			serverConfigurationFactory = new PropertiesConfigurationFactory(serverReaderFactory, serverWriterFactory);
			final ReaderFactory localReaderFactory = new FileReaderFactory(file);
			final WriterFactory localWriterFactory = null;

			localConfigurationFactory = new PropertiesConfigurationFactory(localReaderFactory, localWriterFactory);
		} else
			throw new IllegalArgumentException("Format not supported: " + d.getFormat());

		// Local factory comes before server factory, matching the constructor's order.
		return new EclipseConfigurationStack(d.getUniqueId(), localConfigurationFactory, serverConfigurationFactory,
				interceptorFactory);
	}
}
