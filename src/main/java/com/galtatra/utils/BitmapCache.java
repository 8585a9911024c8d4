package com.galtatra.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.galtatra.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * In-memory LRU cache of bitmaps keyed by their URL, filled by background downloads.
 */
public class BitmapCache {

    private final LruCache<String, Bitmap> memoryCache;

    /**
     * Creates a new bitmap cache with default size for memory caching.
     */
    public BitmapCache() {

        // Get max. available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kiloBytes as LruCache takes an
        // int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;

        // Size and sizeOf are both in kilobytes. Example: maxMemory of 256 MB gives 262144 KB, so
        // the cache holds 32768 KB.
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {

            // Integer division means a bitmap under 1024 bytes counts as 0 KB.
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };


    }

    /**
     * Adds given bitmapto memory cache.
     */
    private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
            // The first bitmap stored for a URL is kept and never replaced. A null result from a
            // failed decode is not cached, so the next load retries the download.
            if (key != null && bitmap != null && getBitmapFromMemCache(key) == null) {
                    memoryCache.put(key, bitmap);
            }
    }

    /**
     * Get bitmap from memory cache.
     */
    private Bitmap getBitmapFromMemCache(String key) {
            return memoryCache.get(key);
    }

    /**
     * Load a thumbnail in given imageview from given url.
     *
     * @param url
     * @param imageView
     */
    public void loadBitmap(String url, ImageView imageView) {
        // The tag is set before the cache lookup, so a cache hit also overrides any download still
        // pending for this view.
        if (url != null && imageView != null) {

            // Set tag to track if image was changed in between.
            imageView.setTag(R.id.bitmap_cache_request_tag, url);

            final Bitmap bitmap = getBitmapFromMemCache(url);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                // On a miss the view keeps its current image until the download ends. Every miss
                // starts its own download, even for a URL already being fetched.
                final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
                task.execute(url);
            }
        }
    }

    /**
     * Extends android.os.AsyncTask, which is spelled out in full because this package has its own
     * class named AsyncTask.
     */
    class BitmapWorkerTask extends android.os.AsyncTask<String, Void, Bitmap> {

        private final ImageView imageView;
        private String imageUrl;

        public BitmapWorkerTask(ImageView imageView) {
            this.imageView = imageView;
        }

        /**
         * Downloads bitmap in thread.
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            if(params.length == 0)
                return null;
            imageUrl = params[0];

            if (imageUrl == null) {
                return null;
            }

            HttpURLConnection urlConnection = null;

            try {
                URL url = new URL(imageUrl);
                urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                urlConnection.setDoInput(true);
                urlConnection.connect();

                // Any status other than 200, including redirects, yields null, as does an
                // IOException; neither is reported.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    try (InputStream inputStream = urlConnection.getInputStream()) {
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        addBitmapToMemoryCache(imageUrl, bitmap);
                        return bitmap;
                    }
                } else {
                    return null;
                }

            } catch (IOException e) {
                return null;
            } finally {

                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                // The bitmap is applied only if the view's tag still equals this URL, so a view
                // since reassigned to another URL is left alone.
                if (imageUrl.equals(imageView.getTag(R.id.bitmap_cache_request_tag)) == true) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

}
