/*
 * Starts the host reporting version 5.2 and checks that the extension only shows its startup
 * warning, in the newest window. After that warning closes, the menus and toolbars are the host's
 * own and port 44333 is free.
 */
package mibevan;

import static org.junit.Assert.*;

import com.solrevex.gui.MainFrame;
import com.solrevex.gui.tools.SwingTools;

import java.awt.Window;

import javax.swing.*;

import org.junit.Test;

public class IncompatibleTest {

	@Test
	public void anIncompatibleHostGetsAWarningAndNothingElse() throws Exception {
		System.setProperty("solrevex.version", "5.2");
		MainFrame frame = Host.start(true);
		Window warning = Window.getWindows()[Window.getWindows().length - 1];
		assertEquals(SwingTools.text("ide2rm.startup_failed"),
				((JOptionPane) ((JDialog) warning).getContentPane().getComponent(0)).getMessage());
		SwingUtilities.invokeAndWait(warning::dispose);
		assertEquals("manage_extensions", Host.keys(frame.getHelpMenu()));
		assertEquals(1, Host.toolbars(frame));
		assertTrue(Host.free(44333));
	}
}
