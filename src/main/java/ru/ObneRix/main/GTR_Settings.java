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
	public JTextField textField;
	public JButton btnNewButton;
	public JLabel label2;
	public JTextField textField_1;
	public JSpinner spinner;
	public JLabel label;
	public JLabel lblPermgenjava;
	public JSpinner spinner_1;
	public JButton btnNewButton_1;
	public JLabel label_1;
	public JSpinner spinner_2;
	public JLabel label_2;
	public JSpinner spinner_3;
	public JLabel label_3;
	public JTextField AdditionalArgs;

	/**
	 * Create the frame.
	 */

	public GTR_Settings(String JavaPath, String Nick, int RAM, int PermGen, String AddParams) {
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				GTR_Launcher.settings.setEnabled(true);
			}
		});
		setResizable(false);
		init(JavaPath, Nick, RAM, PermGen, AddParams);
	}

	private void init(String JavaPath, String Nick, int RAM, int PermGen, String AddParams) {
		setBounds(100, 100, 339, 284);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(null);

		JFileChooser fc = new JFileChooser();
		fc.setCurrentDirectory(JavaPath == null ? null : new File(JavaPath));
		fc.setDialogTitle("Укажите папку с Java");
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fc.setAcceptAllFileFilterUsed(false);
		contentPane.add(fc);

		label1 = new JLabel("Путь до Java:");
		label1.setBounds(10, 5, 89, 19);
		contentPane.add(label1);

		textField = new JTextField();
		textField.setBounds(10, 24, 284, 20);
		contentPane.add(textField);
		textField.setColumns(10);
		textField.setText(JavaPath);

		btnNewButton = new JButton("...");
		btnNewButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				if (fc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
					textField.setText(fc.getSelectedFile().getAbsolutePath());
				}
			}
		});
		btnNewButton.setBounds(295, 24, 28, 20);
		contentPane.add(btnNewButton);

		label2 = new JLabel("Ваш ник на форуме:");
		label2.setBounds(10, 46, 313, 19);
		contentPane.add(label2);

		textField_1 = new JTextField();
		textField_1.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent arg0) {
				if (LoginCheck.isAuthTrue(textField_1.getText())) {
					btnNewButton_1.setEnabled(true);
					textField_1.setForeground(Color.BLACK);
					label2.setText("Ваш ник на форуме:");
					label2.setForeground(Color.BLACK);
				} else {
					btnNewButton_1.setEnabled(false);
					textField_1.setForeground(Color.RED);
					label2.setText("Ваш ник должен соответствовать нику на форуме!");
					label2.setForeground(Color.RED);
				}
			}
		});
		textField_1.setColumns(10);
		textField_1.setBounds(10, 65, 313, 20);
		contentPane.add(textField_1);
		textField_1.setText(Nick);

		spinner = new JSpinner();
		spinner.setBounds(93, 96, 65, 19);
		spinner.setValue(RAM);
		contentPane.add(spinner);

		label = new JLabel("Память:");
		label.setBounds(10, 96, 73, 19);
		contentPane.add(label);

		lblPermgenjava = new JLabel("PermGen:");
		lblPermgenjava.setBounds(170, 97, 76, 19);
		contentPane.add(lblPermgenjava);

		spinner_1 = new JSpinner();
		spinner_1.setBounds(258, 96, 65, 19);
		spinner_1.setValue(PermGen);
		contentPane.add(spinner_1);

		btnNewButton_1 = new JButton("Принять настройки!");
		btnNewButton_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {

				GTR_Launcher.JavaPath = textField.getText();
				GTR_Launcher.Nick = textField_1.getText();
				GTR_Launcher.RAM = (int) spinner.getValue();
				GTR_Launcher.PermGen = (int) spinner_1.getValue();

				GTR_Launcher.WindowWidth = (int) spinner_2.getValue();
				GTR_Launcher.WindowHeight = (int) spinner_3.getValue();
				GTR_Launcher.additionalArgs = AdditionalArgs.getText();

				inifiles ini = new inifiles();
				String path = GTR_Launcher.GamePath + "cfg/settings.ini";
				try {
					ini.filechange(path, "SETTINGS", "JavaPath", textField.getText());
					ini.filechange(path, "SETTINGS", "RAM", (int) spinner.getValue());
					ini.filechange(path, "SETTINGS", "PermGen", (int) spinner_1.getValue());
					ini.filechange(path, "SETTINGS", "WindowWidth", (int) spinner_2.getValue());
					ini.filechange(path, "SETTINGS", "WindowHeight", (int) spinner_3.getValue());
					ini.filechange(path, "SETTINGS", "Nick", textField_1.getText());
					ini.filechange(path, "SETTINGS", "AddArgs", GTR_Launcher.additionalArgs);
				} catch (IOException e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(contentPane, "Не удалось сохранить настройки!");
					return;
				}
				GTR_Launcher.settings.setEnabled(true);
				hide();
			}
		});
		btnNewButton_1.setBounds(10, 209, 313, 41);
		contentPane.add(btnNewButton_1);

		label_1 = new JLabel("Ширина:");
		label_1.setBounds(10, 126, 73, 19);
		contentPane.add(label_1);

		spinner_2 = new JSpinner();
		spinner_2.setModel(new SpinnerNumberModel(new Integer(1280), null, null, new Integer(1)));
		spinner_2.setBounds(93, 126, 65, 19);
		spinner_2.setValue(GTR_Launcher.WindowWidth);
		contentPane.add(spinner_2);

		label_2 = new JLabel("Высота:");
		label_2.setBounds(170, 127, 76, 19);
		contentPane.add(label_2);

		spinner_3 = new JSpinner();
		spinner_3.setModel(new SpinnerNumberModel(new Integer(720), null, null, new Integer(1)));
		spinner_3.setBounds(258, 126, 65, 19);
		spinner_3.setValue(GTR_Launcher.WindowHeight);
		contentPane.add(spinner_3);

		label_3 = new JLabel("Дополнительные аргументы:");
		label_3.setBounds(10, 156, 313, 19);
		contentPane.add(label_3);

		
		AdditionalArgs = new JTextField();
		AdditionalArgs.setText(AddParams);
		AdditionalArgs.setBounds(10, 178, 313, 20);
		contentPane.add(AdditionalArgs);
		AdditionalArgs.setColumns(10);
	}
}
