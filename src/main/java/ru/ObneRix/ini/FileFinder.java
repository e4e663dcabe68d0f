/*
 * Prints the class name and the code-source location this class was loaded from, then constructs
 * MyClass so it prints the same for itself.
 */
package ru.ObneRix.ini;

public class FileFinder {

    public FileFinder() {
        doit();
    }

    public void doit() {
        System.out.println(getClass().getName() + " is loaded from " + getClass().getProtectionDomain().getCodeSource().getLocation());
        new MyClass();
    }
}
