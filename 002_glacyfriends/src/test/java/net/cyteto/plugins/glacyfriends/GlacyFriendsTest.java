/*
 * Exercises the friends plugin end to end. Each run line joins, quits or teleports a player, or
 * makes one chat or run /friend, and the returned text and the saved config are checked. Each
 * player node is keyed by the lowercased name and holds the real name, a requests.list of senders
 * and a friends list. The constructor's join lines give Steve and Alex the use permission, and the
 * tests below expect both players to exist already.
 */
package net.cyteto.plugins.glacyfriends;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import standin.ConsoleTestBase;

/** Drives the plugin's built classes through the stand-in server, line by line as at its console. */
class GlacyFriendsTest extends ConsoleTestBase {
	GlacyFriendsTest() {
		super("GlacyFriends", null, "join Steve glacyfriends.use", "join Alex glacyfriends.use");
	}

	/**
	 * One request and one accept are enough, because accepting writes each name into the other's
	 * friends list.
	 */
	void befriend() throws Exception {
		run("Alex: /friend add Steve", "Steve: /friend accept Alex");
	}

	@Test
	void joinCreatesTheNodeAndRemindsOfRequests() throws Exception {
		run();
		// Joining alone writes a node under the lowercased key, holding the real name.
		assertTrue(config().contains("  steve:\n    name: Steve\n"), config());
		// With no pending requests the join reminder stays silent. Once Alex has added Steve,
		// rejoining reports one remaining request.
		assertFalse(run("quit Steve", "join Steve glacyfriends.use").contains("remaining"));
		has(run("Alex: /friend add steve", "quit Steve", "join Steve glacyfriends.use"),
				"Steve <- §6You have §a1§6 remaining friend requests.", "Steve <- §6Do /friend requests to see them.");
	}

	@Test
	void friendAloneShowsHelpAndNeedsTheUsePermission() throws Exception {
		String said = run("Steve: /friend", "join Bob", "Bob: /friend list", "join Ann glacyfriends.use glacyfriends.private glacyfriends.reload", "Ann: /friend");
		has(said, "Steve <- §aGlacy Friends 1.0 by ExampleDev", "Steve <- §6/friend where <username> - Displays a friend's coordinates",
				"Bob <- §cYou do not have permission to do that!", "Ann <- §6/friend private - Toggles private coordinates mode",
				"Ann <- §6/friend rl - Reloads Glacy Friends config");
		assertFalse(said.contains("Steve <- §6/friend private"), said);
		has(run("Steve: /friend nonsense"), "Steve <- §c/friend");
	}

	@Test
	void addSendsARequestOnce() throws Exception {
		// Lookup ignores case, so alex finds Alex, and a second request to the same player is
		// refused. Unknown names and a missing argument each get their own error. Even
		// alex.requests, which matches a nested key under Alex's node, is reported as not
		// existing.
		has(run("Steve: /friend add alex", "Steve: /friend add Alex", "Steve: /friend add Nobody", "Steve: /friend add", "Steve: /friend add alex.requests"),
				"Steve <- §6Successfully sent friend request to Alex", "Alex <- §aSteve§6 has sent you a friend request!",
				"Steve <- §cYou have already sent §aAlex§c a friend request", "Steve <- §cNobody does not exist!", "Steve <- §cUsage: /friend add <username>", "Steve <- §calex.requests does not exist!");
		// The request is stored on the receiver's node under the sender's real name.
		assertTrue(config().contains("    requests:\n      list:\n      - Steve\n"), config());
		befriend();
		// Once the two are friends, a further add is refused with a different message.
		has(run("Steve: /friend add Alex"), "Steve <- §cYou are already §aAlex's§6 friend!");
	}

	@Test
	void acceptLinksBothPlayers() throws Exception {
		has(run("Steve: /friend accept Alex"), "Steve <- §cYou have no remaining friend requests");
		// Accept matches the requester regardless of case. It leaves requests.list as an empty
		// list rather than removing the key, and it writes the friend into both players' lists.
		has(run("Alex: /friend add Steve", "Steve: /friend accept Bob", "Steve: /friend accept alex"),
				"Steve <- §cCould not find Bob in your friend requests", "Alex <- §aSteve§6 has accepted you to his friends list",
				"Steve <- §6Added §aAlex§6 to your friends list");
		assertTrue(config().contains("    name: Steve\n    requests:\n      list: []\n    friends:\n    - Alex\n"), config());
		assertTrue(config().contains("    name: Alex\n    friends:\n    - Steve\n"), config());
	}

	@Test
	void declineDropsTheRequestWithoutTellingTheRequester() throws Exception {
		// Decline matches case-insensitively, like accept. The second decline finds the list
		// already empty.
		String said = run("Alex: /friend add Steve", "Steve: /friend decline ALEX", "Steve: /friend decline Alex");
		has(said, "Steve <- §6Denied §aAlex§6 from your friends list", "Steve <- §cYou have no remaining friend requests");
		// Only the decliner is told, and no friends entry is written.
		assertFalse(said.contains("Alex <- §aSteve"), said);
		assertFalse(config().contains("- Alex"), config());
	}

	@Test
	void removeUnlinksBothPlayers() throws Exception {
		has(run("Steve: /friend remove Alex"), "Steve <- §cYou have no friends!");
		// Crossed requests are accepted from both sides. A single remove afterwards still leaves
		// neither name in any list.
		run("Steve: /friend add Alex", "Alex: /friend add Steve", "Steve: /friend accept Alex", "Alex: /friend accept Steve");
		has(run("Steve: /friend remove Bob", "Steve: /friend remove alex"), "Steve <- §cCould not find Bob in your friends list",
				"Alex <- §aSteve§6 has removed you from his/her friend list", "Steve <- §6You have removed §aAlex§6 from your friends list");
		assertFalse(config().contains("- Alex") || config().contains("- Steve"), config());
	}

	@Test
	void listSplitsOnlineAndOfflineFriends() throws Exception {
		// The list shows online friends, then offline friends, then all friends joined by commas.
		// Sam accepted before quitting, so he is listed as offline.
		has(run("Steve: /friend list"), "Steve <- §cYou have no friends!");
		befriend();
		run("join Sam glacyfriends.use", "Sam: /friend add Steve", "Steve: /friend accept Sam", "quit Sam");
		has(run("Steve: /friend list"), "Steve <- §6Online players:\nSteve <- §aAlex\nSteve <- §6Offline players:\nSteve <- §aSam\n"
				+ "Steve <- §6All friends:\nSteve <- §aAlex§f, §aSam");
	}

	@Test
	void requestsListsThePendingRequests() throws Exception {
		has(run("Steve: /friend requests"), "Steve <- §cYou have no remaining friend requests");
		run("join Sam glacyfriends.use", "Sam: /friend add Steve", "Alex: /friend add Steve");
		// Requests are listed with a count, in the order they were sent.
		has(run("Steve: /friend requests"), "Steve <- §6Showing §a2§6 friend request(s):\nSteve <- §6- §aSam\nSteve <- §6- §aAlex");
	}

	@Test
	void whereGivesAFriendsPositionUnlessOfflineOrPrivate() throws Exception {
		has(run("Steve: /friend where Alex"), "Steve <- §cYou have no friends!");
		befriend();
		run("join Sam glacyfriends.use");
		// tp puts Alex in the nether at 10, 64, -5.5. The coordinates come back as doubles, and
		// Alex is told of the lookup. Sam exists but is not a friend, and Nobody does not exist.
		has(run("tp Alex nether 10 64 -5.5", "Steve: /friend where alex", "Steve: /friend where Sam", "Steve: /friend where Nobody"),
				"Steve <- §aAlex's§6 position", "Steve <- §6World: §anether", "Steve <- §6X: §a10.0", "Steve <- §6Y: §a64.0",
				"Steve <- §6Z: §a-5.5", "Alex <- §aSteve§6 has looked up your location", "Steve <- §aSam§c is not in your friends list!",
				"Steve <- §aNobody§c does not exist!");
		// With Alexander online, this checks that the lookup does not settle for a player whose
		// name only starts with Alex.
		run("quit Alex", "join Alexander");
		has(run("Steve: /friend where Alex"), "Steve <- §aAlex§c is not online!");
		// Rejoining gives Alex the private permission so that he can turn privacy on.
		run("join Alex glacyfriends.use glacyfriends.private", "Alex: /friend private");
		has(run("Steve: /friend where Alex"), "Steve <- §aAlex§c has enabled position privacy");
	}

	@Test
	void privateTogglesThePrivacyFlag() throws Exception {
		// private needs its own permission beyond use. Each toggle flips the stored flag, and the
		// reply changes with it.
		has(run("Steve: /friend private"), "Steve <- §cYou do not have permission to do that!");
		run("join Ann glacyfriends.use glacyfriends.private");
		has(run("Ann: /friend private"), "Ann <- §6Friends can no longer get your location");
		assertTrue(config().contains("    private: true"), config());
		has(run("Ann: /friend private"), "Ann <- §6Friends can now get your location");
		assertTrue(config().contains("    private: false"), config());
	}

	@Test
	void rlRereadsTheConfigFromDisk() throws Exception {
		has(run("Steve: /friend rl"), "Steve <- §cYou do not have permission to do that!");
		// Zed exists only in the file written directly to disk, so a successful add to zed shows
		// that rl reread the file. The reload here is run from the console.
		write("plugins/GlacyFriends/config.yml", "players:\n  zed:\n    name: Zed\n");
		has(run("/friend rl", "Steve: /friend add zed"), "CONSOLE <- §aReloaded Glacy Friends 1.0", "Steve <- §6Successfully sent friend request to Zed");
	}
}
