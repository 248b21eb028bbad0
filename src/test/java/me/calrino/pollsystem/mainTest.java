/*
 * Drives the poll plug-in end to end through a StandInServer. Each test feeds console lines (op
 * grants, a player name followed by a slash command, or a bare console command), collects
 * everything printed into one byte buffer and checks the text. Expected replies are rebuilt from
 * the config.yml that the plug-in copied into a temporary plugins folder, so the checks follow
 * whatever text that file holds. Scheduled results are reached by ticking the server by hand, and
 * a poll's result is expected on the hundredth tick after it starts.
 */
package me.calrino.pollsystem;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandInServer;

public class mainTest {
	@Rule
	public TemporaryFolder plugins = new TemporaryFolder();

	/**
	 * Receives the server's printing and the plug-in's log lines, since the server sends its
	 * logger output to the same stream.
	 */
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	StandInServer server;

	@Before
	public void start() throws Exception {
		// A new server for each test enables the plug-in again in a fresh temporary folder, so no
		// poll, vote or operator carries over between tests.
		server = new StandInServer(plugins.getRoot(), new PrintStream(bytes, true, "UTF-8"));
	}

	/** Console lines in, all that was printed since the last call out. */
	String run(String... lines) throws Exception {
		for (String line : lines) {
			server.dispatch(line);
		}
		String output = bytes.toString("UTF-8");
		// The buffer is reset after reading, which is why ticks() can call run() with no lines to
		// collect only what the ticks printed.
		bytes.reset();
		return output;
	}

	String ticks(int count) throws Exception {
		for (int i = 0; i < count; i++) {
			server.tick();
		}
		return run();
	}

	File config() {
		return new File(plugins.getRoot(), "PollSystem/config.yml");
	}

	String message(String key) {
		// The file is read again on every call, so after the config is edited on disk the expected
		// text follows the new contents; & codes become § codes to match printed messages.
		return ChatColor.translateAlternateColorCodes('&', new FileConfiguration(config()).getString(key));
	}

	String prefix() {
		return message("prefix").replace("[*]", "\u25cf");
	}

	String told(String player, String key) {
		return "[" + player + "] " + prefix() + message(key);
	}

	@Test
	public void startCopiesConfigAndStops() throws Exception {
		assertTrue(run().contains("[PollSystem] enabled."));
		assertTrue(config().isFile());
		assertFalse(server.dispatch("stop"));
		assertTrue(run().contains("[PollSystem] disabled"));
	}

	@Test
	public void createPollBroadcastsCreatorAndQuestion() throws Exception {
		String output = run("op admin", "admin /umfrage Pizza heute?");
		assertTrue(output.contains("\u25b2\u25bc"));
		assertTrue(output.contains(message("created").replace("[p]", "admin")));
		assertTrue(output.contains(message("question").replace("[f]", "Pizza heute? ")));
	}

	@Test
	public void createPollRefusals() throws Exception {
		// In order: the console create is refused as not a player, p1 is no op, admin with no
		// question gets the usage text, Pizza starts a poll, and Pasta meets the running poll, so
		// Pasta never appears.
		String output = run("umfrage Pizza", "p1 /umfrage Pizza", "op admin", "admin /umfrage", "admin /umfrage Pizza",
				"admin /umfrage Pasta");
		assertTrue(output.contains("Nur Spieler koennen Umfragen erstellen!"));
		assertTrue(output.contains(told("p1", "noperm")));
		assertTrue(output.contains(told("admin", "incorrect-usage")));
		assertTrue(output.contains(told("admin", "already-running")));
		assertFalse(output.contains("Pasta"));
	}

	void vote(String command, String answer, String key, String counted) throws Exception {
		// The first vote comes before any poll, the bare console vote is refused, and p1 then
		// votes twice, so only one vote may count.
		String output = run("p1 /" + command, command, "op admin", "admin /umfrage Pizza", "p1 /" + command, "p1 /" + command);
		assertTrue(output.contains(told("p1", "no-poll-running")));
		assertTrue(output.contains("Nur Spieler koennen mit " + answer + " antworten!"));
		assertTrue(output.contains(told("p1", "voted-for-" + key)));
		assertTrue(output.contains(told("p1", "already-voted-for-" + key)));
		assertTrue(ticks(100).contains(counted));
	}

	@Test
	public void voteYesOncePerPlayer() throws Exception {
		vote("ja", "Ja", "yes", "Ja: \u00a7e1");
	}

	@Test
	public void voteNoOncePerPlayer() throws Exception {
		vote("nein", "Nein", "no", "Nein: \u00a7e1");
	}

	@Test
	public void resultAfterHundredTicks() throws Exception {
		run("op admin", "admin /umfrage Pizza", "p1 /ja", "p2 /nein", "p3 /nein");
		assertFalse(ticks(99).contains("Ergebnisse"));
		String output = ticks(1);
		// p1 voted yes and p2 and p3 no, so the result lists Ja 1 and Nein 2 and reports a
		// majority for no.
		assertTrue(output.contains("\u00a7cErgebnisse:\n\n\u00a7aJa: \u00a7e1\n\u00a74Nein: \u00a7e2"));
		assertTrue(output.contains(message("mehrheit-fuer-nein")));
	}

	@Test
	public void resultYesAndDrawThenNewPoll() throws Exception {
		run("op admin", "admin /umfrage Pizza", "p1 /ja");
		assertTrue(ticks(100).contains(message("mehrheit-fuer-ja")));
		// The first poll has ended, so a new one can start and p1 may vote again; one yes and one
		// no then give a draw.
		String output = run("admin /umfrage Pasta", "p1 /nein", "p2 /ja");
		assertTrue(output.contains("Pasta"));
		assertTrue(output.contains(told("p1", "voted-for-no")));
		assertTrue(ticks(100).contains(message("answer-draw")));
	}

	@Test
	public void closeCancelsResult() throws Exception {
		String output = run("op admin", "admin /umfrage Pizza", "admin /uclose");
		assertTrue(output.contains(told("admin", "player-message-stopped-poll")));
		assertTrue(output.contains(prefix() + message("broadcast-message-stopped-poll").replace("[p]", "admin")));
		// Closing cancels the scheduled result, so nothing appears even after 100 ticks.
		assertFalse(ticks(100).contains("Ergebnisse"));
		output = run("admin /umfrage Pasta", "uclose");
		assertTrue(output.contains(message("broadcast-message-stopped-poll").replace("[p]", "CONSOLE")));
	}

	@Test
	public void closeRefusals() throws Exception {
		String output = run("op admin", "admin /uclose", "admin /umfrage Pizza", "p1 /uclose");
		assertTrue(output.contains(told("admin", "no-poll-running")));
		assertTrue(output.contains(told("p1", "noperm")));
		// The refused close by p1 leaves the poll running, so its result still arrives.
		assertTrue(ticks(100).contains("Ergebnisse"));
	}

	@Test
	public void reloadRereadsConfig() throws Exception {
		run("op admin", "admin /ja");
		String text = new String(Files.readAllBytes(config().toPath()), UTF_8);
		// After this edit message() reads the new text, so the admin's no-poll reply matches it
		// only once /ureload has made the plug-in read the file again.
		Files.write(config().toPath(), text.replace("keine Umfrage", "nichts zum Abstimmen").getBytes(UTF_8));
		String before = run("p1 /ureload", "admin /ja");
		assertTrue(before.contains(told("p1", "noperm")));
		assertFalse(before.contains(told("admin", "no-poll-running")));
		String after = run("admin /ureload", "admin /ja");
		assertTrue(after.contains("\u00a7cDie Config wurde neugeladen!"));
		assertTrue(after.contains(told("admin", "no-poll-running")));
		assertTrue(run("ureload").contains("\u00a7cDie Config wurde neugeladen!"));
	}
}
