// Stand-in for the SolreVex host: the main window, with the anchors the extension looks for.
package com.solrevex.gui;

import com.solrevex.Process;
import com.solrevex.gui.docking.RapidDockingToolbar;
import com.solrevex.gui.flow.ProcessRenderer;
import com.solrevex.gui.tools.ResourceAction;
import com.solrevex.operator.Operator;
import com.vlsolutions.swing.toolbars.ToolBarConstraints;
import com.vlsolutions.swing.toolbars.ToolBarContainer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;

public class MainFrame extends JFrame {

	private final Process process = new Process();
	private final ProcessRenderer processRenderer = new ProcessRenderer(process.getOperators());

	private final JMenu editMenu = new JMenu("Edit");
	private final JMenu helpMenu = new JMenu("Help");

	public final ResourceAction RUN_ACTION = new ResourceAction(true, "run") {
		public void actionPerformed(ActionEvent e) {
			process.run();
		}
	};

	public MainFrame() {
		super("SolreVex");
		editMenu.add(new ResourceAction(true, "rename_in_processrenderer"));
		helpMenu.add(new ResourceAction(true, "manage_extensions"));
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(editMenu);
		menuBar.add(helpMenu);
		setJMenuBar(menuBar);

		ToolBarContainer container = ToolBarContainer.createDefaultContainer(true, false, false, false);
		RapidDockingToolbar toolbar = new RapidDockingToolbar("run");
		toolbar.add(new JButton(RUN_ACTION));
		container.getToolBarPanelAt(BorderLayout.NORTH).add(toolbar, new ToolBarConstraints(0, 0));
		container.add(new JScrollPane(processRenderer), BorderLayout.CENTER);
		getContentPane().add(container);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setSize(640, 400);
	}

	public JMenu getEditMenu() {
		return editMenu;
	}

	public JMenu getHelpMenu() {
		return helpMenu;
	}

	// the process view is all the process panel holds
	public ProcessRenderer getProcessPanel() {
		return processRenderer;
	}

	// the process view stands in for the operator tree too
	public JComponent getOperatorTree() {
		return processRenderer;
	}

	public Operator getFirstSelectedOperator() {
		return processRenderer.getSelectedValue();
	}

	public Process getProcess() {
		return process;
	}
}
