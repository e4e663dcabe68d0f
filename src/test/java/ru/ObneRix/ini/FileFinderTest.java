/*
 * Checks that constructing FileFinder prints where FileFinder and MyClass were loaded from.
 * System.out is swapped for a buffer and restored in finally, so a failing constructor does not
 * leave later output captured.
 */
package ru.ObneRix.ini;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class FileFinderTest {

	@Test
	public void printsWhereItsClassesAreLoadedFrom() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			new FileFinder();
		} finally {
			System.setOut(out);
		}
		String text = printed.toString("UTF-8");
		assertTrue(text, text.contains("ru.ObneRix.ini.FileFinder is loaded from file:"));
		assertTrue(text, text.contains("ru.ObneRix.ini.MyClass is loaded from file:"));
	}
}
