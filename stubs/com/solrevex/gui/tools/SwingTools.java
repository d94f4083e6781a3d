// Stand-in for the SolreVex host: the GUI texts, filled from the plug-ins' GUI.properties, and the
// message dialogs over the main frame.
package com.solrevex.gui.tools;

import com.solrevex.gui.SolreVexGUI;

import java.util.Properties;

import javax.swing.JOptionPane;

public class SwingTools {

	public static final Properties TEXTS = new Properties();

	static {
		TEXTS.setProperty("run.label", "Run");
		TEXTS.setProperty("rename_in_processrenderer.label", "Rename");
		TEXTS.setProperty("manage_extensions.label", "Manage Extensions");
	}

	// the key where there is no text
	public static String text(String key) {
		return TEXTS.getProperty(key, key);
	}

	public static void showMessageDialog(String key) {
		show(text(key), JOptionPane.INFORMATION_MESSAGE);
	}

	public static void showVerySimpleErrorMessage(String key) {
		show(text(key), JOptionPane.ERROR_MESSAGE);
	}

	public static void showSimpleErrorMessage(String key, Throwable e) {
		show(text(key) + "\n" + e.getMessage(), JOptionPane.ERROR_MESSAGE);
	}

	private static void show(String message, int type) {
		JOptionPane.showMessageDialog(SolreVexGUI.getMainFrame(), message, "SolreVex", type);
	}
}
