/*
 * isTrack selects which of track and album is meaningful. Readers must check it before using
 * either getter, since the other field may be null, as in the track entries built from a folder.
 */
package app.model;

/**
 * One entry of the queue, the recents or a playlist: a local track, or else an album.
 */
public class PlaylistEntry {
    boolean isTrack;
    LocalTrack track;
    Album album;

    public PlaylistEntry(boolean isTrack, LocalTrack track, Album album) {
        this.isTrack = isTrack;
        this.track = track;
        this.album = album;
    }

    public boolean isTrack() {
        return isTrack;
    }

    public LocalTrack getTrack() {
        return track;
    }

    public Album getAlbum() {
        return album;
    }
}
