// Stand-in for the SolreVex host: its start. It shows the main frame and loads each plug-in jar named on
// the command line; closing the window runs the shutdown hooks and exits.
package com.solrevex.gui;

import com.solrevex.tools.LogService;
import com.solrevex.tools.plugin.Plugin;
import com.vlsolutions.swing.docking.ui.DockingUISettings;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

public class SolreVexGUI {

	private static final List<Runnable> SHUTDOWN_HOOKS = new ArrayList<Runnable>();

	private static MainFrame mainFrame;

	public static void main(final String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				DockingUISettings.getInstance().installUI();
				mainFrame = new MainFrame();
				mainFrame.addWindowListener(new WindowAdapter() {
					public void windowClosing(WindowEvent e) {
						for (Runnable hook : SHUTDOWN_HOOKS)
							hook.run();
						System.exit(0);
					}
				});
				mainFrame.setVisible(true);
				for (String jar : args) {
					try {
						new Plugin(new File(jar)).reregister();
					} catch (Exception e) {
						LogService.getRoot().log(Level.WARNING, "Cannot load the plug-in " + jar, e);
					}
				}
			}
		});
	}

	public static void addShutdownHook(Runnable hook) {
		SHUTDOWN_HOOKS.add(hook);
	}

	public static MainFrame getMainFrame() {
		return mainFrame;
	}
}
