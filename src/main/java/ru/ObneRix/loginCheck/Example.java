/*
 * Sends a form-encoded POST whose UTF-8 body is the query's text and returns the response body as
 * one string.
 */
package ru.ObneRix.loginCheck;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Example {

	public String postExample(String url, QueryString query) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// The body is written and its stream closed before reading; getInputStream throws
		// IOException for an error status.
		try (OutputStream out = conn.getOutputStream()) {
			out.write(query.toString().getBytes("UTF-8"));
		}
		StringBuilder answer = new StringBuilder();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"))) {
			String line;
			while ((line = in.readLine()) != null) {
				// readLine drops line ends, so the lines "a" and "b" come back as "ab".
				answer.append(line);
			}
		}
		return answer.toString();
	}
}
