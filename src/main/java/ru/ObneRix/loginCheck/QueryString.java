/*
 * Builds a form-encoded string, URL-encoding each name and value as UTF-8 and joining the pairs
 * with &.
 */
package ru.ObneRix.loginCheck;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class QueryString {

	private String query = "";

	public QueryString add(String name, String value) throws UnsupportedEncodingException {
		if (!query.isEmpty()) {
			query += "&";
		}
		// For example, add("a b", "x&y") appends "a+b=x%26y".
		query += URLEncoder.encode(name, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
		return this;
	}

	@Override
	public String toString() {
		return query;
	}
}
