/*
 * Covers the PvP plugin: enabling and its update check against an UpdateServer, defaults given on
 * join, cancelled hits, and each /pvp subcommand with its permission rules. Steve is a plain
 * player and Alex an operator. "hit A B" makes A damage B and reports whether the hit went
 * through. While prefixEnabled is true, messages start with "§b[PvP] §r".
 */
package net.cyteto.plugins.glacypvp;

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
 * Update checks go to the update stand-in, which serves a newer file.
 */
class GlacyPvPTest extends ConsoleTestBase {
	/**
	 * The field is static, so JUnit creates this folder once for the whole class, and the update
	 * server serves files from it.
	 */
	@TempDir
	static File updates;
	static UpdateServer updateServer;

	GlacyPvPTest() {
		super("GlacyPvP", null, "join Steve", "join Alex op");
	}

	@BeforeAll
	static void startUpdateServer() throws Exception {
		// The single file's title is cut down to 1.0.1 by keeping only digits and dots. That
		// differs from the plugin's version, so enabling announces an update.
		updateServer = serveUpdates(updates, "glacy-pvp/Glacy PvP v1.0.1.jar");
	}

	@AfterAll
	static void stopUpdateServer() {
		updateServer.stop();
	}

	@Test
	void enableWritesDefaultsAndChecksForUpdates() throws Exception {
		// With null, the plugin writes its defaults, including the prefix keys, and the update
		// checker runs.
		has(start(null), "[INFO] [GlacyPvP] A new version is available: 1.0.1",
				"[INFO] [GlacyPvP] Get it from: http://dev.bukkit.org/files/glacy-pvp/Glacy%20PvP%20v1.0.1.jar");
		assertTrue(config().contains("prefix: '&b[PvP]'\nprefixEnabled: true\n"), config());
	}

	@Test
	void enableWithTheCheckerOffSaysSo() throws Exception {
		String said = start("updateChecker: false\n");
		has(said, "[INFO] [GlacyPvP] The update checker is currently turned off, you will not be notified of any updates.");
		assertFalse(said.contains("new version"), said);
	}

	@Test
	void aFailedUpdateCheckWarnsOnceAndGoesOn() throws Exception {
		// Under offline() the check fails with a ConnectException, which is logged as a warning.
		// Enabling still completes, as the hit afterwards shows.
		String said = offline(() -> start(null));
		assertTrue(said.contains("[WARNING] [GlacyPvP] Could not check for updates: java.net.ConnectException"), said);
		has(run("hit Alex Steve"), "Alex hits Steve: the hit goes through");
	}

	@Test
	void joinGivesANewPlayerTheDefaults() throws Exception {
		// Alex already has an entry holding only togglesLeft, so his join leaves it as it is.
		// Steve is new and gets the three configured defaults.
		start("defaultPvpOn: false\ndefaultTogglesLeft: 3\ndefaultPvpMessages: false\nplayers:\n  Alex:\n    togglesLeft: 7\n");
		assertTrue(config().contains("  Steve:\n    pvpOn: false\n    togglesLeft: 3\n    pvpMessages: false\n"), config());
		assertTrue(config().contains("  Alex:\n    togglesLeft: 7\n  Steve"), config());
	}

	@Test
	void hitsAreCancelledWhilePvpIsOffForEitherPlayerOrEveryone() throws Exception {
		// Both players start with PvP on. Steve's confirm turns his off, which cancels hits in
		// both directions, each with its own reason.
		has(run("hit Alex Steve"), "Alex hits Steve: the hit goes through");
		run("Steve: /pvp confirm");
		has(run("hit Alex Steve", "hit Steve Alex"), "Alex hits Steve: the hit is cancelled", "Alex <- §b[PvP] §r§b Steve§6's PvP is currently §boff§6.",
				"Steve hits Alex: the hit is cancelled", "Steve <- §b[PvP] §r§6 Your PvP is currently §boff§6.");
		// With Steve's messages off, his hit is cancelled silently. The global switch then blocks
		// Sam even though Sam and Alex both have PvP on.
		run("Steve: /pvp msg", "join Sam", "Alex: /pvp config disablepvp true");
		String said = run("hit Steve Alex", "hit Sam Alex");
		has(said, "Steve hits Alex: the hit is cancelled", "Sam hits Alex: the hit is cancelled", "Sam <- §b[PvP] §r§6 Global PvP is §bdisabled§6!");
		assertFalse(said.contains("Steve <-"), said);
	}

	@Test
	void pvpAsksToConfirmAndConfirmSpendsAPoint() throws Exception {
		// The first /pvp only asks, and confirm spends the single default toggle. Asking again
		// with none left gives the used-up message, and the entry is stored as off with zero
		// toggles.
		has(run("Steve: /pvp", "Steve: /pvp confirm", "Steve: /pvp", "Steve: /pvp confirm"),
				"Steve <- §b[PvP] §r§6Are you sure you want to change your pvp status to §boff§6?", "Steve <- §6Type §b/pvp confirm§6 to confirm.",
				"Steve <- §b[PvP] §r§6 You have successfully turned§b off §6your PvP.",
				"Steve <- §b[PvP] §r§6 Sorry, you've already used up your toggle. However, if you feel that you should get another toggle, contact a staff member with a reason!");
		assertTrue(config().contains("  Steve:\n    pvpOn: false\n    togglesLeft: 0\n"), config());
		// One point from changepoints allows toggling back on. The negative count set next falls
		// outside both branches: /pvp gets the command usage, and confirm reports the error
		// message.
		has(run("Alex: /pvp changepoints Steve 1", "Steve: /pvp", "Steve: /pvp confirm"),
				"Steve <- §b[PvP] §r§6Are you sure you want to change your pvp status to §bon§6?", "Steve <- §b[PvP] §r§6 You have successfully turned§b on §6your PvP.");
		run("Alex: /pvp changepoints Steve -1");
		has(run("Steve: /pvp", "Steve: /pvp confirm"), "Steve <- /pvp [confirm|msg|status|help|reload|changepoints|config]",
				"Steve <- §b[PvP] §r§6 Error! tglPlr was not 0 or > 0. Contact SnowMaker on Bukkit if you see this!");
	}

	@Test
	void msgAndStatusShowAndToggle() throws Exception {
		// m and s are short for msg and status. Two msg calls flip pvpMessages twice, leaving it
		// true. Status reads on before confirm and off after.
		has(run("Steve: /pvp msg", "Steve: /pvp m", "Steve: /pvp status", "Steve: /pvp confirm", "Steve: /pvp s"),
				"Steve <- §b[PvP] §r§6 Turned your PvP notification messages §boff§6!", "Steve <- §b[PvP] §r§6 Turned your PvP notification messages §bon§6!",
				"Steve <- §b[PvP] §r§6 Your PvP is currently §bon§6.", "Steve <- §b[PvP] §r§6Your PvP is currently §boff§6.");
		assertTrue(config().contains("    pvpMessages: true\n"), config());
	}

	@Test
	void helpShowsWhatTheSenderMayUse() throws Exception {
		// h is short for help. The list leaves out changepoints and config for a non-operator.
		String said = run("Steve: /pvp h");
		has(said, "Steve <- §b[PvP] §r§6Help:", "Steve <- §b /pvp help§6/§bh§6 -- Shows help for the PvP command.");
		assertFalse(said.contains("changepoints") || said.contains("/pvp config"), said);
		has(run("Alex: /pvp help"), "Alex <- §b /pvp changepoints <player/all> <number>§6 -- Changes toggle points for selected player.",
				"Alex <- §b /pvp config§6 -- Configure the config.yml from in-game.");
		// An unknown subcommand points to help.
		has(run("Steve: /pvp nonsense"), "Steve <- §b[PvP] §r§b/pvp help");
	}

	@Test
	void reloadRereadsTheConfig() throws Exception {
		// Reload needs a permission Steve lacks. Both r and reload work for Alex, and the reply
		// after the second already uses the prefix from the rewritten file.
		has(run("Steve: /pvp rl"), "Steve <- §b[PvP] §r§6You do not have permission to do that!");
		write("plugins/GlacyPvP/config.yml", "prefix: '&e[Arena]'\n");
		has(run("Alex: /pvp r", "Alex: /pvp reload"), "Alex <- §b[PvP] §r§6Reloading Glacy PvP...", "Alex <- §e[Arena] §r§6Reloaded Glacy PvP");
	}

	@Test
	void changepointsSetsOnlineStoredOrAllPlayers() throws Exception {
		// After a quick join and quit, Sam is stored but offline.
		run("quit Alex", "join Alex op", "join Sam", "quit Sam");
		// ste matches the online Steve by prefix, and the target is told who changed his points.
		has(run("Alex: /pvp changepoints ste 4"), "Alex <- §b[PvP] §r§6 Successfully set §bSteve§6's toggle points to §b4§6.",
				"Steve <- §b[PvP] §r§b Alex§6 just set your PvP toggle points to §b4§6.");
		assertTrue(config().contains("  Steve:\n    pvpOn: true\n    togglesLeft: 4\n"), config());
		// Sam is offline but stored, so his entry is still set. all then overwrites every stored
		// entry, as the next assertion checks.
		has(run("Alex: /pvp changepoints Sam 5"), "Alex <- §b[PvP] §r§6 Successfully set §bSam§6's toggle points to §b5§6.");
		has(run("Alex: /pvp changepoints all 9"), "Alex <- §b[PvP] §r§6 Successfully set all player's toggle points to §b9§6.");
		assertFalse(config().contains("togglesLeft: 4") || config().contains("togglesLeft: 5"), config());
		// The console may set points too, and the target is told that CONSOLE set them.
		has(run("/pvp changepoints Steve 2"), "CONSOLE <- §b[PvP] §r§6 Successfully set §bSteve§6's toggle points to §b2§6.",
				"Steve <- §b[PvP] §r§b CONSOLE§6 just set your PvP toggle points to §b2§6.");
		// 3000000000 is beyond int range, so like two and x it is refused as not a number. Nobody
		// is neither online nor stored, and a missing number gives the usage line.
		has(run("Alex: /pvp changepoints Steve two", "Alex: /pvp changepoints Sam x", "Alex: /pvp changepoints all 3000000000",
				"Alex: /pvp changepoints Nobody 1", "Alex: /pvp changepoints Steve"),
				"Alex <- §b[PvP] §r§b two§6 is not a number!", "Alex <- §b[PvP] §r§b x§6 is not a number!",
				"Alex <- §b[PvP] §r§b 3000000000§6 is not a number!", "Alex <- §b[PvP] §r§b Nobody§6 is not a player!",
				"Alex <- §b[PvP] §r§6 Usage: /pvp changepoints <player/all> <number>");
		// Without operator rights, Steve gets only the command usage.
		has(run("Steve: /pvp changepoints Alex 1"), "Steve <- /pvp [confirm|msg|status|help|reload|changepoints|config]");
	}

	@Test
	void configSetsEachKey() throws Exception {
		has(run("Steve: /pvp config"), "Steve <- §b[PvP] §r§6You don't have permission to do that");
		has(run("Alex: /pvp config", "Alex: /pvp config help"), "Alex <- §b[PvP] §r§6Configurable options:",
				"Alex <- §6|| §bdisablePvp§6              ||  §btrue§6/§bfalse§6              ||");
		// Key names match case-insensitively and are stored under their camelCase names.
		// prefixenabled false comes second, so from msgcolor on, replies carry no prefix and use
		// the new colours: &c after msgcolor and &e after valuecolor.
		String said = run("Alex: /pvp config updatechecker false", "Alex: /pvp config prefixenabled false", "Alex: /pvp config msgcolor &c",
				"Alex: /pvp config valuecolor &e", "Alex: /pvp config defaultpvpon false", "Alex: /pvp config defaultpvpmessages false",
				"Alex: /pvp config defaulttogglesleft -2", "Alex: /pvp config disablepvp true", "Alex: /pvp config disablepvp false",
				"Alex: /pvp config prefix &a[War] Zone");
		// Switching disablepvp is announced to every player and the console. defaultTogglesLeft
		// accepts a negative number, and the prefix joins all the words that follow.
		has(said, "Alex <- §b[PvP] §r§6Successfully set updateChecker to §bfalse§6.", "Alex <- §cSuccessfully set msgColor to your desired color.",
				"Alex <- §cSuccessfully set valueColor to§e your desired color.", "Alex <- §cSuccessfully set defaultTogglesLeft to §e-2§c.",
				"Steve <- §cGlobal PvP has now been §edisabled§c!", "CONSOLE <- §cGlobal PvP has now been §eenabled§c!",
				"Alex <- §cSuccessfully set prefix to: §r§a[War] Zone");
		// The saved file keeps this key order and stores the prefix exactly as set.
		assertTrue(config().contains("updateChecker: false\nprefix: '&a[War] Zone'\nprefixEnabled: false\nmsgColor: '&c'\nvalueColor: '&e'\n"
				+ "defaultPvpOn: false\ndefaultPvpMessages: false\ndefaultTogglesLeft: -2\ndisablePvp: false\n"), config());
		// Each malformed value or missing argument gets its own message, and an unknown key points
		// to config help.
		has(run("Alex: /pvp config msgcolor c", "Alex: /pvp config valuecolor &", "Alex: /pvp config disablepvp maybe",
				"Alex: /pvp config defaulttogglesleft x", "Alex: /pvp config prefix", "Alex: /pvp config colour"),
				"Alex <- §cThat is not a valid color code (no '&' was found)", "Alex <- §cThat is not a valid color code (the '&' was not followed by a character)",
				"Alex <- §cUsage: §e/pvp config disablepvp <true/false>", "Alex <- §ex§c is not a number!",
				"Alex <- §cUsage: §e/pvp config prefix (desired prefix)", "Alex <- §e/pvp config help");
	}

	@Test
	void disableIsLogged() throws Exception {
		// stop disables the plugin, which logs a line without the bracketed plugin name. After
		// that the server refuses /pvp.
		has(run("stop"), "[INFO] PvP 1.0.0 has been disabled");
		has(run("/pvp"), "CONSOLE <- §cCannot run /pvp: the plugin GlacyPvP is disabled.");
	}
}
