/*
 * Maps three notification broadcast actions, compared ignoring case, onto a PlaybackController
 * obtained by casting the receiving Context. Play/pause marks the controller as playing if it was
 * not, starts playback and sends transport code 6. Next and previous send codes 2 and 3, the same
 * codes MediaPlayerService's session callbacks pass for skipping. Each branch prints and swallows
 * any exception.
 */
package five.star.collection.music.player.folder.notificationManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;

public class AudioPlayerBroadcastReceiver extends BroadcastReceiver {

    PlaybackController controller;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Taken fresh on every broadcast, so the context must implement PlaybackController or the
        // cast throws.
        controller = (PlaybackController) context;
        String action = intent.getAction();

        if (action.equalsIgnoreCase("five.collection.collection.music.ACTION_PLAY_PAUSE")) {
            try {
                // setPlaying(true) runs only when not already playing, so the flag is never set
                // twice.
                if (!controller.isPlaying()) {
                    controller.setPlaying(true);
                }

                controller.startPlayback();
                controller.sendTransportAction(6);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (action.equalsIgnoreCase("five.collection.collection.music.ACTION_NEXT")){
            try {
                controller.sendTransportAction(2);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        else if (action.equalsIgnoreCase("five.collection.collection.music.ACTION_PREV")){
            try {
                controller.sendTransportAction(3);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Operations the receiver needs from its context; only the first four are called here.
     */
    public interface PlaybackController {
        void setPlaying(boolean playing);

        boolean isPlaying();

        void startPlayback();

        void sendTransportAction(int action);

        MediaPlayer getMediaPlayer();
    }
}
