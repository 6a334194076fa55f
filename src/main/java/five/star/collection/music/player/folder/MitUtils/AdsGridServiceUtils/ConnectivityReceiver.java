/*
 * Static connectivity check through the application's ConnectivityManager; it returns false when
 * there is no active network at all. It needs AppController's instance to exist and registers no
 * receiver of its own.
 */
package five.star.collection.music.player.folder.MitUtils.AdsGridServiceUtils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityReceiver {

    /**
     * A network that is still connecting counts as connected, as in the screens' own checks.
     */
    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) AppController.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
}
