/*
 * Robolectric tests of the app's custom views. They cover the AnalogController knob driven by
 * synthetic touches, CustomProgressBar drawn against a prepared MediaPlayer, and UnderlineTextView
 * inflated from a layout. Each knob test draws the knob first and records every progress value its
 * listener reports.
 */
package five.star.collection.music.player.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import five.star.collection.music.player.folder.MitUtils.UnderlineTextView;
import five.star.collection.music.player.folder.customViews.AnalogController;
import five.star.collection.music.player.folder.customViews.CustomProgressBar;
import five.star.collection.music.player.folder.ui.player.MusicPlayer;

@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> reported = new ArrayList<>();

    private AnalogController knob() {
        AnalogController knob = new AnalogController(app);
        // Drawn first on a 400 px square bitmap, which is the size the touch helper's centre at
        // (200, 200) assumes.
        knob.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
        knob.setOnProgressChangedListener(reported::add);
        return knob;
    }

    /** A touch at the middle of the given 15° sector of a knob drawn 400 px square. */
    private static void touch(View view, int action, int sector) {
        // Sector s starts at s*15 degrees measured from straight down: +90 turns 0 degrees from
        // the x axis to the bottom because y grows downwards, and +7.5 aims at the sector's
        // middle. Sector 10 gives 150 + 7.5 + 90 = 247.5 degrees, at a point 100 px from the
        // centre.
        double a = Math.toRadians(sector * 15 + 7.5 + 90);
        // Down time, event time and meta state are all 0, since only the action and the position
        // matter.
        MotionEvent event = MotionEvent.obtain(0, 0, action,
                (float) (200 + 100 * Math.cos(a)), (float) (200 + 100 * Math.sin(a)), 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void dragAcrossTwoSectorsRaisesTheKnobByTwoAndTellsTheListener() {
        AnalogController knob = knob();
        // Pressing in sector 10 and moving two sectors must leave progress at 3, and the
        // listener's last report must match.
        touch(knob, MotionEvent.ACTION_DOWN, 10);
        touch(knob, MotionEvent.ACTION_MOVE, 11);
        touch(knob, MotionEvent.ACTION_MOVE, 12);
        touch(knob, MotionEvent.ACTION_UP, 12);
        assertEquals(3, knob.getProgress());
        assertEquals(Integer.valueOf(3), reported.get(reported.size() - 1));
    }

    @Test
    public void knobStopsAtNineteenOnAFastDragAndAcrossTheBottomGap() {
        AnalogController knob = knob();
        touch(knob, MotionEvent.ACTION_DOWN, 0);
        // A jump from sector 0 straight to 22 is capped at 19.
        touch(knob, MotionEvent.ACTION_MOVE, 22);
        assertEquals(19, knob.getProgress());
        touch(knob, MotionEvent.ACTION_MOVE, 23);
        // Going on through 23 into sector 0 crosses the bottom gap and leaves 19 unchanged; moving
        // back to 23 then lowers it by one.
        touch(knob, MotionEvent.ACTION_MOVE, 0);
        assertEquals(19, knob.getProgress());
        touch(knob, MotionEvent.ACTION_MOVE, 23);
        assertEquals(18, knob.getProgress());
    }

    @Test
    public void progressBarFillsInProportionToThePosition() throws Exception {
        String path = "/sdcard/Music/bar.mp3";
        // HostSupport registers the path as a known 200000 ms file so the player can prepare it.
        HostSupport.knowFile(path, 200000);
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        player.seekTo(50000);
        // Idling lets the seek to 50000 finish before the bar is drawn.
        HostSupport.idle();
        // The bar reads these static fields, so 50000 of 200000 on a 300 px canvas should end its
        // fill at 75.
        MusicPlayer.mediaPlayer = player;
        MusicPlayer.totalDuration = 200000;
        float[] right = {-1};
        // This Canvas records the right edge of each rectangle drawn instead of painting it.
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 10, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(float l, float t, float r, float b, Paint paint) {
                right[0] = r;
            }
        };
        new CustomProgressBar(app).draw(canvas);
        assertEquals(75f, right[0], 0.01f);
    }

    @Test
    public void underlineTextViewFromXmlUnderlinesItsWholeText() {
        // Inflating the layout runs the view's XML constructor.
        View root = LayoutInflater.from(app).inflate(R.layout.activity_trendind_app, null);
        TextView privacy = root.findViewById(R.id.privacy);
        assertTrue(privacy instanceof UnderlineTextView);
        Spanned text = (Spanned) privacy.getText();
        assertEquals(app.getString(R.string.privacy_policy), text.toString());
        UnderlineSpan[] spans = text.getSpans(0, text.length(), UnderlineSpan.class);
        // A single underline span from 0 to the text's length means the whole text is underlined.
        assertEquals(1, spans.length);
        assertEquals(0, text.getSpanStart(spans[0]));
        assertEquals(text.length(), text.getSpanEnd(spans[0]));
    }
}
