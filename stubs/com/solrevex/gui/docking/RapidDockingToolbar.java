// Stand-in for the SolreVex host: a toolbar of the main frame.
package com.solrevex.gui.docking;

import com.vlsolutions.swing.toolbars.VLToolBar;

public class RapidDockingToolbar extends VLToolBar {

	public RapidDockingToolbar(String name) {
		super(name);
	}
}
