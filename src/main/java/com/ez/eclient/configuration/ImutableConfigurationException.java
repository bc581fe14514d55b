/*
 * Unchecked error raised when a read-only configuration is asked to write.
 */
package com.ez.eclient.configuration;

public class ImutableConfigurationException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ImutableConfigurationException(String message) {
		super(message);
	}
}
