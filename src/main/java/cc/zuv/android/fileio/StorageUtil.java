package cc.zuv.android.fileio;

import android.os.Environment;

public class StorageUtil {

	/**
	 * The external storage root when it is mounted, else the temporary folder, which Android sets
	 * to the app's own cache folder.
	 */
	public static String getAvaRoot() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return getExtRoot();
		}
		return System.getProperty("java.io.tmpdir");
	}

	public static String getExtRoot() {
		return Environment.getExternalStorageDirectory().getPath();
	}
}
