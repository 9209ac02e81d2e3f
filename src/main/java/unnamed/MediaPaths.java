/*
 * Builds file paths for captured media under the external storage root, and turns content URIs
 * into file paths. Each build method returns null when storage is not mounted. Otherwise it
 * creates the type's folder and returns the folder, then the part of the account before
 * "@chat.example", then a time-based suffix and the extension.
 */
package unnamed;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MediaPaths {
  public static String getStorageRoot() {
    File dir = null;
    if ( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ) {
      dir = Environment.getExternalStorageDirectory();
    }
    return (dir == null) ? null : dir.toString();
  }

  public static String getPathFromUri(Uri uri, ContentResolver resolver) {
    String path = null;

    // "file" URIs already carry the path. Other URIs are looked up in the MediaStore DATA column,
    // and the result stays null if the resolver returns no cursor.
    if ( "file".equals(uri.getScheme()) ) {
      path = uri.getPath();
    } else {
      Cursor cursor = resolver.query(uri, new String[] { MediaStore.MediaColumns.DATA}, null, null, null);
      if ( cursor != null ) {
        try {
          int columnIndex = cursor.getColumnIndexOrThrow("_data");
          cursor.moveToFirst();

          path = cursor.getString(columnIndex);
        } finally {
          cursor.close();
        }
      }
    }

    return path;
  }

  public static String buildImagePath(String account) {
     String root = getStorageRoot();
     if (root == null) return null;

     StringBuffer bfer = new StringBuffer();
     bfer.append(getStorageRoot());
     bfer.append("/winho/image/");
     ensureDirectory(bfer.toString());

     // An account without "@chat.example" makes indexOf return -1, and substring then throws.
     String subAccount = account.substring(0, account.indexOf("@chat.example"));
     return bfer.append(subAccount).append(System.currentTimeMillis() + ".jpg").toString();
  }
  
  /**
   * Gives a 14-digit local time to the second, so two paths for the same account built within one
   * second are the same.
   */
  private static String timeStamp(){
	    Date date = new Date(System.currentTimeMillis()); 
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	    return sdf.format(date);
  }
  
  public static String buildVideoPath(String account) {
    String root = getStorageRoot();
    if (root == null) return null;

    StringBuffer bfer = new StringBuffer();
    bfer.append(getStorageRoot());
    bfer.append("/winho/video/");
    ensureDirectory(bfer.toString());

    String subAccount = account.substring(0, account.indexOf("@chat.example"));
    return bfer.append(subAccount).append(timeStamp()+".3gp").toString();
  }

  public static String buildSoundPath(String account) {
    String root = getStorageRoot();
    if (root == null) return null;

    StringBuffer bfer = new StringBuffer();
    bfer.append(getStorageRoot());
    bfer.append("/winho/sound/");
    ensureDirectory(bfer.toString());

    String subAccount = account.substring(0, account.indexOf("@chat.example"));
    return bfer.append(subAccount).append(timeStamp()+".amr").toString();
  }

  private static void ensureDirectory(String path) {
    File dir = new File(path);
    if ( !dir.exists() ) {
      // mkdirs creates any missing parent folders as well.
      dir.mkdirs();
    }
  }
}
