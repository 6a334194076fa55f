/*
 * TextView that, when inflated with attributes, switches to the bundled font and underlines its
 * whole text. A view built from code alone gets neither the font nor the underline.
 */
package five.star.collection.music.player.folder.MitUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import ads.sdk.module.core.base.lib.R;

public class UnderlineTextView extends TextView {

    public UnderlineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(attrs);
    }

    public UnderlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(attrs);
    }

    public UnderlineTextView(Context context) {
        super(context);
        applyFont(null);
    }

    private void applyFont(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MyTextView);
            Typeface customFont = Typeface.createFromAsset(getContext().getAssets(), "Typo Quik Bold_Demo.otf");
            setTypeface(customFont);
            // Underlines only the text set at inflation. A later setText with plain text replaces
            // it without the underline.
            underlineText();
            a.recycle();
        }
    }

    private void underlineText() {
        SpannableString content = new SpannableString(getText());
        // The span covers the text from index 0 to its end. With empty text the span has zero
        // length and nothing shows.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        setText(content);
    }
}
