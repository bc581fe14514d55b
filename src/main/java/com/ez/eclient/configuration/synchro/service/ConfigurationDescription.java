package com.ez.eclient.configuration.synchro.service;

/**
 * Where a configuration lives: its local file and the folder of its server mirror (null for the default one).
 */
public class ConfigurationDescription {
	private final String uniqueId;
	private final ConfigurationFormat format;
	/**
	 * This is a file, or a folder for the Directory format.
	 */
	private final String localFile;
	/**
	 * Null selects the default mirror folder, which is the folder passed to the stack factory.
	 */
	private final String mirrorLocation;

	public ConfigurationDescription(String uniqueId, ConfigurationFormat format, String localFile,
			String mirrorLocation) {
		this.uniqueId = uniqueId;
		this.format = format;
		this.localFile = localFile;
		this.mirrorLocation = mirrorLocation;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public ConfigurationFormat getFormat() {
		return format;
	}

	public String getLocalFile() {
		return localFile;
	}

	public String getMirrorLocation() {
		return mirrorLocation;
	}
}
