package mibevan.interfaces;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

/**
 * The interface of the remote object used to support the "reload all operators"
 * functionality.
 * 
 */
public interface ReloadOperators extends Remote {

	/**
	 * The identifier of the remote object in the registry.
	 * 
	 */
	public static final String RELOADER = "reload";

	/**
	 * <p>
	 * Reloads all the "non-core" plugins of a SolreVex instance - i.e. those
	 * containing classes and/or other resources.
	 * </p>
	 * <p>
	 * Currently the implementation implies that those plugins should be .jar
	 * archives whose names follow a specific pattern - i.e. that the plugin name
	 * should match one of the Java packages included in it.
	 * </p>
	 * 
	 * @param replacements
	 *            is a map associating VCS resources to the full path of their
	 *            local counterpart.
	 * @return true if the reload() operation was successful.
	 * @throws RemoteException
	 */
	public boolean reload(Map<String, String> replacements) throws RemoteException;

	/**
	 * Activates an existing SolreVex instance related to an Eclipse project.
	 * 
	 * @throws RemoteException
	 */
	public void toFront() throws RemoteException;

	/**
	 * Adds the path of a plugin to a list of plugins that must be copied before
	 * the reloading command is issued.
	 * 
	 * @param fullPath
	 *            is an absolute path identifying a plugin.
	 * @throws RemoteException
	 */
	public void markForCopy(String fullPath) throws RemoteException;
}
