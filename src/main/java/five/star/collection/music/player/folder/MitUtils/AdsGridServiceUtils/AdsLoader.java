/*
 * Fetches promotion ad lists from a remote service and hands them to a listener. The constructor
 * reads the network country, takes the base URL from the native LoadMakSekure, creates empty lists
 * and, when connected, calls loadAds. loadAds posts form requests through AppController's Volley
 * queue, and on the first run it also requests a download URL. The display_ads response is parsed
 * into gridAds for place id 7 and bannerAds for place id 4. Each matching place triggers
 * onAdsLoaded, so the listener can be called more than once per response.
 */
package five.star.collection.music.player.folder.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import five.star.collection.music.player.folder.MitUtils.LoadMakSekure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsLoader {

    // Ads
    public ArrayList<AdItem> popupAds, bannerAds, interstitialAds, nativeAds, gridAds, exitAds, moreAds;
    /**
     * ISO country code of the network the device is registered on, read once in the constructor
     * and sent with every display_ads request.
     */
    String countryCode;
    Activity activity;
    private LoadMakSekure sekureLoader;
    /**
     * baseUrl comes from native code. Every endpoint URL is this value with an endpoint name
     * appended directly. downloadUrl holds the raw body of the download_app reply.
     */
    private String downloadUrl = "", baseUrl = "";
    /**
     * Set when the activity implements AdsLoadListener or through setListener. It must be non-null
     * by the time a response is parsed, since the notify methods call it directly.
     */
    public AdsLoadListener listener;
    /**
     * Name of the boolean flag, in the preferences file named after the package, that records
     * whether loadAds has run before.
     */
    private static String INSTALL_PREF_KEY = "install_pref";

    public interface AdsLoadListener {
        void onAdsLoaded();
    }

    public void setListener(AdsLoadListener listener) {
        this.listener = listener;
    }

    public AdsLoader(Activity activity) {
        this.activity = activity;

        // Country code of the current network
        TelephonyManager telephonyManager = (TelephonyManager) activity
                .getSystemService(Context.TELEPHONY_SERVICE);
        countryCode = telephonyManager.getNetworkCountryIso();

        sekureLoader = new LoadMakSekure(this.activity);
        baseUrl = sekureLoader.MitAdsService();

        popupAds = new ArrayList<AdItem>();
        bannerAds = new ArrayList<AdItem>();
        interstitialAds = new ArrayList<AdItem>();
        nativeAds = new ArrayList<AdItem>();
        gridAds = new ArrayList<AdItem>();
        exitAds = new ArrayList<AdItem>();
        moreAds = new ArrayList<AdItem>();

        setListener(listener);

        // An activity that implements the interface, such as TrendingAppActivity, becomes the
        // listener without any further call.
        if (activity instanceof AdsLoadListener) {
            listener = (AdsLoadListener) activity;
        }

        // When offline no request is made, the lists stay empty and the listener is never called.
        if (ConnectivityReceiver.isConnected()) {
            loadAds();
        }

    }

    private void fetchAds() {

        try {
            String url = baseUrl + AdsConstants.DISPLAY_ADS;

            StringRequest jsonReq = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            // Volley delivers this on the main thread, so parseAds and the
                            // listener run there.
                            parseAds(response);

                        }
                    }, new Response.ErrorListener() {
                // Errors are ignored: the lists keep their contents and the listener is not
                // called.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Sent as form fields, for example package_name set to the app's package and
                    // country set to the network country code.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put(AdsConstants.PACKAGE_NAME, activity.getPackageName());
                    params.put(AdsConstants.COUNTRY, countryCode);
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return AdsConstants.CONTENT_TYPE_FORM;
                }
            };
            // Queued with AppController.TAG, so cancelPendingRequests with that tag cancels it.
            AppController.getInstance().addToRequestQueue(jsonReq);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void notifyBannerLoaded() {
        // bannerAds is created in the constructor, so this calls the listener whenever it is
        // reached.
        if (bannerAds != null)
            listener.onAdsLoaded();
    }

    private void notifyGridLoaded() {
        if (gridAds != null)
            listener.onAdsLoaded();
    }

    private void fetchDownloadUrl() {

        try {
            String url = baseUrl + "download_app";

            StringRequest jsonReq = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            downloadUrl = response;

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put(AdsConstants.PACKAGE_NAME, activity.getPackageName());
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return AdsConstants.CONTENT_TYPE_FORM;
                }
            };
            AppController.getInstance().addToRequestQueue(jsonReq);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private boolean hasRunBefore() {

        // The preferences file is named after the app package and is private to the app.
        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);

        boolean ranBefore = prefs.getBoolean(INSTALL_PREF_KEY, false);
        // Only the first call writes true, so every later call reads true.
        if (!ranBefore) {
            // Save the state
            prefs.edit().putBoolean(INSTALL_PREF_KEY, true).apply();
        }
        // Returns the value read before the write: false on the first call, true afterwards.
        return ranBefore;
    }

    public void loadAds() {
        // Because hasRunBefore returns false only once, the download URL is fetched only on the
        // first load.
        if (!hasRunBefore()) {
            fetchDownloadUrl();
        }
        fetchAds();
    }

    private void parseAds(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            // Expects a shape like
            // {"places":[{"id":"7","ads":[{"name":...,"package_name":...,"icon":...}]}]}. A
            // missing key throws and ends parsing.
            JSONArray jsonPlaces = jObj.getJSONArray("places");
            for (int i = 0; i < jsonPlaces.length(); i++) {
                JSONObject place = jsonPlaces.getJSONObject(i);

                String id = place.getString("id");
                // The id is compared as a string without regard to case. org.json's getString also
                // turns a numeric 7 into "7", so both forms match.
                if (id.equalsIgnoreCase("7")) {
                    JSONArray jArray = place.getJSONArray("ads");
                    for (int j = 0; j < jArray.length(); j++) {
                        JSONObject obj = jArray.getJSONObject(j);
                        String name = obj.getString("name");
                        String package_name = obj.getString("package_name");
                        String icon = obj.getString("icon");

                        AdItem grid = new AdItem();
                        grid.setName(name);
                        grid.setPackageName(package_name);
                        grid.setIconUrl(icon);
                        // Items are only appended, so a second loadAds on the same loader adds to
                        // what is already in the list.
                        gridAds.add(grid);

                    }
                    // Fires after each place with id 7, even when its ads array is empty.
                    notifyGridLoaded();
                }

                if (id.equalsIgnoreCase("4")) {
                    JSONArray jArray = place.getJSONArray("ads");
                    for (int j = 0; j < jArray.length(); j++) {
                        JSONObject obj = jArray.getJSONObject(j);
                        String name = obj.getString("name");
                        String package_name = obj.getString("package_name");
                        String icon = obj.getString("icon");

                        AdItem grid = new AdItem();
                        grid.setName(name);
                        grid.setPackageName(package_name);
                        grid.setIconUrl(icon);
                        bannerAds.add(grid);

                    }
                    notifyBannerLoaded();
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
