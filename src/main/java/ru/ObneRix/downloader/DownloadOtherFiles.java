/*
 * Fetches a server's extra archive files sequentially on a background thread, from the Path in
 * cfg/servers.ini with no subfolder into the server's local downloads folder. Each file gets a
 * DownloadHelper of kind Arhives and a ChangeProgressBar, and the loop polls DownloadReadyOther
 * every 50 ms until the helper sets it. Setting AllOtherFilesDownloaded marks the end.
 */
package ru.ObneRix.downloader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import ru.ObneRix.ini.inifiles;
import ru.ObneRix.main.GTR_Launcher;

public class DownloadOtherFiles extends Thread {

	/**
	 * GamePath is captured by its field initializer before this body runs.
	 */
	public DownloadOtherFiles(int SelectedIndex, String ServerTitle, ArrayList<HashMap<String, String>> ArhivesList_) {
		super("Загрузка всех файлов");
		for (int i = 0; i < ArhivesList_.size(); i++) {
			this.ArhivesList.add(ArhivesList_.get(i));
		}
		System.out.println("Количество архивов: " + ArhivesList.size());
		this.ServerTitle = ServerTitle;
		this.SelectedIndex = SelectedIndex;
		this.start();
	}

	ArrayList<HashMap<String, String>> ArhivesList = new ArrayList<HashMap<String, String>>();
	String ServerTitle;
	int SelectedIndex;
	String GamePath = GTR_Launcher.GamePath;

	@Override
	public void run() {
		for (int i = 0; i < ArhivesList.size(); i++) {
			String FileName = ArhivesList.get(i).get("filename");
			// Names that escape the downloads folder through ".." or links are skipped.
			if (!isInsideFolder(GamePath + "servers/" + ServerTitle + "/downloads/", FileName)) {
				System.out.println("Пропущен файл: " + FileName);
				continue;
			}
			// A missing or non-numeric size ends the thread before AllOtherFilesDownloaded is set.
			int Size = Integer.parseInt(ArhivesList.get(i).get("size"));
			inifiles ini = new inifiles();
			try {
				String DownloadPath = ini.filegetS(GamePath + "cfg/servers.ini", "server_" + SelectedIndex, "Path");
				// Reset first so that the wait below cannot see the previous file's true.
				GTR_Launcher.DownloadReadyOther = false;
				new DownloadHelper(DownloadPath + FileName,
						GamePath + "servers/" + ServerTitle + "/downloads/" + FileName,
						DownloadHelper.DownloadType.Arhives);
			} catch (IOException e) {
				e.printStackTrace();
			}
			new ChangeProgressBar(Size,
					GamePath + "servers/" + ServerTitle + "/downloads/" + FileName);
			while (!GTR_Launcher.DownloadReadyOther) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		GTR_Launcher.AllOtherFilesDownloaded = true;
	}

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
