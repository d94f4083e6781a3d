/*
 * Carries out the IDE's reload requests. reload hands replaceAll to the event thread, waits for
 * it, and then forgets the marked paths. replaceAll tears down and registers again every plugin
 * except the one named by the extension key. It then runs ReplaceAction's check and replace for
 * each requested jar with no parent, so no dialog shows.
 */
package mibevan.remote;

import com.solrevex.PluginInitIDE2R;
import com.solrevex.gui.MainFrame;
import com.solrevex.tools.LogService;
import com.solrevex.tools.plugin.Plugin;

import mibevan.interfaces.ReloadOperators;
import mibevan.local.ReplaceAction;

import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Serves the IDE's requests. They come on RMI threads, so what touches Swing or
 * the plugins runs on the event thread.
 */
public class ReplacePlugins implements ReloadOperators {

	private MainFrame mainFrame;

	/**
	 * Written by markForCopy on RMI threads, possibly while a reload runs, hence the concurrent
	 * set. It is emptied after every reload, whether or not the reload succeeds.
	 */
	private Set<String> markedForCopy = ConcurrentHashMap.newKeySet();

	public ReplacePlugins(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	public boolean reload(final Map<String, String> replacements) {
		// The array lets the Runnable hand back its result; it stays false if invokeAndWait
		// throws.
		final boolean[] result = { false };
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					result[0] = replaceAll(replacements);
				}
			});
		} catch (Exception e) {
			LogService.getRoot().log(Level.WARNING, "Reload failed", e);
		} finally {
			// A mark lasts for one reload only; after that, each jar is taken in place unless it
			// is marked again.
			markedForCopy.clear();
		}
		return result[0];
	}

	private boolean replaceAll(Map<String, String> replacements) {
		boolean success = true;
		// every plugin but this extension registers again, then the jars replace theirs
		for (Plugin plugin : new ArrayList<Plugin>(Plugin.getAllPlugins())) {
			if (!PluginInitIDE2R.KEY.equals(plugin.getName())) {
				plugin.tearDown();
				try {
					plugin.reregister();
				} catch (Exception e) {
					LogService.getRoot().log(Level.WARNING, "Cannot register " + plugin.getName() + " again", e);
					success = false;
				}
			}
		}
		// An empty Properties leaves SHOW_RESULT off, so replace shows nothing even apart from the
		// null parent.
		ReplaceAction replaceAction = new ReplaceAction(mainFrame, new Properties());
		for (Map.Entry<String, String> entry : replacements.entrySet()) {
			String path = entry.getValue();
			// A null name matches by package, so the map key appears only in the log. Older jars
			// are accepted, and a copy is made only for marked paths.
			ReplaceAction.Status status = replaceAction.checkFile(null, null, path, markedForCopy.contains(path), true);
			if (status == ReplaceAction.Status.SUCCESS) {
				status = replaceAction.replace();
			}
			if (status != ReplaceAction.Status.SUCCESS) {
				LogService.getRoot().warning("Cannot reload " + entry.getKey() + ": " + status);
				success = false;
			}
		}
		return success;
	}

	public void toFront() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Clears only the iconified bit, so a maximized state is kept.
				mainFrame.setExtendedState(mainFrame.getExtendedState() & ~JFrame.ICONIFIED);
				mainFrame.toFront();
			}
		});
	}

	public void markForCopy(String fullPath) {
		markedForCopy.add(fullPath);
	}
}
