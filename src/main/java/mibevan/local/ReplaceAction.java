/*
 * Offers a dialog that swaps a loaded plugin for a jar given as a path or URL, and the same check
 * and swap for callers that pass no parent component. actionPerformed stores the dialog's choices
 * in the shared Properties, then calls checkFile and, if that succeeds and any confirmation is
 * given, replace. checkFile downloads a URL into a temporary jar, picks the loaded plugin by name
 * or by a package of the jar, compares modification times, and records the old plugin and new file
 * in fields. replace uses that record and then clears it, so it must follow a successful checkFile
 * on the same instance.
 */
package mibevan.local;

import com.solrevex.PluginInitIDE2R;
import com.solrevex.gui.MainFrame;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.tools.LogService;
import com.solrevex.tools.plugin.Plugin;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.regex.Pattern;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/** Replaces a loaded plugin by a newer jar. */
public class ReplaceAction extends ResourceAction {

	private static final long serialVersionUID = -2914711389562716730L;

	// each has its text under "ide2rm." and its name in lower case
	public enum Status {
		/**
		 * checkFile can return any of these but FAILED, while replace returns only SUCCESS, FAILED
		 * or NO_PLUGIN.
		 */
		SUCCESS, NO_FILE, NOT_A_PLUGIN, NO_PLUGIN, UNCHANGED, OLDER, FAILED
	}

	/**
	 * Order matters: the dialog puts box i at fields[i + 4] and reads it back from the same index,
	 * so the five switches fill fields 4 to 8.
	 */
	private static final String[] SWITCHES = { PluginInitIDE2R.LAST_TEMP, PluginInitIDE2R.LAST_OLD,
			PluginInitIDE2R.LAST_START, PluginInitIDE2R.CONFIRM_REPLACE, PluginInitIDE2R.SHOW_RESULT };

	private MainFrame mainFrame;
	/**
	 * actionPerformed writes the last choices here and isOn reads the switches from it, so an
	 * empty Properties leaves every switch off.
	 */
	private Properties properties;

	// what the last checkFile found for replace()
	private Component parent;
	private Plugin oldPlugin;
	private File newFile;

	public ReplaceAction(MainFrame mainFrame, Properties properties) {
		super(true, "ide2rm.replace");
		this.mainFrame = mainFrame;
		this.properties = properties;
	}

	/**
	 * Only tests whether java.net.URL accepts the text, so a plain path with no protocol gives
	 * false and is read as a file, while file:/tmp/a.jar gives true.
	 */
	public static boolean isURL(String name) {
		try {
			new URL(name);
			return true;
		} catch (MalformedURLException e) {
			return false;
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		JTextField file = new JTextField(properties.getProperty(PluginInitIDE2R.LAST_FILE), 30);
		// the empty name leaves the choice to the jar's packages
		JComboBox<String> plugin = new JComboBox<String>(new String[] { "" });
		for (Plugin pl : Plugin.getAllPlugins())
			plugin.addItem(pl.getName());
		// The box is not editable, so a remembered name that no loaded plugin has is ignored and
		// the empty entry stays selected.
		plugin.setSelectedItem(properties.getProperty(PluginInitIDE2R.LAST_PLUGIN));
		Object[] fields = { SwingTools.text("ide2rm.file"), file, SwingTools.text("ide2rm.plugin"), plugin, null,
				null, null, null, null };
		for (int i = 0; i < SWITCHES.length; i++)
			fields[i + 4] = new JCheckBox(SwingTools.text("ide2rm." + SWITCHES[i]), isOn(SWITCHES[i]));
		// Any answer but OK, including closing the dialog, returns before the settings change.
		if (JOptionPane.showConfirmDialog(mainFrame, fields, (String) getValue(NAME),
				JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
			return;
		}

		String name = (String) plugin.getSelectedItem();
		// Choices are stored before the check, so the next dialog offers them again even if the
		// check fails.
		properties.setProperty(PluginInitIDE2R.LAST_FILE, file.getText());
		properties.setProperty(PluginInitIDE2R.LAST_PLUGIN, name);
		for (int i = 0; i < SWITCHES.length; i++)
			properties.setProperty(SWITCHES[i], String.valueOf(((JCheckBox) fields[i + 4]).isSelected()));
		// The empty entry becomes null, which makes the check match by package; temp and older are
		// read back from the values just stored.
		if (checkFile(mainFrame, name.isEmpty() ? null : name, file.getText(), isOn(PluginInitIDE2R.LAST_TEMP),
				isOn(PluginInitIDE2R.LAST_OLD)) != Status.SUCCESS) {
			return;
		}
		// Asked only after a successful check, because only then does oldPlugin hold the plugin to
		// name.
		if (isOn(PluginInitIDE2R.CONFIRM_REPLACE) && JOptionPane.showConfirmDialog(mainFrame,
				SwingTools.text("ide2rm.replace_now") + " " + oldPlugin.getName(), (String) getValue(NAME),
				JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
			return;
		}
		replace();
	}

	private boolean isOn(String setting) {
		return Boolean.parseBoolean(properties.getProperty(setting));
	}

	// whether the file (path or URL) can replace the plugin, or the one named after a package of the jar
	public Status checkFile(Component parent, String plugin, String fileName, boolean temp, boolean older) {
		// replace shows its result only if a parent was given here. oldPlugin is cleared first, so
		// a failed check leaves nothing for replace to apply.
		this.parent = parent;
		oldPlugin = null;
		Status status = check(plugin, fileName, temp, older);
		// Errors show only with a parent, so ReplacePlugins, which passes null, gets no dialogs.
		// The key is the lower-case status name, e.g. NO_FILE gives ide2rm.no_file.
		if (status != Status.SUCCESS && parent != null) {
			SwingTools.showVerySimpleErrorMessage("ide2rm." + status.name().toLowerCase());
		}
		return status;
	}

	/**
	 * Steps run in a fixed order: download, readable file, loadable jar, matching loaded plugin,
	 * then modification times. The first step that fails decides the status.
	 */
	private Status check(String plugin, String fileName, boolean temp, boolean older) {
		File file = new File(fileName);
		try {
			if (isURL(fileName)) {
				// read into a temporary file that keeps the modification time
				URLConnection connection = new URL(fileName).openConnection();
				file = tempFile();
				try (InputStream in = connection.getInputStream()) {
					Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				// For a file: URL, as in the tests, this carries over the source jar's time, e.g.
				// 5000.
				file.setLastModified(connection.getLastModified());
			}
		} catch (IOException e) {
			return Status.NO_FILE;
		}
		// Also taken for a path that does not exist or that names a folder.
		if (!file.isFile() || !file.canRead()) {
			return Status.NO_FILE;
		}

		Plugin found = null;
		try {
			// The object built here is not kept. An IOException from it or from holdsPackage gives
			// NOT_A_PLUGIN.
			new Plugin(file);
			for (Plugin pl : Plugin.getAllPlugins()) {
				// With no name, each loaded plugin named like the last part of a package in the
				// jar matches; with a name, only an exact match counts. If several match, the last
				// one in getAllPlugins wins.
				if (plugin == null ? holdsPackage(file, pl.getName()) : pl.getName().equals(plugin)) {
					found = pl;
				}
			}
		} catch (IOException e) {
			return Status.NOT_A_PLUGIN;
		}
		if (found == null) {
			return Status.NO_PLUGIN;
		}

		long current = found.getFile().lastModified();
		// Equal times give UNCHANGED whatever the content. Example: with the installed jar at
		// 1000, a candidate at 1 gives OLDER unless older is set, and one at 5000 goes on.
		if (file.lastModified() == current) {
			return Status.UNCHANGED;
		}
		if (file.lastModified() < current && !older) {
			return Status.OLDER;
		}
		newFile = file;
		if (temp) {
			// the copy keeps the modification time, so the next check finds it unchanged
			try {
				// newFile now points at the copy, so replace loads the copy and not the given
				// file.
				newFile = tempFile();
				Files.copy(file.toPath(), newFile.toPath(), StandardCopyOption.REPLACE_EXISTING,
						StandardCopyOption.COPY_ATTRIBUTES);
			} catch (IOException e) {
				return Status.NO_FILE;
			}
		}
		// Set last, so oldPlugin is non-null only when every step has passed.
		oldPlugin = found;
		return Status.SUCCESS;
	}

	private static File tempFile() throws IOException {
		// The extension key is the name prefix, and the file goes away when the JVM exits.
		File file = File.createTempFile(PluginInitIDE2R.KEY, ".jar");
		file.deleteOnExit();
		return file;
	}

	// true if the last part of one of the jar's packages is the name
	private static boolean holdsPackage(File file, String name) throws IOException {
		try (JarFile jar = new JarFile(file)) {
			for (JarEntry entry : Collections.list(jar.entries())) {
				// Matches entries directly inside a folder of that name: for bar, org/bar/ and
				// org/bar/A.class match but org/bar/x/A.class does not. Pattern.quote keeps dots
				// in the name literal.
				if (entry.getName().matches("(.*/)?" + Pattern.quote(name) + "/[^/]*")) {
					return true;
				}
			}
		}
		return false;
	}

	public Status replace() {
		// Without a successful checkFile first, the result is NO_PLUGIN.
		Status status = Status.NO_PLUGIN;
		if (oldPlugin != null) {
			try {
				// The new Plugin is built before tearDown, so if building it throws, the old
				// plugin has not been torn down.
				Plugin newPlugin = new Plugin(newFile);
				oldPlugin.tearDown();
				newPlugin.reregister();
				status = Status.SUCCESS;
			} catch (Exception e) {
				LogService.getRoot().log(Level.WARNING, "Cannot load " + newFile, e);
				status = Status.FAILED;
			}
			// Cleared on success and on failure, so a second replace gives NO_PLUGIN until
			// checkFile runs again.
			oldPlugin = null;
		}
		// Shown only when the last checkFile had a parent and SHOW_RESULT is on.
		if (parent != null && isOn(PluginInitIDE2R.SHOW_RESULT)) {
			if (status == Status.SUCCESS) {
				SwingTools.showMessageDialog("ide2rm.success");
			} else {
				SwingTools.showVerySimpleErrorMessage("ide2rm." + status.name().toLowerCase());
			}
		}
		return status;
	}
}
