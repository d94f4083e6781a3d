package mibevan;

import com.solrevex.gui.MainFrame;
import com.solrevex.gui.SolreVexGUI;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.tools.plugin.Plugin;
import com.vlsolutions.swing.toolbars.ToolBarContainer;

import mibevan.interfaces.OpenAndActivate;

import java.awt.Component;
import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.jar.*;

import javax.swing.*;

/** Starts the host stand-in in a home folder of its own. */
public class Host {

	/**
	 * nanoTime gives each JVM run a folder of its own.
	 */
	public static final File dir = new File(System.getProperty("java.io.tmpdir"), "ide2rm-" + System.nanoTime());
	// what the IDE was last asked to open
	public static String[] opened;
	// held, as RMI keeps no strong reference to what it exports
	private static Registry registry;
	private static OpenAndActivate ide;
	private static int jars;

	static {
		// Runs when Host is first touched, so user.home points to dir from then on.
		dir.mkdirs();
		System.setProperty("user.home", dir.getPath());
	}

	public static MainFrame start(boolean withIde, String... plugins) throws Exception {
		if (withIde) {
			ide = new OpenAndActivate() {
				public boolean open(String name) {
					return false;
				}

				public boolean open(String name, String namespace) {
					opened = new String[] { name, namespace };
					return true;
				}
			};
			// An RMI registry can be created only once for a port in one JVM, so a second start
			// with the IDE would fail here.
			registry = LocateRegistry.createRegistry(44332);
			registry.rebind(OpenAndActivate.OPENER, UnicastRemoteObject.exportObject(ide, 0));
		}
		String[] args = new String[plugins.length + 1];
		// The extension's jar has time 0 and package x. The other plugins get 1000, so test jars
		// at 5000 count as newer and at 1 as older.
		args[0] = jar("ide2rm", "x", 0).getPath();
		for (int i = 0; i < plugins.length; i++)
			args[i + 1] = jar(plugins[i], plugins[i], 1000).getPath();
		SolreVexGUI.main(args);
		// while a dialog waits, this runs in its loop
		SwingUtilities.invokeAndWait(() -> {
		});
		// The empty task ran after the task queued by main, so the frame is set by now.
		return SolreVexGUI.getMainFrame();
	}

	// a manifest and the package folder org/pkg; the extension's classes are on the class path
	public static File jar(String name, String pkg, long modified) throws Exception {
		// The counter makes every file name unique, e.g. "foo5.jar", so jars of the same name do
		// not overwrite each other.
		File file = new File(dir, name + jars++ + ".jar");
		String manifest = "Manifest-Version: 1.0\nExtension-Name: " + name + "\n"
				+ (name.equals("ide2rm") ? "Initialization-Class: com.solrevex.PluginInitIDE2R\n" : "");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(file),
				new Manifest(new ByteArrayInputStream(manifest.getBytes())))) {
			// Only the folder entry is written; holdsPackage matches it with an empty last part.
			out.putNextEntry(new JarEntry("org/" + pkg + "/"));
		}
		// Set after the stream is closed, since writing would change the time.
		file.setLastModified(modified);
		return file;
	}

	public static Plugin plugin(String name) {
		// Null when no plugin of that name is loaded.
		return Plugin.getAllPlugins().stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
	}

	// the keys of the resource actions in the menu
	public static String keys(JComponent menu) {
		String keys = "";
		// A JMenu keeps its items in its popup, hence getMenuComponents.
		for (Component item : menu instanceof JMenu ? ((JMenu) menu).getMenuComponents() : menu.getComponents())
			if (((AbstractButton) item).getAction() instanceof ResourceAction)
				keys += ((ResourceAction) ((AbstractButton) item).getAction()).getKey() + " ";
		return keys.trim();
	}

	public static int toolbars(MainFrame frame) {
		return ((ToolBarContainer) frame.getContentPane().getComponent(0)).getToolBarPanelAt("North")
				.getComponentCount();
	}

	public static boolean free(int port) {
		// True only if the port can be bound on loopback; the socket is closed at once.
		try (ServerSocket socket = new ServerSocket(port, 0, InetAddress.getLoopbackAddress())) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
