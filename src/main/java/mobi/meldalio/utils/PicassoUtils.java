/*
 * Builds one shared Picasso image loader whose memory cache takes a third of the heap and hands it
 * out through getInstance; the first caller's context fixes the instance and later contexts are
 * ignored.
 */
package mobi.meldalio.utils;

import android.content.Context;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

public class PicassoUtils {

    private static PicassoUtils sInstance;
    private Picasso mPicasso;

    public PicassoUtils(Context context) {
        // Picasso's LruCache is sized in bytes: use a third of the heap
        final long maxMemory = Runtime.getRuntime().maxMemory();
        // Example: a 256 MB heap limit gives 268435456 / 3 = 89478485 bytes of cache.
        final int cacheSize = (int) (maxMemory / 3);
        LruCache picassoCache = new LruCache(cacheSize);
        mPicasso = new Picasso.Builder(context.getApplicationContext())
                .memoryCache(picassoCache)
                .build();
    }

    public static PicassoUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PicassoUtils(context);
        }
        return sInstance;
    }

    public Picasso getPicasso() {
        return mPicasso;
    }
}
