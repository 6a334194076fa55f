/*
 * Turns headset broadcasts into calls on a callback: unplugging pauses, and a key-down from the
 * hook or play/pause key toggles playback, while the next and previous keys skip. The callback is
 * the receiving Context cast to HeadSetCallback, so the receiver must run with a context that
 * implements it.
 */
package five.star.collection.music.player.folder.headsetHandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class HeadSetReceiver extends BroadcastReceiver{

    HeadSetCallback callback;

    @Override
    public void onReceive(Context context, Intent intent) {
// The cast throws ClassCastException when the context does not implement HeadSetCallback.
callback=(HeadSetCallback)context;
        if(intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)){
            // A missing extra reads as -1, so only an explicit state of 0 (unplugged) pauses.
            int state=intent.getIntExtra("state",-1);
            if(state==0){
                callback.pauseOnUnplug();
            }
        }
        if(intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)){
            KeyEvent event= (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            int keyCode= event.getKeyCode();
            int action=event.getAction();

            // Requiring ACTION_DOWN makes one press fire once, not once for down and again for up.
            if((keyCode==KeyEvent.KEYCODE_HEADSETHOOK||keyCode==KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)&&action==KeyEvent.ACTION_DOWN){
                callback.togglePlayPause();
            }
            if((keyCode==KeyEvent.KEYCODE_MEDIA_NEXT)&&action==KeyEvent.ACTION_DOWN){
                callback.skipNext();
            }
            if((keyCode==KeyEvent.KEYCODE_MEDIA_PREVIOUS)&&action==KeyEvent.ACTION_DOWN){
                callback.skipPrevious();
            }
        }
    }

    public interface HeadSetCallback{
        void pauseOnUnplug();
        void togglePlayPause();
        void skipNext();
        void skipPrevious();
    }
}
