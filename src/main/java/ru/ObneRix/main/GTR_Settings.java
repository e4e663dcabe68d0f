/*
 * Provides a settings window for the Java path, nickname, memory, PermGen, game window size and
 * extra JVM arguments. The fields start from the constructor arguments, except the window size,
 * which comes from GTR_Launcher statics. Every key release in the nickname field runs LoginCheck,
 * and the Accept button is enabled only while the check passes. Accept copies the values into
 * GTR_Launcher statics, writes each one to settings.ini, re-enables GTR_Launcher.settings and
 * hides the window. Closing the window also re-enables GTR_Launcher.settings.
 */
package ru.ObneRix.main;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

import ru.ObneRix.ini.inifiles;
import ru.ObneRix.loginCheck.LoginCheck;

public class GTR_Settings extends JFrame {

	private JPanel contentPane;
	public JLabel label1;
	public JTextField JavaPathField;
	public JButton JavaPathButton;
	public JLabel NickLabel;
	public JTextField NickField;
	public JSpinner RAMSpinner;
	public JLabel label;
	public JLabel lblPermgenjava;
	public JSpinner PermGenSpinner;
	public JButton AcceptButton;
	public JLabel label_1;
	public JSpinner WidthSpinner;
	public JLabel label_2;
	public JSpinner HeightSpinner;
	public JLabel label_3;
	public JTextField AdditionalArgs;

	/**
	 * Create the frame.
	 */

	public GTR_Settings(String JavaPath, String Nick, int RAM, int PermGen, String AddParams) {
		// DISPOSE_ON_CLOSE makes windowClosed fire when the window is closed, and that listener is
		// where GTR_Launcher.settings is re-enabled.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				GTR_Launcher.settings.setEnabled(true);
			}
		});
		setResizable(false);
		init(JavaPath, Nick, RAM, PermGen, AddParams);
	}

	/**
	 * With a null layout, each component is placed at fixed pixel bounds inside the 339x284 frame.
	 * Moving one component means adjusting the coordinates of its neighbours by hand.
	 */
	private void init(String JavaPath, String Nick, int RAM, int PermGen, String AddParams) {
		setBounds(100, 100, 339, 284);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(null);

		JFileChooser fc = new JFileChooser();
		// A null JavaPath leaves the chooser on its default directory.
		fc.setCurrentDirectory(JavaPath == null ? null : new File(JavaPath));
		fc.setDialogTitle("Укажите папку с Java");
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fc.setAcceptAllFileFilterUsed(false);
		contentPane.add(fc);

		label1 = new JLabel("Путь до Java:");
		label1.setBounds(10, 5, 89, 19);
		contentPane.add(label1);

		JavaPathField = new JTextField();
		JavaPathField.setBounds(10, 24, 284, 20);
		contentPane.add(JavaPathField);
		JavaPathField.setColumns(10);
		JavaPathField.setText(JavaPath);

		JavaPathButton = new JButton("...");
		JavaPathButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// The path field changes only when the user confirms a directory. Cancelling
				// leaves it unchanged.
				if (fc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
					JavaPathField.setText(fc.getSelectedFile().getAbsolutePath());
				}
			}
		});
		JavaPathButton.setBounds(295, 24, 28, 20);
		contentPane.add(JavaPathButton);

		NickLabel = new JLabel("Ваш ник на форуме:");
		NickLabel.setBounds(10, 46, 313, 19);
		contentPane.add(NickLabel);

		NickField = new JTextField();
		// Every released key sends a LoginCheck request, so typing a nickname makes one request
		// per keystroke. Whether it passes decides if Accept can be clicked.
		NickField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent arg0) {
				if (LoginCheck.isAuthTrue(NickField.getText())) {
					AcceptButton.setEnabled(true);
					NickField.setForeground(Color.BLACK);
					NickLabel.setText("Ваш ник на форуме:");
					NickLabel.setForeground(Color.BLACK);
				} else {
					AcceptButton.setEnabled(false);
					NickField.setForeground(Color.RED);
					NickLabel.setText("Ваш ник должен соответствовать нику на форуме!");
					NickLabel.setForeground(Color.RED);
				}
			}
		});
		NickField.setColumns(10);
		NickField.setBounds(10, 65, 313, 20);
		contentPane.add(NickField);
		// setText does not raise key events, so a prefilled nickname is not checked until the user
		// types in the field.
		NickField.setText(Nick);

		RAMSpinner = new JSpinner();
		RAMSpinner.setBounds(93, 96, 65, 19);
		// The default JSpinner model holds Integer values, so the (int) casts in the Accept
		// handler unbox cleanly.
		RAMSpinner.setValue(RAM);
		contentPane.add(RAMSpinner);

		label = new JLabel("Память:");
		label.setBounds(10, 96, 73, 19);
		contentPane.add(label);

		lblPermgenjava = new JLabel("PermGen:");
		lblPermgenjava.setBounds(170, 97, 76, 19);
		contentPane.add(lblPermgenjava);

		PermGenSpinner = new JSpinner();
		PermGenSpinner.setBounds(258, 96, 65, 19);
		PermGenSpinner.setValue(PermGen);
		contentPane.add(PermGenSpinner);

		AcceptButton = new JButton("Принять настройки!");
		AcceptButton.addActionListener(new ActionListener() {
			// The spinners and the AdditionalArgs field are assigned later in init, but they are
			// read only when Accept is clicked, after init has finished.
			public void actionPerformed(ActionEvent arg0) {

				GTR_Launcher.JavaPath = JavaPathField.getText();
				GTR_Launcher.Nick = NickField.getText();
				GTR_Launcher.RAM = (int) RAMSpinner.getValue();
				GTR_Launcher.PermGen = (int) PermGenSpinner.getValue();

				GTR_Launcher.WindowWidth = (int) WidthSpinner.getValue();
				GTR_Launcher.WindowHeight = (int) HeightSpinner.getValue();
				GTR_Launcher.additionalArgs = AdditionalArgs.getText();

				// The keys are written one at a time. If one write fails, the earlier keys stay
				// written and the statics above are already updated, while the window stays open
				// and shows the error.
				inifiles ini = new inifiles();
				// GamePath must end with a separator, because "cfg/" is appended directly.
				String path = GTR_Launcher.GamePath + "cfg/settings.ini";
				try {
					ini.filechange(path, "SETTINGS", "JavaPath", JavaPathField.getText());
					ini.filechange(path, "SETTINGS", "RAM", (int) RAMSpinner.getValue());
					ini.filechange(path, "SETTINGS", "PermGen", (int) PermGenSpinner.getValue());
					ini.filechange(path, "SETTINGS", "WindowWidth", (int) WidthSpinner.getValue());
					ini.filechange(path, "SETTINGS", "WindowHeight", (int) HeightSpinner.getValue());
					ini.filechange(path, "SETTINGS", "Nick", NickField.getText());
					ini.filechange(path, "SETTINGS", "AddArgs", GTR_Launcher.additionalArgs);
				} catch (IOException e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(contentPane, "Не удалось сохранить настройки!");
					return;
				}
				GTR_Launcher.settings.setEnabled(true);
				// hide() does not dispose the window, so windowClosed does not fire. That is why
				// GTR_Launcher.settings is re-enabled just before this call.
				hide();
			}
		});
		AcceptButton.setBounds(10, 209, 313, 41);
		contentPane.add(AcceptButton);

		label_1 = new JLabel("Ширина:");
		label_1.setBounds(10, 126, 73, 19);
		contentPane.add(label_1);

		WidthSpinner = new JSpinner();
		// The model sets 1280 with no bounds and a step of 1, and is then overridden at once by
		// GTR_Launcher.WindowWidth. Height works the same way, starting at 720.
		WidthSpinner.setModel(new SpinnerNumberModel(new Integer(1280), null, null, new Integer(1)));
		WidthSpinner.setBounds(93, 126, 65, 19);
		WidthSpinner.setValue(GTR_Launcher.WindowWidth);
		contentPane.add(WidthSpinner);

		label_2 = new JLabel("Высота:");
		label_2.setBounds(170, 127, 76, 19);
		contentPane.add(label_2);

		HeightSpinner = new JSpinner();
		HeightSpinner.setModel(new SpinnerNumberModel(new Integer(720), null, null, new Integer(1)));
		HeightSpinner.setBounds(258, 126, 65, 19);
		HeightSpinner.setValue(GTR_Launcher.WindowHeight);
		contentPane.add(HeightSpinner);

		label_3 = new JLabel("Дополнительные аргументы:");
		label_3.setBounds(10, 156, 313, 19);
		contentPane.add(label_3);

		
		AdditionalArgs = new JTextField();
		// StartGame splits this text on whitespace and passes the pieces to the JVM before the
		// main class.
		AdditionalArgs.setText(AddParams);
		AdditionalArgs.setBounds(10, 178, 313, 20);
		contentPane.add(AdditionalArgs);
		AdditionalArgs.setColumns(10);
	}
}
