/*
 * Binds the playback queue to list rows and applies row drags and swipes back to that list,
 * keeping HomeActivity.queueIndex on the same entry. Each row shows art, title and subtitle. The
 * row at queueIndex carries a playing indicator while the queue isn't stopped. A press on a row's
 * drag handle asks the DragStartListener to begin a drag. After a move or dismiss, the adapter
 * notifies the RecyclerView, calls HomeActivity.onQueueChanged and starts a background save of the
 * queue.
 */
package ui.queue;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import five.star.collection.music.player.folder.customViews.CustomPlayingIndicator;
import five.star.collection.music.player.folder.itemtouch.ItemTouchAdapter;
import five.star.collection.music.player.folder.itemtouch.ItemTouchViewHolder;
import five.star.collection.music.player.folder.ui.player.MusicPlayer;

import java.util.List;

public class QueueAdapter extends RecyclerView.Adapter<QueueAdapter.QueueViewHolder> implements ItemTouchAdapter {

    Context context;
    public interface DragStartListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

    private final DragStartListener dragListener;
    /**
     * This is the list passed in, so moves and removals here change the caller's queue directly.
     */
    private List<PlaylistEntry> queueItems;

    ArtworkLoader imageLoader;

    /**
     * context must be a HomeActivity, because move and dismiss cast it to call onQueueChanged.
     */
    public QueueAdapter(List<PlaylistEntry> items, Context context, DragStartListener dragListener){
        queueItems = items;
        this.context = context;
        this.dragListener = dragListener;
        imageLoader = new ArtworkLoader(context);
    }

    @Override
    public QueueAdapter.QueueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_3, parent, false);
        return new QueueAdapter.QueueViewHolder(view);
    }

    public class QueueViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder{

        TextView titleText, subtitleText;
        ImageView albumArt, dragHandle;
        CustomPlayingIndicator playingIndicator;


        public QueueViewHolder(View view){
            super(view);
            albumArt = (ImageView) view.findViewById(R.id.img);
            titleText = (TextView) view.findViewById(R.id.title);
            subtitleText = (TextView) view.findViewById(R.id.url);
            playingIndicator = (CustomPlayingIndicator) view.findViewById(R.id.currently_playing_indicator);
            dragHandle = (ImageView) view.findViewById(R.id.holderImage);
        }

        /**
         * A row being dragged or swiped turns white; when released it gets the grey background.
         */
        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.WHITE);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.parseColor("#c2c2c2"));
        }
    }

    @Override
    public void onBindViewHolder(QueueViewHolder holder, int position){
        // The check uses getAdapterPosition, the holder's live position. If mediaPlayer is null,
        // the indicator is shown but its animation is left in whatever state it had.
        if (HomeActivity.queueIndex == holder.getAdapterPosition() && !HomeActivity.queueStopped) {
            holder.playingIndicator.setVisibility(View.VISIBLE);
            if(MusicPlayer.mediaPlayer != null){
                if(MusicPlayer.mediaPlayer.isPlaying()){
                    holder.playingIndicator.startAnimation();
                } else{
                    holder.playingIndicator.stopAnimation();
                }
            }
        }
        else {
            holder.playingIndicator.setVisibility(View.INVISIBLE);
        }

        holder.playingIndicator.setDrawColor(HomeActivity.themeColor);

        PlaylistEntry currentEntry = queueItems.get(position);
        if(currentEntry.isTrack()){
            LocalTrack currentTrack = currentEntry.getTrack();
            imageLoader.load(currentTrack.getPath(), holder.albumArt);
            holder.titleText.setText(currentTrack.getTitle());
            holder.subtitleText.setText(currentTrack.getArtist());
        } else {
            // Albums load artwork from a URL through Picasso at 100x100, with the default image
            // shown while loading and on error. The subtitle is blanked so a recycled row does not
            // keep an old artist.
            Album currentAlbum = currentEntry.getAlbum();
            Picasso.with(context)
                    .load(currentAlbum.getArtworkUrl())
                    .resize(100, 100)
                    .placeholder(R.drawable.ic_defaultmusic)
                    .error(R.drawable.ic_defaultmusic)
                    .into(holder.albumArt);
            holder.titleText.setText(currentAlbum.getTitle());
            holder.subtitleText.setText("");
        }

        // A new listener is set on every bind so it refers to this holder. ACTION_DOWN starts the
        // drag at once, and returning false leaves the touch event unconsumed.
        holder.dragHandle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //start dragging as soon as the handle is pressed
                if(event.getActionMasked() == MotionEvent.ACTION_DOWN){
                    dragListener.onStartDrag(holder);
                }

                return false;
            }
        });

    }

    @Override
    public int getItemCount(){
        return queueItems.size();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        //this is when list items are moved
        PlaylistEntry toInsert = queueItems.remove(fromPosition);
        // Removing and then adding at toPosition gives the same order that notifyItemMoved
        // reports.
        queueItems.add(toPosition, toInsert);
        notifyItemMoved(fromPosition, toPosition);

        // queueIndex is updated so it still names the playing entry. If that entry moved, the
        // index follows it. If another entry landed on its slot, the index shifts one step: with
        // queueIndex 3, moving entry 4 to 3 gives 4, and moving entry 2 to 3 gives 2.
        if(fromPosition == HomeActivity.queueIndex){
            HomeActivity.queueIndex = toPosition;
        } else{
            if(fromPosition > HomeActivity.queueIndex && toPosition == HomeActivity.queueIndex){
                HomeActivity.queueIndex += 1;
            } else if(fromPosition < HomeActivity.queueIndex && toPosition == HomeActivity.queueIndex){
                HomeActivity.queueIndex -= 1;
            }
        }

        ((HomeActivity)context).onQueueChanged();


        // Each move schedules its own save on the shared thread pool.
        new HomeActivity.SaveQueueTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onItemDismiss(int position){
        // The entry is read and reported to queueChangeListener while it is still in the list.
        PlaylistEntry entry = queueItems.get(position);
        if(HomeActivity.queueChangeListener != null){
            HomeActivity.queueChangeListener.onEntryRemoved(entry);
        }

        queueItems.remove(position);
        // Removing a row before the playing one shifts the index down: with queueIndex 4, removing
        // 1 gives 3. Removing the playing row itself leaves the index unchanged, so it then names
        // the entry that followed.
        if(position < HomeActivity.queueIndex){
            HomeActivity.queueIndex -= 1;
        }
        notifyItemRemoved(position);

        ((HomeActivity)context).onQueueChanged();
        new HomeActivity.SaveQueueTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
