// Stand-in for the SolreVex host: what the process view tells its listeners.
package com.solrevex.gui.flow;

import com.solrevex.operator.Operator;

import javax.swing.JPopupMenu;

public interface ProcessInteractionListener {

	void operatorContextMenuWillOpen(JPopupMenu menu, Operator operator);
}
