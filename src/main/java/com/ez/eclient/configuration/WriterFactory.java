/*
 * Supplies a fresh writer each time a mutable configuration is saved.
 */
package com.ez.eclient.configuration;

import java.io.IOException;
import java.io.Writer;

public interface WriterFactory {
	Writer create() throws IOException;
}
