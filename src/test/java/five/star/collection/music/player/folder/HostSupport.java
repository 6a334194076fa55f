/*
 * Shared host helpers for the Robolectric tests. addTrack writes a media store row and registers
 * the resulting path with ShadowMediaPlayer, so the app can open that file. startHome binds a real
 * MediaPlayerService instance to the shadow application and then builds HomeActivity. tap sends a
 * down and an up event at the centre of a row. idle and idleUntil drain the paused main looper,
 * which the tests call after each action so that posted work has run before they assert.
 */
package five.star.collection.music.player.folder;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.util.function.BooleanSupplier;

import five.star.collection.music.player.folder.activities.HomeActivity;
import five.star.collection.music.player.folder.notificationManager.MediaPlayerService;

/**
 * The device's and the host's part for the start and the tests: music files, permissions, the
 * bound service and the main looper.
 */
public final class HostSupport {

    public static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    /**
     * A music file in Music/folder: its media store row, and the media info the device's player
     * reads. Returns the file's path.
     */
    public static String addTrack(String title, String artist, String folder, String fileName, int durationMs) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, fileName);
        // The folder name becomes the last path segment, which the folders screen shows as a row
        // name (e.g. "Music/Rock/" gives the row "Rock").
        values.put(MediaStore.Audio.Media.RELATIVE_PATH, "Music/" + folder + "/");
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        values.put(MediaStore.Audio.Media.DURATION, durationMs);
        Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // Reads back the DATA column to get the absolute path the media store gave the new row;
        // that path is what the app plays and what the tests compare.
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null)) {
            // The query targets the single inserted URI, so the first row is the only row.
            cursor.moveToFirst();
            String path = cursor.getString(0);
            knowFile(path, durationMs);
            return path;
        }
    }

    /**
     * The device's player can open the file at this path.
     */
    public static void knowFile(String path, int durationMs) {
        // Registers the duration with no preparation delay; without an entry the shadow player has
        // no media info for this path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /**
     * HomeActivity started as the host starts it, with MediaPlayerService bound to it. Background
     * work runs at once, so it is done when a call returns.
     */
    public static ActivityController<HomeActivity> startHome(Intent intent) {
        // Makes AsyncTasks run on the calling thread, so their results are there when startHome
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        // Creates the service and registers its binder for the component, so a bindService from
        // the activity connects to this instance.
        MediaPlayerService service = Robolectric.setupService(MediaPlayerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class),
                service.onBind(new Intent(app, MediaPlayerService.class)));
        // setup drives the activity through create, start and resume until it is visible.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        // Runs whatever the lifecycle posted to the main looper, such as a service connection
        // callback.
        idle();
        return controller;
    }

    /**
     * A finger's tap at the centre of the list's row at this position.
     */
    public static void tap(RecyclerView list, int position) {
        idle();
        View row = list.getLayoutManager().findViewByPosition(position);
        // getLeft and getTop are relative to the list, which matches the coordinates
        // dispatchTouchEvent expects; a row at top 200 and 100 tall is hit at y 250.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up follows 50 ms later at the same point, so it reads as a click, not a long press
        // or a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click handling the up event posted.
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, for answers of the loopback server.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Tries at most 100 rounds of 50 ms, about five seconds, and returns quietly if the
        // condition never holds; callers must check it again.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }
}
