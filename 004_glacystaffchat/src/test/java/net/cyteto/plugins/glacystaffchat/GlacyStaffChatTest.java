/*
 * Covers the staff chat plugin: the version check and download at enable, the refusal in offline
 * mode, the /ho, /tho and /hoa chat commands, and the /gsc information and settings commands. The
 * preset config turns the updater off, so tests that only call run() see no update messages; tests
 * of the update path call start with their own config text instead. Mod holds only the base
 * permission, Boss holds every permission listed, and Bob holds none.
 */
package net.cyteto.plugins.glacystaffchat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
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
 * The Updater asks the update stand-in, which lists version 1.2 of project 51831.
 */
class GlacyStaffChatTest extends ConsoleTestBase {
	/**
	 * The field is static, so JUnit creates this folder once for the class, and the update server
	 * serves files from it.
	 */
	@TempDir
	static File updates;
	static UpdateServer updateServer;

	GlacyStaffChatTest() {
		super("Glacy Staff Chat", "updater:\n  enabled: false\n", "join Mod glacy.staffchat", "join Boss glacy.staffchat glacy.staffchat.announce "
				+ "glacy.staffchat.updater glacy.staffchat.config.updater glacy.staffchat.config.cl glacy.staffchat.config.reload glacy.staffchat.reload", "join Bob");
	}

	@BeforeAll
	static void startUpdateServer() throws Exception {
		// Two jars for project 51831 are served. v1.2 is given a modification time one second
		// ahead of now, making it the later of the two, and the update lines at enable name 1.2.
		updateServer = serveUpdates(updates, "51831/Glacy Staff Chat v1.0.jar", "51831/Glacy Staff Chat v1.2.jar");
		new File(updates, "51831/Glacy Staff Chat v1.2.jar").setLastModified(System.currentTimeMillis() + 1000);
	}

	@AfterAll
	static void stopUpdateServer() {
		updateServer.stop();
	}

	@Test
	void enableWritesDefaultsAndTellsTheConsoleOfANewVersion() throws Exception {
		// The running version, 1.1, is below 1.2, so the console is told of the new version and
		// its link. Auto download defaults to false, so no update folder is created.
		has(start(null), "CONSOLE <- §a!! A new version of Glacy Staff Chat is available !!", "CONSOLE <- §aCurrent version: 1.1",
				"CONSOLE <- §aNew version: 1.2", "CONSOLE <- §ahttp://api.curseforge.com/files/51831/Glacy%20Staff%20Chat%20v1.2.jar");
		assertTrue(config().contains("  hoaColor: '&e'\nupdater:\n  enabled: true\n  download: false\n"), config());
		assertFalse(new File(folder, "plugins/update").exists());
	}

	@Test
	void enableDownloadsTheNewVersionWhenAsked() throws Exception {
		// With download on and console notices off, the Updater copies the newest jar into
		// plugins/update under the running plugin's file name, which reads back here as classes.
		// The file's content names the jar that was served.
		String said = start("updater:\n  download: true\n  notify:\n    console: false\n");
		assertEquals("51831/Glacy Staff Chat v1.2.jar", read("plugins/update/classes"));
		assertTrue(said.contains("Downloaded Glacy Staff Chat v1.2 into"), said);
		assertFalse(said.contains("CONSOLE <-"), said);
	}

	@Test
	void aFailedCheckWarnsOnceAndGoesOn() throws Exception {
		// The failed check logs exactly one warning and sends no console chat. Commands still work
		// afterwards.
		String said = offline(() -> start(null));
		assertEquals(1, said.split("\\[WARNING\\] \\[Glacy Staff Chat\\] Could not check for updates").length - 1, said);
		assertFalse(said.contains("CONSOLE <-"), said);
		has(run("join Up glacy.staffchat.update", "Mod: /ho hi"), "Mod <- §b[Staff] Mod: §fhi");
	}

	@Test
	void anOfflineModeServerIsRefused() throws Exception {
		// With online-mode false in server.properties, the plugin refuses to run before writing
		// any config. Later commands are rejected because it is disabled.
		write("server.properties", "online-mode=false\n");
		has(start(null), "CONSOLE <- §cYour server is in offline mode!", "CONSOLE <- §cGlacy Staff Chat does not support offline mode",
				"CONSOLE <- §cStopping...");
		has(run("Mod: /ho hi"), "Mod <- §cCannot run /ho: the plugin Glacy Staff Chat is disabled.");
		assertFalse(new File(folder, "plugins/Glacy Staff Chat/config.yml").exists());
	}

	@Test
	void joiningUpdateHoldersAreToldOfANewVersion() throws Exception {
		start(null);
		// Joiners with the update permission are told of the new version, while Plain, with only
		// the base permission, hears nothing. Turning download on changes the notice, and turning
		// ingame notify off silences it.
		has(run("join Up glacy.staffchat.update"), "Up <- §b[Glacy] §7A new version of Glacy Staff Chat is available!", "Up <- §7Your version: §b1.1",
				"Up <- §7New version: §b1.2", "Up <- §7URL: §bhttp://api.curseforge.com/files/51831/Glacy%20Staff%20Chat%20v1.2.jar");
		assertEquals("", run("join Plain glacy.staffchat"));
		run("Boss: /gsc updater download true");
		has(run("join Up2 glacy.staffchat.update"), "Up2 <- §7The latest version will used next reload/restart");
		run("Boss: /gsc updater notify ingame false");
		assertEquals("", run("join Up3 glacy.staffchat.update"));
	}

	@Test
	void hoGoesToStaffAndTheConsole() throws Exception {
		// /ho reaches every holder of the base permission and the console, with & codes
		// translated. An empty /ho and a sender without permission are both refused, and Bob never
		// receives staff messages.
		String said = run("Mod: /ho hello &aall", "Mod: /ho", "Bob: /ho hi");
		has(said, "CONSOLE <- §b[Staff] Mod: §fhello §aall", "Mod <- §b[Staff] Mod: §fhello §aall", "Boss <- §b[Staff] Mod: §fhello §aall",
				"Mod <- §b[Staff]§7 You did not enter a message!", "Bob <- §b[Glacy] §7You do not have permission to talk in Glacy Staff Chat!");
		assertFalse(said.contains("Bob <- §b[Staff]"), said);
		// With /ho console logging off, a /ho sent from the console still reaches staff but is not
		// echoed back to the console.
		run("Boss: /gsc cl ho false");
		said = run("join ConsoleFan", "/ho from the console");
		has(said, "Mod <- §b[Staff] CONSOLE: §ffrom the console");
		assertFalse(said.contains("CONSOLE <-"), said);
	}

	@Test
	void thoTogglesChatIntoStaffChat() throws Exception {
		// /tho sends Mod's plain chat to staff only, so Bob never sees <Mod>. Toggling again
		// restores normal chat.
		String said = run("Mod: /tho", "Mod: secret", "Bob: /tho");
		has(said, "Mod <- §b[Staff]§7 Toggled speaking in Glacy Staff Chat §bon", "Boss <- §b[Staff] Mod: §fsecret", "CONSOLE <- §b[Staff] Mod: §fsecret",
				"Bob <- §b[Glacy] §7You do not have permission to talk in Glacy Staff Chat!");
		assertFalse(said.contains("Bob <- §b[Staff]") || said.contains("<Mod>"), said);
		has(run("Mod: /tho", "Mod: public"), "Mod <- §b[Staff]§7 Toggled speaking in Glacy Staff Chat §boff", "Bob <- <Mod> public");
		// The toggle survives a rejoin without permission. The next line is refused and shown to
		// no one, and the line after it goes to public chat.
		run("Mod: /tho", "quit Mod", "join Mod");
		said = run("Mod: lost", "Mod: again");
		has(said, "Mod <- §b[Glacy] §7You do not have permission to talk in Glacy Staff Chat!", "Bob <- <Mod> again");
		assertFalse(said.contains("lost"), said);
	}

	@Test
	void hoaAnnouncesToStaff() throws Exception {
		// /hoa needs the announce permission, which Mod lacks. Announcements use their own prefix
		// and colour, and Bob receives none.
		String said = run("Boss: /hoa meeting &lnow", "Boss: /hoa", "Mod: /hoa hi");
		has(said, "CONSOLE <- §c[Staff Announcement] Boss: §emeeting §lnow", "Mod <- §c[Staff Announcement] Boss: §emeeting §lnow",
				"Boss <- §b[Staff]§7 You did not enter a message!", "Mod <- §b[Glacy] §7You do not have permission to announce in Glacy Staff Chat!");
		assertFalse(said.contains("Bob <-"), said);
	}

	@Test
	void gscShowsInformationAndHelp() throws Exception {
		// A bare /gsc shows the version to anyone. help lists only the commands the sender may
		// use, and an unknown subcommand points to help.
		has(run("Bob: /gsc", "Bob: /gsc help", "Bob: /gsc what"), "Bob <- §b[Glacy] §7Version §b1.1",
				"Bob <- §b[Glacy] §7For a list of all available commands with your permissions, type §b/gsc help",
				"Bob <- §b[Glacy] §7Available commands:", "Bob <- §b[Glacy] §7You do not have permission to do that!", "Bob <- §b[Glacy] §7/gsc help");
		String said = run("Mod: /gsc help");
		has(said, "Mod <- §b/ho <message>§7 -- Sends a message in staff chat", "Mod <- §b/gsc§7 -- Provides general information about Glacy Staff Chat");
		// Mod's list leaves out /hoa and the updater commands, while Boss's list includes them.
		assertFalse(said.contains("/hoa") || said.contains("updater"), said);
		has(run("Boss: /gsc help"), "Boss <- §b/hoa <message>§7 -- Sends an announcement in staff chat", "Boss <- §b/gsc reload §7|---[ Reloads the config.",
				"Boss <- §b/gsc updater§7 -- Checks updater info", "Boss <- §b/gsc updater help§7 -- Help for changing updater settings");
	}

	@Test
	void gscReloadRereadsTheConfig() throws Exception {
		// Reload needs its permission. The rewritten prefix shows on the next /ho, and the reply's
		// time taken varies, so it is matched by pattern.
		has(run("Mod: /gsc rl"), "Mod <- §b[Glacy] §7You do not have permission to do that!");
		write("plugins/Glacy Staff Chat/config.yml", "looks:\n  prefix: '&d[Mods]'\n");
		String said = run("Boss: /gsc reload", "Boss: /gsc r", "Mod: /ho hi");
		has(said, "Boss <- §b[Glacy] §7Reloading config...", "Mod <- §d[Mods] Mod: §fhi");
		assertTrue(said.matches("(?s).*Boss <- §b\\[Glacy\\] §7Reloaded config\\. Took §b[0-9.]+§7 seconds\\.\n.*"), said);
	}

	@Test
	void gscUpdaterShowsAndSetsTheUpdaterSettings() throws Exception {
		// Without the updater permission, a bare /gsc updater prints nothing, but with an argument
		// it reports the missing permission.
		assertEquals("", run("Mod: /gsc updater"));
		has(run("Mod: /gsc updater true"), "Mod <- §b[Glacy] §7You do not have permission to do that!");
		has(run("Boss: /gsc updater", "Boss: /gsc updater help"), "Boss <- §7Notify in console: §btrue", "Boss <- §7Notify ingame: §btrue",
				"Boss <- §7Auto download: §bfalse", "Boss <- §b[Glacy] §7Glacy Staff Chat Updater information:",
				"Boss <- §b/gsc updater download (true/false)\n§7-- Sets auto download of new version to true/false");
		// Subcommand words and true/false values match regardless of case, and each change is
		// saved under updater in the file.
		has(run("Boss: /gsc updater notify console false", "Boss: /gsc updater notify INGAME False", "Boss: /gsc updater download true",
				"Boss: /gsc updater true", "Boss: /gsc updater false"), "Boss <- §b[Glacy] §7Successfully set §bconsole notify§7 to §bfalse",
				"Boss <- §b[Glacy] §7Successfully set §bingame notify§7 to §bfalse", "Boss <- §b[Glacy] §7Successfully set §bauto download §7to §btrue",
				"Boss <- §b[Glacy] §7Successfully §benabled§7 updater", "Boss <- §b[Glacy] §7Successfully §bdisabled§7 updater");
		assertTrue(config().contains("updater:\n  enabled: false\n  download: true\n  notify:\n    console: false\n    ingame: false\n"), config());
		// An unknown notify target, a non-boolean value, a missing value or an extra word each
		// gives the matching usage line.
		has(run("Boss: /gsc updater notify chat true", "Boss: /gsc updater notify ingame maybe", "Boss: /gsc updater notify",
				"Boss: /gsc updater download maybe", "Boss: /gsc updater true now"),
				"Boss <- §b[Glacy] §7Usage: /gsc updater notify (ingame/console) (true/false)",
				"Boss <- §b[Glacy] §7Usage: /gsc updater download (true/false)", "Boss <- §b[Glacy] §7Usage: /gsc updater (true/false)");
	}

	@Test
	void gscClShowsAndSetsConsoleLogging() throws Exception {
		has(run("Mod: /gsc cl"), "Mod <- §b[Glacy] §7You do not have permission to do that!");
		// cl matches the command name regardless of case. With no further arguments it lists all
		// three logging flags.
		has(run("Boss: /gsc cl THO false", "Boss: /gsc cl hoa false", "Boss: /gsc cl"), "Boss <- §b[Glacy] §7Successfully set §btho logging§7 to §bfalse",
				"Boss <- §b[Glacy] §7Console logging information:", "Boss <- §7/tho: §bfalse", "Boss <- §7/ho: §btrue", "Boss <- §7/hoa: §bfalse");
		has(run("Boss: /gsc cl chat true", "Boss: /gsc cl ho yes"), "Boss <- §b[Glacy] §7Usage: /gsc cl (tho/ho/hoa) (true/false)");
		// With tho and hoa logging off, neither kind of message reaches the console.
		String said = run("Mod: /tho", "Mod: quiet", "Boss: /hoa hush");
		assertFalse(said.contains("CONSOLE <-"), said);
	}

	@Test
	void shouldUpdateComparesVersionsAsNumbers() {
		// Versions compare as numbers and count as newer only when strictly greater. An empty
		// version throws NumberFormatException rather than giving false.
		assertTrue(GlacyStaffChat.shouldUpdate("1.1", "1.2"));
		assertFalse(GlacyStaffChat.shouldUpdate("1.1", "1.1"));
		assertFalse(GlacyStaffChat.shouldUpdate("1.2", "1.1"));
		assertThrows(NumberFormatException.class, () -> GlacyStaffChat.shouldUpdate("1.1", ""));
	}
}
