/*
 * Supplies a fresh reader each time a configuration is loaded.
 */
package com.ez.eclient.configuration;

import java.io.IOException;
import java.io.Reader;

public interface ReaderFactory {
	Reader create() throws IOException;
}
