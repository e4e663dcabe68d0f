/*
 * Presses "Играть!" in a child JVM, in which this class's main opens the launcher for the given
 * home, picks a server index and clicks the main button. play starts that JVM and returns what the
 * game wrote to launched.txt in the server folder. installHitech plays Hitech once, and most tests
 * read the shared home and launched it leaves. Other tests update Classic after edits to the files
 * the site serves, and feed crafted lists to ListToDelete, ListToDownload and DownloadAllMods.
 */
package ru.ObneRix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JFrame;
import javax.swing.JProgressBar;

import org.junit.BeforeClass;
import org.junit.Test;

import ru.ObneRix.downloader.DownloadAllMods;

/**
 * "Играть!" against the stand-in site. StartGame ends its process, so each play runs the launcher in a
 * child JVM (this class's main), and the game stand-in records what it was started with.
 */
public class PlayTest {

	/**
	 * Set once by installHitech and shared across this class's tests.
	 */
	static File home;
	static String launched;

	/** The child: opens the launcher on saved settings, picks the server and presses "Играть!". */
	public static void main(String[] args) throws Exception {
		JFrame frame = LauncherTest.open(new File(System.getProperty("user.home")));
		// Saved settings skip the first-run steps, so the list holds just Classic and Hitech.
		LauncherTest.waitFor(() -> GTR_Launcher.comboBox.getItemCount() == 2);
		// args[0] comes from play: 0 for Classic, 1 for Hitech.
		LauncherTest.onEdt(() -> GTR_Launcher.comboBox.setSelectedIndex(Integer.parseInt(args[0])));
		LauncherTest.onEdt(() -> LauncherTest.button(frame).doClick());
	}

	@BeforeClass
	public static void installHitech() throws Exception {
		// The default server is saved as 0, so finding DefServer = 1 after playing Hitech shows
		// the choice was stored.
		home = LauncherTest.saved(0);
		launched = play(home, "Hitech");
	}

	@Test
	public void firstPlayDownloadsAndUnpacksEverything() throws Exception {
		for (String file : new String[] { "servers/Hitech/mods/ExampleMod-1.0.jar", "servers/Hitech/mods/Tools-0.9.jar",
				"servers/Hitech/scripts/recipes.zs", "servers/Hitech/downloads/Libraries.zip",
				"servers/Hitech/assets/indexes/1.7.10.json", "servers/Hitech/config/forge.cfg",
				"Versions/Forge_1614/Forge_1614.json", "Versions/1.7.10/1.7.10.jar",
				"Libraries/net/minecraft/launchwrapper/1.12/launchwrapper-1.12.jar" }) {
			assertTrue(file, new File(home, ".obnerix/" + file).isFile());
		}
	}

	@Test
	public void gameStartsWithTheSettings() throws Exception {
		String dir = new File(home, ".obnerix").getPath();
		// Expected values trace back to saved(): RAM 1024 gives -Xmx1024M, PermGen 128 gives
		// MaxPermSize=128M, and AddArgs passes -Dtest.arg=1. The ':' separator and the .so native
		// assume a Unix-like system.
		for (String part : new String[] {
				"args: --username Steve --version 1.7.10 --gameDir " + dir + "/servers/Hitech --assetsDir " + dir
						+ "/servers/Hitech/assets --assetIndex 1.7.10 ",
				"-XX:MaxPermSize=128M -Xmx1024M", "-Dtest.arg=1",
				"classpath: " + dir + "/Versions/1.7.10/1.7.10.jar:" + dir
						+ "/Libraries/net/minecraft/launchwrapper/1.12/launchwrapper-1.12.jar",
				"library path: " + dir + "/Versions/1.7.10/natives" }) {
			assertTrue(launched, launched.contains(part));
		}
		assertTrue(new File(dir, "Versions/1.7.10/natives/liblwjgl64.so").isFile());
		String options = LauncherTest.read(new File(dir, "servers/Hitech/options.txt"));
		// WindowWidth 1600 and WindowHeight 900 from saved() reach options.txt as overrides.
		assertTrue(options, options.contains("overrideWidth:1600\noverrideHeight:900\n"));
		assertTrue(LauncherTest.read(new File(dir, "cfg/settings.ini")).contains("DefServer = 1"));
	}

	@Test
	public void unchangedListsGoStraightToTheGame() throws Exception {
		File mod = new File(home, ".obnerix/servers/Hitech/mods/Tools-0.9.jar");
		// Playing again with unchanged lists must not rewrite the mod, so its set timestamp must
		// survive the second play.
		mod.setLastModified(1000000000L);
		play(home, "Hitech");
		assertEquals(1000000000L, mod.lastModified());
	}

	@Test
	public void updateDeletesRemovedFilesAndUnpacksOnlyChangedArchivesThenStartsWithNoOptionsFile() throws Exception {
		Path site = Paths.get("target/site/servers/Classic");
		Path machines = site.resolve("Mods/Machines-2.3.jar");
		Path tools = site.resolve("Mods/Tools-0.9.jar");
		Path config = site.resolve("Config.zip");
		// The served Classic files are kept in memory and written back in finally, so these edits
		// do not reach other tests.
		byte[][] kept = { Files.readAllBytes(machines), Files.readAllBytes(tools), Files.readAllBytes(config) };
		File player = LauncherTest.saved(0);
		File server = new File(player, ".obnerix/servers/Classic");
		play(player, "Classic");
		try {
			// Each edit changes what the site lists for a file: Machines gets new content, Tools
			// is removed and Config.zip holds only a new forge.cfg.
			Files.write(machines, "changed mod".getBytes());
			Files.delete(tools);
			try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(config))) {
				zip.putNextEntry(new ZipEntry("forge.cfg"));
				zip.write("changed = true".getBytes());
			}
			// The local asset index must survive, because only changed archives are unpacked
			// again.
			Files.write(new File(server, "assets/indexes/1.7.10.json").toPath(), "local".getBytes());
			// Removing options.txt checks that the game still starts without one.
			new File(server, "options.txt").delete();
			play(player, "Classic");
		} finally {
			Files.write(machines, kept[0]);
			Files.write(tools, kept[1]);
			Files.write(config, kept[2]);
		}
		assertFalse(new File(server, "mods/Tools-0.9.jar").exists());
		assertEquals("changed mod", LauncherTest.read(new File(server, "mods/Machines-2.3.jar")));
		assertEquals("changed = true", LauncherTest.read(new File(server, "config/forge.cfg")));
		assertEquals("local", LauncherTest.read(new File(server, "assets/indexes/1.7.10.json")));
	}

	@Test
	public void listEntriesLeavingTheirFolderAreSkipped() throws Exception {
		String mods = LauncherTest.newHome() + "/mods/";
		// Lists compare by name and size: same.jar appears in neither result, changed.jar (size 1
		// to 2) in both, gone.jar only in deletions and new.jar only in downloads, while both ../
		// entries are skipped.
		ArrayList<HashMap<String, String>> old = list("same.jar", "1", "changed.jar", "1", "gone.jar", "1", "../out.jar", "1");
		ArrayList<HashMap<String, String>> now = list("same.jar", "1", "changed.jar", "2", "new.jar", "1", "../in.jar", "1");
		List<String> deleted = new ArrayList<>();
		GTR_Launcher.ListToDelete(now, old, mods).forEach(f -> deleted.add(f.getName()));
		List<String> downloaded = new ArrayList<>();
		GTR_Launcher.ListToDownload(now, old, mods).forEach(m -> downloaded.add(m.get("filename")));
		assertEquals("[changed.jar, gone.jar]", deleted.toString());
		assertEquals("[changed.jar, new.jar]", downloaded.toString());

		File player = LauncherTest.saved(0);
		File cfg = new File(player, ".obnerix/cfg");
		Files.copy(Paths.get("target/site/launcher/Servers/servers.ini"), new File(cfg, "servers.ini").toPath());
		// Mods differs from mods only in case, so on a case-sensitive system ../Mods/Tools-0.9.jar
		// would land here, and the folder staying empty shows that entry was skipped.
		File outside = new File(player, ".obnerix/servers/Classic/Mods");
		outside.mkdirs();
		new File(player, ".obnerix/servers/Classic/mods").mkdirs();
		// No launcher window runs in this JVM, so the statics the download reads are set by hand,
		// and the flag is reset so waitFor sees this run finish.
		GTR_Launcher.GamePath = player + "/.obnerix/";
		GTR_Launcher.progressBar = new JProgressBar();
		GTR_Launcher.AllModsDownloaded = false;
		new DownloadAllMods(0, "Classic", list("../Mods/Tools-0.9.jar", "27", "ExampleMod-1.0.jar", "32"));
		LauncherTest.waitFor(() -> GTR_Launcher.AllModsDownloaded);
		assertTrue(new File(player, ".obnerix/servers/Classic/mods/ExampleMod-1.0.jar").isFile());
		assertEquals(0, outside.list().length);
	}

	static ArrayList<HashMap<String, String>> list(String... namesAndSizes) {
		ArrayList<HashMap<String, String>> list = new ArrayList<>();
		// Arguments come as name, size pairs, so an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < namesAndSizes.length; i += 2) {
			HashMap<String, String> file = new HashMap<>();
			file.put("filename", namesAndSizes[i]);
			file.put("size", namesAndSizes[i + 1]);
			list.add(file);
		}
		return list;
	}

	/** Plays the server in a child JVM and returns what the game stand-in recorded. */
	static String play(File player, String server) throws Exception {
		File record = new File(player, ".obnerix/servers/" + server + "/launched.txt");
		// Deleting the old record first makes the wait below see only this play's output.
		record.delete();
		// The child inherits the classpath, the hosts file and the trust store so it reaches and
		// trusts the site like the parent, while user.home points at the player's home.
		Process child = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Duser.home=" + player, "-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"),
				"-Djavax.net.ssl.trustStore=" + System.getProperty("javax.net.ssl.trustStore"),
				"-Djavax.net.ssl.trustStorePassword=changeit", "-cp", System.getProperty("java.class.path"),
				PlayTest.class.getName(), server.equals("Classic") ? "0" : "1")
				.redirectErrorStream(true).redirectOutput(new File(player, "play.log")).start();
		// A child still running after 120 s is killed, and the record is then still awaited for up
		// to 30 s.
		if (!child.waitFor(120, TimeUnit.SECONDS)) {
			child.destroyForcibly();
		}
		// "library path" is the last line the game writes, so its presence means the record is
		// complete.
		LauncherTest.waitFor(() -> record.exists() && LauncherTest.read(record).contains("library path"));
		return LauncherTest.read(record);
	}
}
