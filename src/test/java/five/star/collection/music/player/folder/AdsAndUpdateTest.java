/*
 * Robolectric tests of the trending-apps grid and the splash screen's update check. They run
 * against a local AdsUpdateServer on the ads.server.port system property, and each test picks the
 * latest version code it serves. Every Volley request the app queues and finishes is recorded by
 * URL, and open waits until the two counts match, so assertions see answers that have been
 * delivered. The update dialog is expected only when the served version is newer (here 2 is not, 3
 * is), after remind-later only once seven days have passed, and not once the splash has already
 * finished.
 */
package five.star.collection.music.player.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.music.player.core.base.common.AppPreferences;

import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import five.star.collection.music.player.folder.MitUtils.AdsGridServiceUtils.AppController;
import five.star.collection.music.player.folder.MitUtils.AdsGridServiceUtils.TrendingAppActivity;
import five.star.collection.music.player.folder.activities.AppConstants;
import five.star.collection.music.player.folder.activities.PrefsUtils;
import five.star.collection.music.player.folder.activities.SplashActivity;
import standin.AdsUpdateServer;

@RunWith(RobolectricTestRunner.class)
public class AdsAndUpdateTest {

    /**
     * The listener writes these lists and idleUntil reads them, possibly on different threads, so
     * a copy-on-write list is used.
     */
    private final List<String> queued = new CopyOnWriteArrayList<>();
    private final List<String> finished = new CopyOnWriteArrayList<>();
    private AdsUpdateServer server;

    @Before
    public void watchRequests() {
        // Every request on the app-wide queue is counted, whichever screen sent it.
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                queued.add(request.getUrl());
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                finished.add(request.getUrl());
            }
        });
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private void serve(int latestVersionCode) throws Exception {
        // Any earlier server is stopped first, so a test can switch versions on the same port.
        stopServer();
        server = new AdsUpdateServer(Integer.getInteger("ads.server.port"), latestVersionCode);
        server.start();
    }

    /** The activity, once every request sent so far has its answer delivered. */
    private <T extends Activity> T open(Class<T> type) throws InterruptedException {
        T activity = Robolectric.buildActivity(type).setup().get();
        // Waits until every queued request has finished; the assert then fails the test if the
        // counts still differ.
        HostSupport.idleUntil(() -> finished.size() == queued.size());
        assertEquals(queued.size(), finished.size());
        return activity;
    }

    @Test
    public void trendingGridShowsServerAdsAndTapOpensStorePage() throws Exception {
        serve(2);
        TrendingAppActivity trending = open(TrendingAppActivity.class);
        // With the network up and version 2 served, the no-internet layout stays hidden and the
        // grid shows the two ads the server returns.
        assertEquals(View.GONE, trending.findViewById(R.id.no_internet_layout).getVisibility());
        GridView grid = trending.findViewById(R.id.ads_gridview);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(2, grid.getAdapter().getCount());
        // Row 1 is built directly from the adapter, so its name field can be read without a layout
        // pass.
        View row = grid.getAdapter().getView(1, null, grid);
        assertEquals("Sky Weather", ((TextView) row.findViewById(R.id.txt_grid_appname)).getText().toString());

        // A tap on that row must start a store-page intent for the ad's package.
        grid.performItemClick(row, 1, 1);
        assertEquals("market://details?id=com.example.skyweather",
                shadowOf(trending).getNextStartedActivity().getDataString());
    }

    @Test
    public void offlineTrendingShowsNoInternetLayoutAndAsksNothing() throws Exception {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // An active network reported as disconnected sends the activity down its offline path.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        TrendingAppActivity trending = open(TrendingAppActivity.class);
        assertEquals(View.VISIBLE, trending.findViewById(R.id.no_internet_layout).getVisibility());
        assertEquals(View.GONE, trending.findViewById(R.id.ads_gridview).getVisibility());
        // Offline, not a single request may even be queued.
        assertTrue(queued.isEmpty());
    }

    @Test
    public void updateDialogOnlyWhenServerHasNewerVersion() throws Exception {
        serve(2);
        open(SplashActivity.class);
        // The splash asks check_version_code, and with version 2 no dialog appears.
        assertTrue(finished.toString().contains("check_version_code"));
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        // The server now reports 3, so a second splash shows the update dialog.
        serve(3);
        open(SplashActivity.class);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Once home has opened, the splash finishes before the answer comes: no dialog then.
        PrefsUtils.setBooleanPref(PrefsUtils.KEY_FIRST_OPEN_SPLASH, true, RuntimeEnvironment.getApplication());
        // With permissions granted up front, this splash goes straight on and finishes, and the
        // dialog count stays at the 1 from the previous open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(HostSupport.PERMISSIONS);
        assertTrue(open(SplashActivity.class).isFinishing());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    private static void tap(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // After the click, the main looper runs so the button's handlers take effect.
        HostSupport.idle();
    }

    /** The reminder was chosen this much earlier (the app reads the wall clock). */
    private static void ageReminder(long ms) {
        AppPreferences prefs = AppPreferences.getInstance();
        // Moves the stored first-launch time back by ms, as if the reminder had been chosen that
        // long ago; a missing value counts as 0.
        prefs.putLong(AppConstants.KEY_DATE_FIRST_LAUNCH, prefs.getLong(AppConstants.KEY_DATE_FIRST_LAUNCH, 0) - ms);
    }

    @Test
    public void remindLaterKeepsDialogAwaySevenDaysAndUpdateOpensStorePage() throws Exception {
        // A fresh application is a new process: nothing has been reminded in it yet.
        ReflectionHelpers.setStaticField(SplashActivity.class, "remindLaterTime", 0L);
        serve(3);
        open(SplashActivity.class);
        // The negative button chooses remind later.
        tap(DialogInterface.BUTTON_NEGATIVE);

        // Seven days less one minute: 7*24*3600*1000 - 60000 = 604740000 ms. That is still inside
        // the window, so no new dialog appears and the count stays at 1.
        ageReminder(7L * 24 * 3600 * 1000 - 60_000);
        open(SplashActivity.class);
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // One more minute makes exactly seven days, so the dialog shows again and the count
        // becomes 2.
        ageReminder(60_000);
        SplashActivity splash = open(SplashActivity.class);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        // Drops intents started earlier, so the next one read is the update button's.
        shadowOf(splash).clearNextStartedActivities();
        tap(DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the store page of the app's own package.
        assertEquals("market://details?id=" + splash.getPackageName(),
                shadowOf(splash).getNextStartedActivity().getDataString());
    }

    @Test
    public void downloadAppIsRequestedOnlyOnTheFirstLoad() throws Exception {
        serve(2);
        open(TrendingAppActivity.class);
        open(TrendingAppActivity.class);
        // display_ads is asked on every open and download_app only on the first.
        assertEquals(2, server.requestCount("display_ads"));
        assertEquals(1, server.requestCount("download_app"));
    }
}
