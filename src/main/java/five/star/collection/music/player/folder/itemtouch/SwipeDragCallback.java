/*
 * Connects an ItemTouchHelper to an ItemTouchAdapter. The helper asks which gestures each row
 * allows and then forwards each drag step and each finished swipe to the adapter as adapter
 * positions. Rows that implement ItemTouchViewHolder are also told when they are picked up and
 * released.
 */
package five.star.collection.music.player.folder.itemtouch;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Rows are dragged up or down to move and swiped to either side to dismiss; the adapter does the
 * work.
 */
public class SwipeDragCallback extends ItemTouchHelper.Callback {

    private final ItemTouchAdapter adapter;

    public SwipeDragCallback(ItemTouchAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Every row allows vertical drags and horizontal swipes in either layout direction, and no
        // row is locked.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells the helper the move was applied, so the drag continues from the
        // target position.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The idle state means the gesture has ended, so only a starting drag or swipe marks the
        // row selected; rows without the hook are ignored.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchViewHolder) {
            ((ItemTouchViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Super resets the row's translation first, and then the row restores its own look.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchViewHolder) {
            ((ItemTouchViewHolder) viewHolder).onItemClear();
        }
    }
}
