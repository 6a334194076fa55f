/*
 * Robolectric tests of the recents screen, opened by navIcon2. Recents entries are tracks or
 * albums and are stored as Gson JSON under the pref_recents key; the queue is stored under
 * pref_queue. playFolders plays folders C, B and A in turn, so recents start as A1 B1 C1 with
 * folder A's three tracks queued. touch can tap, long press or swipe a row. assertQueue checks the
 * queue, its index, playback and the front recents entry together.
 */
package five.star.collection.music.player.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import app.model.Album;
import app.model.LocalTrack;
import app.model.PlaylistEntry;
import five.star.collection.music.player.folder.activities.HomeActivity;
import five.star.collection.music.player.folder.activities.PrefsUtils;
import five.star.collection.music.player.folder.ui.player.MusicPlayer;

@RunWith(RobolectricTestRunner.class)
public class RecentsTest {

    private HomeActivity home;

    @Test
    public void listShowsTracksAndAlbumsOrEmptyState() {
        open(HostSupport.startHome(new Intent()).get());
        // With no recents, the empty text shows and the play-all button is INVISIBLE.
        assertEmptyState(View.VISIBLE, View.INVISIBLE);

        // The first argument marks an entry as a track or an album, as titles() reads through
        // isTrack.
        PlaylistEntry track = new PlaylistEntry(true, new LocalTrack("Alpha", "Ann", "/m/a.mp3"), null);
        save("pref_recents", track, new PlaylistEntry(false, null, new Album("Live", null, "/m/live.mp3")));
        PlaylistEntry namesake = new PlaylistEntry(true, new LocalTrack("Alpha", "Ann", "/m/b/a.mp3"), null);
        // The saved queue holds two entries with the same title and artist as the recents track,
        // but a different path.
        save("pref_queue", namesake, namesake);
        // A fresh start loads both preferences written above.
        RecyclerView list = open(HostSupport.startHome(new Intent()).get());
        assertEquals("Alpha", text(list, 0, R.id.title_2));
        assertEquals("Ann", text(list, 0, R.id.url_2));
        assertEquals("Live", text(list, 1, R.id.title_2));
        assertEmptyState(View.INVISIBLE, View.VISIBLE);

        // Only the album's file is known so far; tapping the album (row 1) appends it to the
        // restored queue and plays it at index 2.
        HostSupport.knowFile("/m/live.mp3", 600_000);
        touch(list, 1, 0, 0);
        assertQueue(2, "Alpha Alpha Live");
        // Live is now first in recents, so row 1 is the Alpha track. The queue's namesakes have
        // another path, so a fourth entry is added and played.
        HostSupport.knowFile("/m/a.mp3", 600_000);
        HostSupport.knowFile("/m/b/a.mp3", 600_000);
        touch(list, 1, 0, 0);
        assertQueue(3, "Alpha Alpha Live Alpha");
        // The appended entry is the recents path, not the path of the queued namesake.
        assertEquals("/m/a.mp3", HomeActivity.queue.getItems().get(3).getTrack().getPath());
    }

    @Test
    public void tapQueuesAndPlaysByTheRules() {
        RecyclerView list = playFolders();
        // B1 is not in the queue, so it is inserted right after the current A1 and played at index
        // 1.
        touch(list, 1, 0, 0);
        assertQueue(1, "A1 B1 A2 A3");
        // Recents are now B1 A1 C1; row 1 is A1, already queued, so it plays at index 0 and
        // nothing is added.
        touch(list, 1, 0, 0);
        assertQueue(0, "A1 B1 A2 A3");
        home.playQueueItem(3);
        // After A3 plays, recents are A3 A1 B1 C1; row 3, C1, goes in after index 3 and plays at
        // 4.
        touch(list, 3, 0, 0);
        assertQueue(4, "A1 B1 A2 A3 C1");
        home.clearQueue();
        // After the clear, recents are C1 A3 A1 B1; row 2 is A1, which becomes the only entry.
        touch(list, 2, 0, 0);
        assertQueue(0, "A1");
    }

    @Test
    public void playAllQueuesTheRecents() {
        playFolders();
        home.findViewById(R.id.play_all_fab_recent).performClick();
        HostSupport.idle();
        assertQueue(HomeActivity.queueIndex, "A1 B1 C1");
    }

    @Test
    public void longPressSheetAddsToQueueOrRemoves() {
        RecyclerView list = playFolders();
        // Holding 1000 ms opens the sheet for C1; add to queue appends at the end, after A3, not
        // after the current entry.
        touch(list, 2, 0, 1000);
        sheetAction(R.id.sheet_add_to_queue);
        assertEquals("A1 A2 A3 C1", titles(saved("pref_queue")));
        touch(list, 1, 0, 1000);
        sheetAction(R.id.sheet_remove);
        assertRecents("A1 C1");
    }

    @Test
    public void swipeRemovesAnEntry() {
        RecyclerView list = playFolders();
        // A full list-width swipe on row 0 removes A1.
        touch(list, 0, list.getWidth(), 0);
        assertRecents("B1 C1");
    }

    private RecyclerView playFolders() {
        for (String title : new String[]{"A1", "A2", "A3", "B1", "C1"}) {
            HostSupport.addTrack(title, "Ann", title.substring(0, 1), title + ".mp3", 600_000);
        }
        home = HostSupport.startHome(new Intent()).get();
        // Descending order makes folder 0 play last, so A1 leads recents and folder A is the
        // queue.
        for (int i = 2; i >= 0; i--) {
            home.onFolderClick(i);
        }
        return open(home);
    }

    private RecyclerView open(HomeActivity activity) {
        home = activity;
        home.navIcon2.performClick();
        HostSupport.idle();
        return home.findViewById(R.id.view_recent_recycler);
    }

    private void assertEmptyState(int noContent, int playAll) {
        assertEquals(noContent, home.findViewById(R.id.no_recents_content).getVisibility());
        assertEquals(playAll, home.findViewById(R.id.play_all_fab_recent).getVisibility());
    }

    private void sheetAction(int id) {
        String tag = "general_bottom_sheet_dialog";
        ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(id).performClick();
        HostSupport.idle();
        // The sheet must close after its action.
        assertNull(home.getSupportFragmentManager().findFragmentByTag(tag));
    }

    private static View row(RecyclerView list, int position) {
        HostSupport.idle();
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static void touch(RecyclerView list, int position, int dx, long holdMs) {
        View row = row(list, position);
        // y comes from getY, the row's position in the list; x is the centre of the list.
        float x = list.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Moves the clock while the finger is down; 1000 ms is long enough for a long press, 0
        // gives a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        if (dx != 0) {
            // Two move steps, halfway and then the full dx, so the drag registers as a swipe.
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, x + dx / 2f, y, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 250, MotionEvent.ACTION_UP, x + dx, y, 0));
        // One idle second lets animations and posted work finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void assertQueue(int index, String titles) {
        assertEquals(titles, titles(HomeActivity.queue.getItems()));
        assertEquals(index, HomeActivity.queueIndex);
        assertTrue(MusicPlayer.mediaPlayer.isPlaying());
        // The playing entry must also be first in recents.
        assertEquals(titles.split(" ")[index], titles(HomeActivity.recents.getItems().subList(0, 1)));
    }

    private static void assertRecents(String titles) {
        assertEquals(titles, titles(HomeActivity.recents.getItems()));
        assertEquals(titles, titles(HomeActivity.recentsPreview));
        // Recents must agree in three places: the live list, the preview and the saved preference.
        assertEquals(titles, titles(saved("pref_recents")));
    }

    private static void save(String key, PlaylistEntry... entries) {
        PrefsUtils.setStringPref(key, new Gson().toJson(entries), RuntimeEnvironment.getApplication());
    }

    private static List<PlaylistEntry> saved(String key) {
        String json = PrefsUtils.getStringPref(key, RuntimeEnvironment.getApplication());
        return Arrays.asList(new Gson().fromJson(json, PlaylistEntry[].class));
    }

    private static String titles(List<PlaylistEntry> entries) {
        StringBuilder titles = new StringBuilder();
        for (PlaylistEntry entry : entries) {
            // Album entries show the album's title, so one string can hold both kinds.
            titles.append(' ').append(entry.isTrack() ? entry.getTrack().getTitle() : entry.getAlbum().getTitle());
        }
        return titles.toString().trim();
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }
}
