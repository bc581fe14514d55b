package com.ez.eclient.configuration;

import java.util.HashMap;
import java.util.Map;

/**
 * Layers of configurations: a path reads from the first layer that holds it, the mutable configuration is the first
 * layer's.
 */
public class SuperConfigurationFactory extends TreeConfigurationFactory {
	private final ConfigurationFactory[] factories;

	public SuperConfigurationFactory(ConfigurationFactory... factories) {
		// The factory is never read only itself; mutability is left to the first layer.
		super(false);
		this.factories = factories;
	}

	@Override
	protected Map load() {
		Map root = new HashMap();
		// Layers are merged last to first, so earlier layers overwrite and the first holding a
		// path wins. Nested maps are merged rather than replaced.
		for (int i = factories.length - 1; i >= 0; i--) {
			Configuration c = factories[i].create();
			try {
				merge(root, (Map) c.getRootObject());
			} finally {
				// Each layer is closed as soon as its tree is copied.
				c.close();
			}
		}
		return root;
	}

	@Override
	public MutableConfiguration createMutable() {
		return factories[0].createMutable();
	}
}
