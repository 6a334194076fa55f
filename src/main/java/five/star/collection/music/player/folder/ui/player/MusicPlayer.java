/*
 * A fragment for the player bar whose main state is static and shared with HomeActivity:
 * mediaPlayer, the current localTrack or album, and the homeActivity that starts, skips and
 * resumes playback. The buttons route through play and sendTransportAction into HomeActivity, and
 * HomeActivity's flags (queueStopped, isPaused, queueIndex, themeColor) decide what the bar shows.
 * refresh redraws visibility, the button label and the progress loop. onPlayingStateChanged also
 * redraws the queue screen's current row and notifies the service. mediaPlayer and homeActivity
 * must be set before the buttons are used.
 */
package five.star.collection.music.player.folder.ui.player;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import app.images.ArtworkLoader;
import app.model.Album;
import app.model.LocalTrack;

import five.star.collection.music.player.folder.R;
import five.star.collection.music.player.folder.activities.HomeActivity;
import five.star.collection.music.player.folder.customViews.CustomProgressBar;
import five.star.collection.music.player.folder.notificationManager.MediaPlayerService;

import ui.queue.QueueFragment;

/**
 * The player bar at the bottom of the home screen. It shows the entry that plays while the queue
 * plays, and is hidden while the queue is stopped. Playback itself is run by HomeActivity.
 */
public class MusicPlayer extends Fragment {

    public static MediaPlayer mediaPlayer;
    /**
     * Length in ms that the progress bar measures the player's position against: a position of
     * 50000 of 200000 fills a quarter of the width.
     */
    public static int totalDuration;
    public static HomeActivity homeActivity;
    /**
     * Whether the current entry is a local track (localTrack) or an album (album).
     */
    public static boolean useLocalTrack;
    public static LocalTrack localTrack;
    public static Album album;

    /**
     * Notified by onPlayingStateChanged and by action 6 when it is set; while it is null, both
     * skip it.
     */
    public MediaPlayerService service;
    public ImageView albumArtView;
    public TextView titleView;
    Button playPauseButton, nextButton;
    CustomProgressBar progressBar;
    public PlaybackListener playbackListener;
    /**
     * Set to let the session's next play callback pass without toggling playback.
     */
    public boolean skipNextPlay;
    ArtworkLoader artworkLoader;
    /**
     * Built with no looper argument, so it posts to the looper of the thread that creates the
     * fragment.
     */
    Handler progressHandler = new Handler();

    public interface PlaybackListener {
        void onResumed();

        void onComplete();
    }

    public interface PlaybackStateListener {
        void onPlaybackStateChanged();
    }

    /**
     * Redraws the bar and reschedules itself every 500 ms only while the player is playing. After
     * a pause it makes one last redraw and stops until refresh starts it again.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            progressBar.refresh();
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                progressHandler.postDelayed(this, 500);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_music_player, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        artworkLoader = new ArtworkLoader(getContext());
        albumArtView = (ImageView) view.findViewById(R.id.player_album_art);
        titleView = (TextView) view.findViewById(R.id.player_title);
        playPauseButton = (Button) view.findViewById(R.id.player_play_pause);
        nextButton = (Button) view.findViewById(R.id.player_next);
        progressBar = (CustomProgressBar) view.findViewById(R.id.player_progress);

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTransportAction(2);
            }
        });
        // HomeActivity keeps a single observer, so this bar replaces any earlier one and recolors
        // its own buttons on each theme change.
        HomeActivity.themeColorObserver = new HomeActivity.ThemeColorObserver() {
            @Override
            public void onThemeColorChanged(int color) {
                recolor(color);
            }
        };
        // The current colour, entry and playing state are applied at once rather than waiting for
        // the next change.
        recolor(HomeActivity.themeColor);
        showEntry();
        refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the loop so it no longer calls progressBar of a view that is gone.
        progressHandler.removeCallbacks(progressUpdater);
    }

    /**
     * Pauses while playing, else resumes the current entry.
     */
    public void play() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            // isPaused is set before onPlayingStateChanged, so the queue screen and the service
            // read the new flag.
            HomeActivity.isPaused = true;
            onPlayingStateChanged();
        } else {
            // Resuming is passed to homeActivity.startPlayback; only the pause branch refreshes
            // the bar from here.
            homeActivity.startPlayback();
        }
    }

    /**
     * 2 plays the next queue entry, 3 the previous one, 6 republishes the playing state.
     */
    public void sendTransportAction(int action) {
        // Any other code, and 6 when no service is set, does nothing.
        if (action == 2) {
            homeActivity.skipNext();
        } else if (action == 3) {
            homeActivity.skipPrevious();
        } else if (action == 6 && service != null) {
            service.onPlaybackStateChanged();
        }
    }

    public void onPlayingStateChanged() {
        refresh();
        // The queue screen is found by its tag and may not be added. When it is present, its row
        // at queueIndex is redrawn to show the new state.
        QueueFragment queueScreen = (QueueFragment) homeActivity.getSupportFragmentManager().findFragmentByTag("Queue");
        if (queueScreen != null) {
            queueScreen.refreshItem(HomeActivity.queueIndex);
        }
        if (service != null) {
            service.onPlaybackStateChanged();
        }
    }

    /**
     * Title and artwork of the current entry.
     */
    public void showEntry() {
        // Called before the view exists or after it is destroyed, this does nothing; onViewCreated
        // calls it again for a new view.
        if (getView() == null) {
            return;
        }
        // If the flag points at a field that is null, the title and artwork are left as they were.
        if (useLocalTrack && localTrack != null) {
            titleView.setText(localTrack.getTitle());
            artworkLoader.load(localTrack.getPath(), albumArtView);
        } else if (!useLocalTrack && album != null) {
            titleView.setText(album.getTitle());
            // Album art loads through Picasso from its URL, and the default icon shows while it
            // loads and if loading fails.
            Picasso.with(getContext()).load(album.getArtworkUrl())
                    .placeholder(R.drawable.ic_defaultmusic)
                    .error(R.drawable.ic_defaultmusic)
                    .into(albumArtView);
        }
    }

    /**
     * Shown while the queue plays; the control reads Pause while playing, else Play.
     */
    public void refresh() {
        if (getView() == null) {
            return;
        }
        // The bar is hidden while queueStopped, and in that case the progress loop below is not
        // started either.
        getView().setVisibility(HomeActivity.queueStopped ? View.GONE : View.VISIBLE);
        boolean playing = mediaPlayer != null && mediaPlayer.isPlaying();
        playPauseButton.setText(playing ? "Pause" : "Play");
        // Removing the runnable first keeps a single loop; a second refresh while playing would
        // otherwise post a second copy.
        progressHandler.removeCallbacks(progressUpdater);
        if (!HomeActivity.queueStopped) {
            // Runs once now, and it keeps itself going only while the player plays.
            progressUpdater.run();
        }
    }

    void recolor(int color) {
        playPauseButton.setBackgroundColor(color);
        nextButton.setBackgroundColor(color);
        // The text is always white, whatever colour is passed.
        playPauseButton.setTextColor(Color.WHITE);
        nextButton.setTextColor(Color.WHITE);
    }
}
