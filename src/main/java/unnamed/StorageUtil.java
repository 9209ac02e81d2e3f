/*
 * Creates a directory path with all missing parents. It returns false when nothing was created,
 * including when the path already exists.
 */
package unnamed;

import android.os.Environment;

import java.io.File;

public class StorageUtil {
	private static String separator = "/";
	private static String appDir = Environment.getExternalStorageDirectory() + separator; 
	
	public static boolean makeDirs(String filePath) {
		return new File(filePath).mkdirs();
	}
	
}
