// Stand-in for the SolreVex host: an action labelled by the GUI texts under its key, with a blank icon.
package com.solrevex.gui.tools;

import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class ResourceAction extends AbstractAction {

	private final String key;

	public ResourceAction(boolean smallIcon, String key) {
		super(SwingTools.text(key + ".label"), new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB)));
		putValue(SHORT_DESCRIPTION, SwingTools.TEXTS.getProperty(key + ".tip"));
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	// conditions are not evaluated here
	public void setCondition(int condition, int value) {
	}

	public void addToActionMap(int condition, boolean disableOnFocusLost, boolean initiallyDisabled, String actionKey,
			JComponent... components) {
		for (JComponent component : components)
			component.getActionMap().put(actionKey == null ? key : actionKey, this);
	}

	// the host's own actions are only anchors here
	public void actionPerformed(ActionEvent e) {
	}
}
