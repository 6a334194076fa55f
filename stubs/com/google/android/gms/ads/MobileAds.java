// Stand-in for Google Mobile Ads' MobileAds: initialize only remembers the app id, no SDK starts.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private static String applicationId;

    private MobileAds() {
    }

    public static synchronized void initialize(Context context, String appId) {
        applicationId = appId;
    }
}
