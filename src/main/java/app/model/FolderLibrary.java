/*
 * Ordered, mutable list of folders, filled in place by callers through getFolders.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

public class FolderLibrary {
    List<Folder> folders = new ArrayList<>();

    public List<Folder> getFolders() {
        return folders;
    }
}
