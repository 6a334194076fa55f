/*
 * Hosts the home screen and keeps the app's shared playback state in static fields: the folder
 * library from the media store, the queue with its index, the recents with their ten-entry
 * preview, and the saved playlists. onCreate loads the library and the saved lists before any view
 * exists, then wires the views, the player fragment, the broadcast receivers and the media
 * service. Every play goes through playEntry, which sets up the MediaPlayer, moves the entry to
 * the front of the recents and saves the queue. Skips, completion and queue edits all end in
 * playEntry or stopQueue. Background tasks save the lists as Gson JSON in preferences.
 */
package five.star.collection.music.player.folder.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.folder.ui.FolderFragment;
import app.model.Album;
import app.model.EntryList;
import app.model.Folder;
import app.model.FolderLibrary;
import app.model.LocalTrack;
import app.model.Playlist;
import app.model.PlaylistEntry;
import app.playlist.ui.PlaylistAdapter;
import app.queue.adapter.RecentsAdapter;
import app.queue.adapter.RecentsFragment;
import app.settings.ui.SettingsFragment;
import app.theme.ColorPalette;

import five.star.collection.music.player.folder.MitUtils.AdsGridServiceUtils.AppController;
import five.star.collection.music.player.folder.MitUtils.AdsGridServiceUtils.TrendingAppActivity;
import five.star.collection.music.player.folder.R;
import five.star.collection.music.player.folder.headsetHandler.HeadSetReceiver;
import five.star.collection.music.player.folder.listeners.RecyclerItemClickListener;
import five.star.collection.music.player.folder.notificationManager.AudioPlayerBroadcastReceiver;
import five.star.collection.music.player.folder.notificationManager.MediaPlayerService;
import five.star.collection.music.player.folder.ui.player.MusicPlayer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import musicapp.base.core.library.module.shared.callbacks.MusicPlayerProvider;
import ui.queue.QueueFragment;

/**
 * The main screen: the device's music library, the queue and its playback, the recents and the
 * saved playlists. The Folders, Recents, Queue and Settings screens open over it.
 */
public class HomeActivity extends AppCompatActivity implements FolderFragment.FolderClickListener,
        RecentsFragment.RecentsListener, QueueFragment.QueueListener, SettingsFragment.ThemeListener,
        MusicPlayerProvider, MusicPlayer.PlaybackListener, AudioPlayerBroadcastReceiver.PlaybackController,
        HeadSetReceiver.HeadSetCallback {

    /**
     * Preference keys under which the lists are stored as JSON and the queue position as an int;
     * loadSavedLists reads these same keys back.
     */
    static final String KEY_QUEUE = "pref_queue";
    static final String KEY_QUEUE_INDEX = "pref_queue_index";
    static final String KEY_RECENTS = "pref_recents";
    static final String KEY_PLAYLISTS = "pref_playlists";
    /**
     * Gson needs the full generic type to rebuild PlaylistEntry objects rather than maps, and the
     * anonymous TypeToken subclass captures it.
     */
    static final Type ENTRIES_TYPE = new TypeToken<ArrayList<PlaylistEntry>>() {}.getType();

    /**
     * Static, so fragments and adapters can read the current colour without a reference to the
     * activity; applyThemeColor keeps it up to date.
     */
    public static int themeColor;
    public static float density;
    public static FolderLibrary folderLibrary;
    public static EntryList queue;
    /**
     * Index into queue of the entry being played; SaveQueueTask saves it alongside the queue.
     */
    public static int queueIndex;
    /**
     * True while nothing of the queue plays; the player bar shows only while it is false.
     */
    public static boolean queueStopped = true;
    public static EntryList recents;
    /**
     * The first ten recents, shown on the home screen.
     */
    public static List<PlaylistEntry> recentsPreview;
    public static List<Playlist> playlists;
    /**
     * currentTrack and currentAlbum hold the last entry of each kind; currentIsTrack says which of
     * them is the one playing.
     */
    public static LocalTrack currentTrack;
    public static Album currentAlbum;
    public static boolean currentIsTrack;
    /**
     * True while the current entry is paused, set from the player through setPlaying; the queue
     * itself may still be active.
     */
    public static boolean isPaused;
    public static View themeBackgroundView;
    public static ThemeColorObserver themeColorObserver;
    public static QueueChangeListener queueChangeListener;

    public RelativeLayout headerLayout;
    public ImageView navIcon1, navIcon2, navIcon3, navIcon4;
    public RecentsAdapter recentsPreviewAdapter;
    PlaylistAdapter playlistAdapter;
    MusicPlayer musicPlayer;
    AudioPlayerBroadcastReceiver audioReceiver = new AudioPlayerBroadcastReceiver();
    HeadSetReceiver headSetReceiver = new HeadSetReceiver();
    /**
     * Set by queueChangeListener when the entry about to be removed is the one playing, and
     * cleared by onQueueChanged.
     */
    boolean playingEntryRemoved;

    public interface ThemeColorObserver {
        void onThemeColorChanged(int color);
    }

    public interface QueueChangeListener {
        void onEntryRemoved(PlaylistEntry entry);
    }

    /**
     * Hands this activity to the bound service; a binder that is not a
     * MediaPlayerService.LocalBinder is ignored.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (binder instanceof MediaPlayerService.LocalBinder) {
                ((MediaPlayerService.LocalBinder) binder).getService().attachPlayer(HomeActivity.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // density and themeColor are read before the views, so the adapters created below already
        // see them.
        density = getResources().getDisplayMetrics().density;
        themeColor = PrefsUtils.getIntPref(PrefsUtils.KEY_THEME_COLOR, this);
        // A stored 0 is taken to mean that no colour has been chosen, and the first palette colour
        // is used instead.
        if (themeColor == 0) {
            themeColor = Color.parseColor(ColorPalette.getColors().get(0));
        }
        // The library and lists load before setContentView, because the adapters below wrap
        // recentsPreview and playlists, so those lists must exist first.
        loadLibrary();
        loadSavedLists();

        setContentView(R.layout.activity_home);
        headerLayout = (RelativeLayout) findViewById(R.id.header_layout);
        themeBackgroundView = findViewById(R.id.theme_background_view);
        navIcon1 = (ImageView) findViewById(R.id.nav_icon_1);
        navIcon2 = (ImageView) findViewById(R.id.nav_icon_2);
        navIcon3 = (ImageView) findViewById(R.id.nav_icon_3);
        navIcon4 = (ImageView) findViewById(R.id.nav_icon_4);
        // Each icon owns one fragment instance made here. A click adds it under a tag that other
        // methods use to find the open screen, with a back-stack entry so Back closes it.
        navIcon1.setOnClickListener(openScreen(new FolderFragment(), "Folders"));
        navIcon2.setOnClickListener(openScreen(new RecentsFragment(), "Recents"));
        navIcon3.setOnClickListener(openScreen(new QueueFragment(), "Queue"));
        navIcon4.setOnClickListener(openScreen(new SettingsFragment(), "Settings"));
        findViewById(R.id.trending_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, TrendingAppActivity.class));
            }
        });

        // The preview reuses RecentsAdapter with no fragment, so it gets no drag or refresh
        // listener.
        recentsPreviewAdapter = new RecentsAdapter(recentsPreview, null, this);
        RecyclerView previewRecycler = (RecyclerView) findViewById(R.id.recents_preview_recycler);
        previewRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        previewRecycler.setAdapter(recentsPreviewAdapter);

        playlistAdapter = new PlaylistAdapter(playlists, this);
        RecyclerView playlistRecycler = (RecyclerView) findViewById(R.id.playlists_recycler);
        playlistRecycler.setLayoutManager(new LinearLayoutManager(this));
        playlistRecycler.setAdapter(playlistAdapter);
        playlistRecycler.addOnItemTouchListener(new RecyclerItemClickListener(playlistRecycler) {
            // Tapping a playlist replaces the queue's contents with that playlist's entries and
            // plays from index 0; the queue's list object itself stays the same.
            @Override
            public boolean onItemClick(RecyclerView recyclerView, View view, int position, long id) {
                queue.getItems().clear();
                queue.getItems().addAll(playlists.get(position).getEntries());
                playQueueItem(0);
                return true;
            }

            // Returning true consumes long presses, so they do nothing.
            @Override
            public boolean onItemLongClick(RecyclerView recyclerView, View view, int position, long id) {
                return true;
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
        // Called only after the header view and all four nav icons are found, since
        // applyThemeColor touches each of them.
        applyThemeColor(themeColor);

        musicPlayer = (MusicPlayer) getSupportFragmentManager().findFragmentById(R.id.music_player);
        musicPlayer.playbackListener = this;
        MusicPlayer.homeActivity = this;
        // One MediaPlayer serves the activity's whole lifetime. It is shared through MusicPlayer's
        // static field, released in onDestroy, and reset and reused by playEntry for every entry.
        MusicPlayer.mediaPlayer = new MediaPlayer();
        MusicPlayer.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion goes through the player's listener, which is this activity, so the
                // end of an entry leads to skipNext.
                musicPlayer.playbackListener.onComplete();
            }
        });
        // The check compares by reference, so only the very object at queueIndex counts, not an
        // equal entry elsewhere. queueStopped is tested first, so queueIndex is read only while
        // the queue plays.
        queueChangeListener = new QueueChangeListener() {
            @Override
            public void onEntryRemoved(PlaylistEntry entry) {
                // Called before the removal; onQueueChanged moves playback on once it is done.
                playingEntryRemoved = !queueStopped && entry == queue.getItems().get(queueIndex);
            }
        };

        // The receiver gets only these three custom actions, so anything sending them must use
        // exactly these strings.
        IntentFilter audioFilter = new IntentFilter();
        audioFilter.addAction("five.collection.collection.music.ACTION_PLAY_PAUSE");
        audioFilter.addAction("five.collection.collection.music.ACTION_NEXT");
        audioFilter.addAction("five.collection.collection.music.ACTION_PREV");
        registerReceiver(audioReceiver, audioFilter);
        IntentFilter headSetFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        headSetFilter.addAction(Intent.ACTION_MEDIA_BUTTON);
        registerReceiver(headSetReceiver, headSetFilter);
        // BIND_AUTO_CREATE starts the service if it is not running; the binding lasts until
        // onDestroy unbinds it.
        bindService(new Intent(this, MediaPlayerService.class), serviceConnection, BIND_AUTO_CREATE);

        // Home has opened once: the splash opens it at once from now on.
        PrefsUtils.setBooleanPref(PrefsUtils.KEY_FIRST_OPEN_SPLASH, true, this);
    }

    @Override
    protected void onDestroy() {
        // Each registration made in onCreate is undone before the shared MediaPlayer is released.
        unregisterReceiver(audioReceiver);
        unregisterReceiver(headSetReceiver);
        unbindService(serviceConnection);
        MusicPlayer.mediaPlayer.release();
        super.onDestroy();
    }

    View.OnClickListener openScreen(final Fragment screen, final String tag) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, screen, tag)
                        .addToBackStack(tag)
                        .commit();
            }
        };
    }

    /**
     * The device's music, grouped by the directory of each file.
     */
    void loadLibrary() {
        folderLibrary = new FolderLibrary();
        Map<String, Folder> folders = new LinkedHashMap<>();
        // Only rows whose IS_MUSIC is not 0 are read, sorted by title, so each folder's tracks
        // come out in title order.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA},
                MediaStore.Audio.Media.IS_MUSIC + " != ?", new String[]{"0"}, MediaStore.Audio.Media.TITLE);
        // A null cursor leaves folderLibrary empty but not null.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            // The column indices follow the projection above: 0 is the title, 1 the artist and 2
            // the file path.
            LocalTrack track = new LocalTrack(cursor.getString(0), cursor.getString(1), cursor.getString(2));
            File directory = new File(track.getPath()).getParentFile();
            // Folders are keyed by full directory path, so two directories with the same name stay
            // separate, and both the LinkedHashMap and the list keep first-seen order. For
            // example, files /a/x/s1 and /b/x/s2 give two folders, both named x.
            Folder folder = folders.get(directory.getPath());
            if (folder == null) {
                folder = new Folder(directory.getName());
                folders.put(directory.getPath(), folder);
                folderLibrary.getFolders().add(folder);
            }
            folder.getTracks().add(track);
        }
        cursor.close();
    }

    void loadSavedLists() {
        Gson gson = new Gson();
        // Every list is replaced by a new, empty one before loading, so a second call starts
        // afresh rather than appending.
        queue = new EntryList();
        recents = new EntryList();
        recentsPreview = new ArrayList<>();
        playlists = new ArrayList<>();
        // When fromJson gives null, the queue simply stays empty.
        List<PlaylistEntry> saved = gson.fromJson(PrefsUtils.getStringPref(KEY_QUEUE, this), ENTRIES_TYPE);
        if (saved != null) {
            queue.getItems().addAll(saved);
        }
        queueIndex = PrefsUtils.getIntPref(KEY_QUEUE_INDEX, this);
        saved = gson.fromJson(PrefsUtils.getStringPref(KEY_RECENTS, this), ENTRIES_TYPE);
        if (saved != null) {
            recents.getItems().addAll(saved);
        }
        List<Playlist> savedPlaylists = gson.fromJson(PrefsUtils.getStringPref(KEY_PLAYLISTS, this),
                new TypeToken<ArrayList<Playlist>>() {}.getType());
        if (savedPlaylists != null) {
            playlists.addAll(savedPlaylists);
        }
        // The saved queue is restored but not played; playback waits for startPlayback or a tap.
        queueStopped = true;
        isPaused = false;
        currentTrack = null;
        currentAlbum = null;
        // This runs before the views exist, which is why rebuildPreview skips the adapter notify
        // while recentsPreviewAdapter is still null.
        rebuildPreview();
    }

    /**
     * Refills the preview in place rather than replacing it, because the preview adapter holds
     * this same list object. For example, 15 recents copy indices 0 to 9.
     */
    public void rebuildPreview() {
        recentsPreview.clear();
        for (int i = 0; i < Math.min(10, recents.getItems().size()); i++) {
            recentsPreview.add(recents.getItems().get(i));
        }
        if (recentsPreviewAdapter != null) {
            recentsPreviewAdapter.notifyDataSetChanged();
        }
    }

    // ---------- playback ----------

    /**
     * Plays the queue entry at queueIndex from its start.
     */
    void playEntry() {
        // queueIndex must point inside the queue, or get throws.
        PlaylistEntry entry = queue.getItems().get(queueIndex);
        currentIsTrack = entry.isTrack();
        if (currentIsTrack) {
            currentTrack = entry.getTrack();
        } else {
            currentAlbum = entry.getAlbum();
        }
        // MusicPlayer receives both the track and the album of the entry, and useLocalTrack tells
        // it which one to use.
        MusicPlayer.useLocalTrack = currentIsTrack;
        MusicPlayer.localTrack = entry.getTrack();
        MusicPlayer.album = entry.getAlbum();
        isPaused = false;
        queueStopped = false;

        MediaPlayer mediaPlayer = MusicPlayer.mediaPlayer;
        try {
            // reset returns the player to its idle state, so a new data source can be set whatever
            // it was doing before.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(currentIsTrack ? entry.getTrack().getPath() : entry.getAlbum().getPath());
            // prepare is synchronous, so start and getDuration run only once the source is ready;
            // totalDuration is in milliseconds.
            mediaPlayer.prepare();
            mediaPlayer.start();
            MusicPlayer.totalDuration = mediaPlayer.getDuration();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Each play moves the entry to the front of the recents and saves the queue with the new
        // index.
        addToRecents(entry);
        new SaveQueueTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        musicPlayer.showEntry();
        musicPlayer.onPlayingStateChanged();
        refreshQueueViews();
    }

    /**
     * The entry goes to the front of the recents; an equal entry already there moves instead.
     */
    void addToRecents(PlaylistEntry entry) {
        List<PlaylistEntry> items = recents.getItems();
        for (int i = 0; i < items.size(); i++) {
            // Two entries count as equal when their kind and path match, so a file queued twice
            // appears once in the recents. For example, playing paths p1, p2 and then p1 again
            // leaves the recents as p1, p2.
            if (items.get(i).isTrack() == entry.isTrack() && pathOf(items.get(i)).equals(pathOf(entry))) {
                items.remove(i);
                // At most one match is removed; a list built only through this method never holds
                // two equal entries.
                break;
            }
        }
        items.add(0, entry);
        rebuildPreview();
        // The Recents screen is found by the tag openScreen added it under, and it is refreshed
        // only when it is open and its adapter exists.
        RecentsFragment recentsScreen = (RecentsFragment) getSupportFragmentManager().findFragmentByTag("Recents");
        if (recentsScreen != null && recentsScreen.adapter != null) {
            recentsScreen.adapter.notifyDataSetChanged();
        }
        new SaveRecentsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Picks the playable path by kind; the other field may be null, so isTrack is checked first.
     */
    static String pathOf(PlaylistEntry entry) {
        return entry.isTrack() ? entry.getTrack().getPath() : entry.getAlbum().getPath();
    }

    /**
     * Nothing of the queue plays any more: the player bar hides and the notification shows Play.
     */
    void stopQueue() {
        // reset drops the data source, so a later resume goes through startPlayback's stopped
        // branch and plays queueIndex again from its start.
        MusicPlayer.mediaPlayer.reset();
        queueStopped = true;
        isPaused = false;
        musicPlayer.onPlayingStateChanged();
        refreshQueueViews();
    }

    void refreshQueueViews() {
        // The Queue screen is looked up by tag each time, since it may be closed.
        QueueFragment queueScreen = (QueueFragment) getSupportFragmentManager().findFragmentByTag("Queue");
        if (queueScreen != null) {
            queueScreen.refreshAll();
        }
        musicPlayer.refresh();
    }

    /**
     * Called after the queue has been edited. When the playing entry was removed, the entry that
     * slid into queueIndex plays, and if the removed entry was the last, the queue stops. For
     * example, removing index 2 of 4 while it plays starts what was index 3.
     */
    public void onQueueChanged() {
        if (playingEntryRemoved) {
            playingEntryRemoved = false;
            if (queueIndex < queue.getItems().size()) {
                playEntry();
            } else {
                stopQueue();
            }
            return;
        }
        refreshQueueViews();
    }

    @Override
    public MusicPlayer getMusicPlayer() {
        return musicPlayer;
    }

    @Override
    public void onComplete() {
        skipNext();
    }

    @Override
    public void onResumed() {
        startPlayback();
    }

    @Override
    public void setPlaying(boolean playing) {
        // Only the flag changes; the MediaPlayer itself is not touched here.
        isPaused = !playing;
    }

    @Override
    public boolean isPlaying() {
        return MusicPlayer.mediaPlayer.isPlaying();
    }

    /**
     * Resumes the current entry; a stopped queue starts again at queueIndex.
     */
    @Override
    public void startPlayback() {
        // A stopped queue has no prepared source, so it must go through playEntry, and an empty
        // queue does nothing. For example, after skipNext stops at the end of a five-entry queue,
        // queueIndex is still 4, so playing starts entry 4 again.
        if (queueStopped) {
            if (queueIndex < queue.getItems().size()) {
                playEntry();
            }
        } else if (!MusicPlayer.mediaPlayer.isPlaying()) {
            // A paused entry resumes from where it stopped instead of restarting.
            MusicPlayer.mediaPlayer.start();
            isPaused = false;
            musicPlayer.onPlayingStateChanged();
        }
    }

    @Override
    public void sendTransportAction(int action) {
        musicPlayer.sendTransportAction(action);
    }

    @Override
    public MediaPlayer getMediaPlayer() {
        return MusicPlayer.mediaPlayer;
    }

    @Override
    public void pauseOnUnplug() {
        // Only a playing player is toggled, so unplugging while paused does not start playback.
        if (MusicPlayer.mediaPlayer.isPlaying()) {
            musicPlayer.play();
        }
    }

    @Override
    public void togglePlayPause() {
        // musicPlayer.play acts as the toggle both here and in pauseOnUnplug.
        musicPlayer.play();
    }

    /**
     * The next entry plays; past the last one the queue stops.
     */
    @Override
    public void skipNext() {
        // queueIndex advances only while a next entry exists and otherwise stays on the last
        // entry. For example, at index 2 of 3 entries the queue stops.
        if (queueIndex + 1 < queue.getItems().size()) {
            queueIndex++;
            playEntry();
        } else {
            stopQueue();
        }
    }

    /**
     * The previous entry plays; the first one starts again.
     */
    @Override
    public void skipPrevious() {
        // An empty queue is left alone, since playEntry would fail reading index 0.
        if (queue.getItems().isEmpty()) {
            return;
        }
        // For example, index 0 stays 0 and index 3 becomes 2.
        queueIndex = Math.max(0, queueIndex - 1);
        playEntry();
    }

    // ---------- the screens' host callbacks ----------

    @Override
    public void onFolderClick(int pos) {
        // The tapped folder's tracks replace the queue in the folder's title order, each wrapped
        // as a track entry with no album.
        queue.getItems().clear();
        for (LocalTrack track : folderLibrary.getFolders().get(pos).getTracks()) {
            queue.getItems().add(new PlaylistEntry(true, track, null));
        }
        playQueueItem(0);
    }

    @Override
    public void playQueueItem(int index) {
        queueIndex = index;
        playEntry();
    }

    @Override
    public void onItemQueued(boolean isTrack) {
        // Plays whatever queueIndex points at; isTrack is not used here.
        playEntry();
    }

    @Override
    public void onAddAllToQueue() {
        // Appends all the recents after the existing entries without removing duplicates, and does
        // not start playback.
        queue.getItems().addAll(recents.getItems());
        new SaveQueueTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        refreshQueueViews();
    }

    @Override
    public void onQueueItemClick(int index) {
        playQueueItem(index);
    }

    @Override
    public void clearQueue() {
        // The index goes back to 0, so a later add and play starts from the top.
        queue.getItems().clear();
        queueIndex = 0;
        stopQueue();
        // Saved after stopQueue, so the stored queue is empty with index 0.
        new SaveQueueTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Keeps a copy of the queue as a new playlist, "Playlist N" where N is the new count.
     */
    @Override
    public void saveQueue() {
        if (queue.getItems().isEmpty()) {
            return;
        }
        // The queue's list is copied, so later queue edits do not change the saved playlist. For
        // example, with two playlists already saved, the new one is named Playlist 3.
        playlists.add(new Playlist("Playlist " + (playlists.size() + 1), new ArrayList<>(queue.getItems())));
        // Playlists are written on the UI thread, unlike the queue and the recents.
        PrefsUtils.setStringPref(KEY_PLAYLISTS, new Gson().toJson(playlists), this);
        playlistAdapter.notifyItemInserted(playlists.size() - 1);
    }

    @Override
    public void onColorChosen(int color) {
        PrefsUtils.setIntPref(PrefsUtils.KEY_THEME_COLOR, color, this);
        // The colour is stored first, then applied to this screen; then the lists rebind, so rows
        // that read themeColor pick it up.
        applyThemeColor(color);
        onThemeUpdated();
    }

    @Override
    public void onThemeUpdated() {
        recentsPreviewAdapter.notifyDataSetChanged();
        playlistAdapter.notifyDataSetChanged();
    }

    void applyThemeColor(int color) {
        themeColor = color;
        headerLayout.setBackgroundColor(color);
        themeBackgroundView.setBackgroundColor(color);
        // SRC_ATOP tints each icon's visible pixels with the colour and keeps its shape.
        for (ImageView navIcon : new ImageView[]{navIcon1, navIcon2, navIcon3, navIcon4}) {
            navIcon.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        // There is a single static observer slot, so only the last observer set hears about colour
        // changes.
        if (themeColorObserver != null) {
            themeColorObserver.onThemeColorChanged(color);
        }
    }

    /**
     * Writes the queue and its index; the entries are taken on the UI thread, written off it.
     */
    public static class SaveQueueTask extends AsyncTask<Void, Void, Void> {
        List<PlaylistEntry> items;
        int index;

        @Override
        protected void onPreExecute() {
            // Copying in onPreExecute, on the UI thread, means the background write never reads
            // the live queue while it may be changing.
            items = new ArrayList<>(queue.getItems());
            index = queueIndex;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Uses the application context, since the task is static and holds no activity.
            PrefsUtils.setStringPref(KEY_QUEUE, new Gson().toJson(items), AppController.getInstance());
            PrefsUtils.setIntPref(KEY_QUEUE_INDEX, index, AppController.getInstance());
            return null;
        }
    }

    /**
     * Same copy-then-write pattern as SaveQueueTask, for the recents under KEY_RECENTS. Each task
     * writes a full snapshot, so the last one to finish decides what is stored.
     */
    public static class SaveRecentsTask extends AsyncTask<Void, Void, Void> {
        List<PlaylistEntry> items;

        @Override
        protected void onPreExecute() {
            items = new ArrayList<>(recents.getItems());
        }

        @Override
        protected Void doInBackground(Void... voids) {
            PrefsUtils.setStringPref(KEY_RECENTS, new Gson().toJson(items), AppController.getInstance());
            return null;
        }
    }
}
