/*
 * TextView that switches to a bundled font asset when it is inflated from XML. Each constructor
 * passes its attributes to applyFont. The code-only constructor passes null, so it keeps the
 * default typeface.
 */
package five.star.collection.music.player.folder.MitUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import ads.sdk.module.core.base.lib.R;

public class AdsTextFont extends AppCompatTextView {

    public AdsTextFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(attrs);
    }

    public AdsTextFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(attrs);
    }

    public AdsTextFont(Context context) {
        super(context);
        applyFont(null);
    }

    private void applyFont(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MyTextView);
            // Loads the font from assets each time a view is created. createFromAsset throws if
            // the asset file is missing.
            Typeface customFont = Typeface.createFromAsset(getContext().getAssets(), "Typo Quik Bold_Demo.otf");
            setTypeface(customFont);
            // Recycles the styled attributes after use, as TypedArray requires.
            a.recycle();
        }
    }
}
