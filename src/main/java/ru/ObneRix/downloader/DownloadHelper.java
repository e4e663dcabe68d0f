/*
 * Downloads one URL into a local file on its own thread and reports completion through the
 * launcher's static ready flag for the given download kind. The constructor clears that flag and
 * starts the thread. Then run streams the response body to disk and sets the flag true, even after
 * an IOException, so pollers resume. Further helpers read a remote size from Content-Length, take
 * a URL's last segment as a file name and probe reachability with an HTTPS HEAD request.
 */
package ru.ObneRix.downloader;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import ru.ObneRix.main.GTR_Launcher;

public class DownloadHelper extends Thread {
	public static enum DownloadType {
		Mods, Scripts, Arhives, ServersINI, LauncherFile
	}

	static String USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36";
	String fileURL;
	String fileName;
	DownloadType type;

	/**
	 * Arhives maps to DownloadReadyOther, and every other kind has its own same-named flag.
	 */
	private void SetDownloadState(boolean state) {
		if (type.equals(DownloadType.Mods)) {
			GTR_Launcher.DownloadReadyMods = state;
		} else if (type.equals(DownloadType.Scripts)) {
			GTR_Launcher.DownloadReadyScripts = state;
		} else if (type.equals(DownloadType.Arhives)) {
			GTR_Launcher.DownloadReadyOther = state;
		} else if (type.equals(DownloadType.LauncherFile)) {
			GTR_Launcher.DownloadReadyLauncherFile = state;
		} else if (type.equals(DownloadType.ServersINI)) {
			GTR_Launcher.DownloadReadyServersIni = state;
		}
	}

	@Override
	public void run() {
		try {
			this.fileDownload(fileURL, fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached after success or after an IOException, so a failed download still releases
		// waiters.
		SetDownloadState(true);
	}

	public DownloadHelper(String fileURL, String fileName, DownloadType type) {
		super("Бибанюхи");
		this.fileURL = fileURL;
		this.fileName = fileName;
		this.type = type;
		// Cleared on the caller's thread before start, so a caller that polls right after
		// construction never sees a stale true.
		if (type.equals(DownloadType.Mods)) {
			GTR_Launcher.DownloadReadyMods = false;
		} else if (type.equals(DownloadType.Scripts)) {
			GTR_Launcher.DownloadReadyScripts = false;
		} else if (type.equals(DownloadType.Arhives)) {
			GTR_Launcher.DownloadReadyOther = false;
		} else if (type.equals(DownloadType.LauncherFile)) {
			GTR_Launcher.DownloadReadyLauncherFile = false;
		} else if (type.equals(DownloadType.ServersINI)) {
			GTR_Launcher.DownloadReadyServersIni = false;
		}
		this.start();
	}

	private static final int BUFFER_SIZE = 4096;

	/**
	 * Downloads a file from a URL
	 * 
	 * @param fileURL
	 *            HTTP URL of the file to be downloaded
	 * @param fileName
	 *            path of the file to save into
	 * @throws IOException
	 */
	public void fileDownload(String fileURL, String fileName) throws IOException {
		// MalformedURLException is an IOException, so a bad URL is also caught in run.
		URL url = new URL(fileURL);
		URLConnection httpConn = url.openConnection();
		httpConn.setRequestProperty("User-Agent", USER_AGENT);

		// opens input stream from the HTTP connection
		try (InputStream inputStream = httpConn.getInputStream();
				// opens an output stream to save into file
				FileOutputStream outputStream = new FileOutputStream(fileName)) {
			int bytesRead = -1;
			byte[] buffer = new byte[BUFFER_SIZE];
			// Only bytesRead bytes are written, since a read can fill less than the 4096-byte
			// buffer; an existing file at fileName is overwritten.
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, bytesRead);
			}
		}

		this.SetDownloadState(true);
	}

	/**
	 * Returns -1 when the length is unknown or above Integer.MAX_VALUE.
	 */
	public static int getFileSize(String fileURL) throws IOException {
		URL url = new URL(fileURL);
		URLConnection httpConn = url.openConnection();
		httpConn.setRequestProperty("User-Agent", USER_AGENT);
		return httpConn.getContentLength();
	}

	public long getFileSizeLong(String fileURL) throws IOException {
		URL url = new URL(fileURL);
		URLConnection httpConn = url.openConnection();
		httpConn.setRequestProperty("User-Agent", USER_AGENT);
		return httpConn.getContentLengthLong();
	}

	/**
	 * Example: "a/b/c.jar" gives "c.jar". Without a slash, lastIndexOf is -1, so the whole string
	 * is returned.
	 */
	public String getFileName(String fileURL) {
		// the part of the URL after the last slash
		return fileURL.substring(fileURL.lastIndexOf("/") + 1, fileURL.length());
	}

	/**
	 * True only for a 200 reply. A non-HTTPS URL fails the cast, and every exception is printed
	 * and yields false.
	 */
	public static boolean checkInternetConnection(String url) {
		Boolean result = false;
		HttpsURLConnection con = null;
		try {
			con = (HttpsURLConnection) new URL(url).openConnection();
			try {
				// If creating or initializing the context fails, the connection keeps its default
				// socket factory.
				SSLContext sc = SSLContext.getInstance("SSL");
				try {
					// default trust managers, so the server certificate is verified
					sc.init(null, null, new SecureRandom());
					con.setSSLSocketFactory(sc.getSocketFactory());
				} catch (KeyManagementException e) {
					e.printStackTrace();
				}
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			}
			con.setRequestMethod("HEAD");
			result = (con.getResponseCode() == HttpsURLConnection.HTTP_OK);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (con != null) {
				try {
					con.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
}
