/*
 * A touch listener on a RecyclerView that feeds every event to a GestureDetector and maps taps and
 * long presses back to the row view under the finger. Subclasses implement the two callbacks,
 * which receive the row view, its adapter position and its item id.
 */
package five.star.collection.music.player.folder.listeners;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Turns a tap on a row into onItemClick and a long press into onItemLongClick, each with the row's
 * adapter position.
 */
public abstract class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private final GestureDetector gestureDetector;

    public RecyclerItemClickListener(final RecyclerView recyclerView) {
        gestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                // A tap outside any row reports nothing and returns false. Otherwise the
                // subclass's return value becomes the detector's result, which
                // onInterceptTouchEvent ignores anyway.
                return child != null && onItemClick(recyclerView, child,
                        recyclerView.getChildAdapterPosition(child), recyclerView.getChildItemId(child));
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                // Long presses on empty space between rows are dropped. The position passed on can
                // be RecyclerView.NO_POSITION while a row is being removed.
                if (child != null) {
                    onItemLongClick(recyclerView, child,
                            recyclerView.getChildAdapterPosition(child), recyclerView.getChildItemId(child));
                }
            }
        });
    }

    public abstract boolean onItemClick(RecyclerView recyclerView, View view, int position, long id);

    public abstract boolean onItemLongClick(RecyclerView recyclerView, View view, int position, long id);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        // Only watches: the list's other touch listeners (ItemTouchHelper) still see every event.
        gestureDetector.onTouchEvent(e);
        // Because this listener never intercepts, its onTouchEvent below is never sent events, so
        // it is left empty.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }
}
