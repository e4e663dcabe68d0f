/*
 * Starts the game as a separate java process and then exits the launcher. start reads the version
 * JSON through Json and adds the parent version's libraries when inheritsFrom is set. It unpacks
 * native jars and builds a classpath and an argument list. Before starting the process in the
 * selected server's directory, it sets the window size in that server's options.txt and saves the
 * selected server index to settings.ini. The Settings field is created together with StartGame, so
 * the launcher's static values must be set before StartGame is constructed.
 */
package ru.ObneRix.launch;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import ru.ObneRix.ini.inifiles;
import ru.ObneRix.main.GTR_Launcher;

public class StartGame {

	/**
	 * Values are taken when this object is built, so later changes to GTR_Launcher do not reach an
	 * existing StartGame.
	 */
	Settings set = new Settings();
	URLClassLoader cl;
	String Class = null;
	String GamePath = GTR_Launcher.GamePath;

	public void start() {
		List<String> Arguments = new ArrayList<String>();
		String nickname = set.defaultuser;
		String vers = set.version;
		String ver = set.version;

		File Dir = new File(GamePath);
		List<URL> libs = new ArrayList<URL>();
		String inheritsFrom = Json.read("inheritsFrom", vers);
		String jar = Json.read("jar", vers);
		ArrayList<String> libraries = Json.readNames("libraries", vers);

		// For an inheriting version, the jar and natives folder come from the "jar" value and the
		// parent's libraries are added. ver keeps the original id, which is still used to read
		// minecraftArguments.
		if (!inheritsFrom.equals("")) {
			vers = jar;
			libraries.addAll(Json.readNames("libraries", inheritsFrom));
		}
		
		// The game jar is added first, so it comes first on the classpath.
		File mine = new File(GamePath + "/Versions" + "/" + vers + "/" + vers + ".jar");
		try {
			libs.add(mine.toURI().toURL());
		} catch (Exception e) {
		}

		for (String lib : libraries) {
			// Coordinates have the form group:name:version. For example, "a.b:c-platform:1" maps
			// to Libraries/a/b/c-platform/1/c-platform-1-natives-<os>.jar. That jar is unpacked
			// into the natives folder and is not put on the classpath.
			if (lib.contains("platform")) {
				File F = new File(GamePath + "/Libraries/" + lib.split(":")[0].replace(".", "/") + "/"
						+ lib.split(":")[1] + "/" + lib.split(":")[2] + "/");
				File L = new File(
						F + "/" + lib.split(":")[1] + "-" + lib.split(":")[2] + "-natives-" + Json.getOS() + ".jar");
				Json.unzip(GamePath + "/Versions/" + vers + "/natives/", L.toString());
			}
			if (!lib.contains("platform")) {
				File F = new File(GamePath + "/Libraries/" + lib.split(":")[0].replace(".", "/") + "/"
						+ lib.split(":")[1] + "/" + lib.split(":")[2] + "/");
				// A coordinate such as "a.b:c:1" resolves to Libraries/a/b/c/1/c-1.jar.
				File L = new File(F + "/" + lib.split(":")[1] + "-" + lib.split(":")[2] + ".jar");
				try {
					libs.add(L.toURI().toURL());
				} catch (Exception e) {
				}
			}
		}

		cl = new URLClassLoader(libs.toArray(new URL[libs.size()]));
		System.out.println("Список загруженных jar -> " + libs);
		
		// The arguments are split on single spaces, so two spaces in a row give an empty token,
		// which is dropped at 158. Game and asset directories point under servers/<selected
		// server>.
		for (String arg : Json.read("minecraftArguments", ver).split(" "))
			Arguments.add(arg.replace("${auth_player_name}", nickname) 
					   .replace("${version_name}", vers).replace("${game_directory}", Dir.getAbsolutePath() + "/servers/" + GTR_Launcher.comboBox.getSelectedItem())
					   .replace("${assets_root}", Dir.getAbsolutePath() + "/servers/" + GTR_Launcher.comboBox.getSelectedItem().toString() + "/assets")
					   .replace("${assets_index_name}", Json.read("assets", vers))
					   .replace("${auth_uuid}", "123").replace("${auth_access_token}", "123").replace("${user_properties}", "{}")
					   .replace("${user_type}", "mojang")
					   .replace("${game_assets}", Dir.getAbsolutePath() + "/servers/" + GTR_Launcher.comboBox.getSelectedItem() + "/assets/"));
		
		System.out.println("minecraft аргументы -> " + Arguments);
		System.setProperty("fml.ignoreInvalidMinecraftCertificates", "true");
		System.setProperty("XX:MaxPermSize", set.permGen + "M");
		String ListLibs = "";
		// substring(1) removes the leading slash of a URL path, so "/C:/G/x.jar" becomes
		// "C:/G/x.jar". Only %20 is decoded. Entries are joined with ";" and there is no trailing
		// separator.
		for (int i = 0; i < libs.size(); i++) {
			if (i != libs.size() - 1) {
				ListLibs += libs.get(i).getPath().substring(1, libs.get(i).getPath().length()).replaceAll("%20", " ")
						+ ";";
			} else {
				ListLibs += libs.get(i).getPath().substring(1, libs.get(i).getPath().length()).replaceAll("%20", " ");
			}
		}

		List<String> StartCommand = new ArrayList<String>();
		// The java executable is expected at JavaPath/bin/java.exe.
		StartCommand.add(GTR_Launcher.JavaPath + "/bin/java.exe");
		StartCommand.add("-XX:MaxPermSize=" + set.permGen + "M");
		StartCommand.add("-Xmx" + set.ram + "M");
		StartCommand.add("-Dfml.ignoreInvalidMinecraftCertificates=true");
		StartCommand.add("-Dfml.ignorePatchDiscrepancies=true");
		StartCommand.add("-Dorg.lwjgl.librarypath=" + Dir.getAbsolutePath() + "/Versions" + "/" + vers + "/natives");
		StartCommand.add("-Dnet.java.games.input.librarypath=" + Dir.getAbsolutePath() + "/Versions" + "/" + vers + "/natives");
		StartCommand.add("-Djava.library.path=" + Dir.getAbsolutePath() + "/Versions/" + vers + "/natives");
		StartCommand.add("-cp");
		StartCommand.add(ListLibs);
		// The extra arguments are split on whitespace and placed before the main class, so the JVM
		// receives them and not the game. A quoted argument that contains spaces is split into
		// pieces.
		if (GTR_Launcher.additionalArgs != null) {
			for (String addArg : GTR_Launcher.additionalArgs.trim().split("\\s+")) {
				if (!addArg.isEmpty()) {
					StartCommand.add(addArg);
				}
			}
		}
		// Everything after the main class name is passed to the game.
		StartCommand.add("net.minecraft.launchwrapper.Launch");
		for (String arg : Arguments) {
			if (!arg.isEmpty()) {
				StartCommand.add(arg);
			}
		}

		System.out.println("Команда запуска: " + StartCommand);

		try {
			File options = new File(Dir.getAbsolutePath() + "/servers/" + GTR_Launcher.comboBox.getSelectedItem()
					+ "/options.txt");
			// If options.txt is missing, the list starts empty and an empty file is written.
			// Matching is a case-insensitive substring check, and a key that is absent is not
			// added.
			List<String> lines = !options.exists() ? new ArrayList<String>() : Files
					.readAllLines(options.toPath(), Charset.defaultCharset());
			for (int i = 0; i < lines.size(); i++) {
				if (lines.get(i).toLowerCase().contains("overridewidth:")) {
					lines.set(i, "overrideWidth:" + GTR_Launcher.WindowWidth);
					System.out.println("Changed Width Of Window");
				}
				if (lines.get(i).toLowerCase().contains("overrideheight:")) {
					lines.set(i, "overrideHeight:" + GTR_Launcher.WindowHeight);
					System.out.println("Changed Height Of Window");
				}
			}
			// Opened with append false, so the file is rewritten in full from the edited lines.
			FileWriter optionsWriter = new FileWriter(options, false);
			for (String line : lines) {
				optionsWriter.write(line + "\n");
			}
			optionsWriter.close();
			inifiles ini = new inifiles();
			// GamePath is joined directly with "cfg/", so it must already end with a separator.
			String path = GamePath + "cfg/settings.ini";
			ini.filechange(path, "SETTINGS", "DefServer", GTR_Launcher.comboBox.getSelectedIndex());

			ProcessBuilder pb = new ProcessBuilder(StartCommand);
			pb.directory(new File(Dir.getAbsolutePath() + "/servers/"
					+ GTR_Launcher.comboBox.getSelectedItem()));
			pb.start();
			// The launcher exits right after the child process starts and does not wait for it.
			System.exit(0);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
