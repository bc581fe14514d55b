package com.ez.eclient.configuration;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.nio.file.Files;

/**
 * Reads a UTF-8 file; a file that does not exist yet reads as empty.
 */
public class FileReaderFactory implements ReaderFactory {
	private final File file;

	public FileReaderFactory(File file) {
		this.file = file;
	}

	@Override
	public Reader create() throws IOException {
		// A missing file reads as empty, so a local file not yet written loads as an empty tree
		// instead of failing.
		if (!file.exists())
			return new StringReader("");
		return Files.newBufferedReader(file.toPath());
	}
}
