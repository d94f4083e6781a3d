/*
 * Starts the host with no IDE object on port 44332 and checks that Edit lacks the source entry
 * while Help keeps Replace, and that port 44333 is free.
 */
package mibevan;

import static org.junit.Assert.*;

import com.solrevex.gui.MainFrame;

import org.junit.Test;

public class NoIdeTest {

	@Test
	public void withoutTheIdeEditSourceIsLeftOutAndThePortFreed() throws Exception {
		MainFrame frame = Host.start(false);
		assertEquals("rename_in_processrenderer", Host.keys(frame.getEditMenu()));
		assertEquals("ide2rm.replace manage_extensions", Host.keys(frame.getHelpMenu()));
		assertTrue(Host.free(44333));
	}
}
