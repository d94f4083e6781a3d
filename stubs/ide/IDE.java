// Stand-in for the developer's IDE and its companion plug-in: serves "open" over the source folders
// named on its command line, and sends the extension the commands it reads.
package ide;

import mibevan.interfaces.Constants;
import mibevan.interfaces.OpenAndActivate;
import mibevan.interfaces.ReloadOperators;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Map;

public class IDE implements OpenAndActivate {

	// held, as RMI keeps no strong reference to what it exports
	private static Registry registry;
	private static IDE ide;

	private final String[] folders;

	public IDE(String[] folders) {
		this.folders = folders;
	}

	public boolean open(String qualifiedName) {
		return open(qualifiedName, null);
	}

	public boolean open(String qualifiedName, String namespace) {
		for (String folder : folders) {
			File source = new File(folder, qualifiedName.replace('.', '/') + ".java");
			if (source.isFile()) {
				System.out.println("opened " + source);
				return true;
			}
		}
		return false;
	}

	public static void main(String[] args) throws Exception {
		ide = new IDE(args);
		// on all interfaces, as the extension looks it up at this machine's host address
		registry = LocateRegistry.createRegistry(Constants.RMI_PORT_RM2E);
		registry.rebind(OpenAndActivate.OPENER, UnicastRemoteObject.exportObject(ide, 0));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			String[] words = line.trim().split("\\s+");
			try {
				ReloadOperators reloader = (ReloadOperators) LocateRegistry
						.getRegistry("localhost", Constants.RMI_PORT_IDE2RM).lookup(ReloadOperators.RELOADER);
				if (words[0].equals("front")) {
					reloader.toFront();
				} else if (words[0].equals("copy")) {
					reloader.markForCopy(words[1]);
				} else if (words[0].equals("reload")) {
					Map<String, String> replacements = new HashMap<String, String>();
					for (int i = 1; i < words.length; i++)
						replacements.put(words[i].split("=")[0], words[i].split("=")[1]);
					System.out.println(reloader.reload(replacements));
				}
			} catch (Exception e) {
				System.out.println(e);
			}
		}
		System.exit(0);
	}
}
