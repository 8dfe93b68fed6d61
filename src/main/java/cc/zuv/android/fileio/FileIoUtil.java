/*
 * Reports whether a folder exists at path, creating any missing parents.
 */
package cc.zuv.android.fileio;

import java.io.File;

public class FileIoUtil {

	public static boolean makeFolder(String path) {
		File folder = new File(path);
		return folder.isDirectory() || folder.mkdirs();
	}
}
