/*
 * Shared base of the formats: subclasses only load and save a whole tree of nested maps, and each
 * configuration created here loads its own copy. Reads walk the tree one dotted key at a time,
 * writes change that copy in memory, and close saves it only for a mutable configuration and then
 * drops it.
 */
package com.ez.eclient.configuration;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the formats: the factory loads and saves the whole tree, its configuration walks the property paths.
 */
public abstract class TreeConfigurationFactory implements ConfigurationFactory {
	private final boolean readOnly;

	protected TreeConfigurationFactory(boolean readOnly) {
		this.readOnly = readOnly;
	}

	protected abstract Map load() throws IOException;

	protected void save(Map root) throws IOException {
		// Formats that never write keep this default, so closing a mutable configuration of theirs
		// fails.
		throw new ImutableConfigurationException("Read-only configuration.");
	}

	@Override
	public Configuration create() {
		return new TreeConfiguration(false);
	}

	@Override
	public MutableConfiguration createMutable() {
		if (readOnly)
			throw new ImutableConfigurationException("Read-only configuration.");
		return new TreeConfiguration(true);
	}

	/**
	 * Set the value at the path, making the maps on the way.
	 */
	protected static void put(Map root, String path, Object value) {
		// "a.b.c" splits into a, b and c; every key but the last names a map on the way.
		String[] keys = path.split("\\.");
		Map m = root;
		for (int i = 0; i < keys.length - 1; i++) {
			Object o = m.get(keys[i]);
			// A missing entry or a non-map value in the way, such as a string at a, is replaced by
			// a new empty map, dropping the old value.
			if (!(o instanceof Map)) {
				o = new HashMap();
				m.put(keys[i], o);
			}
			m = (Map) o;
		}
		m.put(keys[keys.length - 1], value);
	}

	/**
	 * Copy the tree from into the tree into, nested maps merged, the values of from winning.
	 */
	protected static Map merge(Map into, Map from) {
		for (Object o : from.entrySet()) {
			Map.Entry e = (Map.Entry) o;
			Object v = e.getValue();
			if (v instanceof Map) {
				Object old = into.get(e.getKey());
				// An existing map under the same key is merged into in place, while a non-map
				// there is replaced; maps from the source are never shared with into, but their
				// leaf values are.
				v = merge(old instanceof Map ? (Map) old : new HashMap(), (Map) v);
			}
			into.put(e.getKey(), v);
		}
		return into;
	}

	private class TreeConfiguration implements MutableConfiguration {
		private final boolean mutable;
		private Map root;

		TreeConfiguration(boolean mutable) {
			this.mutable = mutable;
			// Loads the tree at once, so a load failure surfaces from create or createMutable.
			refresh();
		}

		@Override
		public Map getMapObject(String path) {
			Object o = getObject(path);
			return o instanceof Map ? (Map) o : null;
		}

		@Override
		public List getListObject(String path) {
			Object o = getObject(path);
			return o instanceof List ? (List) o : null;
		}

		@Override
		public Object getObject(String path) {
			Object o = root;
			for (String key : path.split("\\.")) {
				// A path going past a leaf returns null, e.g. "a.b.c" when a.b is "server".
				if (!(o instanceof Map))
					return null;
				o = ((Map) o).get(key);
			}
			return o;
		}

		@Override
		public Object getRootObject() {
			return root;
		}

		@Override
		public void setProperty(String path, Object value) {
			put(root, path, value);
		}

		@Override
		public void refresh() {
			try {
				root = load();
			} catch (IOException ex) {
				throw new UncheckedIOException(ex);
			}
		}

		@Override
		public void close() {
			try {
				if (mutable)
					save(root);
			} catch (IOException ex) {
				throw new UncheckedIOException(ex);
			} finally {
				// Cleared even when saving fails, so reads after close return null.
				root = null;
			}
		}
	}
}
