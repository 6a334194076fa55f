/*
 * A named list of entries; the constructor keeps the given list itself, not a copy.
 */
package app.model;

import java.util.List;

public class Playlist {
    String name;
    List<PlaylistEntry> entries;

    public Playlist(String name, List<PlaylistEntry> entries) {
        this.name = name;
        this.entries = entries;
    }

    public String getName() {
        return name;
    }

    public List<PlaylistEntry> getEntries() {
        return entries;
    }
}
