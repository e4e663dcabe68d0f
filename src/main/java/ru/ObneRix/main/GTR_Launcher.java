/*
 * Drives a small Swing wizard that prepares and starts a game client. It picks a Java path and a
 * memory size, takes a login, fetches a server list and then hands the chosen server to an
 * updater. Progress is a state machine held in CurrentMenu: -1 before setup, 1 memory choice, 2
 * login, 3 server choice and 4 update started. switchMenu advances it one step on each press of
 * the main button. The componentShown handler picks the entry point: with a saved cfg/settings.ini
 * it passes straight through the login step to the server list, otherwise it opens the memory
 * step. The static helpers at the end compare remote and local file lists, held as filename and
 * size maps, to decide what to delete and what to download.
 */
package ru.ObneRix.main;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.ObneRix.downloader.DetectAndUpdate;
import ru.ObneRix.downloader.DownloadHelper;
import ru.ObneRix.ini.WinRegistry;
import ru.ObneRix.ini.inifiles;
import ru.ObneRix.launch.Json;
import ru.ObneRix.loginCheck.LoginCheck;

public class GTR_Launcher
{

    /**
     * The only window; the memory, login and server steps all reuse the same title label, text
     * field, combo box and button, which switchMenu reconfigures for each step.
     */
    private JFrame Launcher_main;
    public static JLabel WindowTitle;
    public JTextField textField;
    /**
     * Static so RenameOptionsFile can read the selected server name. In the server step, item i
     * corresponds to section server_i of servers.ini, because titles are added in that order.
     */
    public static JComboBox<String> comboBox;
    public JButton button;
    public static JProgressBar progressBar;
    public JLabel BuyGameLabel;
    public JLabel lblGregtechrusru;
    /**
     * Item text for the custom memory option; the selection is compared with it case-insensitively
     * to decide whether to show the text field and to parse RAM from it.
     */
    private String CUSTOMRUM = "Указать вручную";
    private String SyteURL = "https://gameserver.example/";
    public static String JavaPath = "";
    /**
     * JVM pointer width, 32 or 64; it selects which memory presets are offered and how a preset
     * index maps to megabytes.
     */
    private int JavaX = 64;
    /**
     * Heap size in megabytes, chosen in the memory step or read from settings.ini; it stays 0
     * until one of those happens.
     */
    public static int RAM = 0;
    /**
     * Set to 64 for a 32-bit JVM and to 256 otherwise when no settings file exists.
     */
    public static int PermGen = 64;
    public static int WindowWidth = 1280;
    public static int WindowHeight = 720;
    public static String Nick = "";
    /**
     * Index of the server preselected after the list loads; it is reset to 0 and saved back when
     * it is not below the item count.
     */
    private int DefServer = 0;
    private boolean consol = false;
    /**
     * Read from LauncherVersion/Ver and written back unchanged whenever settings are saved.
     */
    private double version = 0;

    public static String additionalArgs = "-XX:+UseG1GC";

    public GTR_Settings GTRST;

    /**
     * Completion flags shared through static fields; switchMenu waits on DownloadReadyServersIni
     * before it reads servers.ini.
     */
    public static boolean DownloadReadyMods = true;
    public static boolean DownloadReadyScripts = true;
    public static boolean DownloadReadyOther = true;

    public static boolean DownloadReadyLauncherFile = true;
    public static boolean DownloadReadyServersIni = true;

    public static boolean AllModsDownloaded = true;
    public static boolean AllScriptsDownloaded = true;
    public static boolean AllOtherFilesDownloaded = true;
    public static boolean GameAlreadyStarted = false;

    public static String GamePath;
    /**
     * Maps each server title to its Path and ForgeVer values from servers.ini; a later server with
     * the same title replaces the earlier entry.
     */
    public static HashMap<String, HashMap<String, String>> ht = new HashMap<String, HashMap<String, String>>();
    public static ArrayList<HashMap<String, String>> NewModList = new ArrayList<HashMap<String, String>>();
    public static ArrayList<HashMap<String, String>> CurrentModList = new ArrayList<HashMap<String, String>>();

    /**
     * Current wizard step; while it is -1, switchMenu matches no branch and does nothing.
     */
    private int CurrentMenu = -1;
    public static JButton settings;

    /**
     * Launch the application.
     */
    public static void main(String[] args)
    {
        EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                try
                {
                    // Showing the frame queues the componentShown event. Its handler runs after
                    // both calls return, loads settings, builds the right step and ends by making
                    // the frame visible again, so the immediate hide does not keep it hidden.
                    GTR_Launcher window = new GTR_Launcher();
                    window.Launcher_main.setVisible(true);
                    window.Launcher_main.setVisible(false);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Create the application.
     */
    public GTR_Launcher()
    {
        try
        {
            initialize();
        } catch (URISyntaxException e)
        {
            e.printStackTrace();
        }
    }

    private void initialize() throws URISyntaxException
    {
        //Локальная джойка
        CodeSource codeSource = GTR_Launcher.class.getProtectionDomain().getCodeSource();
        // Local jar size from the code source location; here it and the server jar size are only
        // printed.
        File jarFile = new File(codeSource.getLocation().toURI().getPath());
        int jarFileSize = (int) jarFile.length();
        //**

        //Джойка на сервере
        int ServerJarSize = 0;
        try
        {
            // On IOException the server size stays 0.
            ServerJarSize = DownloadHelper.getFileSize(SyteURL + "launcher/Launcher.jar");
        } catch (IOException e2)
        {
            e2.printStackTrace();
        }
        //**

        System.out.println(ServerJarSize + " | " + jarFileSize);
        Launcher_main = new JFrame();
        Launcher_main.getContentPane().setBackground(Color.WHITE);
        Launcher_main.setBackground(Color.WHITE);
        // GamePath ends with "/", so every later path is built by plain concatenation, such as
        // GamePath + "cfg/settings.ini".
        GamePath = Json.getDir().getAbsolutePath() + "/";
        //---------------------------------------------------------------------------
        Launcher_main.addComponentListener(new ComponentAdapter()//Здесь только проверки на то, есть ли настройки
        {
            @Override
            public void componentShown(ComponentEvent arg0)
            {
                // Once GameAlreadyStarted is true, showing the frame does nothing, not even the
                // final setVisible.
                if (!GameAlreadyStarted)
                {

                    inifiles ini = new inifiles();
                    if (ini.folderexist(GamePath + "cfg/") && ini.fileexist(GamePath + "cfg/settings.ini"))
                    {
                        String path = GamePath + "cfg/settings.ini";

                        try
                        {
                            // A width of 0 counts as missing, so the current default (1280 unless
                            // changed) is written to the file instead; the height below follows
                            // the same rule.
                            if (ini.filegetI(path, "SETTINGS", "WindowWidth") != 0)
                            {
                                WindowWidth = ini.filegetI(path, "SETTINGS", "WindowWidth");
                            } else
                            {
                                ini.filechange(path, "SETTINGS", "WindowWidth", WindowWidth);
                            }
                            if (ini.filegetI(path, "SETTINGS", "WindowHeight") != 0)
                            {
                                WindowHeight = ini.filegetI(path, "SETTINGS", "WindowHeight");
                            } else
                            {
                                ini.filechange(path, "SETTINGS", "WindowHeight", WindowHeight);
                            }
                            // A missing AddArgs key, read as null, gets the current default
                            // arguments written back.
                            if (ini.filegetS(path, "SETTINGS", "AddArgs") != null)
                            {
                                additionalArgs = ini.filegetS(path, "SETTINGS", "AddArgs");
                            } else
                            {
                                ini.filechange(path, "SETTINGS", "AddArgs", additionalArgs);
                            }
                            JavaPath = ini.filegetS(path, "SETTINGS", "JavaPath");
                            JavaX = ini.filegetI(path, "SETTINGS", "JavaX");
                            RAM = ini.filegetI(path, "SETTINGS", "RAM");
                            PermGen = ini.filegetI(path, "SETTINGS", "PermGen");
                            Nick = ini.filegetS(path, "SETTINGS", "Nick");
                            DefServer = ini.filegetI(path, "SETTINGS", "DefServer");
                            consol = ini.filegetB(path, "SETTINGS", "Console");
                            version = ini.filegetD(path, "LauncherVersion", "Ver");

                            // Nick has to be in the text field before switchMenu runs, because the
                            // step-2 branch reads the nick from textField and saves it. Setting
                            // CurrentMenu to 2 makes that call save settings, load the server list
                            // and land on step 3.
                            textField.setText(Nick);
                            CurrentMenu = 2;
                            switchMenu();
                            //Попадаем в список серверов
                        } catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                        System.out.println(comboBox.getItemCount());
                        // This runs after switchMenu has filled the combo box, so the count is the
                        // number of servers just loaded; for example, DefServer 5 with 3 servers
                        // resets to 0 and stores 0.
                        if (DefServer < comboBox.getItemCount())
                        {
                            comboBox.setSelectedIndex(DefServer);
                        } else
                        {
                            DefServer = 0;
                            try
                            {
                                ini.filechange(path, "SETTINGS", "DefServer", DefServer);
                            } catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                            comboBox.setSelectedIndex(DefServer);
                        }
                    } else//Если нет настроек
                    {
                        try
                        {
                            //Меню 1. Получаем путь Java
                            // -2147483646 = HKEY_LOCAL_MACHINE
                            String value = WinRegistry.readString(-2147483646, "SOFTWARE\\JavaSoft\\Java Runtime Environment\\", "CurrentVersion");
                            // The first read yields the version string, which becomes part of the
                            // key for the second read of that version's JavaHome.
                            value = WinRegistry.readString(-2147483646, "SOFTWARE\\JavaSoft\\Java Runtime Environment\\" + value, "JavaHome");
                            JavaPath = value;
                            CurrentMenu = 1;//Следом идёт меню 1, 
                            textField.setVisible(false);
                            progressBar.setVisible(false);
                            //Меню 1. Получаем объём памяти под запуск      
                            WindowTitle.setText("Сколько выделить памяти на игру?");
                            button.setText("Принять");
                            //Меню 1.1 выбор стандартных значений
                            JavaX = Integer.parseInt(System.getProperty("sun.arch.data.model"));
                            // The order of the presets matters, because switchMenu maps the
                            // selected index to megabytes; on 64-bit, index 2 is 3072.
                            comboBox.removeAllItems();
                            if (JavaX == 32)
                            {
                                comboBox.addItem("512 Mb");
                                comboBox.addItem("1024 Mb");
                                comboBox.addItem(CUSTOMRUM);
                                PermGen = 64;
                            } else
                            {
                                comboBox.addItem("1024 Mb");
                                comboBox.addItem("2048 Mb");
                                comboBox.addItem("3072 Mb");
                                comboBox.addItem("4096 Mb");
                                comboBox.addItem(CUSTOMRUM);
                                PermGen = 256;
                            }
                        } catch (java.lang.IllegalArgumentException e)
                        {
                            e.printStackTrace();
                        } catch (IllegalAccessException e)
                        {
                            e.printStackTrace();
                        } catch (InvocationTargetException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    //Лаунчер выводится на экран всегда.
                    Launcher_main.setVisible(true);
                }
            }
        });

        Launcher_main.setTitle("ObneRix");
        Launcher_main.setResizable(false);
        Launcher_main.setBounds(100, 100, 470, 200);
        Launcher_main.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        Launcher_main.getContentPane().setLayout(null);
        WindowTitle = new JLabel("Здесь будет нужный текст");
        WindowTitle.setFont(new Font("Tahoma", Font.PLAIN, 18));
        WindowTitle.setHorizontalAlignment(SwingConstants.CENTER);
        WindowTitle.setBounds(10, 10, 440, 28);
        Launcher_main.getContentPane().add(WindowTitle);
        textField = new JTextField();
        textField.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyReleased(final KeyEvent e)
            {
                int key = e.getKeyCode();
                // В меню 1 допускаются только цифры
                if ((key >= KeyEvent.VK_0 && key <= KeyEvent.VK_9) || CurrentMenu != 1)
                {
                    if (CurrentMenu == 2)
                    {
                        if (LoginCheck.isAuthTrue(textField.getText()))
                        {
                            button.setText("Подтвердить");
                            button.setEnabled(true);
                            button.setForeground(Color.GREEN);
                        } else
                        {
                            button.setText("Неверный логин");
                            button.setEnabled(false);
                        }
                    }
                } else if (key != KeyEvent.VK_BACK_SPACE && !textField.getText().matches("[0-9]*"))
                {
                    textField.setText(textField.getText().replaceAll("[^0-9]", ""));
                }
            }
        });
        textField.setHorizontalAlignment(SwingConstants.CENTER);
        textField.setBounds(10, 72, 448, 28);
        Launcher_main.getContentPane().add(textField);
        textField.setColumns(10);
        comboBox = new JComboBox<String>();
        comboBox.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent arg0)
            {
                // getSelectedItem() returns null while removeAllItems empties the box, which fires
                // this listener; the empty catch swallows the resulting exception and leaves the
                // field as it was.
                try
                {
                    if (comboBox.getSelectedItem().toString().equalsIgnoreCase(CUSTOMRUM))
                    {
                        textField.setVisible(true);
                    } else
                    {
                        textField.setVisible(false);
                    }
                } catch (Exception e)
                {

                }
            }
        });
        comboBox.setBounds(10, 50, 448, 20);
        Launcher_main.getContentPane().add(comboBox);
        button = new JButton("КНОПКА");
        button.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent arg0)
            {

                try
                {
                    // Each press advances the wizard by one step according to CurrentMenu;
                    // switchMenu has no branch for step 4.
                    switchMenu();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        });
        button.setBounds(122, 112, 214, 28);
        Launcher_main.getContentPane().add(button);
        progressBar = new JProgressBar();
        progressBar.setBackground(Color.LIGHT_GRAY);
        progressBar.setStringPainted(true);
        progressBar.setBounds(10, 146, 448, 25);
        progressBar.setForeground(Color.BLACK);
        Launcher_main.getContentPane().add(progressBar);
        BuyGameLabel = new JLabel("Купить игру");
        BuyGameLabel.setFont(new Font("SansSerif", Font.PLAIN, 16));
        BuyGameLabel.setHorizontalAlignment(SwingConstants.CENTER);
        BuyGameLabel.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                openWebPage("http://www.minecraft.net/");
            }
        });
        BuyGameLabel.setBounds(10, 110, 100, 28);
        Launcher_main.getContentPane().add(BuyGameLabel);
        lblGregtechrusru = new JLabel("gameserver.example");
        lblGregtechrusru.setFont(new Font("SansSerif", Font.PLAIN, 16));
        lblGregtechrusru.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent arg0)
            {
                openWebPage(SyteURL);
            }
        });
        lblGregtechrusru.setBounds(339, 114, 119, 20);
        Launcher_main.getContentPane().add(lblGregtechrusru);

        try
        {
            settings = new JButton(new ImageIcon(ImageIO.read(this.getClass().getResource("/res/launcher_settings.png"))));
        } catch (IOException e1)
        {
            e1.printStackTrace();
        }
        settings.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(final ActionEvent arg0)
            {
                // Each click builds a fresh settings window from the current static values; this
                // button is then disabled, and nothing in this class enables it again.
                GTRST = new GTR_Settings(JavaPath, Nick, RAM, PermGen, additionalArgs);
                settings.setEnabled(false);
                GTRST.show();
            }
        });
        settings.setBounds(426, 6, 32, 32);
        // Hidden until the server-list step makes it visible.
        settings.setVisible(false);
        Launcher_main.getContentPane().add(settings);
    }

    private void openWebPage(String url)
    {
        try
        {
            // Desktop.browse opens the address in the system browser; failures are only printed.
            java.awt.Desktop.getDesktop().browse(new java.net.URL(url).toURI());
        } catch (java.io.IOException | java.net.URISyntaxException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Moves the wizard one step forward from CurrentMenu and rebuilds the shared widgets for the
     * next step; in step 1 it returns without advancing when the custom memory text is not a
     * number.
     */
    private void switchMenu() throws IOException
    {

        if (CurrentMenu == 1)
        {

            settings.setVisible(false);
            if (comboBox.getSelectedItem().toString().equalsIgnoreCase(CUSTOMRUM))
            {
                try
                {
                    RAM = Integer.parseInt(textField.getText());
                } catch (NumberFormatException e)
                {
                    // CurrentMenu stays 1, so the user can correct the number and press again.
                    return;
                }
            } else
            {
                // Maps a preset index to megabytes: on 32-bit, indexes 0 and 1 give 512 and 1024
                // (index 2 is the custom item handled above); on 64-bit, indexes 0 to 3 give 1024,
                // 2048, 3072 and 4096. Unmatched cases leave RAM unchanged.
                switch (comboBox.getSelectedIndex())
                {
                case 0:
                {
                    if (JavaX == 32)
                    {
                        RAM = 512;
                        break;
                    }
                    if (JavaX == 64)
                    {
                        RAM = 1024;
                        break;
                    }
                    break;
                }
                case 1:
                {
                    if (JavaX == 32)
                    {
                        RAM = 1024;
                        break;
                    }
                    if (JavaX == 64)
                    {
                        RAM = 2048;
                        break;
                    }
                    break;
                }
                case 2:
                {
                    if (JavaX == 32)
                    {
                        break;
                    }
                    if (JavaX == 64)
                    {
                        RAM = 3072;
                        break;
                    }
                    break;
                }
                case 3:
                {
                    if (JavaX == 32)
                    {
                        break;
                    }
                    if (JavaX == 64)
                    {
                        RAM = 4096;
                        break;
                    }
                    break;
                }
                }
            }

            CurrentMenu = 2;
            // Emptying the list fires the item listener with no selection, so the text field is
            // made visible explicitly below.
            comboBox.removeAllItems();
            WindowTitle.setText("Введите Ваш логин c форума ObneRix");
            comboBox.setVisible(false);
            textField.setVisible(true);
            textField.setText("");
            // The button stays disabled until the key listener accepts the login.
            button.setEnabled(false);
            button.setText("Это мой логин");
            //Вбиваем логин и оставнавливаемся на экране         
        } else if (CurrentMenu == 2)
        {
            //Меню 3. Получаем список серверов     
            CurrentMenu = 3;
            // The nick is whatever the text field holds; componentShown also takes this path after
            // putting the saved nick into the field.
            Nick = textField.getText();
            inifiles ini = new inifiles();
            ini.foldercreate(GamePath + "cfg/");

            try
            {
                String path = GamePath + "cfg/settings.ini";
                // The whole settings file is rewritten from the current fields, so values loaded
                // from an existing file go back unchanged.
                ini.filecreate(path);
                ini.filechange(path, "SETTINGS", "JavaPath", JavaPath);
                ini.filechange(path, "SETTINGS", "JavaX", JavaX);
                ini.filechange(path, "SETTINGS", "RAM", RAM);
                ini.filechange(path, "SETTINGS", "PermGen", PermGen);
                ini.filechange(path, "SETTINGS", "WindowHeight", WindowHeight);
                ini.filechange(path, "SETTINGS", "WindowWidth", WindowWidth);
                ini.filechange(path, "SETTINGS", "Nick", Nick);
                ini.filechange(path, "SETTINGS", "DefServer", DefServer);
                ini.filechange(path, "SETTINGS", "Console", consol);
                ini.filechange(path, "LauncherVersion", "Ver", version);
            } catch (IOException e)
            {
                e.printStackTrace();
                // The user is told about the failure, but the wizard still moves on to the server
                // list.
                JOptionPane.showMessageDialog(Launcher_main, "Не удалось сохранить настройки!");
            }
            textField.setVisible(false);
            WindowTitle.setText(Nick + " выберите сервер:");
            comboBox.removeAllItems();
            comboBox.setVisible(true);
            settings.setVisible(true);
            // Starts the servers.ini download; the loop below then blocks this thread, polling
            // every 50 ms, while DownloadReadyServersIni is false.
            new DownloadHelper(SyteURL + "launcher/Servers/servers.ini", GamePath + "cfg/servers.ini", DownloadHelper.DownloadType.ServersINI);

            while (!DownloadReadyServersIni)
            {
                try
                {
                    Thread.sleep(50);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
            int ServerCount = 0;
            try
            {
                // If the count cannot be read it stays 0, and the server list stays empty.
                ServerCount = ini.filegetI(GamePath + "cfg/servers.ini", "SETTINGS", "ServerCount");
            } catch (IOException e)
            {
                e.printStackTrace();
            }
            if (ServerCount != 0)
            {
                System.out.println("Приключение на 20 минут, вошли вышли");
                for (int i = 0; i < ServerCount; i++)
                {
                    try
                    {
                        HashMap<String, String> tmp = new HashMap<String, String>();
                        tmp.put("Path", ini.filegetS(GamePath + "cfg/servers.ini", "server_" + i, "Path"));
                        tmp.put("ForgeVer", ini.filegetS(GamePath + "cfg/servers.ini", "server_" + i, "ForgeVer"));

                        // The title keys ht and becomes the next combo item, which keeps item i
                        // tied to section server_i.
                        ht.put(ini.filegetS(GamePath + "cfg/servers.ini", "server_" + i, "Title"), tmp);
                        comboBox.addItem(ini.filegetS(GamePath + "cfg/servers.ini", "server_" + i, "Title"));
                        // A title that does not resolve to a subdirectory of servers/, such as
                        // "../x" or ".", is still listed but gets no folders created.
                        if (!isInsideDir(GamePath + "servers/", ini.filegetS(GamePath + "cfg/servers.ini", "server_" + i, "Title")))
                        {
                            continue;
                        }
                        // Each valid server directory gets mods/ and downloads/ subfolders when
                        // they are absent.
                        if (!ini.folderexist(GamePath + "servers/" + ini.filegetS(GamePath + "cfg/servers.ini", "server_" + i, "Title") + "/mods/"))
                        {
                            ini.foldercreate(GamePath + "servers/" + ini.filegetS(GamePath + "cfg/servers.ini", "server_" + i, "Title") + "/mods/");
                        }
                        if (!ini.folderexist(GamePath + "servers/" + ini.filegetS(GamePath + "cfg/servers.ini", "server_" + i, "Title") + "/downloads/"))
                        {
                            ini.foldercreate(GamePath + "servers/" + ini.filegetS(GamePath + "cfg/servers.ini", "server_" + i, "Title") + "/downloads/");
                        }
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                System.out.println("6 дней спустя");
            }
            button.setForeground(Color.BLACK);
            button.setText("Играть!");
            progressBar.setVisible(false);
            System.out.println("НУ чё там?");

            return;
        } else if (CurrentMenu == 3)
        {
            CurrentMenu = 4;

            inifiles ini = new inifiles();
            String path = GamePath + "cfg/settings.ini";

            try
            {
                // Saves the chosen index as DefServer so the next start preselects it.
                ini.filechange(path, "SETTINGS", "DefServer", comboBox.getSelectedIndex());
            } catch (IOException e)
            {
                e.printStackTrace();
            }

            button.setEnabled(false);
            button.setVisible(false);
            comboBox.setEnabled(false);
            settings.setEnabled(false);
            progressBar.setVisible(true);

            // Title and Path come from the section whose number equals the selected index, which
            // relies on the order in which the list was filled.
            String ServerTitle = ini.filegetS(GamePath + "cfg/servers.ini", "server_" + comboBox.getSelectedIndex(), "Title");
            String DownloadPath = ini.filegetS(GamePath + "cfg/servers.ini", "server_" + comboBox.getSelectedIndex(), "Path");
            // Both the title from the file and the displayed item are checked, because
            // RenameOptionsFile builds its paths from the displayed item.
            if (!isInsideDir(GamePath + "servers/", ServerTitle) || !isInsideDir(GamePath + "servers/", String.valueOf(comboBox.getSelectedItem())))
            {
                System.out.println("Недопустимое имя сервера: " + ServerTitle);
                return;
            }
            // The client options files are moved to backup names before the update begins.
            RenameOptionsFile("options.txt", "optionsBack.txt");
            RenameOptionsFile("optionsof.txt", "optionsofBack.txt");
            // DetectAndUpdate is given the two list file names, the local server folder, its mods
            // subfolder, the mod index URL under the server's Path, the title and the Mods
            // download type.
            new DetectAndUpdate("NewModsList.xml", "OldModsList.xml", GamePath + "servers/" + ServerTitle, "/mods/", DownloadPath + "Mods/index.php", ServerTitle, DownloadHelper.DownloadType.Mods);
        }
    }

    /**
     * Resolves both paths canonically, so ".." segments are resolved, and accepts child only when
     * it lands strictly below base. With base "servers/", "Main" is accepted but "../cfg" and "."
     * are rejected. A null child becomes the name "null", and any IOException returns false.
     */
    private static boolean isInsideDir(String base, String child)
    {
        try
        {
            File baseDir = new File(base).getCanonicalFile();
            File target = new File(baseDir, String.valueOf(child)).getCanonicalFile();
            return !target.equals(baseDir) && target.toPath().startsWith(baseDir.toPath());
        } catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Renames a file inside the selected server's folder, deleting any existing target first so
     * the rename does not collide with it. A missing source is skipped, and a failed rename gives
     * no message.
     */
    public static void RenameOptionsFile(String oldFileName, String newFileName)
    {

        File Dir = new File(GTR_Launcher.GamePath);
        File srcFile = new File(Dir.getAbsolutePath() + "/servers/" + comboBox.getSelectedItem() + "/" + oldFileName);
        File newFile = new File(Dir.getAbsolutePath() + "/servers/" + comboBox.getSelectedItem() + "/" + newFileName);
        if (srcFile.exists())
        {
            if (newFile.exists())
            {
                newFile.delete();
            }
            boolean result = srcFile.renameTo(newFile);
            if (result)
            {
                System.out.println("Файл настроек успешно переименован!");
            }
        }
    }

    /**
     * Copies the URL's stream into FilePath; transferFrom with Long.MAX_VALUE as the count copies
     * until the stream ends. Errors are printed and not passed to the caller.
     */
    public static void DownloadFile(String URLString, String FilePath)
    {
        URL website;
        try
        {
            website = new URL(URLString);
            try (ReadableByteChannel rbc = Channels.newChannel(website.openStream());
                 FileOutputStream fos = new FileOutputStream(FilePath))
            {
                fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        } catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
    }

    public static ArrayList<HashMap<String, String>> ParceXML(String path)
    {
        ArrayList<HashMap<String, String>> tmp = new ArrayList<HashMap<String, String>>();

        try
        {

            File fXmlFile = new File(path);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // Внешние сущности не загружаются
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbFactory.setXIncludeAware(false);
            dbFactory.setExpandEntityReferences(false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(fXmlFile);

            //optional, but recommended
            doc.getDocumentElement().normalize();

            NodeList nList = doc.getElementsByTagName("file");

            for (int temp = 0; temp < nList.getLength(); temp++)
            {

                Node nNode = nList.item(temp);

                if (nNode.getNodeType() == Node.ELEMENT_NODE)
                {

                    Element eElement = (Element) nNode;

                    // This local map shadows the static field of the same name.
                    HashMap<String, String> ht = new HashMap<String, String>();
                    ht.put("filename", eElement.getElementsByTagName("filename").item(0).getTextContent());
                    ht.put("size", eElement.getElementsByTagName("size").item(0).getTextContent());

                    tmp.add(ht);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return tmp;
    }

    public static ArrayList<HashMap<String, String>> GetLocalFiles(String Path)
    {
        ArrayList<HashMap<String, String>> tmp = new ArrayList<HashMap<String, String>>();
        File folder = new File(Path);

        if (!folder.exists())
        {
            folder.mkdirs();
        }

        // Only non-directory entries are listed, with sizes given as decimal byte counts, the same
        // filename/size shape that ParceXML produces.
        for (final File fileEntry : folder.listFiles())
        {
            if (!fileEntry.isDirectory())
            {
                HashMap<String, String> ht = new HashMap<String, String>();
                ht.put("filename", fileEntry.getName());
                ht.put("size", Long.toString(fileEntry.length()));
                tmp.add(ht);
            }
        }
        return tmp;
    }

    /**
     * Compares both name and size as strings, so size 1024 matches "1024" but not "01024"; an
     * empty list returns false.
     */
    public static boolean ArrayListContainsSameFile(String FileName, int size, ArrayList<HashMap<String, String>> Arr)
    {
        for (int i = 0; i < Arr.size(); i++)
        {
            HashMap<String, String> tmp = Arr.get(i);
            if (tmp.get("filename").equals(FileName) && tmp.get("size").equals(String.valueOf(size)))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the old entries that the new list lacks or lists with another size, as files at path
     * + name, so path needs a trailing separator. Old {a.jar:100, b.jar:5} against new {a.jar:120}
     * yields both a.jar and b.jar; equal sizes keep a file. Every size must parse as an int, or
     * parseInt throws.
     */
    public static ArrayList<File> ListToDelete(ArrayList<HashMap<String, String>> NewList, ArrayList<HashMap<String, String>> OldList, String path)
    {
        ArrayList<File> tmp = new ArrayList<File>();

        HashMap<String, Integer> NewHashList = new HashMap<String, Integer>();
        HashMap<String, Integer> OldHashList = new HashMap<String, Integer>();
        ArrayList<String> OldFileNameList = new ArrayList<String>();

        for (int i = 0; i < NewList.size(); i++)
        {
            NewHashList.put(NewList.get(i).get("filename"), Integer.parseInt(NewList.get(i).get("size")));
        }
        for (int i = 0; i < OldList.size(); i++)
        {
            // With duplicate names, the map keeps the last size while the name list keeps every
            // occurrence, so a duplicate can be added twice.
            OldHashList.put(OldList.get(i).get("filename"), Integer.parseInt(OldList.get(i).get("size")));
            OldFileNameList.add(OldList.get(i).get("filename"));
        }
        System.out.println(NewHashList.size() + " | " + OldHashList.size() + " | " + OldFileNameList.size());
        for (int i = 0; i < OldFileNameList.size(); i++)
        {
            // Names that would resolve outside path are skipped rather than deleted.
            if (!isInsideDir(path, OldFileNameList.get(i)))
            {
                continue;
            }
            if (NewHashList.containsKey(OldFileNameList.get(i)))
            {
                // Integer.equals compares the values, not the boxed objects.
                if (!NewHashList.get(OldFileNameList.get(i)).equals(OldHashList.get(OldFileNameList.get(i))))
                {
                    tmp.add(new File(path + OldFileNameList.get(i)));
                }
            } else
            {
                tmp.add(new File(path + OldFileNameList.get(i)));
            }
        }
        return tmp;
    }

    /**
     * Returns the new entries that are missing from the old list or have a different size, each as
     * a fresh filename/size map. New {a.jar:120, c.jar:7} against old {a.jar:120} yields only
     * c.jar.
     */
    public static ArrayList<HashMap<String, String>> ListToDownload(ArrayList<HashMap<String, String>> NewList, ArrayList<HashMap<String, String>> OldList, String path)
    {
        ArrayList<HashMap<String, String>> files = new ArrayList<HashMap<String, String>>();
        HashMap<String, Integer> NewHashList = new HashMap<String, Integer>();
        HashMap<String, Integer> OldHashList = new HashMap<String, Integer>();
        ArrayList<String> NewFileNameList = new ArrayList<String>();

        for (int i = 0; i < NewList.size(); i++)
        {
            NewHashList.put(NewList.get(i).get("filename"), Integer.parseInt(NewList.get(i).get("size")));
            NewFileNameList.add(NewList.get(i).get("filename"));
        }
        for (int i = 0; i < OldList.size(); i++)
        {
            OldHashList.put(OldList.get(i).get("filename"), Integer.parseInt(OldList.get(i).get("size")));
        }

        for (int i = 0; i < NewFileNameList.size(); i++)
        {
            // Names that would resolve outside path are never offered for download.
            if (!isInsideDir(path, NewFileNameList.get(i)))
            {
                continue;
            }
            if (OldHashList.containsKey(NewFileNameList.get(i)))
            {
                if (!OldHashList.get(NewFileNameList.get(i)).equals(NewHashList.get(NewFileNameList.get(i))))
                {
                    HashMap<String, String> tmp = new HashMap<String, String>();
                    tmp.put("filename", NewFileNameList.get(i));
                    // The size comes from NewHashList, so with duplicate names the last listed
                    // size is used.
                    tmp.put("size", Integer.toString(NewHashList.get(NewFileNameList.get(i))));
                    files.add(tmp);
                }
            } else
            {
                HashMap<String, String> tmp = new HashMap<String, String>();
                tmp.put("filename", NewFileNameList.get(i));
                tmp.put("size", Integer.toString(NewHashList.get(NewFileNameList.get(i))));
                files.add(tmp);
            }
        }

        return files;
    }
}
