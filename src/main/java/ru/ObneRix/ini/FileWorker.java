/*
 * Small file helpers: deleteFile ignores the boolean that delete returns, and copyFile overwrites
 * an existing target.
 */
package ru.ObneRix.ini;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileWorker {

	public void deleteFile(File file) {
		file.delete();
	}

	public void copyFile(File from, File to) throws IOException {
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
