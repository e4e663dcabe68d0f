/*
 * Offers file and folder checks and creation, plus typed reads and single-key writes on INI files
 * through ini4j. Every get and change loads the file from disk again, so nothing is cached between
 * calls.
 */
package ru.ObneRix.ini;

import java.io.File;
import java.io.IOException;

import org.ini4j.Ini;

public class inifiles {

	public boolean folderexist(String path) {
		return new File(path).isDirectory();
	}

	public boolean fileexist(String path) {
		return new File(path).isFile();
	}

	public void foldercreate(String path) {
		// mkdirs also creates missing parent folders, and its result is ignored.
		new File(path).mkdirs();
	}

	public void filecreate(String path) throws IOException {
		// createNewFile leaves an existing file untouched.
		new File(path).createNewFile();
	}

	public String filegetS(String path, String section, String key) throws IOException {
		return new Ini(new File(path)).get(section, key);
	}

	public int filegetI(String path, String section, String key) throws IOException {
		String value = filegetS(path, section, key);
		// A missing key gives 0, and text that is not an integer throws NumberFormatException.
		return value == null ? 0 : Integer.parseInt(value);
	}

	public boolean filegetB(String path, String section, String key) throws IOException {
		// Only "true", in any case, gives true, so a missing key reads as false.
		return Boolean.parseBoolean(filegetS(path, section, key));
	}

	public double filegetD(String path, String section, String key) throws IOException {
		String value = filegetS(path, section, key);
		return value == null ? 0 : Double.parseDouble(value);
	}

	public void filechange(String path, String section, String key, Object value) throws IOException {
		// The whole file is loaded, one key is set, and all of it is written back by store.
		Ini ini = new Ini(new File(path));
		ini.put(section, key, value);
		ini.store();
	}
}
