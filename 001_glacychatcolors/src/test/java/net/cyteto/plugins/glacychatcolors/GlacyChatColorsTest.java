/*
 * Checks the chat colour plugin by feeding console lines to ConsoleTestBase: "join Name perms"
 * adds a player holding those permissions, and "Name: text" makes that player chat or run a
 * command. Each run returns one "Name <- message" line per recipient. config() returns the saved
 * config text.
 */
package net.cyteto.plugins.glacychatcolors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import standin.ConsoleTestBase;

/** Drives the plugin's built classes through the stand-in server, line by line as at its console. */
class GlacyChatColorsTest extends ConsoleTestBase {
	GlacyChatColorsTest() {
		super("GlacyChatColors", null);
	}

	@Test
	void enableWritesTheDefaultConfig() throws Exception {
		run();
		// run() with no lines is enough to enable the plugin and write its config.
		assertTrue(config().contains("default-color: '&f'") && config().contains("admin-color: '&c'"), config());
	}

	@Test
	void ccSetsThePlayersColour() throws Exception {
		String said = run("join Steve glacy.chatcolors.changecolor", "Steve: /cc &B");
		// The uppercase code &B is stored as typed, but the reply shows it lowercased as §b.
		assertTrue(said.contains("Steve <- §cSuccessfully set the color of your messages to §byour desired color!"), said);
		assertTrue(config().contains("Steve:\n    color: '&B'"), config());
	}

	@Test
	void ccRefusesAWrongCodeAndASenderWithoutPermission() throws Exception {
		String said = run("join Steve glacy.chatcolors.changecolor", "join Alex", "Steve: /cc &l", "Steve: /cc b", "Alex: /cc &a");
		// Splitting on the message and subtracting one counts how often it appears. There are two
		// refusals: &l is a format code, not 0-9 or a-f, and b has no ampersand.
		assertEquals(2, said.split("Steve <- §cThat is not a chat color! \\(0-9 and a-f\\)").length - 1, said);
		assertTrue(said.contains("Alex <- §cYou do not have permission to do that!"), said);
		// No players section means neither refused change was stored.
		assertTrue(!config().contains("players:"), config());
	}

	@Test
	void ccWithoutOneArgumentShowsTheVersion() throws Exception {
		String said = run("join Steve", "Steve: /cc", "Steve: /cc &a &b");
		// Both a bare /cc and a /cc with two arguments fall through to the version line.
		assertEquals(2, said.split("Steve <- §cGlacy ChatColors v1.0 by ExampleDev").length - 1, said);
	}

	@Test
	void chatTakesThePlayersColourElseAdminColourElseDefault() throws Exception {
		String said = run("join Steve glacy.chatcolors.changecolor glacy.chatcolors.admincolor", "join Alex glacy.chatcolors.admincolor", "join Bob",
				"Steve: /cc &9", "Steve: one", "Alex: two", "Bob: three");
		// Steve's own &9 wins over his admin colour. Alex has only the admin colour, &c, and Bob
		// gets the default, &f. Every player sees each chat line, so each case is checked from a
		// different recipient.
		assertTrue(said.contains("Bob <- <Steve> §9one"), said);
		assertTrue(said.contains("Steve <- <Alex> §ctwo"), said);
		assertTrue(said.contains("CONSOLE <- <Bob> §fthree"), said);
	}
}
