/*
 * Accepts only directories that are not hidden; a hidden entry is rejected even when it is a
 * directory.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

public class DirectoryFileFilter implements FileFilter{

    public boolean accept(File pathname){
        return pathname.isHidden() ? false : pathname.isDirectory();
    }  
}
