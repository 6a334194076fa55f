/*
 * Holds a directory's display name and a mutable track list that callers fill through getTracks.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The tracks of one directory; the name is the directory's name.
 */
public class Folder {
    String name;
    List<LocalTrack> tracks = new ArrayList<>();

    public Folder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<LocalTrack> getTracks() {
        return tracks;
    }
}
