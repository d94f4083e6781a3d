// Stand-in for the SolreVex host: an operator that holds others; the root one keeps the process listeners.
package com.solrevex.operator;

import com.solrevex.gui.GeneralProcessListener;

import java.util.ArrayList;
import java.util.List;

public class OperatorChain extends Operator {

	private final List<GeneralProcessListener> listeners = new ArrayList<GeneralProcessListener>();

	public OperatorChain(String name) {
		super(name);
	}

	public void addProcessListener(GeneralProcessListener listener) {
		listeners.add(listener);
	}

	public void removeProcessListener(GeneralProcessListener listener) {
		listeners.remove(listener);
	}

	// a copy, as listeners may change while they are told
	public List<GeneralProcessListener> getProcessListeners() {
		return new ArrayList<GeneralProcessListener>(listeners);
	}
}
