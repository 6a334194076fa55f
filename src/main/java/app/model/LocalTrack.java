/*
 * Title, artist and file path of one track; the path is what playback and artwork loading read.
 */
package app.model;

/**
 * A music file on the device, read from the media store.
 */
public class LocalTrack {
    String title;
    String artist;
    String path;

    public LocalTrack(String title, String artist, String path) {
        this.title = title;
        this.artist = artist;
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getPath() {
        return path;
    }
}
