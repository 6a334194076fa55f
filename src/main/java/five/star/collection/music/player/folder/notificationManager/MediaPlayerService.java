/*
 * Bound and started Android service that mirrors the app's MusicPlayer into a MediaSessionCompat
 * and a media-style notification. A MusicPlayer is found through MusicPlayer.homeActivity in
 * onStartCommand or handed in by attachPlayer; both paths give it a back-reference to this
 * service, rebuild the session, then replay an intent's action through the session's transport
 * controls. Session callbacks drive the player and redraw the notification, whose Previous,
 * Play/Pause and Next buttons are PendingIntents that start this service again with a
 * PlaybackActions string. Track metadata and playback state are read from MusicPlayer's static
 * fields on each update.
 */
package five.star.collection.music.player.folder.notificationManager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;

import musicapp.base.core.library.module.shared.callbacks.MusicPlayerProvider;

import five.star.collection.music.player.folder.R;
import five.star.collection.music.player.folder.activities.HomeActivity;
import five.star.collection.music.player.folder.activities.PrefsUtils;
import five.star.collection.music.player.folder.ui.player.MusicPlayer;

public class MediaPlayerService extends Service implements MusicPlayer.PlaybackStateListener {

    /**
     * Refreshed from MusicPlayer.mediaPlayer in setupMediaSession; the state checks here read the
     * static field directly.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Null until onStartCommand or attachPlayer finds one; most paths check it before use.
     */
    MusicPlayer player;
    /**
     * Replaced by every setupMediaSession call and released in onUnbind; showNotification and
     * updateMediaSession read it without a null check, so a session must exist first.
     */
    private MediaSessionCompat mediaSession;
    private MediaControllerCompat mediaController;
    private boolean initialized = false;
    private NotificationManager notificationManager;
    /**
     * Set by attachPlayer.
     */
    private MusicPlayerProvider host;
    /**
     * The intent from onBind, kept so attachPlayer can replay its action once a player is
     * available.
     */
    Intent startIntent;

    /**
     * Lets a bound client reach this instance directly, for example to call attachPlayer.
     */
    public class LocalBinder extends Binder{
        public MediaPlayerService getService(){
            return MediaPlayerService.this;
        }
    }

    /**
     * The middle button offers the opposite of the current state: Pause while the static player is
     * playing, Play otherwise, including when it is null.
     */
    @Override
    public void onPlaybackStateChanged() {
        if (MusicPlayer.mediaPlayer!=null&&MusicPlayer.mediaPlayer.isPlaying()){
            showNotification(createNotificationAction(R.drawable.ic_pause_notif, "Pause", PlaybackActions.ACTION_PAUSE));
        }
        else {
            showNotification(createNotificationAction(R.drawable.ic_play_notif, "Play", PlaybackActions.ACTION_PLAY));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding can happen before a player is attached, so the intent is saved rather than acted
        // on here.
        startIntent = intent;
        return new LocalBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If homeActivity is null or the lookup throws, the catch leaves player unchanged, which
        // is null on a first start.
        try {
            player = MusicPlayer.homeActivity.getMusicPlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (player != null ) {
            player.service = this;
        }
        // The session must be built before the action is handled, because handleMediaAction needs
        // the controller it creates; with no player both steps end up doing nothing.
        setupMediaSession();
        handleMediaAction(intent);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        try {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        mediaSession.release();
        return super.onUnbind(intent);
    }

    /**
     * Builds a new session each call, releasing the previous one and replacing mediaSession and
     * mediaController, from MusicPlayer's static fields. Does nothing while player is null.
     */
    private void setupMediaSession() {

        if (player == null) {
            return;
        }

        player.service = this;

        // The session is given MediaButtonReceiver's component so hardware media buttons can reach
        // it.
        ComponentName mediaButtonReceiverComponentName = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        mediaButtonIntent.setComponent(mediaButtonReceiverComponentName);

        PlaybackStateCompat.Builder playbackStateBuilder;
        mediaPlayer = MusicPlayer.mediaPlayer;
        // The old session is released before a new one is made, leaving one live session per
        // service.
        if (mediaSession != null) {
            mediaSession.release();
        }
        mediaSession = new MediaSessionCompat(getApplication(), "sample session",
                mediaButtonReceiverComponentName, null);

        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        MediaMetadataCompat.Builder metaDataBuilder = new MediaMetadataCompat.Builder();
        // A local track supplies title and artist; otherwise the album supplies the title with an
        // empty artist. With neither set, the metadata stays empty.
        if (MusicPlayer.useLocalTrack) {
            if (MusicPlayer.localTrack != null) {
                metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, MusicPlayer.localTrack.getTitle());
                metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, MusicPlayer.localTrack.getArtist());
            }
        } else {
            if (MusicPlayer.album != null) {
                metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, MusicPlayer.album.getTitle());
                metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "");
            }
        }

        // Album art is added only when the view holds a drawable with a non-null bitmap.
        if (player.albumArtView != null && player.albumArtView.getDrawable() != null && ((BitmapDrawable) player.albumArtView.getDrawable()).getBitmap() != null) {
            metaDataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, ((BitmapDrawable) player.albumArtView.getDrawable()).getBitmap());
        }

        mediaSession.setMetadata(metaDataBuilder.build());

        playbackStateBuilder = new PlaybackStateCompat.Builder();

        // Advertises the five actions the callback below handles.
        playbackStateBuilder.setActions(
                PlaybackStateCompat.ACTION_PLAY |
                        PlaybackStateCompat.ACTION_PAUSE |
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                        PlaybackStateCompat.ACTION_PLAY_PAUSE
        );
        try {

            // With no MediaPlayer the builder keeps its default state; otherwise PLAYING or PAUSED
            // at an unknown position and speed 1.
            if (MusicPlayer.mediaPlayer != null) {
                int playbackState = MusicPlayer.mediaPlayer.isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
                playbackStateBuilder.setState(playbackState, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mediaSession.setPlaybackState(playbackStateBuilder.build());
        mediaSession.setActive(true);

        // mediaController is what handleMediaAction drives, so notification intents reach the
        // callback below through it.
        mediaController = mediaSession.getController();
        mediaSession.setCallback(
                new MediaSessionCompat.Callback() {

                    // Rewind and fast-forward call the player's listener, then redraw the
                    // notification 100 ms later on a Handler bound to the current thread's Looper,
                    // always with a Pause button.
                    @Override
                    public void onRewind() {
                        super.onRewind();
                        if (player != null) {
                            player.playbackListener.onResumed();
                        }
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {

                                showNotification(createNotificationAction(R.drawable.ic_pause_notif, "Pause", PlaybackActions.ACTION_PAUSE));
                            }
                        }, 100);
                    }

                    @Override
                    public void onFastForward() {
                        super.onFastForward();
                        if (player != null) {
                            // Fast-forward reports the track as complete to the listener rather
                            // than seeking.
                            player.playbackListener.onComplete();
                        }
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {

                                showNotification(createNotificationAction(R.drawable.ic_pause_notif, "Pause", PlaybackActions.ACTION_PAUSE));
                            }
                        }, 100);
                    }

                    @Override
                    public void onPause() {
                        super.onPause();
                        try {
                            if (player != null) {
                                // Pause also goes through player.play(); afterwards the
                                // notification offers Play.
                                player.play();

                                showNotification(createNotificationAction(R.drawable.ic_play_notif, "Play", PlaybackActions.ACTION_PLAY));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onPlay() {
                        super.onPlay();
                        try {
                            if (player != null) {
                                // When skipNextPlay is set, one play request is swallowed and the
                                // flag cleared, yet the notification still shows Pause.
                                if (!player.skipNextPlay) {
                                    player.play();
                                }
                                player.skipNextPlay = false;
                                showNotification(createNotificationAction(R.drawable.ic_pause_notif, "Pause", PlaybackActions.ACTION_PAUSE));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSkipToNext() {
                        super.onSkipToNext();
                        try {
                            if (player != null) {
                                // Code 2 is the same code AudioPlayerBroadcastReceiver sends for
                                // next.
                                player.sendTransportAction(2);
                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {

                                        showNotification(createNotificationAction(R.drawable.ic_pause_notif, "Pause", PlaybackActions.ACTION_PAUSE));
                                    }
                                }, 100);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onSkipToPrevious() {
                        super.onSkipToPrevious();
                        try {
                            if (player != null) {
                                // Code 3 is the same code AudioPlayerBroadcastReceiver sends for
                                // previous.
                                player.sendTransportAction(3);
                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {

                                        showNotification(createNotificationAction(R.drawable.ic_pause_notif, "Pause", PlaybackActions.ACTION_PAUSE));
                                    }
                                }, 100);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onStop() {
                        super.onStop();

                    }

                    @Override
                    public void onSeekTo(long pos) {
                        super.onSeekTo(pos);
                    }

                }
        );
    }

    /**
     * Second way in, for a bound client: takes the host's player, rebuilds the session and replays
     * the bind intent's action, which returns early when that intent has no action.
     */
    public void attachPlayer(MusicPlayerProvider host) {
        this.host = host;
        this.player = host.getMusicPlayer();

        if (player != null) {
            player.service = this;
        }

        setupMediaSession();
        handleMediaAction(startIntent);
    }

    /**
     * A null intent or one with no action is ignored, as is any unknown action or a call made
     * before a session exists. Matching ignores case and takes the first branch that fits.
     */
    private void handleMediaAction(Intent actionIntent) {

        if(actionIntent == null || actionIntent.getAction() == null)
            return;

        String action = actionIntent.getAction();

        if (mediaController != null && action.equalsIgnoreCase(PlaybackActions.ACTION_PLAY)) {
            mediaController.getTransportControls().play();
        } else if (mediaController != null && action.equalsIgnoreCase(PlaybackActions.ACTION_PAUSE)) {
            mediaController.getTransportControls().pause();
        } else if (mediaController != null && action.equalsIgnoreCase(PlaybackActions.ACTION_FAST_FORWARD)) {
            mediaController.getTransportControls().fastForward();
        } else if (mediaController != null && action.equalsIgnoreCase(PlaybackActions.ACTION_REWIND)) {
            mediaController.getTransportControls().rewind();
        } else if (mediaController != null && action.equalsIgnoreCase(PlaybackActions.ACTION_PREVIOUS)) {
            mediaController.getTransportControls().skipToPrevious();
        } else if (mediaController != null && action.equalsIgnoreCase(PlaybackActions.ACTION_NEXT)) {
            mediaController.getTransportControls().skipToNext();
        } else if (mediaController != null && action.equalsIgnoreCase(PlaybackActions.ACTION_STOP)) {
            mediaController.getTransportControls().stop();
        }

    }

    /**
     * The channel id is only passed to the builder on Android O and later.
     */
    String channelName = "my_package_channel";
    String channelId = "my_package_channel_1";
    String channelDescription = "my_package_first_channel";

    private void showNotification(NotificationCompat.Action playbackAction) {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        createNotificationChannel();
        androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle();
        // Actions are added as Previous (0), the play/pause action (1) and Next (2), so index 1
        // keeps only play/pause in the compact view.
        style.setShowActionsInCompactView(new int[]{1});
        style.setMediaSession(mediaSession.getSessionToken());

        // Dismissing the notification starts this service with ACTION_STOP.
        Intent intent = new Intent(getApplicationContext(), MediaPlayerService.class);
        intent.setAction(PlaybackActions.ACTION_STOP);
        // Every PendingIntent here uses request code 1, but their actions differ, so the system
        // keeps them as separate intents.
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intent, 0);
        String caption = "";
        // Caption uses the same value the session stores as METADATA_KEY_ARTIST. It stays empty
        // when not using the local track, when no local track is set or when player is null.
        if (player != null) {
            if (MusicPlayer.useLocalTrack && MusicPlayer.localTrack != null) {
                caption = MusicPlayer.localTrack.getArtist();
            } else {
                caption = "";
            }
        }

        Intent homeIntent = new Intent(this, HomeActivity.class);
        PendingIntent openIntent = PendingIntent.getActivity(this, 0, homeIntent, 0);
        Bitmap icon = null;

        // A null player, a non-bitmap drawable or a missing view throws here; the catch leaves
        // icon null and the default image is used.
        try {
            icon = ((BitmapDrawable) player.albumArtView.getDrawable()).getBitmap();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (icon == null) {
            icon = BitmapFactory.decodeResource(getResources(),R.drawable.ic_defaultmusic);
        }

        // Tints the notification with the theme color the user saved in preferences.
        int themeColor = PrefsUtils.getIntPref(PrefsUtils.KEY_THEME_COLOR, getApplicationContext());


        NotificationCompat.Builder builder;
        // Android O and later require a channel id; older versions use the builder without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(MediaPlayerService.this, channelId)
                    .setStyle(style).setSmallIcon(R.drawable.ic_music_notify).setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setDeleteIntent(pendingIntent)
                    .addAction(createNotificationAction(R.drawable.ic_skip_previous_notif, "Previous", PlaybackActions.ACTION_PREVIOUS))
                    .addAction(playbackAction)
                    .addAction(createNotificationAction(R.drawable.ic_skip_next_notif, "Next", PlaybackActions.ACTION_NEXT))
                    .setContentTitle(player.titleView.getText()).setContentText(caption)
                    .setLargeIcon(icon).setPriority(NotificationCompat.PRIORITY_MAX).setColor(themeColor).setOnlyAlertOnce(true).setContentIntent(openIntent);
        } else {
            builder = new NotificationCompat.Builder(MediaPlayerService.this)
                    .setStyle(style).setSmallIcon(R.drawable.ic_music_notify).setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setDeleteIntent(pendingIntent)
                    .addAction(createNotificationAction(R.drawable.ic_skip_previous_notif, "Previous", PlaybackActions.ACTION_PREVIOUS))
                    .addAction(playbackAction)
                    .addAction(createNotificationAction(R.drawable.ic_skip_next_notif, "Next", PlaybackActions.ACTION_NEXT))
                    .setContentTitle(player.titleView.getText()).setContentText(caption)
                    .setLargeIcon(icon).setPriority(NotificationCompat.PRIORITY_MAX).setColor(themeColor).setOnlyAlertOnce(true).setContentIntent(openIntent);
        }


        try {
            // Posting again under id 1 replaces the previous notification, and setOnlyAlertOnce
            // keeps the redraws from alerting again.
            this.notificationManager.notify(1, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The session is refreshed after every redraw so lock-screen and other controllers see the
        // same track and state.
        updateMediaSession();
    }

    /**
     * Tapping the action starts this service with the given action string, which onStartCommand
     * routes through handleMediaAction to the session callback.
     */
    private NotificationCompat.Action createNotificationAction(int icon, String title, String action) {
        Intent intent = new Intent(getApplicationContext(), MediaPlayerService.class);
        intent.setAction(action);
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intent, 0);
        NotificationCompat.Action.Builder actionBuilder = new NotificationCompat.Action.Builder(icon, title, pendingIntent);

        return actionBuilder.build();
    }

    /**
     * Repeats setupMediaSession's metadata and state steps on the existing session, without
     * recreating it or replacing its callback. Does nothing when player is null.
     */
    void updateMediaSession() {
        if (player != null) {

            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

            MediaMetadataCompat.Builder metaDataBuilder = new MediaMetadataCompat.Builder();
            if (MusicPlayer.useLocalTrack) {
                if (MusicPlayer.localTrack != null) {
                    metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, MusicPlayer.localTrack.getTitle());
                    metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, MusicPlayer.localTrack.getArtist());
                }
            } else {
                if (MusicPlayer.album != null) {
                    metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, MusicPlayer.album.getTitle());
                    metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, "");
                }
            }


            // The bitmap checks run before the try, so only putBitmap itself is guarded.
            if (player.albumArtView != null && player.albumArtView.getDrawable() != null && ((BitmapDrawable) player.albumArtView.getDrawable()).getBitmap() != null) {
                try {
                    metaDataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, ((BitmapDrawable) player.albumArtView.getDrawable()).getBitmap());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            mediaSession.setMetadata(metaDataBuilder.build());

            PlaybackStateCompat.Builder playbackStateBuilder = new PlaybackStateCompat.Builder();
            playbackStateBuilder.setActions(
                    PlaybackStateCompat.ACTION_PLAY |
                            PlaybackStateCompat.ACTION_PAUSE |
                            PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                            PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                            PlaybackStateCompat.ACTION_PLAY_PAUSE
            );

            try {
                if (MusicPlayer.mediaPlayer != null) {
                    int playbackState = MusicPlayer.mediaPlayer.isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
                    playbackStateBuilder.setState(playbackState, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1f);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            mediaSession.setPlaybackState(playbackStateBuilder.build());
            mediaSession.setActive(true);
        }
    }

    /**
     * Runs on every showNotification; on Android O and later, creating a channel whose id already
     * exists only updates it, so the repeat is harmless.
     */
    private void createNotificationChannel() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName,  importance);
            notificationChannel.setDescription(channelDescription);

            notificationManager.createNotificationChannel(notificationChannel);
        }
    }
}
