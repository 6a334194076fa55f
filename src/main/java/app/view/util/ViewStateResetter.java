/*
 * Puts a view's animatable properties back to neutral values and clears the interpolator and start
 * delay of its property animator, so a reused view shows no leftover alpha, scale, translation or
 * rotation.
 */
package app.view.util;

import android.view.View;

import androidx.core.view.ViewCompat;

public final class ViewStateResetter {

    public static void resetViewState(View view) {
        ViewCompat.setAlpha(view, 1f);
        ViewCompat.setScaleY(view, 1f);
        ViewCompat.setScaleX(view, 1f);
        ViewCompat.setTranslationY(view, 0.0F);
        ViewCompat.setTranslationX(view, 0.0F);
        ViewCompat.setRotation(view, 0.0F);
        ViewCompat.setRotationY(view, 0.0F);
        ViewCompat.setRotationX(view, 0.0F);
        // The pivot goes to the center of the measured size, using integer division, so a height
        // of 101 gives a pivot of 50.
        ViewCompat.setPivotY(view, view.getMeasuredHeight() / 2);
        ViewCompat.setPivotX(view, view.getMeasuredWidth() / 2);
        ViewCompat.animate(view)
                .setInterpolator(null)
                .setStartDelay(0L);
    }
}
