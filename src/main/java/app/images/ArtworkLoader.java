/*
 * Loads a music file's embedded picture on the shared thread-pool executor and sets it on an
 * ImageView on the UI thread, falling back to the default music drawable. Each load call creates
 * its own LoadTask. The task reads the file in doInBackground and touches the view only in
 * onPostExecute.
 */
package app.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.widget.ImageView;

import five.star.collection.music.player.folder.R;

/**
 * Shows a music file's embedded picture in an ImageView, or the default music image when the file
 * has none. The file is read off the UI thread.
 */
public class ArtworkLoader {
    Context context;
    /**
     * What the artwork is shown for, as set by the screen that made the loader.
     */
    public String type;

    public ArtworkLoader(Context context) {
        this.context = context;
    }

    public void load(String path, ImageView imageView) {
        // THREAD_POOL_EXECUTOR lets several rows load at once instead of queuing one behind
        // another on AsyncTask's serial default executor.
        new LoadTask(path, imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    class LoadTask extends AsyncTask<Void, Void, Bitmap> {
        String path;
        ImageView imageView;

        LoadTask(String path, ImageView imageView) {
            this.path = path;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            // A new retriever is made for each task and released in finally, whether reading
            // succeeds or fails.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                byte[] picture = retriever.getEmbeddedPicture();
                // A file without embedded art, a failed decode and any exception all end in a null
                // result, which onPostExecute turns into the default image.
                if (picture != null) {
                    return BitmapFactory.decodeByteArray(picture, 0, picture.length);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageResource(R.drawable.ic_defaultmusic);
            }
        }
    }
}
