/*
 * Static helpers that open store and policy pages from a given activity through ACTION_VIEW
 * intents.
 */
package five.star.collection.music.player.folder.MitUtils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import five.star.collection.music.player.folder.R;

public class StoreUtils {

    /**
     * Opens the store app on the package's page; without a store app, the same page on the web.
     */
    public static void openStorePage(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void openAppPage(Activity activity, String packageName) {
        // Same behaviour as openStorePage under another name.
        openStorePage(activity, packageName);
    }

    public static void openPrivacyPolicy(Activity activity) {
        // The address is read from a string resource.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.privacy_url))));
    }
}
