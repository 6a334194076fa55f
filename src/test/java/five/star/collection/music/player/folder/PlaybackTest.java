/*
 * Robolectric tests that playback commands reach the player and the notification from every entry
 * point: a folder tap, the player bar button, notification actions, broadcasts, headset plug
 * events and media buttons. setUp adds two Rock tracks of 1000 and 2000 ms and starts the home.
 * The tests move the shadow clock with advance, so track completion happens on demand. shows
 * checks the bar and notification 1 together, so any state change must update both.
 */
package five.star.collection.music.player.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import five.star.collection.music.player.folder.activities.HomeActivity;
import five.star.collection.music.player.folder.activities.PrefsUtils;
import five.star.collection.music.player.folder.notificationManager.MediaPlayerService;
import five.star.collection.music.player.folder.ui.player.MusicPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * The prefix for the app's broadcast actions; the tests append PLAY_PAUSE, NEXT or PREV.
     */
    static final String ACTION = "five.collection.collection.music.ACTION_";
    Application app;
    HomeActivity home;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        HostSupport.addTrack("Alpha", "Ann", "Rock", "a.mp3", 1000);
        HostSupport.addTrack("Beta", "Bob", "Rock", "b.mp3", 2000);
        // Both tracks sit in one folder, so folder 0 queues Alpha then Beta.
        home = HostSupport.startHome(new Intent(app, HomeActivity.class)).get();
    }

    @Test
    public void folderTapPlaysFirstEntryInBarAndNotification() {
        home.navIcon1.performClick();
        HostSupport.idle();
        HostSupport.tap(home.findViewById(R.id.all_folders_recycler), 0);
        assertEquals(View.VISIBLE, home.getMusicPlayer().getView().getVisibility());
        shows("Alpha", "Pause");
        assertEquals("Alpha", HomeActivity.recentsPreview.get(0).getTrack().getTitle());
        // Recents are also written to the pref_recents preference, not just kept in memory.
        assertTrue(PrefsUtils.getStringPref("pref_recents", app).contains("Alpha"));
    }

    @Test
    public void completionPlaysNextAndLastStopsQueue() {
        home.onFolderClick(0);
        // Advancing 1000 ms reaches Alpha's duration, so completion moves to Beta, whose 2000 ms
        // is then the total duration.
        advance(1000);
        assertEquals(2000, MusicPlayer.totalDuration);
        shows("Beta", "Pause");
        // Another 2000 ms ends Beta, the last entry, so the queue stops and the bar hides; the
        // title stays Beta with the control back to Play.
        advance(2000);
        assertTrue(HomeActivity.queueStopped);
        assertEquals(View.GONE, home.getMusicPlayer().getView().getVisibility());
        shows("Beta", "Play");
    }

    @Test
    public void notificationActionsReachPlayer() {
        home.onFolderClick(0);
        // Reads the service's private mediaSession field, to check later that a press releases it.
        MediaSessionCompat first = ReflectionHelpers.getField(home.getMusicPlayer().service, "mediaSession");
        press("Pause");
        shows("Alpha", "Play");
        // Each press builds a new session; the one before is released and answers no more.
        assertNull(SessionRouting.CALLBACKS.get(first.getSessionToken().getToken()));
        press("Play");
        shows("Alpha", "Pause");
        press("Next");
        shows("Beta", "Pause");
        press("Previous");
        shows("Alpha", "Pause");
    }

    @Test
    public void barAndBroadcastsReachPlayer() {
        home.onFolderClick(0);
        home.findViewById(R.id.player_play_pause).performClick();
        shows("Alpha", "Play");
        broadcast(new Intent(ACTION + "PLAY_PAUSE"));
        shows("Alpha", "Pause");
        broadcast(new Intent(ACTION + "NEXT"));
        shows("Beta", "Pause");
        broadcast(new Intent(ACTION + "PREV"));
        shows("Alpha", "Pause");
    }

    @Test
    public void headsetUnplugPausesAndButtonToggles() {
        home.onFolderClick(0);
        // Plugging in (state 1) keeps playback going; only unplugging (state 0) pauses it.
        plug(1);
        assertTrue(playing());
        plug(0);
        shows("Alpha", "Play");
        // A second unplug does not toggle, so playback stays paused.
        plug(0);
        assertFalse(playing());
        button(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.ACTION_DOWN);
        assertTrue(playing());
        // Only ACTION_DOWN toggles; the matching ACTION_UP leaves playback as it is.
        button(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.ACTION_UP);
        assertTrue(playing());
    }

    @Test
    public void replayMovesRecentsEntryAndPreviousOnFirstRestarts() {
        home.onFolderClick(0);
        // After 1000 ms Alpha has ended and Beta plays; both are now in recents.
        advance(1000);
        home.onFolderClick(0);
        // Replaying the folder moves Alpha's recents entry to the front instead of adding a
        // duplicate, so the count stays 2.
        assertEquals(2, HomeActivity.recents.getItems().size());
        assertEquals("Alpha", HomeActivity.recentsPreview.get(0).getTrack().getTitle());
        advance(500);
        // Previous at index 0, 500 ms into Alpha, restarts the first entry instead of moving back;
        // 600 ms later the index is still 0 and it plays.
        button(KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.ACTION_DOWN);
        advance(600);
        assertEquals(0, HomeActivity.queueIndex);
        assertTrue(playing());
    }

    boolean playing() {
        return MusicPlayer.mediaPlayer.isPlaying();
    }

    void advance(int ms) {
        // Moves the paused looper's clock forward and runs the delayed tasks that fall due,
        // including the shadow player's completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Android hands a receiver the context that registered it (Robolectric, the sender's). */
    void broadcast(Intent intent) {
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            // Delivers only to receivers registered through the home's base context whose filter
            // matches, so receivers of other contexts do not also react.
            if (w.context == home.getBaseContext() && w.intentFilter.matchAction(intent.getAction())) {
                w.broadcastReceiver.onReceive(home, intent);
            }
        }
        HostSupport.idle();
    }

    void plug(int state) {
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
    }

    void button(int keyCode, int action) {
        broadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
    }

    Notification note() {
        // The playback notification is looked up by id 1.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
    }

    /** The player bar's title and control, then the notification's title and actions. */
    void shows(String title, String control) {
        String seen = ((TextView) home.findViewById(R.id.player_title)).getText() + " "
                + ((TextView) home.findViewById(R.id.player_play_pause)).getText() + " | "
                + note().extras.getCharSequence(Notification.EXTRA_TITLE);
        for (Notification.Action action : note().actions) {
            seen += " " + action.title;
        }
        // For Alpha paused the expected string is "Alpha Play | Alpha Previous Play Next": bar
        // title and button, then the notification title and its three actions in order.
        assertEquals(title + " " + control + " | " + title + " Previous " + control + " Next", seen);
    }

    /** A notification button: its service intent given to the service as a start. */
    void press(String title) {
        for (Notification.Action action : note().actions) {
            if (action.title.toString().equals(title)) {
                // Takes the intent saved in the action's PendingIntent, checks that it targets
                // MediaPlayerService, and hands it to onStartCommand directly with start id 1.
                Intent intent = shadowOf(action.actionIntent).getSavedIntent();
                assertEquals(MediaPlayerService.class.getName(), intent.getComponent().getClassName());
                home.getMusicPlayer().service.onStartCommand(intent, 0, 1);
                // Lets 100 ms of posted work run so that the bar and the notification show the new
                // state.
                advance(100);
            }
        }
    }
}
