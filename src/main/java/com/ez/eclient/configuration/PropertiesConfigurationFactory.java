/*
 * Properties format for TreeConfigurationFactory: each dotted key becomes a path in nested maps on
 * load, and save flattens the tree back into dotted keys.
 */
package com.ez.eclient.configuration;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Enhanced properties: the keys of a properties file are property paths, the values stay strings; read only without
 * writer.
 */
public class PropertiesConfigurationFactory extends TreeConfigurationFactory {
	private final ReaderFactory readerFactory;
	private final WriterFactory writerFactory;

	public PropertiesConfigurationFactory(ReaderFactory readerFactory, WriterFactory writerFactory) {
		super(writerFactory == null);
		this.readerFactory = readerFactory;
		this.writerFactory = writerFactory;
	}

	@Override
	protected Map load() throws IOException {
		Properties p = new Properties();
		try (Reader r = readerFactory.create()) {
			p.load(r);
		}
		Map root = new HashMap();
		// For example a line a.b=1 becomes {a: {b: "1"}}; the value stays the string "1".
		for (String key : p.stringPropertyNames())
			put(root, key, p.getProperty(key));
		return root;
	}

	@Override
	protected void save(Map root) throws IOException {
		Properties p = new Properties();
		// The empty prefix keeps top-level keys unprefixed.
		flatten(p, "", root);
		try (Writer w = writerFactory.create()) {
			p.store(w, null);
		}
	}

	private static void flatten(Properties p, String prefix, Map m) {
		for (Object o : m.entrySet()) {
			Map.Entry e = (Map.Entry) o;
			String key = prefix + e.getKey();
			// A nested map recurses with the key plus a dot, so {a: {b: 1}} is stored as a.b=1;
			// any other value, including a list or null, is written as its String.valueOf text and
			// reads back as a string.
			if (e.getValue() instanceof Map)
				flatten(p, key + ".", (Map) e.getValue());
			else
				p.setProperty(key, String.valueOf(e.getValue()));
		}
	}
}
