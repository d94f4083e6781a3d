package mibevan.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The interface of the remote object used to open an Eclipse editor and activate
 * its window.
 * 
 */
public interface OpenAndActivate extends Remote {

	/**
	 * The identifier of the remote object in the registry.
	 * 
	 */
	public static final String OPENER = "open";

	/**
	 * Opens the source file of an operator class in an Eclipse editor and
	 * activates the corresponding window on the desktop.
	 * 
	 * @param qualifiedName
	 *            must identify a SolreVex operator class implemented in Java.
	 * @return true if the operation was successful.
	 * @throws RemoteException
	 */
	public boolean open(String qualifiedName) throws RemoteException;

	/**
	 * Opens the source file of an operator class in an Eclipse editor searching
	 * for it in the source tree of the given namespace, then activates the
	 * corresponding window on the desktop.
	 * 
	 * @param qualifiedName
	 *            must identify a SolreVex operator class implemented in Java.
	 * @param namespace
	 *            identifies the tree where the given class should be
	 *            searched.
	 * @return true if the operation was successful.
	 * @throws RemoteException
	 */
	public boolean open(String qualifiedName, String namespace) throws RemoteException;
}
