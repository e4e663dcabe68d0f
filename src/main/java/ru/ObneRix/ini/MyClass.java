/*
 * When constructed, prints its class name and the code-source location it was loaded from.
 */
package ru.ObneRix.ini;

class MyClass {

    MyClass() {
        System.out.println(getClass().getName() + " is loaded from " + getClass().getProtectionDomain().getCodeSource().getLocation());
    }
}
