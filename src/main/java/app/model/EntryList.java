/*
 * Wraps one mutable list; getItems returns the live list, so callers edit it in place.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of entries, used for the queue and for the recents.
 */
public class EntryList {
    List<PlaylistEntry> items = new ArrayList<>();

    public List<PlaylistEntry> getItems() {
        return items;
    }
}
