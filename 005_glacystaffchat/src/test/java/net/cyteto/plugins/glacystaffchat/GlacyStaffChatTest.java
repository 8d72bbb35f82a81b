/*
 * Drives the staff-chat plugin through console lines and checks what gets printed; each message a
 * sender receives prints as "NAME <- text". Most tests pass one or more lines to run or start and
 * hand the output to has along with the lines it should contain. Some tests also use assertFalse
 * to check that certain lines never appear. The constructor hands over join lines for three
 * senders the tests rely on: Mod with two permission nodes, Boss as an op, and Bob with none.
 * Every test shares one update server, started before the first test and stopped after the last.
 */
package net.cyteto.plugins.glacystaffchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ConsoleTestBase;
import standin.UpdateServer;

/**
 * Drives the plugin's built classes through the stand-in server, line by line as at its console.
 * Update checks go to the update stand-in, which serves version 1.0.4.
 */
class GlacyStaffChatTest extends ConsoleTestBase {
	@TempDir
	static File updates;
	static UpdateServer updateServer;

	GlacyStaffChatTest() {
		// Boss, as an op, holds every permission node; Bob holds none, so his commands show the
		// refusals and usage lines.
		super("Glacy Staff Chat", "updateChecker: false\n", "join Mod glacy.staffchat glacy.staffchat.config.cl", "join Boss op", "join Bob");
	}

	@BeforeAll
	static void startUpdateServer() throws Exception {
		// The tests expect version 1.0.4 from this file and a link ending in this path, with each
		// space written as %20.
		updateServer = serveUpdates(updates, "glacy/Glacy Staff Chat v1.0.4.jar");
	}

	@AfterAll
	static void stopUpdateServer() {
		updateServer.stop();
	}

	@Test
	void enableChecksForUpdatesAndDisableIsLogged() throws Exception {
		// The served 1.0.4 differs from the plugin's 1.0.3, so updateNeeded returns true; it
		// compares with equals, so an older served version would be reported as new too.
		has(start(null), "[INFO] A new version is available: 1.0.4", "[INFO] Get it from: http://dev.bukkit.org/files/glacy/Glacy%20Staff%20Chat%20v1.0.4.jar",
				"[INFO] Glacy Staff Chat 1.0.3 has been enabled");
		assertTrue(config().contains("prefix: '&b[Staff Chat]'"), config());
		has(run("stop"), "[INFO] Glacy Staff Chat 1.0.3 has been disabled");
		// With updateChecker false in the config, no check is made and only the turned-off notice
		// is logged.
		has(start("updateChecker: false\n"), "[INFO] [Glacy Staff Chat] The update checker is currently turned off, you will not be notified of any updates.");
	}

	@Test
	void joiningUpdateHoldersAreToldOfANewVersion() throws Exception {
		start(null);
		has(run("join Up glacy.staffchat.update"), "Up <- §b[Staff Chat]§f A new version of Glacy Staff Chat is available!",
				"Up <- §fCurrent version: §b1.0.3§f || New version: §b1.0.4",
				"Up <- §fDownload it here: §bhttp://dev.bukkit.org/files/glacy/Glacy%20Staff%20Chat%20v1.0.4.jar");
		// When the check fails, updateNeeded logs one warning and returns false, so the output
		// starts with that warning.
		assertTrue(offline(() -> run("join Up2 glacy.staffchat.update")).startsWith("[WARNING] [Glacy Staff Chat] Could not check for updates"));
		run("Boss: /gsc uc false");
		// With the checker off, a joining holder of the update node gets no output at all.
		assertEquals("", run("join Up3 glacy.staffchat.update"));
	}

	@Test
	void hoFromAPlayerOrTheConsoleReachesStaff() throws Exception {
		// The &b and *c in the input both come out as § colour codes in what staff receive.
		String said = run("join ConsoleFan", "Mod: /ho hi &ball", "/ho from *cthe console", "Mod: /ho", "Bob: /ho x");
		has(said, "Mod <- §b[Staff Chat] Mod§7: §fhi §ball", "Boss <- §b[Staff Chat] Mod§7: §fhi §ball", "CONSOLE <- §b[Staff Chat] Mod§7: §fhi §ball",
				"Mod <- §b[Staff Chat] Console§7: §ffrom §cthe console", "Boss <- §b[Staff Chat] Console§7: §ffrom §cthe console",
				"Mod <- §b[Staff Chat]§f You did not enter a message!", "Bob <- §b[Staff Chat]§f You don't have permission to talk in Staff Chat");
		// Server.run sends "internal error" whenever onCommand throws, so this also checks that
		// none of the commands threw.
		assertFalse(said.contains("Bob <- §b[Staff Chat] ") || said.contains("internal error"), said);
	}

	@Test
	void thoTogglesChatIntoStaffChat() throws Exception {
		String said = run("Mod: /tho", "Mod: secret", "/tho", "Bob: /tho");
		has(said, "Mod <- §b[Staff Chat]§f Toggled speaking in Glacy Staff Chat §bon§f.", "Boss <- §b[Staff Chat] Mod§7: §fsecret",
				"CONSOLE <- §b[Staff Chat] Mod§7: §fsecret", "Bob <- §b[Staff Chat]§f You do not have permission to perfom this command!");
		// While Mod's toggle is on, his chat is cancelled, so no "<Mod>" public line is broadcast.
		assertFalse(said.contains("Bob <- §b[Staff Chat] Mod") || said.contains("<Mod>") || said.contains("CONSOLE <- §b[Staff Chat]§f"), said);
		has(run("Mod: /tho", "Mod: public"), "Mod <- §b[Staff Chat]§f Toggled speaking in Glacy Staff Chat §boff§f.", "Bob <- <Mod> public");
		// Mod quits with the toggle on and rejoins without any permission nodes.
		run("Mod: /tho", "quit Mod", "join Mod");
		// The toggle is still on after rejoining: the first line brings the permission notice, and
		// both lines still reach Bob as public chat.
		has(run("Mod: lost", "Mod: again"), "Mod <- §b[Staff Chat]§f You don't have permission to talk in Staff Chat", "Bob <- <Mod> lost", "Bob <- <Mod> again");
	}

	@Test
	void gscShowsInformationAndHelp() throws Exception {
		// Bob's help ends in the usage line that Server.run prints when onCommand returns false,
		// with <command> replaced by gsc.
		has(run("Bob: /gsc", "Bob: /gsc help"), "Bob <- §b[Glacy]§f Version §b1.0.3", "Bob <- §b[Glacy]§f Available commands:\nBob <- /gsc [help|reload|uc|cl]");
		String said = run("Mod: /gsc help");
		has(said, "Mod <- §b/ho <message>§f -- Sends a message on staff chat", "Mod <- §fAvailable args for §b/gsc§f:");
		// Mod can read the help but does not see the reload or uc lines.
		assertFalse(said.contains("/gsc rl") || said.contains("/gsc uc"), said);
		has(run("Boss: /gsc help"), "Boss <- §b/gsc reload §f|]---[ Reloads the config.", "Boss <- §b/gsc uc§f -- Checks if the updateChecker is enabled or not.");
	}

	@Test
	void gscReloadRereadsTheConfig() throws Exception {
		has(run("Mod: /gsc rl"), "Mod <- §b[Glacy]§f You do not have permission to do that!");
		// Writing the file directly shows that reload reads from disk: &d[Mods] then comes out as
		// §d[Mods].
		write("plugins/Glacy Staff Chat/config.yml", "prefix: '&d[Mods]'\n");
		has(run("Boss: /gsc reload", "Boss: /ho hi"), "Boss <- §b[Glacy]§f Reloading config...", "Boss <- §b[Glacy]§f Config reloaded.", "Mod <- §d[Mods] Boss§7: §fhi");
	}

	@Test
	void gscUcShowsAndSetsTheUpdateChecker() throws Exception {
		has(run("Mod: /gsc uc"), "Mod <- §b[Staff Chat]§f You do not have permission to do that!");
		// TRUE is accepted regardless of case and reported as true; maybe is rejected.
		has(run("Boss: /gsc uc TRUE", "Boss: /gsc uc", "Boss: /gsc uc maybe"), "Boss <- §b[Glacy]§f Successfully set updateChecker to §btrue§f.",
				"Boss <- §b[Glacy]§f updateChecker is on: §btrue", "Boss <- §b[Glacy]§f Invalid argument, was expecting either true or false.");
		has(run("Boss: /gsc uc false"), "Boss <- §b[Glacy]§f Successfully set updateChecker to §bfalse§f.");
		assertTrue(config().contains("updateChecker: false"), config());
	}

	@Test
	void gscClShowsAndSetsConsoleLogging() throws Exception {
		has(run("Mod: /gsc cl", "Mod: /gsc cl maybe", "Mod: /gsc cl false"), "Mod <- §b[Glacy]§f console-logging is on: §btrue",
				"Mod <- §b[Glacy]§f Invalid argument, was expecting either true or false.", "Mod <- §b[Glacy]§f Successfully set console-logging to §bfalse§f.");
		assertTrue(config().contains("console-logging: false"), config());
		// With console-logging false, neither /ho nor toggled chat reaches CONSOLE.
		assertFalse(run("Mod: /ho quiet", "Mod: /tho", "Mod: hush").contains("CONSOLE <-"));
		// Bob lacks the node, so onCommand returns false and only the usage line is printed.
		has(run("Bob: /gsc cl"), "Bob <- /gsc [help|reload|uc|cl]");
	}
}
