/*
 * Drives the launcher window as a player would, through GTR_Launcher's static fields, on the Swing
 * event thread. open points user.home at a temporary folder and calls main; type sets a field's
 * text and fires a key release; waitFor polls until the window reaches a state. The tests check
 * the first-run memory and login steps, the server list, settings.ini contents, a hostile server
 * title and the links. Because state lives in statics and frames, closeWindows disposes every
 * frame after each test.
 */
package ru.ObneRix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

/** The launcher window, as a player drives it, against the stand-in site of stubs/. */
public class LauncherTest {

	/**
	 * Relative to the working directory, like stubs/jre in saved, so tests must run from the
	 * project root; one test rewrites this file and restores its bytes in finally.
	 */
	static final Path SITE_INI = Paths.get("target/site/launcher/Servers/servers.ini");

	@After
	public void closeWindows() throws Exception {
		// Disposing every frame, settings windows included, leaves open() in the next test to find
		// only its own window.
		onEdt(() -> {
			for (Frame f : Frame.getFrames()) {
				f.dispose();
			}
		});
	}

	@Test
	public void startOpensTheWindow() throws Exception {
		JFrame frame = open(newHome());
		assertEquals("ObneRix", frame.getTitle());
		assertNotNull(GTR_Launcher.settings.getIcon());
	}

	@Test
	public void firstRunAsksForMemoryWithDigitsOnly() throws Exception {
		JFrame frame = open(newHome());
		// A home with no settings.ini starts at the memory question, which is polled for because
		// it appears only after startup.
		waitFor(() -> GTR_Launcher.WindowTitle.getText().equals("Сколько выделить памяти на игру?"));
		assertEquals("[1024 Mb, 2048 Mb, 3072 Mb, 4096 Mb, Указать вручную]", items());
		JTextField field = find(frame, JTextField.class, null);
		// Index 4 is "Указать вручную", the entry that shows the text field.
		onEdt(() -> GTR_Launcher.comboBox.setSelectedIndex(4));
		assertTrue(field.isVisible());
		// Each step fires a release of a different key (shift, a letter, a digit, an arrow); only
		// the final text is asserted.
		type(field, "", KeyEvent.VK_SHIFT);
		type(field, "30a", KeyEvent.VK_A);
		type(field, "300", KeyEvent.VK_0);
		type(field, "300", KeyEvent.VK_LEFT);
		assertEquals("300", field.getText());
		onEdt(() -> button(frame).doClick());
		assertEquals(300, GTR_Launcher.RAM);
		assertEquals("Введите Ваш логин c форума ObneRix", GTR_Launcher.WindowTitle.getText());
	}

	@Test
	public void loginAcceptsOnlyForumNicknames() throws Exception {
		JFrame frame = open(newHome());
		// Five items mean the memory step is ready, and clicking accepts the selected amount and
		// moves to login.
		waitFor(() -> GTR_Launcher.comboBox.getItemCount() == 5);
		onEdt(() -> button(frame).doClick());
		JTextField field = find(frame, JTextField.class, null);
		// The login check is expected to refuse "Bob", which disables the button, and accept
		// "Steve".
		type(field, "Bob", KeyEvent.VK_B);
		assertEquals("Неверный логин", button(frame).getText());
		assertFalse(button(frame).isEnabled());
		type(field, "Steve", KeyEvent.VK_E);
		assertEquals("Подтвердить", button(frame).getText());
		assertTrue(button(frame).isEnabled());
	}

	@Test
	public void confirmedLoginListsServersAndLaterStartsGoStraightThere() throws Exception {
		File home = newHome();
		JFrame frame = open(home);
		waitFor(() -> GTR_Launcher.comboBox.getItemCount() == 5);
		// Index 1 is "2048 Mb", which later shows up as "RAM = 2048" in settings.ini.
		onEdt(() -> GTR_Launcher.comboBox.setSelectedIndex(1));
		onEdt(() -> button(frame).doClick());
		type(find(frame, JTextField.class, null), "Steve", KeyEvent.VK_E);
		onEdt(() -> button(frame).doClick());
		assertEquals("[Classic, Hitech]", items());
		assertEquals("Играть!", button(frame).getText());
		assertTrue(GTR_Launcher.settings.isVisible());
		// Confirming creates a folder for each listed server, with mods and downloads inside.
		assertTrue(new File(home, ".obnerix/servers/Hitech/mods").isDirectory());
		assertTrue(new File(home, ".obnerix/servers/Classic/downloads").isDirectory());
		String ini = read(new File(home, ".obnerix/cfg/settings.ini"));
		assertTrue(ini, ini.contains("Nick = Steve") && ini.contains("RAM = 2048"));

		closeWindows();
		// The replacements depend on the "key = value" spacing and "\n" line ends asserted above;
		// AddArgs is inserted right after the section header.
		Files.write(new File(home, ".obnerix/cfg/settings.ini").toPath(), ini.replace("DefServer = 0", "DefServer = 1")
				.replace("[SETTINGS]\n", "[SETTINGS]\nAddArgs = -Xss4m\n").getBytes("UTF-8"));
		open(home);
		// With a saved nick, the second start skips the memory and login steps and goes straight
		// to the server choice.
		waitFor(() -> GTR_Launcher.WindowTitle.getText().equals("Steve выберите сервер:"));
		assertEquals("Hitech", GTR_Launcher.comboBox.getSelectedItem());
		assertEquals("-Xss4m", GTR_Launcher.additionalArgs);
		assertTrue(read(new File(home, ".obnerix/cfg/settings.ini")).contains("AddArgs = -Xss4m"));
	}

	@Test
	public void serverTitleLeavingServersIsRefused() throws Exception {
		byte[] ini = Files.readAllBytes(SITE_INI);
		File home = saved(0);
		try {
			// A third server whose Title is ../../escape would resolve from .obnerix/servers to
			// the home folder itself, home/escape.
			Files.write(SITE_INI, new String(ini, "UTF-8").replace("ServerCount = 2", "ServerCount = 3")
					.concat("\n[server_2]\nTitle = ../../escape\nPath = https://gameserver.example/\nForgeVer = 1\n")
					.getBytes("UTF-8"));
			open(home);
			// Three items show the extra entry was read before the server list is restored.
			waitFor(() -> GTR_Launcher.comboBox.getItemCount() == 3);
		} finally {
			Files.write(SITE_INI, ini);
		}
		assertFalse(new File(home, "escape").exists());
		// Refusing the bad title must not stop the valid servers from getting their folders.
		assertTrue(new File(home, ".obnerix/servers/Hitech/mods").isDirectory());
	}

	@Test
	public void settingsWindowStoresWhatIsAccepted() throws Exception {
		// A saved home skips the first-run steps, so the two servers are listed at once.
		File home = saved(0);
		open(home);
		waitFor(() -> GTR_Launcher.comboBox.getItemCount() == 2);
		onEdt(() -> GTR_Launcher.settings.doClick());
		// The settings window is a separate frame, found by type among the showing frames.
		GTR_Settings settings = waitFor(() -> {
			for (Frame f : Frame.getFrames()) {
				if (f instanceof GTR_Settings && f.isShowing()) {
					return (GTR_Settings) f;
				}
			}
			return null;
		});
		type(settings.NickField, "Bob", KeyEvent.VK_B);
		assertFalse(settings.AcceptButton.isEnabled());
		type(settings.NickField, "Alex", KeyEvent.VK_X);
		// All values and the click go in one event-thread task, so the accept handler sees them
		// together.
		onEdt(() -> {
			settings.JavaPathField.setText("/opt/java");
			settings.RAMSpinner.setValue(4096);
			settings.PermGenSpinner.setValue(512);
			settings.WidthSpinner.setValue(1920);
			settings.HeightSpinner.setValue(1080);
			settings.AdditionalArgs.setText("-Xss2m");
			settings.AcceptButton.doClick();
		});
		assertEquals("Alex", GTR_Launcher.Nick);
		assertEquals(1080, GTR_Launcher.WindowHeight);
		String ini = read(new File(home, ".obnerix/cfg/settings.ini"));
		for (String line : new String[] { "JavaPath = /opt/java", "Nick = Alex", "RAM = 4096", "PermGen = 512",
				"WindowWidth = 1920", "WindowHeight = 1080", "AddArgs = -Xss2m" }) {
			assertTrue(line, ini.contains(line));
		}
	}

	@Test
	public void linksOpenTheirPagesInTheBrowser() throws Exception {
		// BROWSER_LOG must be set, or new File(null) throws NullPointerException; deleting the
		// file first means only this test's clicks count.
		File log = new File(System.getenv("BROWSER_LOG"));
		log.delete();
		JFrame frame = open(newHome());
		for (String text : new String[] { "Купить игру", "gameserver.example" }) {
			JLabel label = find(frame, JLabel.class, text);
			// A single click at (5, 5) is dispatched on the event thread to reach the label's
			// mouse listeners.
			onEdt(() -> label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)));
		}
		waitFor(() -> log.exists() && read(log).contains("http://www.minecraft.net/")
				&& read(log).contains("https://gameserver.example/"));
	}

	/** A new game folder's home, with nothing in it. */
	static File newHome() throws Exception {
		return Files.createTempDirectory("home").toFile();
	}

	/** A home whose settings.ini was saved before, with the stand-in Java and the given default server. */
	static File saved(int server) throws Exception {
		File home = newHome();
		File cfg = new File(home, ".obnerix/cfg");
		cfg.mkdirs();
		// The path is made absolute against the working directory, because the launcher reads it
		// from another folder.
		String ini = "[SETTINGS]\nJavaPath = " + new File("stubs/jre").getAbsolutePath() + "\nJavaX = 64\nRAM = 1024\n"
				+ "PermGen = 128\nWindowWidth = 1600\nWindowHeight = 900\nNick = Steve\nDefServer = " + server
				+ "\nConsole = false\nAddArgs = -Dtest.arg=1\n";
		Files.write(new File(cfg, "settings.ini").toPath(), ini.getBytes("UTF-8"));
		return home;
	}

	/** Starts the launcher as its main does and waits for its window. */
	static JFrame open(File home) throws Exception {
		// Json.getDir builds .obnerix from user.home, so setting it before main keeps every
		// launcher path inside this home.
		System.setProperty("user.home", home.getPath());
		GTR_Launcher.main(new String[0]);
		JFrame frame = waitFor(() -> {
			for (Frame f : Frame.getFrames()) {
				// Matching both title and isShowing skips disposed frames and the settings window.
				if (f.isShowing() && f.getTitle().equals("ObneRix")) {
					return (JFrame) f;
				}
			}
			return null;
		});
		// An empty task returns only after all events queued before it have run, so startup work
		// posted to the queue is done.
		onEdt(() -> {
		});
		return frame;
	}

	static JButton button(JFrame frame) {
		for (Component c : frame.getContentPane().getComponents()) {
			// The content pane also holds the settings button, so the first other JButton is taken
			// as the main action button.
			if (c instanceof JButton && c != GTR_Launcher.settings) {
				return (JButton) c;
			}
		}
		return null;
	}

	static <T extends Component> T find(Container container, Class<T> type, String text) {
		for (Component c : container.getComponents()) {
			// The text is compared as a JLabel's text, so a non-null text only works when looking
			// for labels.
			if (type.isInstance(c) && (text == null || text.equals(((JLabel) c).getText()))) {
				return type.cast(c);
			}
			// The search is depth-first, returning the first match in component order.
			T inner = c instanceof Container ? find((Container) c, type, text) : null;
			if (inner != null) {
				return inner;
			}
		}
		return null;
	}

	static String items() throws Exception {
		List<String> items = new ArrayList<>();
		onEdt(() -> {
			for (int i = 0; i < GTR_Launcher.comboBox.getItemCount(); i++) {
				items.add(GTR_Launcher.comboBox.getItemAt(i));
			}
		});
		return items.toString();
	}

	/** Sets the field's text and releases the key that typed its last character, as the listeners see it. */
	static void type(JTextField field, String text, int key) throws Exception {
		onEdt(() -> {
			field.setText(text);
			// The text is set before the release, so a listener that reads the field on key
			// release sees the new value.
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, key, KeyEvent.CHAR_UNDEFINED));
		});
	}

	static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	static void onEdt(Runnable r) throws Exception {
		EventQueue.invokeAndWait(r);
	}

	/** Polls on the event thread until the condition gives true or a value, for at most 30 s. */
	@SuppressWarnings("unchecked")
	static <T> T waitFor(Callable<?> condition) throws Exception {
		// 300 tries with a 100 ms sleep between them bound the wait at about 30 s plus
		// event-thread time.
		for (int i = 0; i < 300; i++) {
			Object[] result = new Object[1];
			onEdt(() -> {
				try {
					result[0] = condition.call();
				} catch (Exception e) {
					result[0] = null;
				}
			});
			// Both null and Boolean.FALSE mean keep waiting; any other value, Boolean.TRUE or a
			// found frame, is returned.
			if (result[0] != null && !Boolean.FALSE.equals(result[0])) {
				return (T) result[0];
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}
}
