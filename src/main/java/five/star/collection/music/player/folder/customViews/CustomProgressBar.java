/*
 * Draws a bar filling from the left in proportion to the current position of MusicPlayer's static
 * player. It stores no progress: each onDraw reads MusicPlayer.totalDuration and the player's
 * position, so the bar moves only when refresh() or another invalidate redraws it.
 */
package five.star.collection.music.player.folder.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import five.star.collection.music.player.folder.ui.player.MusicPlayer;

public class CustomProgressBar extends View {
    Paint progressPaint;

    public CustomProgressBar(Context context) {
        super(context);

        initPaint();
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaint();
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initPaint();
    }

    public void initPaint() {
        progressPaint = new Paint();
        progressPaint.setStrokeWidth(1);
        progressPaint.setAntiAlias(true);
        // Replaced in onDraw, which sets black at alpha 248 before every fill.
        progressPaint.setColor(Color.rgb(0, 128, 255));
    }

    public void refresh() {
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        progressPaint.setColor(Color.BLACK);
        progressPaint.setAlpha(248);
        // Width 300 px, totalDuration 200000 and position 50000 give 75 px; the float cast avoids
        // integer division, and both values must share a unit.
        canvas.drawRect(0, 0,
                (canvas.getWidth() / (float) MusicPlayer.totalDuration) * MusicPlayer.mediaPlayer.getCurrentPosition(),
                canvas.getHeight(), progressPaint);

    }

}
