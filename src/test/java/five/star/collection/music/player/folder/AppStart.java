/*
 * Runs the whole app start as one test and prints the result instead of asserting. It seeds the
 * device music, follows the launcher activity through its permission request and two seconds of
 * delayed work into HomeActivity, then reads HomeActivity's static library, recents, playlists and
 * theme together with the player bar and the server's request counts. The server is shut down
 * whatever happens.
 */
package five.star.collection.music.player.folder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import app.model.Folder;
import app.model.Playlist;
import app.model.PlaylistEntry;
import five.star.collection.music.player.folder.activities.HomeActivity;
import standin.AdsUpdateServer;

/**
 * The start (README): the app launched in Robolectric, its host here, from the manifest's
 * launcher activity, with the ads/update stand-in server and the device music of
 * stubs/device_music.tsv. Prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The same port property the other tests read, falling back to 18765, with 2 as the
        // server's latest version code.
        AdsUpdateServer server = new AdsUpdateServer(Integer.getInteger("ads.server.port", 18765), 2);
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            for (String line : Files.readAllLines(Paths.get("stubs/device_music.tsv"))) {
                // Lines starting with # are skipped. Every other line needs five tab-separated
                // fields with an integer fifth, or the test throws.
                if (!line.startsWith("#")) {
                    String[] f = line.split("\t");
                    HostSupport.addTrack(f[0], f[1], f[2], f[3], Integer.parseInt(f[4]));
                }
            }
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The launcher class is read from the manifest, so the test never names the splash
            // class.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

            // The user taps Allow.
            ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
            // Every requested permission is granted and reported back as granted: new int[n] is
            // all zeros, and 0 is PackageManager.PERMISSION_GRANTED.
            shadowOf(app).grantPermissions(request.requestedPermissions);
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
            // Two seconds of main-looper time let the splash's delayed work run and start the next
            // activity.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

            // The home activity is built from the intent the splash started.
            HomeActivity home = HostSupport.startHome(shadowOf(splash).getNextStartedActivity()).get();
            System.out.println("== Home screen");
            // Masking drops the alpha byte, so %06X prints only RRGGBB: 0xFF2196F3 prints #2196F3.
            System.out.println("Theme colour: " + String.format("#%06X", HomeActivity.themeColor & 0xFFFFFF));
            for (Folder folder : HomeActivity.folderLibrary.getFolders()) {
                System.out.println("Folder " + folder.getName() + ": " + folder.getTracks().size() + " tracks");
            }
            System.out.print("Recently played:");
            for (PlaylistEntry entry : HomeActivity.recentsPreview) {
                // Same title rule as the options sheet: the track title, otherwise the album
                // title.
                System.out.print(" " + (entry.isTrack() ? entry.getTrack().getTitle() : entry.getAlbum().getTitle()));
            }
            System.out.print("\nPlaylists:");
            for (Playlist playlist : HomeActivity.playlists) {
                System.out.print(" " + playlist.getName());
            }
            View bar = home.getMusicPlayer().getView();
            // A hidden bar means HomeActivity.queueStopped was set when the bar last refreshed.
            System.out.println("\nPlayer bar: " + (bar.getVisibility() == View.VISIBLE ? "showing "
                    + home.getMusicPlayer().titleView.getText() : "hidden (the queue is stopped)"));
            System.out.println("Ads server requests: display_ads " + server.requestCount("display_ads")
                    + ", check_version_code " + server.requestCount("check_version_code"));
        } finally {
            server.stop();
        }
    }
}
