// Stand-in for the SolreVex host: a plug-in is a jar whose manifest gives its Extension-Name and, where it
// has one, its Initialization-Class, whose static hooks the host calls.
package com.solrevex.tools.plugin;

import com.solrevex.gui.MainFrame;
import com.solrevex.gui.SolreVexGUI;
import com.solrevex.gui.tools.SwingTools;
import com.solrevex.tools.LogService;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.logging.Level;

public class Plugin {

	private static final List<Plugin> ALL_PLUGINS = new ArrayList<Plugin>();

	private final File file;
	private final String name;
	private final String initClass;
	private URLClassLoader loader;

	// fails where the file is no jar or its manifest names no plug-in
	public Plugin(File file) throws IOException {
		try (JarFile jar = new JarFile(file)) {
			Attributes attributes = jar.getManifest() == null ? new Attributes() : jar.getManifest().getMainAttributes();
			name = attributes.getValue("Extension-Name");
			initClass = attributes.getValue("Initialization-Class");
		}
		if (name == null)
			throw new IOException(file + " is not a plug-in");
		this.file = file;
	}

	public static List<Plugin> getAllPlugins() {
		return ALL_PLUGINS;
	}

	public String getName() {
		return name;
	}

	public File getFile() {
		return file;
	}

	public void reregister() throws Exception {
		loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, Plugin.class.getClassLoader());
		ALL_PLUGINS.add(this);
		try (JarFile jar = new JarFile(file)) {
			if (jar.getEntry("i18n/GUI.properties") != null)
				SwingTools.TEXTS.load(jar.getInputStream(jar.getEntry("i18n/GUI.properties")));
		}
		call("initPlugin");
		call("initGui", SolreVexGUI.getMainFrame());
		call("initFinalChecks");
		call("initPluginManager");
	}

	public void tearDown() {
		try {
			call("tearDownGUI", SolreVexGUI.getMainFrame());
			call("tearDown");
			loader.close();
		} catch (Exception e) {
			LogService.getRoot().log(Level.WARNING, "Cannot tear down the plug-in " + name, e);
		}
		ALL_PLUGINS.remove(this);
	}

	private void call(String hook, Object... args) throws Exception {
		if (initClass == null)
			return;
		Method method;
		try {
			method = loader.loadClass(initClass).getMethod(hook, args.length == 0 ? null : new Class<?>[] { MainFrame.class });
		} catch (NoSuchMethodException e) {
			return;
		}
		method.invoke(null, args);
	}
}
