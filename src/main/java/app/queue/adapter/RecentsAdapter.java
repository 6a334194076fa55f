/*
 * Binds a list of entries to rows, loading a local track's art from its file through ArtworkLoader
 * and an album's art from its URL through Picasso. Swipe and drag callbacks edit the list in
 * place, rebuild the home screen's ten-entry preview, refresh the hosting fragment and start a
 * background save of HomeActivity.recents. HomeActivity also uses this class for its preview list.
 */
package app.queue.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import app.images.ArtworkLoader;
import app.model.Album;
import app.model.LocalTrack;
import app.model.PlaylistEntry;

import five.star.collection.music.player.folder.R;
import five.star.collection.music.player.folder.activities.HomeActivity;
import five.star.collection.music.player.folder.itemtouch.ItemTouchAdapter;
import five.star.collection.music.player.folder.itemtouch.ItemTouchViewHolder;

import java.util.List;

/**
 * Adapter for the drag-and-drop recents list. Each row shows either a local track or an album,
 * chosen per entry by isTrack().
 */
public class RecentsAdapter extends RecyclerView.Adapter<RecentsAdapter.ItemViewHolder> implements ItemTouchAdapter {

    public interface DragStartListener {
        void startDrag(RecyclerView.ViewHolder viewHolder);
    }

    /**
     * refresh is called after every swipe removal, so the host can update its own views.
     */
    public interface DataChangeListener {
        void refresh();
    }

    private final DragStartListener dragListener;
    /**
     * The list is shared, not copied, so removals and moves here change the caller's list
     * directly.
     */
    private List<PlaylistEntry> items;
    HomeActivity activity;
    private Context context;
    ArtworkLoader artworkLoader;

    DataChangeListener changeListener;

    /**
     * The fragment is stored as both the drag listener and the refresh listener, so it must
     * implement both interfaces. The context must be a HomeActivity, or the cast throws.
     */
    public RecentsAdapter(List<PlaylistEntry> items, RecentsFragment dragStartListener, Context context) {
        this.items = items;

        this.dragListener = dragStartListener;
        this.changeListener = dragStartListener;
        this.context = context;
        activity = (HomeActivity) context;

        artworkLoader = new ArtworkLoader(context);
    }


    /**
     * Every row uses list_item_2, whatever the entry kind; onBindViewHolder fills it.
     */
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_2, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        final PlaylistEntry entry = items.get(position);

        if (entry.isTrack()) {
            LocalTrack track = entry.getTrack();
            // The load is asynchronous: the thumbnail is set when the task finishes, with either
            // the file's art or the default image.
            artworkLoader.load(track.getPath(), holder.thumbnail);
            holder.titleView.setText(track.getTitle());
            holder.subtitleView.setText(track.getArtist());

        } else {
            Album album = entry.getAlbum();
            // resize(100, 100) sets the decoded size in pixels. The placeholder shows while
            // loading, and error shows the default image when the download fails.
            Picasso.with(context).load(album.getArtworkUrl())
                    .resize(100, 100)
                    .placeholder(R.drawable.ic_defaultmusic)
                    .error(R.drawable.ic_defaultmusic)
                    .into(holder.thumbnail);
            holder.titleView.setText(album.getTitle());
            // Rows are recycled, so the subtitle is cleared explicitly. Otherwise an album row
            // could keep a previous track's subtitle.
            holder.subtitleView.setText("");
        }

    }


    @Override
    public void onItemDismiss(int position) {
        // The row leaves the list before notifyItemRemoved, so the adapter's count matches what
        // RecyclerView expects.
        items.remove(position);
        notifyItemRemoved(position);
        // The preview holds only the first ten recents. A removal at index 10 or later cannot
        // change it, so the rebuild is skipped.
        if (position < 10) {
            HomeActivity.recentsPreview.clear();
            // Math.min keeps the loop in bounds when fewer than ten recents remain. For example,
            // three recents copy indices 0 to 2.
            for (int i = 0; i < Math.min(10, HomeActivity.recents.getItems().size()); i++) {
                HomeActivity.recentsPreview.add(HomeActivity.recents.getItems().get(i));
            }

            // The preview adapter lives on HomeActivity and is reached through the context cast in
            // the constructor.
            activity.recentsPreviewAdapter.notifyDataSetChanged();
        }
        changeListener.refresh();
        // Saving runs on the thread pool after the list and views are updated, which keeps the
        // write off the UI thread.
        new HomeActivity.SaveRecentsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // toPosition is an index into the list after the removal. Remove-then-insert is therefore
        // correct for moves in either direction, such as 2 to 5 or 5 to 2.
        PlaylistEntry moved = items.remove(fromPosition);
        items.add(toPosition, moved);
        // notifyItemMoved lets RecyclerView animate the single row instead of rebinding the whole
        // list.
        notifyItemMoved(fromPosition, toPosition);
        // A move within the first ten changes the preview's order, so the preview is rebuilt from
        // HomeActivity.recents after every move.
        activity.rebuildPreview();
        // Every call starts its own save.
        new HomeActivity.SaveRecentsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {
        ImageView thumbnail;
        TextView titleView;
        TextView subtitleView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.img_2);
            titleView = (TextView) itemView.findViewById(R.id.title_2);
            subtitleView = (TextView) itemView.findViewById(R.id.url_2);
        }

        @Override
        public void onItemSelected() {
            // Highlights the row while it is dragged or swiped; onItemClear undoes both changes
            // when the gesture ends.
            itemView.setBackgroundColor(Color.parseColor("#ececec"));
            // setTranslationZ exists only from API 21. Older devices get just the background
            // change.
            if (Build.VERSION.SDK_INT >= 21) {
                // Raises the row above its neighbours, so it casts a shadow during the drag.
                itemView.setTranslationZ(12);
            }
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
            if (Build.VERSION.SDK_INT >= 21) {
                itemView.setTranslationZ(0);
            }
        }
    }
}
