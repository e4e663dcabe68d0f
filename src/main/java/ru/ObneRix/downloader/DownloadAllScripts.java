/*
 * Fetches a server's script files sequentially on a background thread, from the Path in
 * cfg/servers.ini plus "Scripts/" into the server's local scripts folder. Each file gets a
 * DownloadHelper and a ChangeProgressBar, and the loop polls DownloadReadyScripts every 50 ms
 * until the helper sets it, so the next file waits. Setting AllScriptsDownloaded marks the end.
 */
package ru.ObneRix.downloader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import ru.ObneRix.ini.inifiles;
import ru.ObneRix.main.GTR_Launcher;

public class DownloadAllScripts extends Thread {

	/**
	 * GamePath's field initializer runs before this body, so the path is read at construction.
	 */
	public DownloadAllScripts(int SelectedIndex, String ServerTitle, ArrayList<HashMap<String, String>> ScriptsList_) {
		super("Загрузка всех файлов");
		for (int i = 0; i < ScriptsList_.size(); i++) {
			ScriptsList.add(ScriptsList_.get(i));
		}
		System.out.println("Количество скриптов: " + ScriptsList.size());
		this.ServerTitle = ServerTitle;
		this.SelectedIndex = SelectedIndex;
		this.start();
	}

	ArrayList<HashMap<String, String>> ScriptsList = new ArrayList<HashMap<String, String>>();
	String ServerTitle;
	int SelectedIndex;
	String GamePath = GTR_Launcher.GamePath;

	@Override
	public void run() {
		for (int i = 0; i < ScriptsList.size(); i++) {
			String FileName = ScriptsList.get(i).get("filename");
			// Skips names that canonicalize outside the scripts folder, such as "../x", or onto
			// the folder itself.
			if (!isInsideFolder(GamePath + "servers/" + ServerTitle + "/scripts/", FileName)) {
				System.out.println("Пропущен файл: " + FileName);
				continue;
			}
			// A missing or non-numeric size throws, which ends the thread without setting
			// AllScriptsDownloaded.
			int Size = Integer.parseInt(ScriptsList.get(i).get("size"));
			inifiles ini = new inifiles();
			try {
				String DownloadPath = ini.filegetS(GamePath + "cfg/servers.ini", "server_" + SelectedIndex, "Path");
				// Reset first so that the wait below never sees the previous file's true.
				GTR_Launcher.DownloadReadyScripts = false;
				new DownloadHelper(DownloadPath + "Scripts/" + FileName,
						GamePath + "servers/" + ServerTitle + "/scripts/" + FileName,
						DownloadHelper.DownloadType.Scripts);
			} catch (IOException e) {
				e.printStackTrace();
			}
			new ChangeProgressBar(Size,
					GamePath + "servers/" + ServerTitle + "/scripts/" + FileName);
			while (!GTR_Launcher.DownloadReadyScripts) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		GTR_Launcher.AllScriptsDownloaded = true;
	}

	/**
	 * An I/O error while canonicalizing counts as outside.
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
