// Stand-in for the game: the class that StartGame starts. It plays nothing; it writes what it was
// started with to launched.txt in its working folder (the server's folder) and ends.
package net.minecraft.launchwrapper;

import java.io.PrintWriter;
import java.lang.management.ManagementFactory;

public class Launch {

    public static void main(String[] args) throws Exception {
        try (PrintWriter out = new PrintWriter("launched.txt", "UTF-8")) {
            out.println("args: " + String.join(" ", args));
            out.println("jvm: " + String.join(" ", ManagementFactory.getRuntimeMXBean().getInputArguments()));
            out.println("classpath: " + System.getProperty("java.class.path"));
            out.println("library path: " + System.getProperty("java.library.path"));
        }
    }
}
