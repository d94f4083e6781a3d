// Stand-in for the SolreVex host: the host's log.
package com.solrevex.tools;

import java.util.logging.Logger;

public class LogService {

	public static Logger getRoot() {
		return Logger.getLogger("com.solrevex");
	}
}
