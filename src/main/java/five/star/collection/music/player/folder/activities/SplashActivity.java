/*
 * Launch screen that asks for the app's permissions and then moves to HomeActivity, while in
 * parallel asking a remote service whether a newer version exists. onCreate starts both: the
 * permission callbacks decide whether HomeActivity opens at once or after one second, and
 * checkAppVersion posts the package name and a version code and may show an update dialog. The
 * dialog's buttons write a remind-later flag and a timestamp into AppPreferences, which later
 * checks read back to hold the dialog off for seven days. remindLaterTime and updateDialog are
 * static, so all instances in the process share them.
 */
package five.star.collection.music.player.folder.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import app.music.player.core.base.common.AppPreferences;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.MobileAds;

import five.star.collection.music.player.folder.MitUtils.AdsGridServiceUtils.AdsConstants;
import five.star.collection.music.player.folder.MitUtils.AdsGridServiceUtils.AdsLoader;
import five.star.collection.music.player.folder.MitUtils.AdsGridServiceUtils.AppController;
import five.star.collection.music.player.folder.MitUtils.LoadMakSekure;
import five.star.collection.music.player.folder.MitUtils.StoreUtils;
import five.star.collection.music.player.folder.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends RuntimePermissionsActivity implements AdsLoader.AdsLoadListener {

    /**
     * Set to this in onCreate before checkAppVersion runs; the request parameters and the reply
     * handler both read it.
     */
    Activity activity;
    AdsLoader adsManager;
    LinearLayout adContainer;
    boolean updateAvailable;
    private LoadMakSekure sekureLoader;
    /**
     * Static, so it lasts for the whole process; once nonzero, later "Remind Me Later" taps write
     * nothing.
     */
    private static long remindLaterTime;
    /**
     * Filled in onCreate from sekureLoader.MitAdsService(); checkAppVersion appends
     * AdsConstants.CHECK_VERSION_CODE to it.
     */
    private String baseUrl = "";
    private static final int REMIND_INTERVAL_DAYS = 7;
    private static AlertDialog updateDialog;
    Boolean remindMeLater;


    final int splashDelayMs = 1000;

    /**
     * A denied permission still opens the home screen, after the same delay as a first start.
     */
    @Override
    public void onPermissionDenied(int requestCode) {
        openHomeDelayed();
    }

    private void openHomeDelayed() {

        try {
            // The no-argument Handler posts to the calling thread's looper, the main thread here,
            // so the Runnable runs there after splashDelayMs.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {

                    Intent mainIntent = new Intent(SplashActivity.this, HomeActivity.class);
                    startActivity(mainIntent);
                    // finish() drops the splash from the back stack, so Back from HomeActivity
                    // does not return here.
                    finish();
                }
            }, splashDelayMs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void checkAppVersion() {

        try {

            String url = baseUrl + AdsConstants.CHECK_VERSION_CODE;
            StringRequest request = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // A missing or non-boolean "flag" throws JSONException, which is
                                // caught, so no dialog appears.
                                updateAvailable = jsonObject.getBoolean("flag");
                                remindMeLater = AppPreferences.getInstance().getBoolean(AppConstants.KEY_REMIND_ME_LATER);
                                long dateFirstLaunch = AppPreferences.getInstance().getLong(AppConstants.KEY_DATE_FIRST_LAUNCH, 0);
                                // A reply that arrives after the splash has finished shows no dialog.
                                if (updateAvailable && !activity.isFinishing()) {
                                    if (remindMeLater) {
                                        // The interval is 7 × 24 × 60 × 60 × 1000 = 604,800,000
                                        // ms, which fits in an int; a time stored at T lets the
                                        // dialog reappear once now reaches T + 604,800,000.
                                        if (System.currentTimeMillis() >= dateFirstLaunch + (REMIND_INTERVAL_DAYS * 24 * 60 * 60 * 1000)) {
                                            showUpdateDialog(activity);
                                        }
                                    } else {
                                        // Without the remind flag the dialog shows on every check
                                        // that reports an update.
                                        showUpdateDialog(activity);
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        // A failed request is ignored, and the splash goes on to HomeActivity as
                        // usual.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    // here we can pass params
                    Map<String, String> params = new HashMap<String, String>();


                    params.put(AdsConstants.PACKAGE_NAME, activity.getPackageName());

                    // The version code sent is the literal 2, not read from the installed package.
                    params.put(AdsConstants.VERSION_CODE, String.valueOf(2));

                    return params;
                }

                @Override
                public String getBodyContentType() {
                    // The body is form-encoded from the map returned by getParams().
                    return AdsConstants.CONTENT_TYPE_FORM;
                }
            };

            AppController.getInstance().addToRequestQueue(request);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onAdsLoaded() {

    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        if (requestCode == PERMISSION_REQUEST_CODE) {

            // A flag that is false or never stored gets the one-second delay; true opens
            // HomeActivity at once.
            if (!PrefsUtils.getBooleanPref(PrefsUtils.KEY_FIRST_OPEN_SPLASH, getApplicationContext())) {
                openHomeDelayed();
            } else {
                startActivity(new Intent(this, HomeActivity.class));
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        MobileAds.initialize(this, getString(R.string.APP_AD));
        activity = this;
        // When every permission is already held this calls onPermissionsGranted before returning,
        // so HomeActivity may be scheduled or started before the version check is sent.
        requestAppPermissions();
        adsManager = new AdsLoader(activity);
        sekureLoader = new LoadMakSekure(activity);
        // baseUrl must be set before checkAppVersion builds its URL from it.
        baseUrl = sekureLoader.MitAdsService();
        checkAppVersion();
    }


    /**
     * Builds a fresh dialog on each call and stores it in the static updateDialog, replacing any
     * earlier one.
     */
    public static void showUpdateDialog(final Activity activity) {

        updateDialog = new AlertDialog.Builder(activity)
                .setTitle("New update available!")
                .setMessage("New Update Availble to download. \n" +
                        "Please Update This app to enjoy latest features.We have removed some minor bugs for you. \n" +
                        "Thanks you.")
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Clearing the flag means the next check that reports an update shows the
                        // dialog without the seven-day wait.
                        AppPreferences.getInstance().putBoolean(AppConstants.KEY_REMIND_ME_LATER, false);
                        StoreUtils.openAppPage(activity, activity.getPackageName());
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton("Remind Me Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // Only the first tap in a process stores the time and sets the flag; that
                        // stored time starts the seven-day wait.
                        if (remindLaterTime == 0) {
                            remindLaterTime = System.currentTimeMillis();
                            AppPreferences.getInstance().putLong(AppConstants.KEY_DATE_FIRST_LAUNCH, remindLaterTime);
                            AppPreferences.getInstance().putBoolean(AppConstants.KEY_REMIND_ME_LATER, true);
                        }
                        dialogInterface.dismiss();

                    }
                })
                .create();

        // Cancelling with Back closes the dialog without writing either preference.
        updateDialog.setCancelable(true);
        updateDialog.show();
    }
}
