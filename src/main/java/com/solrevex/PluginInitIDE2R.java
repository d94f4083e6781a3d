/*
 * Integrates the plugin into the SolreVex host through stages that the host calls in turn.
 * initPlugin checks the host version, loads user settings and starts a loopback-only RMI registry.
 * initGui adds a replace action to the Help menu and a toolbar. When the registry exists and the
 * IDE's registry answers, initGui also publishes a ReplacePlugins object and adds an edit-source
 * action to the Edit menu and the operator context menu. initFinalChecks attaches a process
 * listener, and tearDownGUI and tearDown undo these steps. All state is held in static fields, and
 * the incompatible flag set by initPlugin makes initGui, initFinalChecks, tearDownGUI and tearDown
 * return at once.
 */
package com.solrevex;

import com.solrevex.gui.GeneralProcessListener;
import com.solrevex.gui.MainFrame;
import com.solrevex.gui.SolreVexGUI;
import com.solrevex.gui.docking.RapidDockingToolbar;
import com.solrevex.gui.flow.ProcessInteractionListener;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.gui.tools.VersionNumber;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorChain;
import com.solrevex.operator.ports.Port;
import com.solrevex.tools.FileSystemService;
import com.solrevex.tools.LogService;
import com.solrevex.tools.plugin.Plugin;
import com.vlsolutions.swing.toolbars.ToolBarConstraints;
import com.vlsolutions.swing.toolbars.ToolBarContainer;
import com.vlsolutions.swing.toolbars.ToolBarPanel;

import mibevan.interfaces.Constants;
import mibevan.interfaces.OpenAndActivate;
import mibevan.interfaces.ReloadOperators;
import mibevan.local.ReplaceAction;
import mibevan.remote.EditSourceCodeAction;
import mibevan.remote.ReplacePlugins;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

public class PluginInitIDE2R {

	/**
	 * Names both the user config file and the toolbar.
	 */
	public static final String KEY = "ide2rm";
	/**
	 * Keys into the shared properties. createProperties sets their defaults, and values from the
	 * user config file override them.
	 */
	public static final String LAST_FILE = "last.file";
	public static final String LAST_PLUGIN = "last.plugin";
	public static final String LAST_TEMP = "last.temp";
	public static final String LAST_OLD = "last.old";
	public static final String LAST_START = "last.start";
	public static final String CONFIRM_REPLACE = "confirm";
	public static final String SHOW_RESULT = "show.result";

	/**
	 * Null when createRegistry failed or after destroyRMI; isActive reports exactly this.
	 */
	private static Registry reg;

	private static ReplaceAction replaceAction;
	private static JMenuItem raComp;

	private static ReloadOperators ideListener;

	private static ResourceAction editSourceAction;
	private static JMenuItem esaComp;
	private static ProcessInteractionListener popupListener;

	private static RapidDockingToolbar toolbar;
	private static ToolBarPanel tbPanel;

	private static GeneralProcessListener updateListener;

	private static File propFile;
	private static Properties properties;

	private static boolean incompatible = false;

	// the IDE runs on the same machine, so RMI only listens on the loopback interface
	private static final RMIServerSocketFactory LOOPBACK_SOCKETS = new RMIServerSocketFactory() {
		public ServerSocket createServerSocket(int port) throws IOException {
			// Backlog 0 lets the socket use its default backlog, and getByName(null) gives the
			// loopback address, so remote hosts cannot connect.
			return new ServerSocket(port, 0, InetAddress.getByName(null));
		}
	};

	public static void initPlugin() {
		// test the SolreVex version and give a warning if it is incompatible
		VersionNumber current = SolreVex.getVersion();
		// Example: a 5.2 host fails the first test and is flagged incompatible. A 6.0.1 host
		// passes it but must still provide a public Plugin.reregister method; from 6.0.2 on, no
		// reflection check is made.
		VersionNumber five = new VersionNumber(5, 3);
		VersionNumber six = new VersionNumber(6, 0, 2);

		// SolreVex before 5.3
		if (current.compareTo(five) < 0) {
			LogService.getRoot().warning("Incompatible SolreVex version.");
			incompatible = true;
			return;
		}

		// SolreVex before 6.0.2 needs Plugin.reregister
		if (current.compareTo(six) < 0) {
			try {
				// Only the method's presence matters; the returned Method is discarded.
				Plugin.class.getMethod("reregister");
			} catch (NoSuchMethodException nsme) {
				LogService.getRoot().warning("Incompatible SolreVex version.");
				incompatible = true;
				return;
			}
		}

		// Loaded before the hooks are registered so that saveProperties has a settings object to
		// write at exit.
		properties = createProperties();

		SolreVexGUI.addShutdownHook(new Runnable() {
			public void run() {
				saveProperties();
			}
		});

		// tear down all plugins on application exit
		SolreVexGUI.addShutdownHook(new Runnable() {
			public void run() {
				// Iterating a copy keeps the loop independent of any change that tearDown makes to
				// the plugin collection.
				for (Plugin pl : new ArrayList<Plugin>(Plugin.getAllPlugins()))
					pl.tearDown();
			}
		});

		try {
			// A hostname the user has already set is kept; otherwise exported stubs advertise
			// 127.0.0.1.
			if (System.getProperty("java.rmi.server.hostname") == null) {
				System.setProperty("java.rmi.server.hostname", "127.0.0.1");
			}
			// Passing null as the client factory uses default client sockets. If creation fails,
			// for example because the port is taken, reg stays null and the plugin runs without
			// the IDE link.
			reg = LocateRegistry.createRegistry(Constants.RMI_PORT_IDE2RM, null, LOOPBACK_SOCKETS);
		} catch (RemoteException e) {
			reg = null;
		}
	}

	/**
	 * Has a side effect: it sets propFile, which saveProperties later depends on.
	 */
	private static Properties createProperties() {
		// user settings file
		propFile = FileSystemService.getUserConfigFile(KEY);
		// default properties
		Properties properties = new Properties();
		properties.put(LAST_FILE, "");
		properties.put(LAST_PLUGIN, "");
		properties.put(LAST_TEMP, "true");
		properties.put(LAST_OLD, "false");
		properties.put(LAST_START, "false");
		properties.put(CONFIRM_REPLACE, "true");
		properties.put(SHOW_RESULT, "true");

		// length() is 0 for a missing or empty file, so in both cases the defaults are used. A
		// failed load keeps whatever was read before the error.
		if (propFile != null && propFile.length() > 0) {
			FileInputStream fis = null;
			try {
				// load file and override default settings
				fis = new FileInputStream(propFile);
				properties.load(fis);
			} catch (IOException e) {
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return properties;
	}

	public static boolean isActive() {
		return reg != null;
	}

	public static boolean isCompatible() {
		return !incompatible;
	}

	public static void initGui(MainFrame mainFrame) {
		// not compatible
		if (incompatible) {
			return;
		}

		// Added before the RMI checks, so the replace action exists even when no IDE link is set
		// up.
		addReplaceAction(mainFrame);

		// test if RMI can be set up
		if (!isActive()) {
			return;
		}

		ideListener = new ReplacePlugins(mainFrame);
		try {
			// Port 0 exports on an anonymous port using the same loopback sockets; rebind replaces
			// any earlier object bound under RELOADER.
			reg.rebind(ReloadOperators.RELOADER,
					UnicastRemoteObject.exportObject(ideListener, 0, null, LOOPBACK_SOCKETS));
		} catch (RemoteException e) {
			e.printStackTrace();
			destroyRMI();
			return;
		}

		// test if a communication with the IDE can be established
		try {
			// Looks up the IDE's registry on the local host. Any failure (no registry, or nothing
			// bound under OPENER) unexports everything, so isActive becomes false.
			LocateRegistry.getRegistry(Constants.RMI_PORT_RM2E).lookup(OpenAndActivate.OPENER);
		} catch (Exception e) {
			e.printStackTrace();
			destroyRMI();
			return;
		}

		JMenu edit = mainFrame.getEditMenu();
		// The new item is inserted at this index, which places it directly above the rename entry.
		int position = getPosition(edit, "rename_in_processrenderer");
		// unable to find resource - the SolreVex version may not be compatible
		if (position == -1) {
			destroyRMI();
			return;
		}

		/*
		 * Initialize the actions.
		 */
		editSourceAction = new EditSourceCodeAction(mainFrame);
		editSourceAction.addToActionMap(KeyEvent.VK_UNDEFINED, true, true, null,
				new JComponent[] { mainFrame.getProcessPanel().getProcessRenderer(), mainFrame.getOperatorTree() });
		// add(Action) builds a JMenuItem configured from the action, which is then moved. Example:
		// if rename is at index 3, edit source ends up at 3 and rename moves to 4.
		esaComp = edit.add(editSourceAction);
		// move the action to the right place
		edit.remove(esaComp);
		edit.add(esaComp, position);

		// add the edit action to the operator context menu
		popupListener = new ProcessInteractionListener() {
			public void portContextMenuWillOpen(JPopupMenu menu, Port port) {
			}

			public void operatorContextMenuWillOpen(JPopupMenu menu, Operator operator) {
				// Runs each time an operator menu opens and builds a fresh item for that menu
				// instance.
				int pos = getPosition(menu, "rename_in_processrenderer");
				if (pos == -1)
					return;
				JMenuItem esaComp = menu.add(editSourceAction);
				menu.remove(esaComp);
				menu.add(esaComp, pos);
			}

			public void operatorMoved(Operator op) {
			}

			public void displayedChainChanged(OperatorChain displayedChain) {
			}
		};
		mainFrame.getProcessPanel().getProcessRenderer().addProcessInteractionListener(popupListener);
	}

	/**
	 * Returns the index among all popup children, separators included, so the result is valid for
	 * add(item, index). It returns -1 for other component types or when no ResourceAction key
	 * matches, ignoring case.
	 */
	private static int getPosition(JComponent comp, String key) {
		JPopupMenu menu;
		if (comp instanceof JPopupMenu)
			menu = (JPopupMenu) comp;
		else if (comp instanceof JMenu)
			menu = ((JMenu) comp).getPopupMenu();
		else
			return -1;

		int entries = menu.getComponentCount();
		for (int i = 0; i < entries; i++) {
			Object component = menu.getComponent(i);
			if (component instanceof JMenuItem) {
				JMenuItem item = (JMenuItem) component;
				// skip entries that are not backed by a resource action
				if (!(item.getAction() instanceof ResourceAction)) {
					continue;
				}
				ResourceAction resAct = (ResourceAction) item.getAction();
				if (key.equalsIgnoreCase(resAct.getKey())) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Unexports the listener before the registry, and force=true drops calls that are still in
	 * progress. After the fields are cleared, a second call returns at once.
	 */
	private static void destroyRMI() {
		if (reg == null) {
			return;
		}
		if (ideListener != null) {
			try {
				UnicastRemoteObject.unexportObject(ideListener, true);
			} catch (NoSuchObjectException e) {
				e.printStackTrace();
			}
		}

		try {
			UnicastRemoteObject.unexportObject(reg, true);
		} catch (NoSuchObjectException e) {
			e.printStackTrace();
		}

		reg = null;
		ideListener = null;
	}

	public static void initFinalChecks() {
		if (incompatible) {
			return;
		}

		// Only processStarts acts; the other callbacks are empty.
		updateListener = new GeneralProcessListener() {

			public void processEnded(Process process) {

			}

			public void processFinishedOperator(Process process, Operator op) {

			}

			public void processStartedOperator(Process process, Operator op) {

			}

			public void processStarts(Process process) {
				// Parses to true only for the text "true", ignoring case; any other value disables
				// the check.
				boolean checkOnStart = new Boolean(properties.getProperty(LAST_START, "false"));
				if (!checkOnStart) {
					return;
				}

				String fileName = properties.getProperty(LAST_FILE, "");
				// Only local file paths are checked at process start.
				if (ReplaceAction.isURL(fileName)) {
					return;
				}

				boolean temp = new Boolean(properties.getProperty(LAST_TEMP, "true"));
				boolean older = new Boolean(properties.getProperty(LAST_OLD, "false"));

				// The process is paused while the file is checked. If the check fails, the run
				// resumes unchanged; if it succeeds, the run is stopped, the replacement is done,
				// and the process is started again through RUN_ACTION.
				process.pause();

				ReplaceAction.Status result = replaceAction.checkFile(null, null, fileName, temp, older);
				if (result != ReplaceAction.Status.SUCCESS) {
					process.resume();
					return;
				}

				process.stop();
				replaceAction.replace();

				SolreVexGUI.getMainFrame().RUN_ACTION.actionPerformed(null);
			}

		};

		// Tries to create the action when initGui has not done so, because processStarts calls
		// replaceAction.
		if (replaceAction == null) {
			addReplaceAction(SolreVexGUI.getMainFrame());
		}
		// Attached to the root operator of the process open at this moment.
		SolreVexGUI.getMainFrame().getProcess().getRootOperator().addProcessListener(updateListener);
	}

	public static void addReplaceAction(final MainFrame mainFrame) {
		if (mainFrame == null) {
			return;
		}

		JMenu help = mainFrame.getHelpMenu();
		int replacePosition = getPosition(help, "manage_extensions");
		// Without the manage_extensions entry, nothing is added and replaceAction, raComp and
		// toolbar stay null.
		if (replacePosition == -1) {
			return;
		}

		// add action
		replaceAction = new ReplaceAction(mainFrame, properties);
		raComp = help.add(replaceAction);
		// move the action to the right place
		help.remove(raComp);
		help.add(raComp, replacePosition);

		// add toolbar button
		toolbar = new RapidDockingToolbar(KEY);
		JButton replaceButton = new JButton(replaceAction);
		// Clears the text the action supplied.
		replaceButton.setText("");
		toolbar.add(replaceButton);

		// Expects the content pane's first child to be a ToolBarContainer; anything else throws
		// ClassCastException.
		tbPanel = ((ToolBarContainer) mainFrame.getContentPane().getComponent(0)).getToolBarPanelAt("North");
		int tbCount = tbPanel.getComponentCount();
		// Row 0, placed after the existing toolbars. Example: with 2 toolbars in the panel, the
		// new one takes position 2, the third slot.
		tbPanel.add(toolbar, new ToolBarConstraints(0, tbCount));

		// paint gui
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				mainFrame.validate();
				mainFrame.repaint();
			}
		});
	}

	public static void initPluginManager() {
		// not compatible, warn the user
		if (incompatible) {
			// Shows the ide2rm.startup_failed message resource.
			SwingTools.showVerySimpleErrorMessage("ide2rm.startup_failed");
		}
	}

	/**
	 * Removes the menu entries, the toolbar and the listeners.
	 */
	public static void tearDownGUI(final MainFrame mainFrame) {
		if (incompatible) {
			return;
		}

		// Each null check covers an element that exists only if its init step got that far.
		if (raComp != null) {
			mainFrame.getHelpMenu().remove(raComp);
		}
		if (esaComp != null) {
			mainFrame.getEditMenu().remove(esaComp);
		}
		if (popupListener != null) {
			mainFrame.getProcessPanel().getProcessRenderer().removeProcessInteractionListener(popupListener);
		}

		if (tbPanel != null) {
			// Empties the toolbar before removing it from the panel.
			toolbar.removeAll();
			tbPanel.remove(toolbar);

			// paint gui
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					mainFrame.validate();
					mainFrame.repaint();
				}
			});
		}

		if (updateListener != null) {
			mainFrame.getProcess().getRootOperator().removeProcessListener(updateListener);
		}
	}

	public static void tearDown() {
		if (incompatible) {
			return;
		}

		// store properties in the user settings file
		saveProperties();
		destroyRMI();
	}

	/**
	 * Runs from both the shutdown hook and tearDown. Before createProperties has run, propFile is
	 * null and nothing is written. Otherwise store rewrites the whole file, including defaults
	 * that were never changed.
	 */
	public static void saveProperties() {
		if (propFile == null) {
			return;
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(propFile);
			properties.store(fos, "");
		} catch (IOException e) {
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
