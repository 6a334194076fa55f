/*
 * Tints an ImageView's drawable by multiplying its colors with the given one, so white becomes
 * that color; a null view is skipped.
 */
package five.star.collection.music.player.folder.activities;

import android.graphics.PorterDuff;
import android.widget.ImageView;

public class ImageTintUtils {
    public static void tintImage(ImageView imageView, int color) {
        if (imageView != null) {
            imageView.getDrawable()
                    .setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
    }
}
