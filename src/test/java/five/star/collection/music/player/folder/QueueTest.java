/*
 * Robolectric tests of the queue screen. setUp adds four 60-second tracks in one folder, plays
 * that folder, and opens the queue tab, so the list shows A to D with A current. The tests drive
 * the list's adapter through SwipeDragCallback.onMove and onSwiped, without real gestures. After
 * each change they check that the static queueIndex still points at the playing entry. The entries
 * are long enough that none completes during a test.
 */
package five.star.collection.music.player.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import five.star.collection.music.player.folder.activities.HomeActivity;
import five.star.collection.music.player.folder.itemtouch.ItemTouchAdapter;
import five.star.collection.music.player.folder.itemtouch.SwipeDragCallback;
import five.star.collection.music.player.folder.ui.player.MusicPlayer;

@RunWith(RobolectricTestRunner.class)
public class QueueTest {

    ActivityController<HomeActivity> controller;
    HomeActivity home;
    RecyclerView list;

    @Before
    public void setUp() {
        for (String name : new String[]{"A", "B", "C", "D"}) {
            // At 60 000 ms each, no track ends while the looper idles, so the current entry only
            // changes through the queue actions.
            HostSupport.addTrack(name, "Artist", "Mix", name + ".mp3", 60000);
        }
        controller = HostSupport.startHome(new Intent());
        home = controller.get();
        home.onFolderClick(0);
        openQueue();
    }

    private void openQueue() {
        home.navIcon3.performClick();
        HostSupport.idle();
        // The queue fragment is found by its tag "Queue"; the list lives in its view.
        View screen = home.getSupportFragmentManager().findFragmentByTag("Queue").getView();
        list = screen.findViewById(R.id.queueRecycler);
    }

    private void assertIndicatorOnlyOn(int position) {
        // All four rows must be laid out, or findViewHolderForAdapterPosition would return null.
        assertEquals(4, list.getChildCount());
        for (int i = 0; i < 4; i++) {
            View indicator = list.findViewHolderForAdapterPosition(i).itemView
                    .findViewById(R.id.currently_playing_indicator);
            // Rows that are not current use INVISIBLE, not GONE. A position of -1 expects every
            // indicator hidden.
            assertEquals("row " + i, i == position ? View.VISIBLE : View.INVISIBLE, indicator.getVisibility());
        }
    }

    private String playing() {
        return HomeActivity.currentTrack.getTitle();
    }

    private String title(int index) {
        return HomeActivity.queue.getItems().get(index).getTrack().getTitle();
    }

    @Test
    public void tapOnRowPlaysItAndMovesIndicator() {
        assertIndicatorOnlyOn(0);
        HostSupport.tap(list, 2);
        assertEquals("C", playing());
        assertTrue(MusicPlayer.mediaPlayer.isPlaying());
        assertIndicatorOnlyOn(2);

        // Pausing freezes the indicator into still bars; a second click resumes it, and the bars
        // change again.
        home.findViewById(R.id.player_play_pause).performClick();
        HostSupport.idle();
        assertTrue(stillBars());
        home.findViewById(R.id.player_play_pause).performClick();
        HostSupport.idle();
        assertFalse(stillBars());
    }

    /**
     * The current row's indicator draws the paused state: five fixed bars of 0.36 of its height.
     */
    private boolean stillBars() {
        List<Float> heights = new ArrayList<>();
        list.findViewHolderForAdapterPosition(HomeActivity.queueIndex).itemView
                .findViewById(R.id.currently_playing_indicator)
                .draw(new Canvas(Bitmap.createBitmap(60, 100, Bitmap.Config.ARGB_8888)) {
                    @Override
                    public void drawRect(float l, float t, float r, float b, Paint paint) {
                        heights.add(b - t);
                    }
                });
        // Exact float equality: five rectangles, each exactly 36f.
        return heights.equals(Collections.nCopies(5, 36f));
    }

    @Test
    public void moveAndRemoveKeepCurrentEntry() {
        // Makes B current at index 1.
        HostSupport.tap(list, 1);
        SwipeDragCallback touch = new SwipeDragCallback((ItemTouchAdapter) list.getAdapter());
        // Adjacent moves, traced from A B C D with B at 1: A C B D (index 2), A C D B (3), A C B D
        // (2), C A B D (2), A C B D (2). After every move the index must follow B.
        int[][] moves = {{1, 2}, {3, 2}, {2, 3}, {0, 1}, {1, 0}};
        for (int[] move : moves) {
            touch.onMove(list, list.findViewHolderForAdapterPosition(move[0]),
                    list.findViewHolderForAdapterPosition(move[1]));
            HostSupport.idle();
            assertEquals("B", title(HomeActivity.queueIndex));
        }
        assertEquals("B", playing());
        int index = HomeActivity.queueIndex;
        // Removing C just before the current entry shifts B from 2 to 1, leaving A B D with B
        // still playing.
        touch.onSwiped(list.findViewHolderForAdapterPosition(index - 1), ItemTouchHelper.END);
        HostSupport.idle();
        assertEquals(index - 1, HomeActivity.queueIndex);
        assertEquals("B", title(HomeActivity.queueIndex));
        assertEquals("B", playing());

        // Removing the current B makes the entry that slides into its place (D) play at the same
        // index.
        String next = title(HomeActivity.queueIndex + 1);
        touch.onSwiped(list.findViewHolderForAdapterPosition(HomeActivity.queueIndex), ItemTouchHelper.START);
        HostSupport.idle();
        assertEquals(next, playing());
        assertEquals(next, title(HomeActivity.queueIndex));
        assertTrue(MusicPlayer.mediaPlayer.isPlaying());

        // D is now last; removing it leaves nothing to play, so the queue stops.
        touch.onSwiped(list.findViewHolderForAdapterPosition(HomeActivity.queueIndex), ItemTouchHelper.END);
        HostSupport.idle();
        assertTrue(HomeActivity.queueStopped);
        assertFalse(MusicPlayer.mediaPlayer.isPlaying());
    }

    private String notificationButton() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // actions[1] is the middle action, the play and pause control between Previous and Next.
        return shadowOf(nm).getNotification(1).actions[1].title.toString();
    }

    @Test
    public void clearEmptiesAndStopsTheQueue() {
        assertEquals("Pause", notificationButton());
        ((View) list.getParent()).findViewById(R.id.queue_clear_text).performClick();
        HostSupport.idle();
        assertTrue(HomeActivity.queue.getItems().isEmpty());
        assertTrue(HomeActivity.queueStopped);
        assertFalse(MusicPlayer.mediaPlayer.isPlaying());
        assertEquals(View.GONE, home.getMusicPlayer().getView().getVisibility());
        assertEquals("Play", notificationButton());
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void saveAddsPlaylistKeptAfterRestart() {
        View save = ((View) list.getParent()).findViewById(R.id.save_queue);
        // Two clicks save the same queue twice, as "Playlist 1" and "Playlist 2".
        save.performClick();
        save.performClick();
        HostSupport.idle();
        // Tears the activity down fully, so the restart must read the playlists from storage.
        controller.pause().stop().destroy();
        home = HostSupport.startHome(new Intent()).get();
        assertEquals("Playlist 1", HomeActivity.playlists.get(0).getName());
        assertEquals("Playlist 2", HomeActivity.playlists.get(1).getName());
        assertEquals(4, HomeActivity.playlists.get(1).getEntries().size());
        assertEquals(2, ((RecyclerView) home.findViewById(R.id.playlists_recycler)).getAdapter().getItemCount());
        openQueue();
        // After a restart no queue row is marked current.
        assertIndicatorOnlyOn(-1);

        ((View) list.getParent()).findViewById(R.id.queue_clear_text).performClick();
        ((View) list.getParent()).findViewById(R.id.save_queue).performClick();
        HostSupport.idle();
        assertEquals(2, HomeActivity.playlists.size());
    }
}
