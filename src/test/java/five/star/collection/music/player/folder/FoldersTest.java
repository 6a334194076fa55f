/*
 * Robolectric tests of the folders screen, the screen that navIcon1 opens in HomeActivity. Each
 * test first inserts tracks through HostSupport.addTrack, then starts the home and opens the
 * folders tab with openFolders. The tests then check the rows' text views, or tap rows and check
 * the static playback state that HomeActivity and MusicPlayer keep: queue, queueIndex,
 * currentTrack and mediaPlayer. A restart through HostSupport.startHome reloads that state, which
 * is how the tests check that a queue was saved.
 */
package five.star.collection.music.player.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.model.PlaylistEntry;
import five.star.collection.music.player.folder.activities.HomeActivity;
import five.star.collection.music.player.folder.ui.player.MusicPlayer;

@RunWith(RobolectricTestRunner.class)
public class FoldersTest {

    @Test
    public void foldersShowNamesTitlesMoreMarkerAndDefaultThumbnail() {
        // The four Rock titles go in out of order, yet row 0 expects Alpha, Beta, Delta: the
        // titles are sorted, only the first three are shown, and the fourth (Gamma) makes the
        // name5 marker visible.
        for (String title : new String[]{"Delta", "Alpha", "Gamma", "Beta"}) {
            HostSupport.addTrack(title, "Ann", "Rock", title + ".mp3", 1000);
        }
        HostSupport.addTrack("Echo", "Bo", "Jazz", "echo.mp3", 1000);
        HostSupport.addTrack("Foxtrot", "Bo", "Jazz", "foxtrot.mp3", 1000);
        // Adds twelve more folders, Dir0 to Dir11; even f gets three tracks and odd f gets one, so
        // Dir4 holds "G4 song 0" to "G4 song 2" and Dir5 only "G5 song 0". Together they make the
        // list long enough to scroll and recycle rows.
        for (int f = 0; f < 12; f++) {
            for (int t = 0; t < (f % 2 == 0 ? 3 : 1); t++) {
                HostSupport.addTrack("G" + f + " song " + t, "Cy", "Dir" + f, t + ".mp3", 1000);
            }
        }
        RecyclerView list = openFolders(HostSupport.startHome(new Intent()).get());

        assertRow(row(list, 0), "Rock", "Alpha", "Beta", "Delta", View.VISIBLE);
        // Jazz has only two tracks, so name3 stays empty and the more marker is GONE rather than
        // INVISIBLE.
        assertRow(row(list, 1), "Jazz", "Echo", "Foxtrot", "", View.GONE);
        // Scrolled down, recycled rows show only their own folder's titles.
        list.scrollBy(0, 100000);
        HostSupport.idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String name = text(row, R.id.playlist_name);
            // substring(3) drops the "Dir" prefix, so "Dir10" yields "10" and the expected prefix
            // "G10 song ".
            String song = "G" + name.substring(3) + " song ";
            // The parity of the folder number tells which rows were built with three tracks;
            // "Dir10" is full, "Dir11" has one title and no marker.
            boolean full = Integer.parseInt(name.substring(3)) % 2 == 0;
            assertRow(row, name, song + 0, full ? song + 1 : "", full ? song + 2 : "", full ? View.VISIBLE : View.GONE);
        }
    }

    @Test
    public void noFoldersShowsTheNotFoundText() {
        HomeActivity home = HostSupport.startHome(new Intent()).get();
        RecyclerView list = openFolders(home);
        View notFound = home.findViewById(R.id.txt_nofound_folder_fragment);
        assertEquals(View.VISIBLE, notFound.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void folderTapPlaysItsTracksAndSavesTheQueue() {
        String[] paths = threeTracks();
        RecyclerView folders = openFolders(HostSupport.startHome(new Intent()).get());
        // Row 0 is the Rock folder (Alpha, Beta), so the whole folder becomes the queue, starting
        // at index 0.
        HostSupport.tap(folders, 0);
        assertPlaying(paths[0], paths[1]);

        // Tapping Jazz replaces the queue rather than appending to it; only Chi remains.
        HostSupport.tap(folders, 1);
        assertPlaying(paths[2]);
        // A second start reads the saved queue back into the static queue, so the last tapped
        // folder must have been stored.
        HostSupport.startHome(new Intent());
        assertEquals(List.of(paths[2]), paths(HomeActivity.queue.getItems()));
    }

    @Test
    public void playlistTapPlaysItsEntries() {
        // Appends a 640dp height qualifier before the activity starts, so that layout is built
        // with the taller screen.
        RuntimeEnvironment.setQualifiers("+h640dp");
        String[] paths = threeTracks();
        HomeActivity home = HostSupport.startHome(new Intent()).get();
        RecyclerView folders = openFolders(home);
        HostSupport.tap(folders, 0);
        // Saves the Rock queue as a playlist before the next tap replaces the queue, which is why
        // playlist row 0 lists Alpha and Beta, not Chi.
        home.saveQueue();
        HostSupport.tap(folders, 1);
        // Leaves the folders fragment before the playlists list is looked up in the home view.
        home.onBackPressed();

        RecyclerView playlists = home.findViewById(R.id.playlists_recycler);
        assertRow(row(playlists, 0), "Playlist 1", "Alpha", "Beta", "", View.GONE);
        HostSupport.tap(playlists, 0);
        assertPlaying(paths[0], paths[1]);
    }

    private static String[] threeTracks() {
        return new String[]{HostSupport.addTrack("Alpha", "Ann", "Rock", "a.mp3", 1000),
                HostSupport.addTrack("Beta", "Ann", "Rock", "b.mp3", 1000),
                HostSupport.addTrack("Chi", "Bo", "Jazz", "c.mp3", 1000)};
    }

    /**
     * Checks the exact path order of the queue, that playback starts at index 0 with the first
     * path as the current track, and that the player is running.
     */
    private static void assertPlaying(String... queue) {
        assertEquals(List.of(queue), paths(HomeActivity.queue.getItems()));
        assertEquals(0, HomeActivity.queueIndex);
        assertEquals(queue[0], HomeActivity.currentTrack.getPath());
        assertTrue(MusicPlayer.mediaPlayer.isPlaying());
    }

    private static RecyclerView openFolders(HomeActivity home) {
        home.navIcon1.performClick();
        HostSupport.idle();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("Folders"));
        return home.findViewById(R.id.all_folders_recycler);
    }

    /**
     * Idles first so pending layout is done; findViewByPosition gives null for a position with no
     * laid-out view, which fails the assertNotNull.
     */
    private static View row(RecyclerView list, int position) {
        HostSupport.idle();
        View row = list.getLayoutManager().findViewByPosition(position);
        assertNotNull(row);
        return row;
    }

    private static void assertRow(View row, String name, String n1, String n2, String n3, int more) {
        assertEquals(name, text(row, R.id.playlist_name));
        assertEquals(n1, text(row, R.id.name1));
        assertEquals(n2, text(row, R.id.name2));
        assertEquals(n3, text(row, R.id.name3));
        assertEquals(more, row.findViewById(R.id.name5).getVisibility());
        ImageView thumbnail = row.findViewById(R.id.image3);
        // Compares the resource the thumbnail's drawable was created from with the default music
        // icon.
        assertEquals(R.drawable.ic_defaultmusic, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<String> paths(List<PlaylistEntry> entries) {
        List<String> paths = new ArrayList<>();
        for (PlaylistEntry entry : entries) {
            paths.add(entry.getTrack().getPath());
        }
        return paths;
    }
}
