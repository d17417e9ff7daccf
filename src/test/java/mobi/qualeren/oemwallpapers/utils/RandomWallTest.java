package mobi.qualeren.oemwallpapers.utils;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import mobi.qualeren.oemwallpapers.AppTestBase;
import mobi.qualeren.oemwallpapers.db.DbHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** WallzUtils' random wall when the server's categories can't be had: the downloaded files. */
public class RandomWallTest extends AppTestBase {
    private String mLink;
    private boolean mFailed;

    private void random(Context app) throws Exception {
        mLink = null;
        mFailed = false;
        WallzUtils.getInstance(app).randomWall(new WallzUtils.OnRandom() {
            @Override
            public void onCompleted(String link) {
                mLink = link;
            }

            @Override
            public void onFailed() {
                mFailed = true;
            }
        });
        waitUntil("an answer", () -> mLink != null || mFailed);
    }

    @Test
    public void offlineItPicksADownloadedFileElseFails() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // offline: every plain http request goes to a proxy that isn't there
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
        try {
            random(app);
            assertTrue(mFailed);

            File mine = new File(WallzUtils.WALLPAPER_PATH, "1500000000000_mine.jpg");
            new FileOutputStream(mine).close();
            random(app);
            assertEquals("file://" + mine.getPath(), mLink);
            assertTrue(DbHelper.getInstance().getAllHistory().isEmpty());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }
}
