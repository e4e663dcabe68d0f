/*
 * Places the game folder .obnerix in the user's home and reads a version's manifest,
 * Versions/<v>/<v>.json, with json-simple. Each read parses the file again. Read and parse errors
 * are printed and turned into empty results instead of being thrown. Also maps os.name to windows,
 * osx or linux, and unpacks a jar through ArchiveHelper.
 */
package ru.ObneRix.launch;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import ru.ObneRix.zip.ArchiveHelper;

public class Json {

	public static File getDir() {
		return new File(System.getProperty("user.home"), ".obnerix");
	}

	public static String getPath() {
		return getDir().getAbsolutePath();
	}

	private static JSONObject parse(String version) throws IOException, ParseException {
		File file = new File(getDir(), "Versions/" + version + "/" + version + ".json");
		try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
			// The manifest's top level must be a JSON object, or this cast throws
			// ClassCastException, which read and readNames do not catch.
			return (JSONObject) new JSONParser().parse(reader);
		}
	}

	public static String read(String key, String version) {
		try {
			Object value = parse(version).get(key);
			// An absent key gives "", the same as a failed read, so callers cannot tell the two
			// apart.
			return value == null ? "" : value.toString();
		} catch (IOException | ParseException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static ArrayList<String> readNames(String key, String version) {
		ArrayList<String> names = new ArrayList<String>();
		try {
			// The key must hold an array of objects; their "name" values are collected in array
			// order, and a failed read gives an empty list.
			for (Object lib : (JSONArray) parse(version).get(key)) {
				names.add((String) ((JSONObject) lib).get("name"));
			}
		} catch (IOException | ParseException e) {
			e.printStackTrace();
		}
		return names;
	}

	public static String getOS() {
		String os = System.getProperty("os.name").toLowerCase();
		// "win" is tested first: "Windows 10" gives windows, "Mac OS X" gives osx, and any other
		// name gives linux.
		if (os.contains("win")) {
			return "windows";
		}
		return os.contains("mac") ? "osx" : "linux";
	}

	public static void unzip(String toFolder, String jarFile) {
		// The arguments are passed in the opposite order to this method's own, because unZip takes
		// the zip first; its boolean result is dropped.
		new ArchiveHelper().unZip(jarFile, toFolder);
	}
}
