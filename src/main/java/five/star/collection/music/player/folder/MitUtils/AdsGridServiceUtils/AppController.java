/*
 * Application subclass that publishes itself through a static instance set in onCreate. It lazily
 * owns one Volley RequestQueue and one ImageLoader backed by BitmapLruCache. getInstance returns
 * null until onCreate has run, so callers must use it only after that.
 */
package five.star.collection.music.player.folder.MitUtils.AdsGridServiceUtils;

import android.app.Application;
import android.text.TextUtils;

import ads.sdk.module.core.base.lib.AppInitializer;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private static AppController instance;

    public static synchronized AppController getInstance() {
        return instance;
    }

    public ImageLoader getImageLoader() {
        // Ensures the queue exists before the ImageLoader is built on it.
        getRequestQueue();
        if (imageLoader == null) {
            imageLoader = new ImageLoader(this.requestQueue,
                    new BitmapLruCache());
        }
        return this.imageLoader;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Runs after instance is assigned, so the initializer receives the live application.
        AppInitializer.getInstance().init(instance);
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Always tags with TAG, so these requests can be cancelled as one group.
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // Before the first request there is no queue, and so nothing to cancel.
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }
}
