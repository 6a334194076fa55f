package five.star.collection.music.player.folder.MitUtils.AdsGridServiceUtils;

import android.app.Application;
import android.text.TextUtils;

import ads.sdk.module.core.base.lib.AppInitializer;

import com.android.volley.toolbox.k;
import com.android.volley.toolbox.t;

import d.a.a.n;
import d.a.a.o;

public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    private o requestQueue;
    private k imageLoader;

    private static AppController instance;

    /**
     * This is null until Application.onCreate has run.
     */
    public static synchronized AppController getInstance() {
        return instance;
    }

    public k getImageLoader() {
        // This ensures requestQueue exists, so the image loader shares that queue.
        getRequestQueue();
        if (imageLoader == null) {
            imageLoader = new k(this.requestQueue,
                    new BitmapLruCache());
        }
        return this.imageLoader;
    }

    public o getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = t.a(getApplicationContext());
        }

        return requestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppInitializer.getInstance().init(instance);
    }

    public <T> void addToRequestQueue(n<T> req, String tag) {
        // set the default tag if tag is empty
        req.b(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().a(req);
    }

    public <T> void addToRequestQueue(n<T> req) {
        req.b(TAG);
        getRequestQueue().a(req);
    }

    public void cancelPendingRequests(Object tag) {
        // If no request was ever queued there is no queue, and this does nothing.
        if (requestQueue != null) {
            requestQueue.a(tag);
        }
    }
}
