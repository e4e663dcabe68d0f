/*
 * Runs one stage of a server's file sync on its own thread: it downloads a file list from a URL,
 * compares it with the saved copy of the previous list, and then either downloads everything,
 * downloads only the changes, or moves on. Stages chain through new instances: Mods hands off to
 * Scripts, Scripts to Arhives, and Arhives unpacks its archives and starts the game. All progress
 * is shared through static fields on GTR_Launcher: the two parsed lists, the three done flags, the
 * window title, the progress bar and the server combo box. Each stage blocks its own thread,
 * polling a done flag while a download object works.
 */
package ru.ObneRix.downloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import ru.ObneRix.downloader.DownloadHelper.DownloadType;
import ru.ObneRix.ini.FileWorker;
import ru.ObneRix.ini.inifiles;
import ru.ObneRix.launch.StartGame;
import ru.ObneRix.main.GTR_Launcher;
import ru.ObneRix.zip.ArchiveHelper;

/**
 * Each instance is a single use: the constructor starts the thread, so creating one begins the
 * check at once.
 */
public class DetectAndUpdate extends Thread {
	String NewXML;
	String OldXML;
	String XMLFoulder;
	String LocalPlace;
	String URL;
	String ServerTitle;
	DownloadType type;

	/**
	 * Read once when the instance is built, so a later change to GTR_Launcher.GamePath does not
	 * reach a thread that is already running.
	 */
	String GamePath = GTR_Launcher.GamePath;
	/**
	 * One game starter per instance; StartGame() only calls it when no game has been started yet.
	 */
	StartGame sg = new StartGame();

	public DetectAndUpdate(String NewXML, String OldXML, String XMLFoulder, String LocalPlace, String URL,
			String ServerTitle, DownloadType type) {
		// Names the thread, which helps pick it out in stack traces.
		super("Check and Update");
		this.NewXML = NewXML;
		this.OldXML = OldXML;
		this.XMLFoulder = XMLFoulder;
		this.LocalPlace = LocalPlace;
		this.URL = URL;
		this.ServerTitle = ServerTitle;
		this.type = type;
		// start() comes after every field is assigned, because run() reads them straight away on
		// the new thread.
		start();

	}

	@Override
	public void run() {
		// An IOException from fetching the list ends this stage here and shows an error title, so
		// no later stage is chained from this instance.
		try {
			CheckAndUpdate(NewXML, OldXML, XMLFoulder, LocalPlace, URL, ServerTitle, type);
		} catch (IOException e1) {
			e1.printStackTrace();
			GTR_Launcher.WindowTitle.setText("Ошибка загрузки списка файлов!");
		}
		// This Thread was built without a Runnable target, so this call does nothing more.
		super.run();
	}

	private void DownloadAllMods() {
		GTR_Launcher.WindowTitle.setText("Дождитесь окончания загрузки модов!");
		GTR_Launcher.AllModsDownloaded = false;
		// Passes the whole new list, not just a difference, because this path runs only when the
		// local folder is empty.
		new DownloadAllMods(GTR_Launcher.comboBox.getSelectedIndex(), ServerTitle, GTR_Launcher.NewModList);
		// Polls every 50 ms. Only outside code sets the flag back to true (this class only clears
		// it), so this loop never ends unless that happens.
		while (!GTR_Launcher.AllModsDownloaded) {
			try {
				sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void DownloadAllScripts() {
		GTR_Launcher.WindowTitle.setText("Дождитесь окончания загрузки скриптов!");
		GTR_Launcher.AllScriptsDownloaded = false;
		
		new DownloadAllScripts(GTR_Launcher.comboBox.getSelectedIndex(), ServerTitle, GTR_Launcher.NewModList);

		while (!GTR_Launcher.AllScriptsDownloaded) {
			try {
				sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	private void DownloadOtherFiles() {
		GTR_Launcher.WindowTitle.setText("Дождитесь окончания загрузки архивов!");

		GTR_Launcher.AllOtherFilesDownloaded = false;
		new DownloadOtherFiles(GTR_Launcher.comboBox.getSelectedIndex(), ServerTitle, GTR_Launcher.NewModList);
		while (!GTR_Launcher.AllOtherFilesDownloaded) {
			try {
				sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void AfterAllModsDownloaded(inifiles ini) {
		String DownloadPath = "";
		try {
			// The server's base URL is the "Path" key in section "server_<index>" of servers.ini;
			// for example, combo index 2 reads section server_2.
			DownloadPath = ini.filegetS(GamePath + "cfg/servers.ini",
					"server_" + GTR_Launcher.comboBox.getSelectedIndex(), "Path");

			GTR_Launcher.WindowTitle.setText("Загрузка скриптов!");

			// Starts the Scripts stage on a new thread and returns, so the current thread can
			// finish.
			new DetectAndUpdate("NewScriptsList.xml", "OldScriptsList.xml", GamePath + "servers/" + ServerTitle,
					"/scripts/", DownloadPath + "Scripts/index.php", ServerTitle, DownloadType.Scripts);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void AfterAllScriptsDownloaded(inifiles ini) {
		String DownloadPath = "";
		try {
			DownloadPath = ini.filegetS(GamePath + "cfg/servers.ini",
					"server_" + GTR_Launcher.comboBox.getSelectedIndex(), "Path");

			GTR_Launcher.WindowTitle.setText("Загрузка архивов!");

			// The archive list is served from the base path itself, not from a subfolder as
			// scripts are.
			new DetectAndUpdate("NewOtherList.xml", "OldOtherList.xml", GamePath + "servers/" + ServerTitle,
					"/downloads/", DownloadPath + "index.php", ServerTitle, DownloadType.Arhives);

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private void AfterOtherFilesDownloaded() {

		GTR_Launcher.progressBar.setVisible(false);

		GTR_Launcher.WindowTitle.setText("Распоковка архивов!");
		ArchiveHelper ah = new ArchiveHelper();

		// The single & does not short-circuit, so all five archives are unpacked even if an
		// earlier one fails. The message prints only when every call returns true.
		if (ah.unZip(new File(GamePath + "servers/" + ServerTitle + "/downloads/Assets.zip").getAbsolutePath(),
				new File(GamePath + "servers/" + ServerTitle + "/assets/").getAbsolutePath())
				& ah.unZip(new File(GamePath + "servers/" + ServerTitle + "/downloads/Config.zip").getAbsolutePath(),
						new File(GamePath + "servers/" + ServerTitle + "/config/").getAbsolutePath())
				& ah.unZip(new File(GamePath + "servers/" + ServerTitle + "/downloads/Forge.zip").getAbsolutePath(),
						new File(GamePath + "Versions/").getAbsolutePath())
				& ah.unZip(new File(GamePath + "servers/" + ServerTitle + "/downloads/Other.zip").getAbsolutePath(),
						new File(GamePath + "servers/" + ServerTitle + "/").getAbsolutePath())
				& ah.unZip(
						new File(GamePath + "servers/" + ServerTitle + "/downloads/Libraries.zip").getAbsolutePath(),
						new File(GamePath + "Libraries/").getAbsolutePath())) {
			System.out.println("РАСПУКОВАЛОСЬ!");
		}

		// This title is set whether or not the unpacking succeeded.
		GTR_Launcher.WindowTitle.setText("Распоковка архивов закончена!");
		
		
		try {
			// Leaves the finished message on screen for two seconds before the game launches.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		StartGame();
	}

	private void StartGame() {
		// The shared flag makes sure only one stage thread launches the game, even when several
		// reach this point.
		if (!GTR_Launcher.GameAlreadyStarted) {
			// Puts the backed-up options files back under their normal names before launch.
			GTR_Launcher.RenameOptionsFile("optionsBack.txt", "options.txt");
			GTR_Launcher.RenameOptionsFile("optionsofBack.txt", "optionsof.txt");
			GTR_Launcher.WindowTitle.setText("Запуск игры!");
			GTR_Launcher.GameAlreadyStarted = true;
			// run minecraft
			sg.start();
		}
	}

	private void DeleteFilesBeforeUpdating(FileWorker fw) {
		// Works out from the new list, the saved list and the files on disk which local files are
		// stale. The files are removed before the changed ones are downloaded.
		ArrayList<File> FilesToDel = GTR_Launcher.ListToDelete(GTR_Launcher.NewModList, GTR_Launcher.CurrentModList,
				XMLFoulder + LocalPlace);
		// Delete every single file
		for (int j = 0; j < FilesToDel.size(); j++) {
			System.out.println("Удаляем: " + FilesToDel.get(j).getName());
			fw.deleteFile(FilesToDel.get(j));
		}

	}

	private void UpdatingMods(FileWorker fw, inifiles ini,
			ArrayList<HashMap<String, String>> ToDownloadList) {
		GTR_Launcher.WindowTitle.setText("Дождитесь окончания обновления модов!");
		GTR_Launcher.AllModsDownloaded = false;
		// Downloads only the entries that ListToDownload found to be missing or changed.
		new DownloadAllMods(GTR_Launcher.comboBox.getSelectedIndex(), ServerTitle, ToDownloadList);
		while (!GTR_Launcher.AllModsDownloaded) {
			try {
				sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// rewrite xml
		fw.deleteFile(new File(XMLFoulder + "/" + OldXML));
		try {
			fw.copyFile(new File(XMLFoulder + "/" + NewXML), new File(XMLFoulder + "/" + OldXML));
		} catch (Exception e) {
			e.printStackTrace();
		}

		GTR_Launcher.WindowTitle.setText("Моды загружены!");
		System.out.println("Current download type: " + type);
		System.out.println("GTR_Launcher.AllModsDownloaded" + GTR_Launcher.AllModsDownloaded);
		
		// Moves on to scripts only when the archive flag is also true. Otherwise this thread ends
		// with nothing chained after it.
		if (type.equals(DownloadType.Mods) && GTR_Launcher.AllModsDownloaded && !GTR_Launcher.GameAlreadyStarted
				&& GTR_Launcher.AllOtherFilesDownloaded) {
			// download Scripts
			// else start other file download after scripts download
			try {
				String DownloadPath = ini.filegetS(GamePath + "cfg/servers.ini",
						"server_" + GTR_Launcher.comboBox.getSelectedIndex(), "Path");
				GTR_Launcher.WindowTitle.setText("Загрузка скриптов 2!");
				GTR_Launcher.progressBar.setVisible(true);
				new DetectAndUpdate("NewScriptsList.xml", "OldScriptsList.xml", GamePath + "servers/" + ServerTitle,
						"/scripts/", DownloadPath + "Scripts/index.php", ServerTitle, DownloadType.Scripts);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void UpdatingScripts(FileWorker fw, inifiles ini,
			ArrayList<HashMap<String, String>> ToDownloadList) {
		GTR_Launcher.WindowTitle.setText("Дождитесь окончания обновления скриптов!");
		GTR_Launcher.AllScriptsDownloaded = false;
		new DownloadAllScripts(GTR_Launcher.comboBox.getSelectedIndex(), ServerTitle, ToDownloadList);
		while (!GTR_Launcher.AllScriptsDownloaded) {
			try {
				sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// rewrite xml
		fw.deleteFile(new File(XMLFoulder + "/" + OldXML));
		try {
			fw.copyFile(new File(XMLFoulder + "/" + NewXML), new File(XMLFoulder + "/" + OldXML));
		} catch (Exception e) {
			e.printStackTrace();
		}

		GTR_Launcher.WindowTitle.setText("Скрипты загружены!");
		System.out.println("Current download type: " + type);
		System.out.println("GTR_Launcher.AllScriptsDownloaded" + GTR_Launcher.AllScriptsDownloaded);
		
		// Same chaining rule as the mods stage, but this one goes on to the archives stage.
		if (type.equals(DownloadType.Scripts) && GTR_Launcher.AllScriptsDownloaded && !GTR_Launcher.GameAlreadyStarted
				&& GTR_Launcher.AllOtherFilesDownloaded) {
			// download Other File
			try {
				String DownloadPath = ini.filegetS(GamePath + "cfg/servers.ini",
						"server_" + GTR_Launcher.comboBox.getSelectedIndex(), "Path");
				GTR_Launcher.WindowTitle.setText("Загрузка архивов 2!");
				GTR_Launcher.progressBar.setVisible(true);
				new DetectAndUpdate("NewOtherList.xml", "OldOtherList.xml", GamePath + "servers/" + ServerTitle,
						"/downloads/", DownloadPath + "index.php", ServerTitle, DownloadType.Arhives);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void UpdatingArhives(FileWorker fw,
			ArrayList<HashMap<String, String>> ToDownloadList) {

		// Archive updates show the bar themselves, because this path can be reached from
		// StartOtherFilesDownload, which also shows it.
		GTR_Launcher.progressBar.setVisible(true);
		GTR_Launcher.WindowTitle.setText("Дождитесь окончания обновления архивов!");
		GTR_Launcher.AllOtherFilesDownloaded = false;
		new DownloadOtherFiles(GTR_Launcher.comboBox.getSelectedIndex(), ServerTitle, ToDownloadList);
		while (!GTR_Launcher.AllOtherFilesDownloaded) {
			try {
				sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		GTR_Launcher.WindowTitle.setText("Архивы загружены!");

		// Both lists are re-read from disk. The saved list has not been overwritten yet, so it
		// still describes the archives that were unpacked before.
		ArrayList<HashMap<String, String>> OldZips = GTR_Launcher
				.ParceXML(XMLFoulder + "/" + OldXML);

		ArrayList<HashMap<String, String>> NewZips = GTR_Launcher
				.ParceXML(XMLFoulder + "/" + NewXML);

		ArrayList<String> ToUnzipList = new ArrayList<>();

		// For each archive in the new list, finds the entry with the same filename in the old
		// list, ignoring case. If the old list has duplicates, the last match wins.
		for (int i = 0; i < NewZips.size(); i++) {
			HashMap<String, String> OldMap = new HashMap<String, String>();
			HashMap<String, String> NewMap = NewZips.get(i);
			for (HashMap<String, String> Zip : OldZips) {
				if (Zip.get("filename").equalsIgnoreCase(NewMap.get("filename"))) {
					OldMap = Zip;
				}
			}

			// OldMap stays empty when no old entry matched, so an archive that only the new list
			// has is always unpacked.
			if (OldMap.containsKey("filename") && NewMap.containsKey("filename")) {
				// Check filenames

				if (OldMap.get("filename").equalsIgnoreCase(NewMap.get("filename"))) {

					// if filenames identical check size
					if (OldMap.containsKey("size") && NewMap.containsKey("size")) {
						// Sizes are compared as int values.
						int OldSize = Integer.parseInt(OldMap.get("size"));
						int NewSize = Integer.parseInt(NewMap.get("size"));

						// A change of size is the only signal that an archive needs unpacking
						// again. For example, Config.zip listed as 100 before and 120 now is
						// unpacked, while the same size is skipped even if the content changed.
						if (OldSize != NewSize) {
							// if sizes not identical
							// need to unzip
							ToUnzipList.add(NewMap.get("filename"));
						}
					} else {
						System.out.println("Don't find size DetectAndUpdate.java!");
					}
				}

			} else {
				// a new archive
				ToUnzipList.add(NewMap.get("filename"));
			}
		}
		// rewrite xml
		fw.deleteFile(new File(XMLFoulder + "/" + OldXML));
		try {
			fw.copyFile(new File(XMLFoulder + "/" + NewXML), new File(XMLFoulder + "/" + OldXML));
		} catch (Exception e) {
			e.printStackTrace();
		}
		GTR_Launcher.progressBar.setVisible(false);
		// When nothing changed in size, the pause and the unpacking are skipped and the game
		// starts right away.
		if (ToUnzipList.size() != 0) {

			ArchiveHelper ah = new ArchiveHelper();

			for (int i = 0; i < ToUnzipList.size(); i++) {
				String filename = ToUnzipList.get(i);
				GTR_Launcher.WindowTitle.setText("Распоковка архивa " + filename + "!");
				// The switch matches the exact case of the filename, unlike the lookup above. An
				// archive with any other name is downloaded but never unpacked.
				switch (filename) {
				case "Assets.zip":
					ah.unZip(
							new File(GamePath + "servers/" + ServerTitle + "/downloads/Assets.zip")
									.getAbsolutePath(),
							new File(GamePath + "servers/" + ServerTitle + "/assets/").getAbsolutePath());
					break;
				case "Config.zip":
					ah.unZip(
							new File(GamePath + "servers/" + ServerTitle + "/downloads/Config.zip")
									.getAbsolutePath(),
							new File(GamePath + "servers/" + ServerTitle + "/config/")
									.getAbsolutePath());
					break;
				case "Forge.zip":
					ah.unZip(
							new File(GamePath + "servers/" + ServerTitle + "/downloads/Forge.zip")
									.getAbsolutePath(),
							new File(GamePath + "Versions/").getAbsolutePath());
					break;
				case "Libraries.zip":
					ah.unZip(
							new File(GamePath + "servers/" + ServerTitle + "/downloads/Libraries.zip")
									.getAbsolutePath(),
							new File(GamePath + "Libraries/").getAbsolutePath());
					break;
				case "Other.zip":
					ah.unZip(
							new File(GamePath + "servers/" + ServerTitle + "/downloads/Other.zip")
									.getAbsolutePath(),
							new File(GamePath + "servers/" + ServerTitle + "/").getAbsolutePath());
					break;
				default:
					break;
				}

			}

			System.out.println("РАСПУКОВАЛОСЬ!");

			GTR_Launcher.WindowTitle.setText("Распоковка архивов закончена!");
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Runs whether or not anything was unpacked; the GameAlreadyStarted check inside still
		// applies.
		StartGame();
	}

	private void StartOtherFilesDownload(inifiles ini) {
		// No later stage is started once the game is running.
		if (!GTR_Launcher.GameAlreadyStarted) {
			try {
				String DownloadPath = ini.filegetS(GamePath + "cfg/servers.ini",
						"server_" + GTR_Launcher.comboBox.getSelectedIndex(), "Path");
				GTR_Launcher.WindowTitle.setText("Загрузка архивов!");
				GTR_Launcher.progressBar.setVisible(true);
				new DetectAndUpdate("NewOtherList.xml", "OldOtherList.xml", GamePath + "servers/" + ServerTitle,
						"/downloads/", DownloadPath + "index.php", ServerTitle, DownloadType.Arhives);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void StartScriptsFilesDownload(inifiles ini) {
		if (!GTR_Launcher.GameAlreadyStarted) {
			// Reuses the routine that starts the Scripts stage after a full mod download.
			AfterAllModsDownloaded(ini);
		}
	}

	/**
	 * The parameters carry the same values as the fields, since run() passes the fields in. The
	 * helper methods read the fields instead.
	 */
	void CheckAndUpdate(String NewXML, String OldXML, String XMLFoulder, String LocalPlace, String URL,
			String ServerTitle, DownloadType type) throws IOException {
		inifiles ini = new inifiles();

		FileWorker fw = new FileWorker();

		// Removes any list left over from an earlier run before fetching a new one.
		fw.deleteFile(new File(XMLFoulder + "/" + NewXML));

		DownloadFile(URL, XMLFoulder + "/" + NewXML);

		// The parsed lists are shared static state, so the helper methods and the download objects
		// all read them from here.
		GTR_Launcher.NewModList = GTR_Launcher.ParceXML(XMLFoulder + "/" + NewXML);

		// On the first run there is no saved list, so the new list becomes the saved one. The two
		// lists then compare equal, and the folder check below decides what happens.
		if (!ini.fileexist(XMLFoulder + "/" + OldXML)) {
			try {
				fw.copyFile(new File(XMLFoulder + "/" + NewXML),
						new File(XMLFoulder + "/" + OldXML));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		GTR_Launcher.CurrentModList = GTR_Launcher.ParceXML(XMLFoulder + "/" + OldXML);
		// An empty local folder counts as a fresh install: every listed file is downloaded,
		// whatever the lists say.
		if (GTR_Launcher.GetLocalFiles(XMLFoulder + LocalPlace).isEmpty()) {

			if (type.equals(DownloadType.Mods)) {
				DownloadAllMods();
			} else if (type.equals(DownloadType.Scripts)) {
				DownloadAllScripts();
			} else if (type.equals(DownloadType.Arhives)) {
				DownloadOtherFiles();
			}

			GTR_Launcher.progressBar.setVisible(true);
			// The wait above only ends once the flag is true, so this stage goes straight on to
			// the next one.
			if (type.equals(DownloadType.Mods) && GTR_Launcher.AllModsDownloaded) {
				AfterAllModsDownloaded(ini);
			} else if (type.equals(DownloadType.Scripts)
					&& GTR_Launcher.AllScriptsDownloaded) {
				AfterAllScriptsDownloaded(ini);
			} else if (type.equals(DownloadType.Arhives)
					&& GTR_Launcher.AllOtherFilesDownloaded) {
				AfterOtherFilesDownloaded();
			}

		} else if (!GTR_Launcher.CurrentModList.equals(GTR_Launcher.NewModList)) {
			// update mods
			// or scripts
			// or other files
			GTR_Launcher.WindowTitle.setText("Доступно обновление!");
			GTR_Launcher.progressBar.setVisible(true);

			// Stale files are deleted before the changed ones are fetched, so a file whose size
			// changed is replaced rather than kept.
			DeleteFilesBeforeUpdating(fw);

			ArrayList<HashMap<String, String>> ToDownloadList = GTR_Launcher
					.ListToDownload(GTR_Launcher.NewModList, GTR_Launcher.CurrentModList,
							XMLFoulder + LocalPlace);

			if (type.equals(DownloadType.Mods)) {
				UpdatingMods(fw, ini, ToDownloadList);
			} else if (type.equals(DownloadType.Scripts)) {
				UpdatingScripts(fw, ini, ToDownloadList);
			} else if (type.equals(DownloadType.Arhives)) {
				UpdatingArhives(fw, ToDownloadList);
			}

		} else if (type.equals(DownloadType.Mods)
				&& GTR_Launcher.CurrentModList.equals(GTR_Launcher.NewModList)) {
			// Mods are up to date, so the chain moves on to scripts.
			StartScriptsFilesDownload(ini);

		} else if (type.equals(DownloadType.Scripts)
				&& GTR_Launcher.CurrentModList.equals(GTR_Launcher.NewModList)) {
			// Scripts are up to date, so the chain moves on to archives.
			StartOtherFilesDownload(ini);

		} else if (GTR_Launcher.AllOtherFilesDownloaded
				&& type.equals(DownloadType.Arhives)) {
			// Archives are up to date and the flag says they are complete, so the game launches
			// without unpacking anything. If the flag is false, this stage ends and nothing else
			// happens.
			GTR_Launcher.progressBar.setVisible(false);
			StartGame();
		}

	}
	
	
	/**
	 * Sent as the User-Agent header on every list download.
	 */
	static String USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36";
	private static final int BUFFER_SIZE = 4096;

	/**
	 * Streams the response body straight to the file. The try-with-resources closes both streams
	 * even when a read or write throws. For example, a 10,000-byte body is written in pieces of
	 * 4096, 4096 and 1808 bytes.
	 */
	void DownloadFile(String URLString, String FilePath) throws IOException {
		URL url = new URL(URLString);
		URLConnection httpConn = url.openConnection();

		httpConn.setRequestProperty("User-Agent", USER_AGENT);

		try (InputStream inputStream = httpConn.getInputStream();
				FileOutputStream outputStream = new FileOutputStream(FilePath)) {
			int bytesRead = -1;
			byte[] buffer = new byte[BUFFER_SIZE];
			// read returns -1 only at the end of the stream, and a shorter read is written as
			// exactly bytesRead bytes.
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, bytesRead);
			}
		}
	}
}
