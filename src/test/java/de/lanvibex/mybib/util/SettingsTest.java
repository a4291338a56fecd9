/*
 * Exercises the static Settings store: one key set in several scopes, the overwrite flag, typed
 * getters with defaults, and ${name} substitution in resolve. Values stay in the store across
 * tests, so each test uses its own keys.
 */
package de.lanvibex.mybib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

public class SettingsTest {

	@Test
	public void systemScopeWinsOverApplicationAndDefault() {
		Settings.setString("test.scope", "default", Settings.Scope.DEFAULT, Settings.Flag.TRUE, true);
		assertEquals("default", Settings.getString("test.scope"));
		Settings.setString("test.scope", "server", Settings.Scope.APPLICATION, Settings.Flag.TRUE, true);
		assertEquals("server", Settings.getString("test.scope"));
		Properties system = new Properties();
		system.setProperty("test.scope", "system");
		// load puts a whole Properties set into one scope; here the SYSTEM value is the one the
		// next read returns.
		Settings.load(system, Settings.Scope.SYSTEM, Settings.Flag.TRUE, true);
		assertEquals("system", Settings.getString("test.scope"));
	}

	@Test
	public void withoutOverwriteTheValueOfTheScopeStays() {
		Settings.setString("test.keep", "first", Settings.Scope.APPLICATION, Settings.Flag.FALSE, false);
		// With overwrite false, this second set in the same scope is ignored.
		Settings.setString("test.keep", "second", Settings.Scope.APPLICATION, Settings.Flag.FALSE, false);
		assertEquals("first", Settings.getString("test.keep"));
	}

	@Test
	public void unsetOrUnparsableKeysGiveTheDefault() {
		// For an unset key, each getter returns the default it is given.
		assertNull(Settings.getString("test.unset", null));
		assertTrue(Settings.getBoolean("test.unset", true));
		assertEquals(200000, Settings.getInteger("test.unset", 200000));
		Settings.setString("test.number", "x", Settings.Scope.APPLICATION, Settings.Flag.TRUE, true);
		// "x" can't be parsed, so the default 3 comes back.
		assertEquals(3, Settings.getInteger("test.number", 3));
		Settings.setString("test.number", " 20 ", Settings.Scope.APPLICATION, Settings.Flag.TRUE, true);
		// Surrounding spaces are ignored when parsing: " 20 " gives 20.
		assertEquals(20, Settings.getInteger("test.number", 3));
		Settings.setString("test.flag", "false", Settings.Scope.APPLICATION, Settings.Flag.TRUE, true);
		assertFalse(Settings.getBoolean("test.flag", true));
		// A key never set through Settings is read from the Java system properties.
		assertEquals(System.getProperty("java.io.tmpdir"), Settings.getString("java.io.tmpdir"));
	}

	@Test
	public void resolveReplacesKnownVariablesOnly() {
		Map<String, String> variables = new HashMap<String, String>();
		// The value holds $1, which must appear literally, so the replacement is not treated as a
		// regex group reference.
		variables.put("document_title", "Chronik $1");
		// ${unknown} has no variable and is left as written.
		assertEquals("<b>Chronik $1</b> ${unknown}",
				Settings.resolve("<b>${document_title}</b> ${unknown}", variables));
	}
}
