// Stand-in for the SolreVex host: its version, which the system property solrevex.version replaces.
package com.solrevex;

import com.solrevex.gui.tools.VersionNumber;

public class SolreVex {

	public static VersionNumber getVersion() {
		String[] parts = System.getProperty("solrevex.version", "9.0").split("\\.");
		int[] numbers = new int[parts.length];
		for (int i = 0; i < parts.length; i++)
			numbers[i] = Integer.parseInt(parts[i]);
		return new VersionNumber(numbers);
	}
}
