/*
 * Shows a download's progress on the launcher's shared progress bar by repeatedly reading the
 * target file's size on disk; the thread starts itself on construction.
 */
package ru.ObneRix.downloader;

import java.io.File;

import ru.ObneRix.main.GTR_Launcher;

public class ChangeProgressBar extends Thread {

	int MaxValue;
	File f;

	public ChangeProgressBar(int MaxValue, String FilePath) {
		super("ProgressBarChanger");
		this.f = new File(FilePath);
		this.MaxValue = MaxValue;
		this.start();
	}

	@Override
	public void run() {
		GTR_Launcher.progressBar.setMaximum(MaxValue);
		// Busy-waits until both the mods and other-files ready flags are true.
		while (GTR_Launcher.DownloadReadyMods == false || GTR_Launcher.DownloadReadyOther == false) {
			GTR_Launcher.progressBar.setValue((int) f.length());
			GTR_Launcher.progressBar.setString(f.getName());
		}
	}

}
