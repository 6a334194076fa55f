/*
 * Custom view that draws a rotary knob: a ring of 24 dot positions of which 3 to 21 are used, two
 * filled discs, a short needle and a label under the dial. Dragging around the centre turns the
 * knob one dot per 15-degree step, and every touch event reports the value to an
 * OnProgressChangedListener. onDraw and onTouchEvent share the stored value and the centre point.
 * Sizes and initial colors come from HomeActivity's static density and themeColor when the paints
 * are created.
 */
package five.star.collection.music.player.folder.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import five.star.collection.music.player.folder.activities.HomeActivity;

public class AnalogController extends View  {

    /* 3 - 21 on the dial; getProgress() reports it shifted down by 2 */
    float progressValue = 3;
    String label;

    String valueText;

    public Paint progressPaint;
    Paint trackPaint;
    Paint labelPaint;
    public Paint needlePaint;

    /**
     * Touch angle is tracked in 15-degree sectors 0 to 23, numbered like the dot positions: 0
     * straight below the centre, rising clockwise.
     */
    float lastSector = 0;
    float currentSector = 0;
    float spareAngle = 0;
    float centerX, centerY;
    static float sTempX, sTempY;

    boolean isTracking;
    boolean isInteractive;

    int lineColor, progressColor;


    public void setLabel(String label) {
        this.label = label;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
        needlePaint.setColor(lineColor);
    }

    public String getLabel() {
        return label;
    }

    public int getLineColor() {
        return lineColor;
    }

    public interface OnProgressChangedListener {
        public void onProgressChanged(int progress);
    }

    OnProgressChangedListener progressListener;

    public void setOnProgressChangedListener(OnProgressChangedListener progressChangedListener) {
        progressListener = progressChangedListener;
    }

    public AnalogController(Context context) {
        super(context);

        initPaints();
    }

    public AnalogController(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaints();
    }

    public AnalogController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initPaints();
    }

    /**
     * Text size is 33 × density and needle width 7 × density, read once here; later changes to
     * HomeActivity's statics do not reach these paints.
     */
    void initPaints() {
        labelPaint = new Paint();
        labelPaint.setColor(Color.parseColor("#333333"));
        labelPaint.setStyle(Paint.Style.FILL);
        labelPaint.setTextSize(HomeActivity.density * 33);
        labelPaint.setFakeBoldText(true);
        labelPaint.setTextAlign(Paint.Align.CENTER);


        trackPaint = new Paint();
        trackPaint.setColor(Color.parseColor("#cccccc"));
        trackPaint.setStyle(Paint.Style.FILL);

        progressPaint = new Paint();
        progressPaint.setColor(HomeActivity.themeColor);
        progressPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        needlePaint = new Paint();
        needlePaint.setColor(HomeActivity.themeColor);
        needlePaint.setStrokeWidth(HomeActivity.density * 7f);

        valueText = "0.0";
        label = "Label";
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Integer division runs before the float conversion, so a width of 201 gives 100.
        centerX = canvas.getWidth() / 2;
        centerY = canvas.getHeight() / 2;


        // The ring radius is 0.90625 of the shorter half-side. A 200 px half-side gives 181.
        int outerCircleRadius = (int) (Math.min(centerX, centerY) * 0.90625);

        int start = (int) (Math.max(3, progressValue));
        int end = (int) (Math.min(progressValue, 21));

        // draw dots at non progressed regions
        for (int i = start; i < 22; i++) {
            trackPaint.setColor(Color.parseColor("#ececec"));
            canvas.drawCircle(centerX
                            + (float) (outerCircleRadius * Math.sin((1.0 - i / 24.0f) * 2 * Math.PI)),
                    centerY
                            + (float) (outerCircleRadius * Math.cos((1.0 - i / 24.0f) * 2 * Math.PI)),
                    outerCircleRadius / 15.0f, trackPaint);
        }

        // draw dots at progressed regions
        for (int i = 3; i <= end; i++) {
            canvas.drawCircle(centerX
                            + (float) (outerCircleRadius * Math.sin((1.0 - i / 24.0f) * 2 * Math.PI)),
                    centerY
                            + (float) (outerCircleRadius * Math.cos((1.0 - i / 24.0f) * 2 * Math.PI)),
                    outerCircleRadius / 15.0f, progressPaint);
        }

        // draw pointer
        float tp = progressValue / 24.0f;
        // pointer
        float px1 = centerX
                + (float) (outerCircleRadius * 0.4f * Math.sin((1.0 - tp) * 2 * Math.PI));
        float py1 = centerY
                + (float) (outerCircleRadius * 0.4f * Math.cos((1.0 - tp) * 2 * Math.PI));

        float px2 = centerX
                + (float) (outerCircleRadius * 0.6f * Math.sin((1.0 - tp) * 2 * Math.PI));
        float py2 = centerY
                + (float) (outerCircleRadius * 0.6f * Math.cos((1.0 - tp) * 2 * Math.PI));

        // outer
        trackPaint.setColor(Color.parseColor("#cccccc"));
        // Disc radii are 156.9 and 132.7 px for r = 181, inside the dots, whose inner edge is at
        // 181 - 12 = 169 px.
        canvas.drawCircle(centerX, centerY, outerCircleRadius * 0.8666667f,
                trackPaint);

        // inner
        trackPaint.setColor(Color.parseColor("#ececec"));
        canvas.drawCircle(centerX, centerY, outerCircleRadius * 0.73333335f,
                trackPaint);

        // The label baseline sits 1.1r below the centre, 199.1 px for r = 181.
        canvas.drawText(label, centerX,
                centerY + (float) (outerCircleRadius * 1.1), labelPaint);


        // draw pointer at the end as to show on top of all other paints
        canvas.drawLine(px1, py1, px2, py2, needlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs at the start of every event, before this event's change, so it reports the value
        // left by the previous event.
        progressListener.onProgressChanged((int) (progressValue - 2));

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float dx = event.getX() - centerX;
            float dy = event.getY() - centerY;
            // atan2 gives 0° to the right and 90° below; subtracting 90 and wrapping puts 0°
            // straight down. A touch straight left gives 180 - 90 = 90, sector 6.
            lastSector = (float) (Math.atan2(dy, dx) * 180 / Math.PI);
            lastSector -= 90;
            if (lastSector < 0) {
                lastSector += 360;
            }
            lastSector = (float) Math.floor(lastSector / 15.0f);
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float dx = event.getX() - centerX;
            float dy = event.getY() - centerY;
            currentSector = (float) (Math.atan2(dy, dx) * 180 / Math.PI);
            currentSector -= 90;
            if (currentSector < 0) {
                currentSector += 360;
            }
            currentSector = (float) Math.floor(currentSector / 15);

            // Passing the bottom from sector 23 to 0 is one clockwise step, and 0 to 23 one step
            // back, not a jump of 23.
            if (currentSector == 0 && lastSector == 23) {
                progressValue += 1;
                if (progressValue > 21)
                    progressValue = 21;
                lastSector = currentSector;
            } else if (currentSector == 23 && lastSector == 0) {
                progressValue -= 1;
                if (progressValue < 3)
                    progressValue = 3;
                lastSector = currentSector;
            } else {
                // Otherwise the sector difference is added and clamped to 3..21: moving from
                // sector 5 to 8 at value 10 gives 13.
                progressValue += (currentSector - lastSector);
                if (progressValue > 21)
                    progressValue = 21;
                if (progressValue < 3)
                    progressValue = 3;
                lastSector = currentSector;

            }
            valueText = String.valueOf(progressValue);

            invalidate();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            return true;
        }
        return super.onTouchEvent(event);
    }


    public int getProgress() {
        return (int) (progressValue - 2);
    }

    public void setProgress(int progress) {
        // No clamping or redraw happens here; callers keep to 1..19 and invalidate the view
        // themselves if needed.
        progressValue = progress + 2;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        progressPaint.setColor(progressColor);
    }

    public int getProgressColor() {
        return this.progressColor;
    }
}
