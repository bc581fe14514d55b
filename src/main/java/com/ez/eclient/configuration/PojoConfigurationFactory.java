/*
 * In-memory format whose tree is built from dotted keys, so {"a.b": "1"} becomes {a: {b: "1"}}.
 */
package com.ez.eclient.configuration;

import java.util.HashMap;
import java.util.Map;

/**
 * Configuration made from path/value pairs, kept in memory.
 */
public class PojoConfigurationFactory extends TreeConfigurationFactory {
	private Map root = new HashMap();

	public PojoConfigurationFactory(Map<String, String> values) {
		this(values, false);
	}

	public PojoConfigurationFactory(Map<String, String> values, boolean readOnly) {
		super(readOnly);
		for (Map.Entry<String, String> e : values.entrySet())
			put(root, e.getKey(), e.getValue());
	}

	@Override
	protected Map load() {
		// Copies the nested maps into fresh ones, so a configuration's edits reach the stored tree
		// only when it saves.
		return merge(new HashMap(), root);
	}

	@Override
	protected void save(Map root) {
		// Saving replaces the stored tree with the configuration's tree.
		this.root = root;
	}
}
