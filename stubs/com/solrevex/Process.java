// Stand-in for the SolreVex host: a process of two operators. Running it only tells the root operator's
// listeners that it starts and, unless stopped meanwhile, that it ended.
package com.solrevex;

import com.solrevex.gui.GeneralProcessListener;
import com.solrevex.operator.Operator;
import com.solrevex.operator.OperatorChain;

public class Process {

	private final OperatorChain root = new OperatorChain("Process");
	private final Operator[] operators = { new Operator("Read"), new OperatorChain("Subprocess") };
	// the stop flag of the last run started; each run has its own
	private boolean[] stopped = { false };

	public void run() {
		boolean[] mine = stopped = new boolean[] { false };
		for (GeneralProcessListener listener : root.getProcessListeners())
			listener.processStarts(this);
		if (!mine[0])
			for (GeneralProcessListener listener : root.getProcessListeners())
				listener.processEnded(this);
	}

	public void stop() {
		stopped[0] = true;
	}

	// nothing runs that could be held
	public void pause() {
	}

	public void resume() {
	}

	public OperatorChain getRootOperator() {
		return root;
	}

	public Operator[] getOperators() {
		return operators;
	}
}
