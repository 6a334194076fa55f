/*
 * Converts dp to pixels by the display density, rounded: 10 dp at density 1.5 gives 15.
 */
package five.star.collection.music.player.folder.utils;

import android.content.Context;

public class DimensionUtils {

    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
