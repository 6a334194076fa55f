/*
 * Robolectric shadows link each MediaSession to the TransportControls of controllers made for it,
 * through a static map from session token to callback. Setting a session's callback records it
 * under that session's token and still runs the real setCallback. Each control then looks up its
 * controller's token and calls the matching callback method at once, on the caller's thread,
 * ignoring the handler. A session's callback must therefore be set before its controls are used.
 */
package five.star.collection.music.player.folder;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.HashMap;
import java.util.Map;

/**
 * The system's part of media sessions, which Robolectric leaves out: a controller's transport
 * controls reach the callback of the session they were made for. Set for every test in
 * robolectric.properties.
 */
public class SessionRouting {

    static final Map<MediaSession.Token, MediaSession.Callback> CALLBACKS = new HashMap<>();

    @Implements(MediaSession.class)
    public static class ShadowRoutedSession extends ShadowMediaSession {
        @RealObject
        MediaSession session;

        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            CALLBACKS.put(session.getSessionToken(), callback);
            // The @Direct reflector call runs the real setCallback; calling session.setCallback
            // here would re-enter this shadow.
            reflector(SessionReflector.class, session).setCallback(callback, handler);
        }
    }

    @ForType(MediaSession.class)
    interface SessionReflector {
        @Direct
        void setCallback(MediaSession.Callback callback, Handler handler);
    }

    @Implements(MediaController.TransportControls.class)
    public static class ShadowRoutedControls {
        @RealObject
        MediaController.TransportControls controls;

        MediaSession.Callback callback() {
            // TransportControls is an inner class, so its synthetic this$0 field holds the
            // MediaController that made it.
            MediaController controller = ReflectionHelpers.getField(controls, "this$0");
            // Null when no callback was set for that token, and the control method then throws
            // NullPointerException.
            return CALLBACKS.get(controller.getSessionToken());
        }

        @Implementation
        protected void play() {
            callback().onPlay();
        }

        @Implementation
        protected void pause() {
            callback().onPause();
        }

        @Implementation
        protected void skipToNext() {
            callback().onSkipToNext();
        }

        @Implementation
        protected void skipToPrevious() {
            callback().onSkipToPrevious();
        }

        @Implementation
        protected void fastForward() {
            callback().onFastForward();
        }

        @Implementation
        protected void rewind() {
            callback().onRewind();
        }

        @Implementation
        protected void stop() {
            callback().onStop();
        }
    }
}
