/*
 * Value holding a non-local entry's title, artwork URL and playable path, set once in the
 * constructor and read only through getters.
 */
package app.model;

/**
 * An entry that is not a local track: played from its path, shown with the artwork at its URL.
 */
public class Album {
    String title;
    String artworkUrl;
    String path;

    public Album(String title, String artworkUrl, String path) {
        this.title = title;
        this.artworkUrl = artworkUrl;
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public String getArtworkUrl() {
        return artworkUrl;
    }

    public String getPath() {
        return path;
    }
}
