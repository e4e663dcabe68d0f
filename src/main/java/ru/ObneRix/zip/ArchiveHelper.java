/*
 * Extracts every zip entry under the target folder, overwriting existing files. It returns false
 * after printing an IOException, and entries already written stay on disk.
 */
package ru.ObneRix.zip;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ArchiveHelper {

	public boolean unZip(String zipFile, String toFolder) {
		try (ZipFile zip = new ZipFile(zipFile)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(toFolder, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					// Parent folders are created for each file, since a zip need not list its
					// directories before their files.
					target.getParentFile().mkdirs();
					Files.copy(zip.getInputStream(entry), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
