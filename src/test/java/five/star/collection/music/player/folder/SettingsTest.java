/*
 * Robolectric tests of the settings screen, opened through HomeActivity's fourth navigation icon
 * before each test. They check that a picked colour is saved, themes the header and status bar,
 * and survives a restart, and that the theme card toggles the colour sheet. They also check that
 * the three links start ACTION_VIEW intents, with rate us falling back to a web page, and that
 * offline they start nothing and show a toast. The click helper idles the main looper after each
 * click so that posted work has run before the asserts.
 */
package five.star.collection.music.player.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import five.star.collection.music.player.folder.activities.AppConstants;
import five.star.collection.music.player.folder.activities.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static final String MARKET = "market://details?id=five.star.collection.music.player.folder";
    static final String WEB = "https://play.google.com/store/collection/details?id=five.star.collection.music.player.folder";

    Application app = RuntimeEnvironment.getApplication();
    ActivityController<HomeActivity> controller;
    HomeActivity home;
    View screen;
    View sheet;

    @Before
    public void setUp() {
        controller = HostSupport.startHome(new Intent());
        home = controller.get();
        home.navIcon4.performClick();
        HostSupport.idle();
        // The settings fragment is found by its "Settings" tag; screen and sheet are looked up
        // once and shared by every test.
        screen = home.getSupportFragmentManager().findFragmentByTag("Settings").getView();
        sheet = screen.findViewById(R.id.layout_bottomsheet_colorpicker);
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        HostSupport.idle();
    }

    private Uri opened(int id) {
        click(id);
        // getNextStartedActivity takes the intent off the queue, so each call sees only what this
        // click started; it gives null when nothing started, and getAction then throws.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getData();
    }

    @Test
    public void pickedColourThemesHomeAndComesBackAtNextStart() {
        click(R.id.theme_card);
        GridView grid = screen.findViewById(R.id.gridview_cp);
        // Clicks the sixth swatch of the grid (index 5), which the asserts below expect to be
        // #009688.
        grid.getChildAt(5).findViewById(R.id.img_colorselection_row).performClick();
        HostSupport.idle();
        int teal = Color.parseColor("#009688");
        assertEquals(teal, PreferenceManager.getDefaultSharedPreferences(app).getInt("pref_theme_color", 0));
        assertEquals(teal, ((ColorDrawable) home.headerLayout.getBackground()).getColor());
        // Teal is (0,150,136); the expected status bar colour (0,125,111) has each non-zero
        // channel 25 lower.
        assertEquals(Color.rgb(0, 125, 111), home.getWindow().getStatusBarColor());
        assertEquals(View.GONE, sheet.getVisibility());

        // The colour must outlive the activity: after a fresh HomeActivity starts, both the static
        // themeColor and the new header still carry it.
        controller.pause().stop().destroy();
        home = HostSupport.startHome(new Intent()).get();
        assertEquals(teal, HomeActivity.themeColor);
        assertEquals(teal, ((ColorDrawable) home.headerLayout.getBackground()).getColor());
    }

    @Test
    public void themeCardTogglesSheetAndCloseClosesIt() {
        assertEquals(View.GONE, sheet.getVisibility());
        // Each card click flips the sheet between shown and hidden; the close button hides it
        // after a third click has left it open.
        click(R.id.theme_card);
        assertEquals(View.VISIBLE, sheet.getVisibility());
        click(R.id.theme_card);
        assertEquals(View.GONE, sheet.getVisibility());
        click(R.id.theme_card);
        click(R.id.btn_close_cp);
        assertEquals(View.GONE, sheet.getVisibility());
    }

    @Test
    public void linksOpenTheirPages() {
        // checkActivities is off by default, so any intent counts as started and rate us opens the
        // market link.
        assertEquals(AppConstants.STORE_URL, opened(R.id.layout_moreapps_st).toString());
        assertEquals(app.getString(R.string.privacy_url), opened(R.id.layout_privacypolicy_st).toString());
        assertEquals(MARKET, opened(R.id.layout_rateus_st).toString());
    }

    @Test
    public void rateUsFallsBackToWebPageWithoutStoreApp() {
        // With checkActivities on, an intent no activity resolves throws, so of the two rate us
        // links only the web page, given a browser here, can start.
        shadowOf(app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(WEB)), browser);
        assertEquals(WEB, opened(R.id.layout_rateus_st).toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void offlineLinksOpenNothing() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An active Wi-Fi network in the DISCONNECTED state is what this test treats as offline.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        for (int id : new int[]{R.id.layout_moreapps_st, R.id.layout_privacypolicy_st, R.id.layout_rateus_st}) {
            // The toast record is reset each round, so the latest toast must come from this click.
            ShadowToast.reset();
            click(id);
            assertNull(shadowOf(app).getNextStartedActivity());
            assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        }
    }
}
