// Stand-in for the SolreVex host: the user's SolreVex folder.
package com.solrevex.tools;

import java.io.File;

public class FileSystemService {

	public static File getUserConfigFile(String name) {
		File folder = new File(System.getProperty("user.home"), ".SolreVex");
		folder.mkdirs();
		return new File(folder, name);
	}
}
