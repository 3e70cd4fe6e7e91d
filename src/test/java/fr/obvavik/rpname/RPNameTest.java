/*
 * Runs the RPName plug-in end to end by typing console lines into the Server class and comparing
 * exactly what gets printed and what is left in plugins/RPName. Before each test, clear() empties
 * plugins/RPName and plugins/PermissionsEx and points System.out at an in-memory buffer. After
 * each test, restore() puts the console stream back. The first run() call builds the Server, which
 * loads and enables the plug-ins, so any config file a test writes with write() must be written
 * before that call. read() and yaml() then check the saved files.
 */
package fr.obvavik.rpname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// Each test starts the plug-in through the stand-in server and types console lines, as a person would.
public class RPNameTest {

	/**
	 * Kept so that restore() can undo the redirection done in clear().
	 */
	private final PrintStream stdout = System.out;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;

	@Before
	public void clear() throws IOException {
		// Each folder is created if it is absent and then emptied, so settings and names from an
		// earlier test never carry over. listFiles() cannot return null here because the directory
		// now exists.
		for(String folder : new String[] {"plugins/RPName", "plugins/PermissionsEx"}){
			Files.createDirectories(Path.of(folder));
			for(File file : new File(folder).listFiles()){
				file.delete();
			}
		}
		// Autoflush pushes every println into the buffer at once. UTF-8 keeps the § colour sign
		// intact for the string comparisons.
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
	}

	@After
	public void restore(){
		System.setOut(stdout);
	}

	// Starts the server on its first call; returns what the lines printed.
	private String run(String... lines) throws Exception {
		// JUnit 4 makes a new instance for each test method, so each test gets its own server and
		// loads the plug-ins once.
		if(server == null){
			server = new Server();
		}
		// The reset comes after the server is built, so start-up output is dropped and only the
		// output of the given lines is returned. For example, run() with no lines starts the
		// server and returns "".
		out.reset();
		for(String line : lines){
			server.run(line);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	private static String read(String file) throws IOException {
		return Files.readString(Path.of("plugins/RPName/"+file));
	}

	/**
	 * Unlike read() and yaml(), which resolve under plugins/RPName/, this resolves under plugins/,
	 * so callers include the folder, as in "RPName/config.yml" or "PermissionsEx/permissions.yml".
	 */
	private static void write(String file, String text) throws IOException {
		Files.writeString(Path.of("plugins/"+file), text);
	}

	private static FileConfiguration yaml(String file){
		return YamlConfiguration.loadConfiguration(new File("plugins/RPName/"+file));
	}

	@Test
	public void startCreatesTheFiles() throws Exception {
		run();
		FileConfiguration config = yaml("config.yml");
		// The settings are joined into one string so that a single assertion shows every wrong
		// value at once.
		assertEquals("1.0.0 en_UK 15 true", config.getString("version")+" "+config.getString("lang")+" "+config.getInt("maxNameLenght")+" "+config.getBoolean("deathRemoveName"));
		assertEquals("true {PLAYERNAME} wake up ! e", config.getString("join.enabled")+" "+config.getString("join.message")+" "+config.getString("join.color"));
		assertEquals("true {PLAYERNAME} fall asleep ! e", config.getString("leave.enabled")+" "+config.getString("leave.message")+" "+config.getString("leave.color"));
		FileConfiguration lang = yaml("en_UK.yml");
		assertEquals("1.0.0", lang.getString("version"));
		assertEquals("You don't have permission to do that !", lang.getString("error.noPermission"));
		assertEquals("You lost your name when you died ! Please take another name.", lang.getString("information.nameLost"));
		assertEquals("", read("names.txt"));
	}

	@Test
	public void upgradeResetsTheListedKeys() throws Exception {
		// These are version 0.9 files. The assertions expect the version to be raised to 1.0.0,
		// lang and maxNameLenght to be kept, and deathRemoveName and join.message to go back to
		// their defaults.
		write("RPName/config.yml", "version: 0.9\nlang: fr_FR\nmaxNameLenght: 5\ndeathRemoveName: false\njoin:\n  message: hi\n");
		write("RPName/fr_FR.yml", "version: 0.9\nerror:\n  noPermission: Non !\ninformation:\n  nameLost: Perdu\n");
		run();
		FileConfiguration config = yaml("config.yml");
		assertEquals("1.0.0 fr_FR 5 true", config.getString("version")+" "+config.getString("lang")+" "+config.getInt("maxNameLenght")+" "+config.getBoolean("deathRemoveName"));
		assertEquals("{PLAYERNAME} wake up !", config.getString("join.message"));
		FileConfiguration lang = yaml("fr_FR.yml");
		// In the language file, error.noPermission keeps its old text while information.nameLost
		// gets new default wording.
		assertEquals("1.0.0 Non !", lang.getString("version")+" "+lang.getString("error.noPermission"));
		assertEquals("You lost your name when you were dead ! Please take another name.", lang.getString("information.nameLost"));
	}

	@Test
	public void setNameTakesTheName() throws Exception {
		// Bob's "Al" is accepted even though it is part of Sir_Al, so only whole names clash.
		// names.txt keeps one name per line, in the order they were taken.
		String printed = run("join Alice", "perm Alice rpname.setName", "Alice /setname Sir_Al", "Alice hello", "list", "join Bob", "perm Bob rpname.setName", "Bob /setname Al");
		assertTrue(printed, printed.contains("[to Alice] §2Name created with success !\n<Sir_Al> hello\nAlice listed as Sir_Al\n"));
		assertEquals("Sir_Al\nAl\n", read("names.txt"));
	}

	@Test
	public void resetNameDropsOwnName() throws Exception {
		run("join Alice", "perm Alice rpname.setName", "perm Alice rpname.resetName", "Alice /setname Al", "join Bob", "perm Bob rpname.setName", "Bob /setname Sir_Al");
		// After the reset, both chat and the list name fall back to Alice, and only Bob's name
		// stays in the file.
		assertEquals("[to Alice] §2Name deleted with success !\n<Alice> hi\nAlice listed as Alice\nBob listed as Sir_Al\n", run("Alice /resetname", "Alice hi", "list"));
		assertEquals("Sir_Al\n", read("names.txt"));
	}

	@Test
	public void resetNameDropsAnotherPlayersName() throws Exception {
		run("join Alice", "perm Alice rpname.setName", "Alice /setname Sir_Al", "join Bob", "perm Bob rpname.resetName.others");
		// The lower-case "alice" is expected to find Alice, and rpname.resetName.others is enough
		// on its own to reset another player's name.
		assertEquals("[to Bob] §2Name deleted with success !\nAlice listed as Alice\nBob listed as Bob\n", run("Bob /resetname alice", "list"));
		assertEquals("", read("names.txt"));
	}

	@Test
	public void deathDropsTheNameForGood() throws Exception {
		run("join Alice", "perm Alice rpname.setName", "Alice /setname Sir_Al", "join Bob", "perm Bob rpname.setName");
		// Death clears the name from names.txt and the list.
		assertEquals("[to Alice] §4You lost your name when you died ! Please take another name.\nAlice listed as Alice\nBob listed as Bob\n", run("die Alice", "list"));
		assertEquals("", read("names.txt"));
		// Afterwards Alice still cannot take sir_al in any letter case.
		assertEquals("[to Alice] §4The name you want to take is already used ! Please find another name.\n", run("Alice /setname sir_al"));
		// Bob can take Sir_Al, so the block applies only to the player who died.
		assertEquals("[to Bob] §2Name created with success !\n", run("Bob /setname Sir_Al"));
	}

	@Test
	public void chatShowsPermissionsExPrefixWhileItIsEnabled() throws Exception {
		// PermissionUser rereads this file on every lookup. The '&c' prefix is expected to show as
		// §c.
		write("PermissionsEx/permissions.yml", "users:\n  Alice:\n    prefix: '&c[King] '\n    suffix: '&f'\n");
		run("join Alice", "perm Alice rpname.setName", "Alice /setname Sir_Al");
		assertEquals("<§c[King] Sir_Al§f> hello\n", run("Alice hello"));
		// Once PermissionsEx is disabled, the prefix and suffix no longer appear.
		assertEquals("<Sir_Al> hello\n", run("disable PermissionsEx", "Alice hello"));
	}

	@Test
	public void joinAndQuitMessagesUseTheName() throws Exception {
		// The default join text with {PLAYERNAME} filled in, shown in colour e.
		assertEquals("§eAlice wake up !\n", run("join Alice"));
		run("perm Alice rpname.setName", "Alice /setname Sir_Al");
		assertEquals("§eSir_Al fall asleep !\n§eSir_Al wake up !\n", run("quit Alice", "join Alice"));
	}

	@Test
	public void moveSetsTheListNameBack() throws Exception {
		// Server's join resets the list name to the real name, so the first list shows Alice. Only
		// the move event brings back Sir_Al.
		run("join Alice", "perm Alice rpname.setName", "Alice /setname Sir_Al", "quit Alice", "join Alice");
		assertEquals("Alice listed as Alice\nAlice listed as Sir_Al\n", run("list", "move Alice", "list"));
	}

	@Test
	public void setNameRefusals() throws Exception {
		run("join Alice", "join Bob", "perm Bob rpname.setName", "Bob /setname Sir_Al");
		// A line that starts with "/" is sent by the console, which cannot take a name.
		assertEquals("[to CONSOLE] §4Sorry, but you can't use this command when you're in the console !\n", run("/setname Al"));
		assertEquals("[to Alice] §4You don't have permission to do that !\n", run("Alice /setname Al"));
		run("perm Alice rpname.setName");
		String badUse = "[to Alice] §4Bad command use ! You have to do /setname <new name> to take a new RP name ! (you can't use spaces in your name)\n";
		// A missing name and a name containing a space both give the same usage message.
		assertEquals(badUse+badUse, run("Alice /setname", "Alice /setname Al B"));
		// The name clashes with Bob's Sir_Al even though the letter case differs.
		assertEquals("[to Alice] §4The name you want to take is already used ! Please find another name.\n", run("Alice /setname SIR_AL"));
		// "Sixteen_Letters_" has 16 characters, one more than the limit of 15 in config.yml.
		assertEquals("[to Alice] §4The max name lenght is 15 !\n", run("Alice /setname Sixteen_Letters_"));
		assertEquals("[to Bob] §4You already have a name !\n", run("Bob /setname Other"));
	}

	@Test
	public void resetNameRefusals() throws Exception {
		run("join Alice", "join Bob", "perm Alice rpname.resetName");
		String noPermission = "[to Bob] §4You don't have permission to do that !\n";
		// Bob holds no rpname node, so resetting his own name and resetting another player's name
		// are both refused.
		assertEquals(noPermission+noPermission, run("Bob /resetname", "Bob /resetname Alice"));
		assertEquals("[to Alice] §4You don't have a name so you can't delete it !\n", run("Alice /resetname"));
		run("perm Bob rpname.resetName.others");
		// Carol never joined, so she is offline.
		assertEquals("[to Bob] §4The player you specified is offline !\n", run("Bob /resetname Carol"));
		// Alice is online but never took a name.
		assertEquals("[to Bob] §4The player you specified doesn't have name !\n", run("Bob /resetname Alice"));
	}

	/**
	 * A listener with NORMAL priority that overwrites the chat format with whatever the test
	 * stores in format, so the test can check how the plug-in copes with other formats.
	 */
	public static class Format implements Listener {
		String format;

		@EventHandler
		public void onChat(AsyncPlayerChatEvent e){
			e.setFormat(format);
		}
	}

	@Test
	public void chatFormatKeepsPercentAndFormatsWithoutName() throws Exception {
		run("join Alice", "perm Alice rpname.setName", "Alice /setname 50%Al");
		// The % inside the name reaches chat unchanged.
		assertEquals("<50%Al> hi\n", run("Alice hi"));
		Format format = new Format();
		server.getPluginManager().registerEvents(format, server.getPluginManager().getPlugin("RPName"));
		format.format = "%1$s says %2$s";
		// The name fills %1$s. With "* %2$s" below there is no name slot, and the message still
		// formats.
		assertEquals("50%Al says hi\n", run("Alice hi"));
		format.format = "* %2$s";
		assertEquals("* hi\n", run("Alice hi"));
	}

	@Test
	public void settingsTurnedOffLeaveTheServerAndTheName() throws Exception {
		// With join and leave turned off, the server's own messages appear. With deathRemoveName
		// set to false, the name survives the death.
		write("RPName/config.yml", "version: 1.0.0\nlang: en_UK\nmaxNameLenght: 15\ndeathRemoveName: false\njoin:\n  enabled: false\nleave:\n  enabled: false\n");
		assertEquals("Alice joined the game\n", run("join Alice"));
		run("perm Alice rpname.setName", "Alice /setname Sir_Al", "die Alice");
		// Java evaluates the operands left to right, so the chat line runs before names.txt is
		// read and before the quit.
		assertEquals("<Sir_Al> hi\nSir_Al\nAlice left the game\n", run("Alice hi")+read("names.txt")+run("quit Alice"));
	}
}
