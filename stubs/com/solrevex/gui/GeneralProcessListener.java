// Stand-in for the SolreVex host: what a process tells its listeners.
package com.solrevex.gui;

import com.solrevex.Process;

public interface GeneralProcessListener {

	void processStarts(Process process);

	void processEnded(Process process);
}
