// Stand-in for the SolreVex host: an operator of the process, one of the host's own.
package com.solrevex.operator;

public class Operator {

	private final String name;

	public Operator(String name) {
		this.name = name;
	}

	public Description getOperatorDescription() {
		return new Description();
	}

	// the host's own operators are "core" ones
	public static class Description {
		public String getProviderNamespace() {
			return "core";
		}
	}

	public String toString() {
		return name;
	}
}
