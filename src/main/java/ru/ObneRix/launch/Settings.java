/*
 * Holds the game launch parameters. The field values are defaults that the constructor overwrites
 * from GTR_Launcher's static state, so build Settings only after that state is filled.
 */
package ru.ObneRix.launch;

import ru.ObneRix.ini.inifiles;
import ru.ObneRix.main.GTR_Launcher;

public class Settings {

	public String version = "Forge_1307";
	public String defaultuser = "Player";
	public static String output = Json.getPath() + "/output/";
	public static boolean autorun = false;
	public int ram = 2048;
	public int permGen = 256;
	inifiles ini = new inifiles();

	Settings() {
		// If the entry for the selected server has ForgeVer "X", version becomes "Forge_X", which
		// StartGame uses as the version id.
		version = "Forge_" + GTR_Launcher.ht.get(GTR_Launcher.comboBox.getSelectedItem()).get("ForgeVer");
		defaultuser = GTR_Launcher.Nick;
		ram = GTR_Launcher.RAM;
		permGen = GTR_Launcher.PermGen;
	}

}
