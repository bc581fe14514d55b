/*
 * JSON format for TreeConfigurationFactory: the whole file is parsed into a map on load and
 * written back pretty printed on save.
 */
package com.ez.eclient.configuration;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The tree is the JSON object of the file; read only without writer.
 */
public class JsonConfigurationFactory extends TreeConfigurationFactory {
	private final ReaderFactory readerFactory;
	private final WriterFactory writerFactory;

	public JsonConfigurationFactory(ReaderFactory readerFactory, WriterFactory writerFactory) {
		// No writer means read only, so createMutable throws and save is never reached.
		super(writerFactory == null);
		this.readerFactory = readerFactory;
		this.writerFactory = writerFactory;
	}

	@Override
	protected Map load() throws IOException {
		try (Reader r = readerFactory.create()) {
			Map m = new Gson().fromJson(r, Map.class);
			// Gson gives null for empty input, such as a missing file read through
			// FileReaderFactory; an empty map keeps every path read returning null.
			return m == null ? new HashMap() : m;
		}
	}

	@Override
	protected void save(Map root) throws IOException {
		try (Writer w = writerFactory.create()) {
			new GsonBuilder().setPrettyPrinting().create().toJson(root, w);
		}
	}
}
