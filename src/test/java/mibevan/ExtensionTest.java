/*
 * Drives the extension in one host started for the whole class with saved settings that name
 * last.jar and turn on last.start. The tests share that host and the action taken from the first
 * Help entry, so plugin states carry over between tests. Installed jars have time 1000; test jars
 * use 5000 and above as newer and 1 as older. The class teardown checks what the extension leaves
 * behind.
 */
package mibevan;

import static javax.swing.SwingUtilities.invokeAndWait;
import static mibevan.local.ReplaceAction.Status.*;
import static org.junit.Assert.*;

import com.solrevex.gui.GeneralProcessListener;
import com.solrevex.gui.MainFrame;
import com.solrevex.operator.OperatorChain;
import com.solrevex.tools.FileSystemService;

import mibevan.interfaces.ReloadOperators;
import mibevan.local.ReplaceAction;

import java.awt.event.MouseEvent;
import java.io.*;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.util.*;

import javax.swing.*;

import org.junit.*;

/** The IDE is up, four plug-ins are loaded, and the process start is checked. */
public class ExtensionTest {

	private static MainFrame frame;
	private static ReplaceAction action;
	/**
	 * last.jar does not exist at first; the process-start test creates it.
	 */
	private static File lastFile = new File(Host.dir, "last.jar");
	private static File settings = FileSystemService.getUserConfigFile("ide2rm");

	@BeforeClass
	public static void start() throws Exception {
		// Written before Host.start, which loads the plugins.
		Files.write(settings.toPath(), ("last.start=true\nlast.file=" + lastFile).getBytes());
		frame = Host.start(true, "foo", "bar", "baz", "proc");
		action = (ReplaceAction) frame.getHelpMenu().getItem(0).getAction();
	}

	/**
	 * After the extension's tearDown, Help, Edit and the toolbars are the host's own again. The
	 * saved file now also holds last.temp=true, which the written file lacked. Port 44333 must be
	 * free within about five seconds: 50 tries, 100 ms apart.
	 */
	@AfterClass
	public static void tearDownRemovesTheEntriesSavesTheSettingsAndFreesThePort() throws Exception {
		invokeAndWait(() -> Host.plugin("ide2rm").tearDown());
		assertEquals("manage_extensions", Host.keys(frame.getHelpMenu()));
		assertEquals("rename_in_processrenderer", Host.keys(frame.getEditMenu()));
		assertEquals(1, Host.toolbars(frame));
		Properties saved = new Properties();
		saved.load(new FileReader(settings));
		assertEquals("true", saved.getProperty("last.start"));
		assertEquals("true", saved.getProperty("last.temp"));
		for (int i = 0; !Host.free(44333); i++) {
			assertTrue(i < 50);
			Thread.sleep(100);
		}
	}

	/**
	 * Reaches the extension's remote object on port 44333, as the IDE does, so calls arrive on RMI
	 * threads.
	 */
	private static ReloadOperators reloader() throws Exception {
		return (ReloadOperators) LocateRegistry.getRegistry("localhost", 44333).lookup(ReloadOperators.RELOADER);
	}

	private static ReplaceAction.Status check(String plugin, Object file, boolean temp, boolean older) {
		// A null parent keeps checkFile from opening error dialogs that would block the test.
		return action.checkFile(null, plugin, file.toString(), temp, older);
	}

	@Test
	public void startAddsTheEntries() throws Exception {
		assertEquals("ide2rm.replace manage_extensions", Host.keys(frame.getHelpMenu()));
		assertEquals("ide2rm.editsource rename_in_processrenderer", Host.keys(frame.getEditMenu()));
		assertEquals(2, Host.toolbars(frame));
	}

	@Test
	public void editSourceFromTheOperatorMenuOpensTheSourceAndToFrontRestores() throws Exception {
		JList<?> renderer = frame.getProcessPanel();
		// A popup-trigger press on row 1, the Subprocess chain, opens the menu, and the
		// extension's entry comes before Rename.
		invokeAndWait(() -> renderer.dispatchEvent(new MouseEvent(renderer, MouseEvent.MOUSE_PRESSED, 0, 0, 5,
				renderer.getCellBounds(1, 1).y, 1, true, MouseEvent.BUTTON3)));
		JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
		assertEquals("ide2rm.editsource rename_in_processrenderer", Host.keys(menu));
		invokeAndWait(() -> ((JMenuItem) menu.getComponent(0)).doClick());
		// The IDE object registered by Host received the operator's class name and the core
		// namespace, and the window was then iconified.
		assertArrayEquals(new String[] { OperatorChain.class.getName(), "core" }, Host.opened);
		assertEquals(JFrame.ICONIFIED, frame.getExtendedState());
		// toFront goes through invokeLater, so the state is checked in a later event-thread task.
		reloader().toFront();
		invokeAndWait(() -> assertEquals(JFrame.NORMAL, frame.getExtendedState()));
	}

	@Test
	public void replaceTakesANewerJarFromACopy() throws Exception {
		File newer = Host.jar("foo", "foo", 5000);
		// The file URI goes the URL way; with temp on, the plugin ends up on a copy that keeps
		// time 5000.
		assertEquals(SUCCESS, check(null, newer.toURI(), true, false));
		assertEquals(SUCCESS, action.replace());
		assertNotEquals(newer, Host.plugin("foo").getFile());
		assertEquals(5000, Host.plugin("foo").getFile().lastModified());
	}

	@Test
	public void failedChecksReplaceNothing() throws Exception {
		Object baz = Host.plugin("baz");
		File older = Host.jar("baz", "baz", 1);
		// Each check stops at a different step: a missing path, a file that is not a jar, a
		// package that names no plugin, a name no plugin has, baz's own jar at the same time, and
		// time 1 against 1000.
		assertEquals(NO_FILE, check(null, lastFile + ".none", true, false));
		assertEquals(NOT_A_PLUGIN, check(null, settings, true, false));
		assertEquals(NO_PLUGIN, check(null, Host.jar("baz", "other", 5000), true, false));
		assertEquals(NO_PLUGIN, check("other", Host.jar("baz", "baz", 5000), true, false));
		assertEquals(UNCHANGED, check(null, Host.plugin("baz").getFile(), true, false));
		assertEquals(OLDER, check(null, older, true, false));
		// None of the failed checks left a plugin for replace, so baz is still the same object.
		assertEquals(NO_PLUGIN, action.replace());
		assertSame(baz, Host.plugin("baz"));
		// The older flag lets the same jar pass.
		assertEquals(SUCCESS, check(null, older, true, true));
	}

	@Test
	public void reloadReplacesByPackageFromTheJarOrACopyWhenMarked() throws Exception {
		File newer = Host.jar("bar", "bar", 5000);
		// Unmarked, the plugin runs from the given jar itself; once marked, it runs from a copy.
		assertTrue(reloader().reload(Map.of("bar", newer.getPath())));
		assertEquals(newer, Host.plugin("bar").getFile());
		File marked = Host.jar("bar", "bar", 6000);
		reloader().markForCopy(marked.getPath());
		assertTrue(reloader().reload(Map.of("bar", marked.getPath())));
		assertNotEquals(marked, Host.plugin("bar").getFile());
		// A jar whose only package is org/none matches no plugin, so the reload reports false.
		assertFalse(reloader().reload(Map.of("x", Host.jar("bar", "none", 7000).getPath())));
	}

	@Test
	public void processStartReplacesAChangedLastFileAndRunsAgainOnce() throws Exception {
		// Counts calls per listener method through a proxy; the TreeMap keeps the printed order
		// fixed.
		TreeMap<String, Integer> told = new TreeMap<String, Integer>();
		frame.getProcess().getRootOperator().addProcessListener((GeneralProcessListener) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { GeneralProcessListener.class },
				(proxy, method, args) -> told.merge(method.getName(), 1, Integer::sum)));
		// the last file is missing: the process runs unchanged
		invokeAndWait(() -> frame.RUN_ACTION.actionPerformed(null));
		assertEquals("{processEnded=1, processStarts=1}", told.toString());
		Files.copy(Host.jar("proc", "proc", 5000).toPath(), lastFile.toPath());
		// Without COPY_ATTRIBUTES the time may not carry over, so it is set to 5000, which differs
		// from proc's 1000.
		lastFile.setLastModified(5000);
		invokeAndWait(() -> frame.RUN_ACTION.actionPerformed(null));
		// Two more starts and one more end mean one run was stopped and one more ran through. proc
		// now has the jar's time.
		assertEquals("{processEnded=2, processStarts=3}", told.toString());
		assertEquals(5000, Host.plugin("proc").getFile().lastModified());
	}
}
