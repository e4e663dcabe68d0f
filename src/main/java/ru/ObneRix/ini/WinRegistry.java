/*
 * Reads one string value from the Windows registry by reflectively calling the native registry
 * methods of the class behind Preferences.userRoot(). Other systems, and runtimes whose
 * preferences class lacks those methods, get null instead of an exception.
 */
package ru.ObneRix.ini;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.prefs.Preferences;

public class WinRegistry {

	private static final int KEY_READ = 0x20019;

	/**
	 * Reads a string value from the Windows registry through the natives of
	 * the Java 8 runtime's WindowsPreferences; a system with no registry gives null.
	 */
	public static String readString(int hkey, String key, String valueName)
			throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		// The system is checked before any reflection, so the registry methods are never looked up
		// elsewhere.
		if (!System.getProperty("os.name").startsWith("Windows")) {
			return null;
		}
		Preferences root = Preferences.userRoot();
		try {
			Method open = root.getClass().getDeclaredMethod("WindowsRegOpenKey", int.class, byte[].class, int.class);
			Method query = root.getClass().getDeclaredMethod("WindowsRegQueryValueEx", int.class, byte[].class);
			Method close = root.getClass().getDeclaredMethod("WindowsRegCloseKey", int.class);
			open.setAccessible(true);
			query.setAccessible(true);
			close.setAccessible(true);
			// Key and value names go in as NUL-terminated bytes in the platform charset; the
			// returned array holds the handle at index 0 and an error code at index 1, where any
			// non-zero code means the key could not be opened.
			int[] handle = (int[]) open.invoke(root, hkey, (key + "\0").getBytes(), KEY_READ);
			if (handle[1] != 0) {
				return null;
			}
			byte[] value = (byte[]) query.invoke(root, handle[0], (valueName + "\0").getBytes());
			close.invoke(root, handle[0]);
			// trim also strips NUL characters at either end, since they sort below space.
			return value == null ? null : new String(value).trim();
		} catch (NoSuchMethodException e) {
			return null;
		}
	}
}
