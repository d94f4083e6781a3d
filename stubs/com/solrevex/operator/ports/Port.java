// Stand-in for the SolreVex host: an operator's port.
package com.solrevex.operator.ports;

public interface Port {
}
