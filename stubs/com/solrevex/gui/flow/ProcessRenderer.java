// Stand-in for the SolreVex host: the process view, a list of the operators with a popup menu.
package com.solrevex.gui.flow;

import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.operator.Operator;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JPopupMenu;

public class ProcessRenderer extends JList<Operator> {

	private final List<ProcessInteractionListener> listeners = new ArrayList<ProcessInteractionListener>();

	public ProcessRenderer(Operator[] operators) {
		super(operators);
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				int index = locationToIndex(e.getPoint());
				if (!e.isPopupTrigger() || index < 0)
					return;
				setSelectedIndex(index);
				JPopupMenu menu = new JPopupMenu();
				menu.add(new ResourceAction(true, "rename_in_processrenderer"));
				for (ProcessInteractionListener listener : listeners)
					listener.operatorContextMenuWillOpen(menu, getSelectedValue());
				menu.show(ProcessRenderer.this, e.getX(), e.getY());
			}
		});
	}

	public ProcessRenderer getProcessRenderer() {
		return this;
	}

	public void addProcessInteractionListener(ProcessInteractionListener listener) {
		listeners.add(listener);
	}

	public void removeProcessInteractionListener(ProcessInteractionListener listener) {
		listeners.remove(listener);
	}
}
