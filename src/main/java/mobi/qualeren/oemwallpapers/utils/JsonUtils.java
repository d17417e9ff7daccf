package mobi.qualeren.oemwallpapers.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import mobi.qualeren.oemwallpapers.model.Category;
import mobi.qualeren.oemwallpapers.model.Wall;

/**
 * HTTP GET with a per-URL cache. Each URL's last good body is kept in a file under the cache dir
 * and the time it was fetched in a small preference file, so the body can be reset apart from its
 * time: without a time the next call refetches, and the old body still answers while offline.
 */
public class JsonUtils {
    private static final String URL_CATEGORY = "http://images.example/category";
    private static final String URL_BASE = "http://images.example/";
    private static final long CACHE_TIME = 3600000L;
    private static final String PREF_CACHE_TIME = "json_cache_time";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * The body of url: the cached one while it is younger than cacheMillis, else a fresh fetch
     * (which is then cached). When the fetch fails the cached body is returned, or null if there
     * is none.
     */
    public static String httpGET(Context context, String url, long cacheMillis) {
        String cached = getCache(context, url);
        long time = getCacheTimes(context).getLong(url, 0);
        if (cached != null && System.currentTimeMillis() - time < cacheMillis) {
            return cached;
        }
        String body = fetch(url);
        if (body == null) {
            return cached;
        }
        if (writeCache(context, url, body)) {
            getCacheTimes(context).edit().putLong(url, System.currentTimeMillis()).apply();
        }
        return body;
    }

    /**
     * The cached body of url whatever its age, or null when nothing is cached. Makes no request.
     */
    public static String getCache(Context context, String url) {
        File file = getCacheFile(context, url);
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return new String(readAll(in), UTF_8);
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Drops the cached body of url.
     */
    public static void resetCache(Context context, String url) {
        getCacheFile(context, url).delete();
    }

    /**
     * Drops the fetch time of url, so the next httpGET refetches it.
     */
    public static void resetCacheTime(Context context, String url) {
        getCacheTimes(context).edit().remove(url).apply();
    }

    /**
     * The OEM categories from the wallpaper server, or null when none could be read.
     */
    public static ArrayList<Category> getCategory(Context context) {
        String body = httpGET(context, URL_CATEGORY, CACHE_TIME);
        return parse(body, new TypeToken<ArrayList<Category>>() {
        });
    }

    /**
     * The walls of one OEM category (the server path in its "wall" field), or null when none
     * could be read.
     */
    public static ArrayList<Wall> getWalls(Context context, Category category) {
        if (category == null || TextUtils.isEmpty(category.getWall())) {
            return null;
        }
        String body = httpGET(context, URL_BASE + category.getWall(), CACHE_TIME);
        return parse(body, new TypeToken<ArrayList<Wall>>() {
        });
    }

    private static <T> T parse(String body, TypeToken<T> type) {
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        try {
            return new Gson().fromJson(body, type.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The body of a 2xx answer, or null when the request fails.
     */
    private static String fetch(String url) {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("GET");
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                return null;
            }
            in = connection.getInputStream();
            return new String(readAll(in), UTF_8);
        } catch (Exception e) {
            return null;
        } finally {
            close(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static boolean writeCache(Context context, String url, String body) {
        File file = getCacheFile(context, url);
        file.getParentFile().mkdirs();
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(body.getBytes(UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }

    private static SharedPreferences getCacheTimes(Context context) {
        return context.getSharedPreferences(PREF_CACHE_TIME, Context.MODE_PRIVATE);
    }

    private static File getCacheFile(Context context, String url) {
        return new File(new File(context.getCacheDir(), "json"), hash(url));
    }

    private static String hash(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(url.getBytes(UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b & 0xff));
            }
            return name.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(url.hashCode());
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
