/*
 * A bottom sheet for one list entry at one position. It titles itself with the entry's track or
 * album title and offers two actions: append the entry to HomeActivity's shared queue and save the
 * queue in the background, or, when the entry came from the Recents list, hand its position to
 * that screen's adapter. The caller must set entry, position and source before the view is
 * created, because onCreateView reads entry at once.
 */
package five.star.collection.music.player.folder.dialogs;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.model.PlaylistEntry;
import app.queue.adapter.RecentsFragment;

import five.star.collection.music.player.folder.R;
import five.star.collection.music.player.folder.activities.HomeActivity;

/**
 * The long-press sheet of a list entry: add it to the queue, or remove it from its source list.
 */
public class SongOptionsSheet extends BottomSheetDialogFragment {

    int position;
    PlaylistEntry entry;
    /**
     * The list the entry stands in, named like the screen that shows it ("Recents").
     */
    String source;

    public void setPosition(int position) {
        this.position = position;
    }

    public void setEntry(PlaylistEntry entry) {
        this.entry = entry;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sheet_song_options, container, false);
        TextView titleView = (TextView) view.findViewById(R.id.sheet_entry_title);
        // Track entries show the track title, and any other entry is read as an album.
        titleView.setText(entry.isTrack() ? entry.getTrack().getTitle() : entry.getAlbum().getTitle());

        view.findViewById(R.id.sheet_add_to_queue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared queue is changed on the main thread first, and the save then runs on
                // AsyncTask's thread pool so the click handler returns at once.
                HomeActivity.queue.getItems().add(entry);
                new HomeActivity.SaveQueueTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                dismiss();
            }
        });
        view.findViewById(R.id.sheet_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the Recents source is handled here; for any other source this button just
                // closes the sheet.
                if ("Recents".equals(source)) {
                    // The recents screen's adapter removes it, rebuilds the preview and saves.
                    RecentsFragment recentsScreen = (RecentsFragment) getParentFragmentManager().findFragmentByTag(source);
                    // The recents fragment must be added under a tag equal to source, and position
                    // must still be the entry's adapter position in that screen.
                    recentsScreen.adapter.onItemDismiss(position);
                }
                dismiss();
            }
        });
        return view;
    }
}
