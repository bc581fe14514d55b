/*
 * JUnit tests of the configuration service and of Eclipse configuration stacks, run against an
 * extension registry built once from this bundle's plugin.xml and a test contributor. Most stacks
 * pair a read-only server file with a writable local file in a temporary folder. The tests cover
 * path reads, per-scope reads, which scope wins, local writes, refresh, interceptor order and the
 * directory and enhanced-properties formats. Configurators log their phases in a shared static
 * list, and the registry must exist before any service is built.
 */
package com.ez.eclient.configuration.service;

import static org.junit.Assert.*;

import com.ez.eclient.configuration.Configuration;
import com.ez.eclient.configuration.ConfigurationAdapter;
import com.ez.eclient.configuration.ImutableConfigurationException;
import com.ez.eclient.configuration.MutableConfiguration;
import com.ez.eclient.configuration.PojoConfigurationFactory;
import com.ez.eclient.configuration.synchro.service.ConfigurationDescription;
import com.ez.eclient.configuration.synchro.service.ConfigurationFormat;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigurationServiceTest {
	/**
	 * Static so every Recording and Throwing instance writes to the one list the tests read.
	 */
	static final List<String> events = new ArrayList<String>();

	public static class Recording implements Configurator {
		@Override
		public void preConfigure(Properties p) {
			events.add("pre");
		}

		@Override
		public void postConfigure(DefaultConfigurationService cs) {
			events.add("post");
			// Registers "started" with a.b set to "1", which startRunsEveryConfigurator reads
			// back.
			cs.registerConfiguration("started", new PojoConfigurationFactory(Collections.singletonMap("a.b", "1")).create());
		}
	}

	public static class Throwing implements Configurator {
		@Override
		public void preConfigure(Properties p) {
			events.add("pre");
			// startRunsEveryConfigurator still expects the post phase to run after this throws.
			throw new IllegalStateException("pre");
		}

		@Override
		public void postConfigure(DefaultConfigurationService cs) {
			events.add("post");
			throw new IllegalStateException("post");
		}
	}

	static class Interceptor implements ConfigurationInterceptorFactory {
		final List<String> calls = new ArrayList<String>();

		@Override
		public Configuration create(String context, String configurationId, Configuration c) {
			calls.add("create " + context + " " + configurationId);
			// Wrapping in an adapter lets tests detect interception with instanceof.
			return new ConfigurationAdapter(c);
		}

		@Override
		public void release(String context, String configurationId, Configuration c) {
			calls.add("release " + context + " " + configurationId);
		}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	final DefaultConfigurationService cs = new DefaultConfigurationService();

	/** The extension registry as Equinox fills it: this bundle's plugin.xml and a contributor's. */
	@BeforeClass
	public static void registry() throws Exception {
		// Set before any logger is created, so logs go to the file and not the console.
		System.setProperty("org.slf4j.simpleLogger.logFile", "target/test.log");
		Object token = new Object();
		// The same token is passed to every addContribution call below.
		IExtensionRegistry r = RegistryFactory.createRegistry(null, token, null);
		r.addContribution(ConfigurationService.class.getResourceAsStream("/plugin.xml"),
				ContributorFactorySimple.createContributor("com.ez.eclient.configuration.service"), false, null, null, token);
		r.addContribution(ConfigurationServiceTest.class.getResourceAsStream("/test-plugin.xml"),
				ContributorFactorySimple.createContributor("test"), false, null, null, token);
		// Code that looks up the default registry now gets this one.
		RegistryFactory.setDefaultRegistryProvider(() -> r);
		// The service class first, as Activator.start does
		ConfigurationService.getDefault();
	}

	static void write(File f, String text) throws IOException {
		f.getParentFile().mkdirs();
		// Single quotes become double quotes, so JSON can be written in Java strings without
		// escapes.
		Files.writeString(f.toPath(), text.replace('\'', '"'));
	}

	/** Json stack "app": server mirror in the default mirror folder, local file not written when null. */
	EclipseConfigurationStack json(String server, String local, ConfigurationInterceptorFactory i) throws IOException {
		// The server file is always app.prefs in the folder root, even for JSON; the null mirror
		// location makes the stack use this folder.
		File dir = tmp.getRoot();
		write(new File(dir, "app.prefs"), server);
		if (local != null)
			write(new File(dir, "local/app.json"), local);
		return EclipseConfigurationStackFactory.create(dir.getPath(),
				new ConfigurationDescription("app", ConfigurationFormat.Json, dir + "/local/app.json", null), i);
	}

	@Test
	public void startRunsEveryConfigurator() throws Exception {
		// A null bundle context is enough for start here.
		new Activator().start(null);
		assertEquals("1", ConfigurationService.getDefault().getObject("started", "a.b"));
		events.clear();
		DefaultConfigurationService s = new DefaultConfigurationService();
		// Building another service runs the configurators again: both pre phases come before both
		// post phases, and the throwing one does not stop the other.
		assertEquals(Arrays.asList("pre", "pre", "post", "post"), events);
		assertEquals("1", s.getObject("started", "a.b"));
	}

	@Test
	public void registerOnceAndUnregister() {
		Configuration c = new PojoConfigurationFactory(Collections.singletonMap("a", "1")).create();
		cs.registerConfiguration("pojo", c);
		assertTrue(cs.getConfiguration("pojo") instanceof SingletonConfigurationStack);
		try {
			// Registering an id twice fails even with the same object.
			cs.registerConfiguration("pojo", c);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		assertNotNull(cs.unregisterConfiguration("pojo"));
		assertNull(cs.getConfiguration("pojo"));
	}

	@Test
	public void readByPath() throws IOException {
		cs.registerConfiguration("app", json("{'a':{'b':'server','l':[1,2]}}", null, null));
		assertEquals("server", cs.getObject("app", "a.b"));
		assertEquals("server", cs.getMapObject("app", "a").get("b"));
		assertEquals(2, cs.getListObject("app", "a.l").size());
		// a.b is a string, so it is not a map, and a.b.c goes past a leaf.
		assertNull(cs.getMapObject("app", "a.b"));
		assertNull(cs.getListObject("app", "a.b.c"));
		assertTrue(((Map) cs.getRootObject("app")).containsKey("a"));
		// An unknown id reads as null rather than throwing, unlike refreshConfiguration below.
		assertNull(cs.getObject("other", "a.b"));
	}

	@Test
	public void readOneScope() throws IOException {
		cs.registerConfiguration("app", json("{'a':'server'}", "{'a':'local'}", null));
		assertEquals("local", cs.getConfiguration("app", "local").getObject("a"));
		assertEquals("server", cs.getConfiguration("app", "server").getObject("a"));
		// Without a scope the stack answers "server", because the local file does not set
		// ez.meta.overwrite.
		assertEquals("server", cs.getConfiguration("app").getObject("a"));
		Configuration c = new PojoConfigurationFactory(Collections.singletonMap("a", "1")).create();
		cs.registerConfiguration("pojo", c);
		// A single configuration is returned as is for any scope.
		assertSame(c, cs.getConfiguration("pojo", "local"));
	}

	@Test
	public void writeLocalServerReadOnly() throws IOException {
		cs.registerConfiguration("app", json("{'a':'server'}", null, null));
		MutableConfiguration mc = cs.getMutableConfiguration("app", "local");
		// Without this flag the stacked read below would still return the server value.
		mc.setProperty("ez.meta.overwrite", true);
		mc.setProperty("a", "local");
		mc.close();
		assertEquals("local", cs.getObject("app", "a"));
		try {
			// The server scope never hands out a writer.
			cs.getMutableConfiguration("app", "server");
			fail();
		} catch (ImutableConfigurationException expected) {
		}
	}

	@Test
	public void refreshRereadsFiles() throws IOException {
		cs.registerConfiguration("app", json("{'a':'old'}", null, null));
		assertEquals("old", cs.getObject("app", "a"));
		write(new File(tmp.getRoot(), "app.prefs"), "{'a':'new'}");
		cs.refreshConfiguration("app");
		assertEquals("new", cs.getObject("app", "a"));
		try {
			cs.refreshConfiguration("other");
			fail();
		} catch (IllegalArgumentException expected) {
		}
		Interceptor i = new Interceptor();
		EclipseConfigurationStack s = json("{'a':'old'}", null, i);
		s.getObject("a");
		// Truncated JSON makes the refresh fail.
		write(new File(tmp.getRoot(), "app.prefs"), "{'a':");
		try {
			s.refresh();
			fail();
		} catch (RuntimeException expected) {
		}
		// Both scopes are still released after the failed refresh.
		assertTrue(i.calls.containsAll(Arrays.asList("release server app", "release local app")));
	}

	@Test
	public void directoryFormat() throws IOException {
		File root = tmp.getRoot();
		// In the directory format the mirror holds a folder named app.prefs containing the JSON
		// file.
		write(new File(root, "mirror/app.prefs/app.json"), "{'a':'server'}");
		write(new File(root, "local/app.json"), "{'a':'local','ez':{'meta':{'overwrite':true}}}");
		EclipseConfigurationStack s = EclipseConfigurationStackFactory.create(null,
				new ConfigurationDescription("app", ConfigurationFormat.Directory, root + "/local", root + "/mirror"), null);
		assertEquals("local", s.getObject("a"));
		// The local scope reports the folder path as given, while the server scope reports an
		// absolute path.
		assertEquals(root + "/local", s.getObject("ez.meta.directory_path"));
		assertEquals(new File(root, "mirror/app.prefs").getAbsolutePath(),
				s.getConfiguration("server").getObject("ez.meta.directory_path"));
		MutableConfiguration mc = s.getMutableConfiguration("local");
		mc.setProperty("b", "written");
		mc.close();
		assertEquals("written", s.getObject("b"));
	}

	@Test
	public void enhancedPropertiesFormatIntercepted() throws IOException {
		write(new File(tmp.getRoot(), "app.prefs"), "a.b=1\n");
		Interceptor i = new Interceptor();
		EclipseConfigurationStack s = EclipseConfigurationStackFactory.create(tmp.getRoot().getPath(),
				new ConfigurationDescription("app", ConfigurationFormat.EnhancedProperties, null, null), i);
		assertEquals("1", s.getMapObject("a").get("b"));
		assertTrue(s.getConfiguration("local") instanceof ConfigurationAdapter);
		// Scopes are created local first, then server.
		assertEquals(Arrays.asList("create local app", "create server app"), i.calls);
	}

	@Test
	public void localOnTopOnlyWhenAllowed() throws IOException {
		// Local wins only with ez.meta.overwrite set, as the boolean true or the string "true".
		assertEquals("server", json("{'a':'server'}", "{'a':'local'}", null).getObject("a"));
		assertEquals("local",
				json("{'a':'server'}", "{'a':'local','ez':{'meta':{'overwrite':'true'}}}", null).getObject("a"));
		EclipseConfigurationStack s = json("{'a':'server','ez':{'meta':{'allow_overwrite':'false'}}}",
				"{'a':'local','ez':{'meta':{'overwrite':true}}}", null);
		// The server's allow_overwrite set to "false" keeps the server value on top despite the
		// local flag.
		assertEquals("server", s.getObject("a"));
		s.refresh();
		// After a refresh, the local overwrite flag reads as false.
		assertEquals(false, s.getConfiguration("local").getObject("ez.meta.overwrite"));
	}

	@Test
	public void closeReleasesBoth() throws IOException {
		Interceptor i = new Interceptor();
		EclipseConfigurationStack s = json("{'a':'server'}", null, i);
		s.getObject("a");
		s.close();
		// Scopes are released in the reverse order of their creation.
		assertEquals(Arrays.asList("create local app", "create server app", "release server app", "release local app"),
				i.calls);
	}
}
