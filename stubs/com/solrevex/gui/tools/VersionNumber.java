// Stand-in for the SolreVex host: a version number, compared part by part.
package com.solrevex.gui.tools;

import java.util.Arrays;

public class VersionNumber implements Comparable<VersionNumber> {

	private final int[] parts;

	public VersionNumber(int... parts) {
		this.parts = parts;
	}

	public int compareTo(VersionNumber other) {
		return Arrays.compare(parts, other.parts);
	}
}
