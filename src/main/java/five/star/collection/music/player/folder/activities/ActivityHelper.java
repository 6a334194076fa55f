/*
 * Wraps an activity so that opening a link depends on network state. When offline it shows a short
 * toast itself, so callers only need to check the result.
 */
package five.star.collection.music.player.folder.activities;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class ActivityHelper {
    Activity activity;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Links need a connection: offline, a short message says so and no link should open.
     */
    public boolean canOpenLink() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Unlike ConnectivityReceiver, a network that is still connecting counts as offline here;
        // only isConnected passes.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }
        Toast.makeText(activity, "No internet connection", Toast.LENGTH_SHORT).show();
        return false;
    }
}
