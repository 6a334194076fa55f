/*
 * Exposes a native method, from the MakSekure library loaded when the class initializes, that
 * AdsLoader uses as its base URL.
 */
package five.star.collection.music.player.folder.MitUtils;

import android.content.Context;

public class LoadMakSekure {
    Context context;

    public LoadMakSekure(Context context) {
        this.context = context;
    }

    public native String MitAdsService();

    static {
        System.loadLibrary("MakSekure");
    }
}
