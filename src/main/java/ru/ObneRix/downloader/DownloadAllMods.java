/*
 * Fetches a server's mod files one at a time on a background thread, from the Path in
 * cfg/servers.ini plus "Mods/" into the server's local mods folder. Each file gets a
 * DownloadHelper and a ChangeProgressBar, and the loop polls DownloadReadyMods every 50 ms until
 * the helper sets it, so the next file waits. Setting AllModsDownloaded marks the end.
 */
package ru.ObneRix.downloader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import ru.ObneRix.ini.inifiles;
import ru.ObneRix.main.GTR_Launcher;

public class DownloadAllMods extends Thread {

	/**
	 * Field initializers run before this body, so GamePath is read at construction.
	 */
	public DownloadAllMods(int SelectedIndex, String ServerTitle, ArrayList<HashMap<String, String>> ModList_) {
		super("Загрузка всех файлов");

		for (int i = 0; i < ModList_.size(); i++) {
			this.ModList.add(ModList_.get(i));
		}
		System.out.println("Количество модов: " + ModList.size());
		this.ServerTitle = ServerTitle;
		this.SelectedIndex = SelectedIndex;
		this.start();
	}

	ArrayList<HashMap<String, String>> ModList = new ArrayList<HashMap<String, String>>();
	String ServerTitle;
	int SelectedIndex;
	String GamePath = GTR_Launcher.GamePath;

	@Override
	public void run() {
		for (int i = 0; i < ModList.size(); i++) {
			String FileName = ModList.get(i).get("filename");
			// Names that resolve outside the mods folder, such as "../x.jar", are skipped.
			if (!isInsideFolder(GamePath + "servers/" + ServerTitle + "/mods/", FileName)) {
				System.out.println("Пропущен файл: " + FileName);
				continue;
			}
			// A missing or non-numeric size ends the thread before AllModsDownloaded is set.
			int Size = Integer.parseInt(ModList.get(i).get("size"));
			inifiles ini = new inifiles();
			try {
				String DownloadPath = ini.filegetS(GamePath + "cfg/servers.ini", "server_" + SelectedIndex, "Path");
				// Cleared first so that the wait below cannot see the previous file's true.
				GTR_Launcher.DownloadReadyMods = false;
				new DownloadHelper(DownloadPath + "Mods/" + FileName,
						GamePath + "servers/" + ServerTitle + "/mods/" + FileName, DownloadHelper.DownloadType.Mods);
			} catch (IOException e) {
				e.printStackTrace();
			}
			new ChangeProgressBar(Size,
					GamePath + "servers/" + ServerTitle + "/mods/" + FileName);
			while (!GTR_Launcher.DownloadReadyMods) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		GTR_Launcher.AllModsDownloaded = true;
	}

	/**
	 * Canonical paths resolve ".." and links first, and an I/O error counts as outside.
	 */
	private static boolean isInsideFolder(String folder, String fileName) {
		try {
			File base = new File(folder).getCanonicalFile();
			File target = new File(base, fileName).getCanonicalFile();
			return !target.equals(base) && target.toPath().startsWith(base.toPath());
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

}
