/*
 * Draws five centred vertical bars that rise and fall while animating and sit at a fixed height
 * otherwise. The view is its own Runnable: each onDraw while animating posts run() after 10 ms,
 * and run() advances every bar's phase and calls invalidate(), which leads to the next onDraw. The
 * loop continues only while animating is true and the view is VISIBLE.
 */
package five.star.collection.music.player.folder.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import five.star.collection.music.player.folder.activities.HomeActivity;

public class CustomPlayingIndicator extends View implements Runnable {

    float centerX, centerY;
    float maxBarHeight = 60;
    float barHalfWidth = 4, barSpacing = 20;

    float[] barHeights = new float[5];
    /**
     * Phases start π/6 apart, so neighbouring bars move out of step.
     */
    double[] barPhases = new double[5];

    Paint barPaint;
    int drawColor;

    boolean animating = false;

    public CustomPlayingIndicator(Context context) {
        super(context);

        initialize();
    }

    public CustomPlayingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    public CustomPlayingIndicator(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);

        initialize();
    }

    public void initialize() {
        drawColor = Color.BLACK;

        barPaint = new Paint();
        barPaint.setColor(drawColor);

        // onDraw overwrites maxBarHeight and barSpacing from the canvas size, so only barHalfWidth
        // keeps this scaling: bars are 8 dp wide.
        maxBarHeight *= HomeActivity.density;
        barHalfWidth *= HomeActivity.density;
        barSpacing *= HomeActivity.density;

        for (int i = 0; i < 5; i++) {
            barHeights[i] = 0;
            barPhases[i] = i * Math.PI / 6;
        }
    }

    public void startAnimation() {
        animating = true;
        this.invalidate();
    }

    /**
     * A run() already posted still fires once and redraws, but that draw schedules nothing more.
     */
    public void stopAnimation() {
        animating = false;
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        centerX = canvas.getWidth() / 2;
        centerY = canvas.getHeight() / 2;
        // Bar i is centred (i - 2) × width/6 from the middle, so the five bars sit at 1/6 to 5/6
        // of the width.
        barSpacing = canvas.getWidth() / 6f;
        maxBarHeight = canvas.getHeight() * 0.72f;

        // When animating is true, the moving heights are drawn and the next frame is scheduled.
        // When it is false, fixed quarter-height bars are drawn and nothing is scheduled.
        if (getVisibility() == VISIBLE) {
            if (animating) {
                for (int i = 0; i < 5; i++) {
                    canvas.drawRect(centerX - barHalfWidth + (i - 2) * barSpacing,
                            centerY - barHeights[i], centerX + barHalfWidth + (i - 2) * barSpacing,
                            centerY + barHeights[i], barPaint);
                }

                this.postDelayed(this, 10);
            } else {
                // Stopped bars have half-height maxBarHeight/4, so each spans half of
                // maxBarHeight: 36 px in a 100 px tall view.
                for (int i = 0; i < 5; i++) {
                    canvas.drawRect(centerX - barHalfWidth + (i - 2) * barSpacing,
                            centerY - maxBarHeight / 4, centerX + barHalfWidth + (i - 2) * barSpacing,
                            centerY + maxBarHeight / 4, barPaint);
                }
            }
        }
    }

    @Override
    public void run() {
        for (int i = 0; i < 5; i++) {
            barPhases[i] += 0.09;
            // Half-heights span 0.15 to 0.55 of maxBarHeight: a 100 px view gives 10.8 to 39.6 px.
            // At 0.09 rad per frame, |sin| repeats about every 35 frames.
            barHeights[i] = (float) ((Math
                    .abs(Math.sin(barPhases[i]) / 2.5) + 0.15) * maxBarHeight);
        }
        this.invalidate();
    }

    public void setDrawColor(int drawColor) {
        this.drawColor = drawColor;
        barPaint.setColor(drawColor);

        this.invalidate();
    }
}
