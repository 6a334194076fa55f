/*
 * Robolectric tests of app start: SplashActivity asks for permissions and, once answered, starts
 * HomeActivity after a delay. answer builds the splash, reads its last permission request, and
 * replies with everything granted or with the last permission denied. The tests check the
 * one-second delay and the folders Home builds from the added tracks. They also check that the
 * denial snackbar's action opens the app's system settings while Home still opens later, and that
 * a start after Home has run skips both the request and the delay.
 */
package five.star.collection.music.player.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.model.Folder;
import five.star.collection.music.player.folder.activities.HomeActivity;
import five.star.collection.music.player.folder.activities.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The user answers the splash's permission request: all allowed, or the last one denied. */
    private SplashActivity answer(boolean allow) {
        // By the time setup() returns the splash has made its permission request; request is
        // expected to be non-null.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Drops whatever the splash started during setup, so later asserts see only what follows
        // the answer.
        shadowOf(splash).clearNextStartedActivities();
        // A new int array is all zeros, which is PERMISSION_GRANTED, so allow keeps every result
        // granted; deny changes only the last slot.
        int[] results = new int[request.requestedPermissions.length];
        if (allow) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        } else {
            results[results.length - 1] = PackageManager.PERMISSION_DENIED;
        }
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return splash;
    }

    @Test
    public void allowedStartOpensHomeWithTheLibraryAfterTheDelay() {
        HostSupport.addTrack("Blue", "Ann", "Jazz", "blue.mp3", 1000);
        HostSupport.addTrack("Anthem", "Bob", "Rock", "anthem.mp3", 1000);
        HostSupport.addTrack("Calm", "Cid", "Jazz", "calm.mp3", 1000);
        SplashActivity splash = answer(true);

        // 999 ms is one short of the 1000 ms delay, so nothing has started yet; the next
        // millisecond reaches it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // folderLibrary is static, so it is read straight from HomeActivity once Home has started
        // with the splash's intent.
        HostSupport.startHome(next);
        List<String> folders = new ArrayList<>();
        for (Folder folder : HomeActivity.folderLibrary.getFolders()) {
            folders.add(folder.getName() + ":" + folder.getTracks().size());
        }
        assertEquals("[Rock:1, Jazz:2]", folders.toString());
        assertEquals("Anthem", HomeActivity.folderLibrary.getFolders().get(0).getTracks().get(0).getTitle());
    }

    @Test
    public void deniedPermissionShowsSnackbarWhoseSettingActionOpensAppDetailsThenHomeOpens() {
        SplashActivity splash = answer(false);
        // Idling lets the snackbar appear before its text and action views are looked up.
        HostSupport.idle();
        TextView text = splash.findViewById(R.id.snackbar_text);
        assertEquals(splash.getString(R.string.runtime_permission_msg), text.getText().toString());
        TextView action = splash.findViewById(R.id.snackbar_action);
        assertEquals("SETTING", action.getText().toString());

        // The action only opens the app's details page; the splash stays open until a full second
        // of idling starts Home anyway.
        action.performClick();
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startAfterHomeHasOpenedSkipsTheDelay() {
        // With Home already started and HostSupport.PERMISSIONS granted, the splash asks nothing
        // and starts Home during setup, with no idling.
        HostSupport.startHome(new Intent(app, HomeActivity.class));
        shadowOf(app).grantPermissions(HostSupport.PERMISSIONS);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(shadowOf(splash).getLastRequestedPermission());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
