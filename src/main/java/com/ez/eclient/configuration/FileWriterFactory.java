/*
 * Opens a writer for one file, creating its parent folders first.
 */
package com.ez.eclient.configuration;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;

/**
 * Writes a UTF-8 file, creating its missing parent folder.
 */
public class FileWriterFactory implements WriterFactory {
	private final File file;

	public FileWriterFactory(File file) {
		this.file = file;
	}

	@Override
	public Writer create() throws IOException {
		// getAbsoluteFile first, so a bare name, whose own parent is null, still yields a folder.
		file.getAbsoluteFile().getParentFile().mkdirs();
		return Files.newBufferedWriter(file.toPath());
	}
}
