package mobi.qualeren.oemwallpapers.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import mobi.qualeren.oemwallpapers.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Rule: JsonUtils answers from its cache while the stored fetch time is younger than the call's limit. */
public class JsonUtilsTest extends AppTestBase {

    @Test
    public void answersFromCacheWithinTheTimeAndRefetchesAfter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String url = "http://images.example/category";
        String fresh = JsonUtils.httpGET(app, url, 3600000L);
        assertEquals(12, new JSONArray(fresh).length());

        File cached = null;
        for (File file : new File(app.getCacheDir(), "json").listFiles()) {
            if (fresh.equals(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))) cached = file;
        }
        Files.write(cached.toPath(), "[\"cached\"]".getBytes(StandardCharsets.UTF_8));
        SharedPreferences times = app.getSharedPreferences("json_cache_time", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();

        times.edit().putLong(url, now - 3500000L).commit();
        assertEquals("[\"cached\"]", JsonUtils.httpGET(app, url, 3600000L));
        assertEquals(now - 3500000L, times.getLong(url, 0));

        times.edit().putLong(url, now - 3700000L).commit();
        assertEquals("[\"cached\"]", JsonUtils.httpGET(app, url, 24 * 3600000L));
        assertEquals(fresh, JsonUtils.httpGET(app, url, 3600000L));
        assertTrue(times.getLong(url, 0) >= now);
        assertEquals(fresh, JsonUtils.getCache(app, url));
    }
}
