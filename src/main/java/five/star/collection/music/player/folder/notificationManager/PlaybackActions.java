/*
 * Action strings that notification buttons put on intents to MediaPlayerService; its
 * handleMediaAction maps each to a session transport control, and the delete intent uses
 * ACTION_STOP. Values must stay distinct from one another, since the first matching branch wins.
 */
package five.star.collection.music.player.folder.notificationManager;

/**
 * Intent actions the notification sends back to MediaPlayerService, matched ignoring case.
 */
public class PlaybackActions {


    public final static String SERVICE_TAG = "MediaService";
    public final static String ACTION_PLAY = "action_play";
    public final static String ACTION_PAUSE = "action_pause";
    public final static String ACTION_REWIND = "action_rewind";
    public final static String ACTION_FAST_FORWARD = "action_fast_foward";
    public final static String ACTION_NEXT = "action_next";
    public final static String ACTION_PREVIOUS = "action_previous";
    public final static String ACTION_STOP = "action_stop";


}
