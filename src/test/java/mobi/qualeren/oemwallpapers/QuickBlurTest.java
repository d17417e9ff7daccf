/*
 * Runs quick blur end to end under native graphics, so the bitmaps have real pixels. It opens the
 * blur chooser from the drawer and answers the gallery pick with a content uri that serves a JPEG.
 * It then checks that the image is dimmed at load, that it is re-rendered only when the seek bar
 * is released, and that save-and-set writes one new file and sets the system wallpaper. All image
 * comparisons use brightness, the mean channel value.
 */
package mobi.qualeren.oemwallpapers;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import mobi.qualeren.oemwallpapers.utils.WallzUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Quick blur from the drawer, on a picked image. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuickBlurTest extends AppTestBase {

    /**
     * Mean of R, G and B over all pixels, on a 0 to 255 scale. For a single pixel (30, 60, 90),
     * the result is 180 / 3 = 60.
     */
    private static double brightness(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The sum is a long because an int would overflow beyond about 2.8 million pixels (2^31 /
        // 765).
        long sum = 0;
        for (int p : pixels) sum += Color.red(p) + Color.green(p) + Color.blue(p);
        return sum / (3.0 * pixels.length);
    }

    private static Bitmap decode(byte[] image) {
        return BitmapFactory.decodeByteArray(image, 0, image.length);
    }

    private static Bitmap shown(ImageView view) {
        // Returns null while no bitmap is shown, so waitUntil can poll on it.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    @Test
    public void pickedImageIsBlurredReRenderedOnReleaseThenSavedAndSet() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BlurWallpaperActivity chooser = DrawerScreensTest.openFromDrawer(DrawerScreensTest.BLUR, BlurWallpaperActivity.class);
        ShadowActivity.IntentForResult picker = shadowOf(chooser).getNextStartedActivityForResult();
        byte[] jpeg;
        try (InputStream in = new URL("http://images.example/Samsung/full/galaxy-s9-1.jpg").openStream()) {
            // The bytes are read once and used twice: to serve the picked uri and to give the
            // undimmed reference brightness.
            jpeg = in.readAllBytes();
        }
        // the gallery's answer: a content uri the media provider serves
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The supplier builds a fresh stream on every open, so the image can be read more than
        // once.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(jpeg));
        shadowOf(chooser).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The chooser hands the picked uri on and finishes itself.
        assertTrue(chooser.isFinishing());

        QuickBlurActivity blur = DrawerScreensTest.start(shadowOf(chooser).getNextStartedActivity(), QuickBlurActivity.class);
        ImageView background = blur.findViewById(R.id.iv_background);
        waitUntil("blurred image", () -> shown(background) != null);
        double first = brightness(shown(background));
        // The 10 is a margin on the 0 to 255 scale, so slight decoding differences can't pass for
        // dimming.
        assertTrue("dimmed at load", first < brightness(decode(jpeg)) - 10);

        SeekBar dim = blur.findViewById(R.id.sbDim);
        // Touching at the right edge drives the progress to the end of the bar, which the assert
        // below expects to be 150.
        float x = dim.getWidth() - 1, y = dim.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        dim.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A press alone must leave the shown bitmap as it was, within 0.01.
        assertEquals("no re-render while dragging", first, brightness(shown(background)), 0.01);
        dim.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(150, dim.getProgress());
        Bitmap darker = shown(background);
        double released = brightness(darker);
        assertTrue("darker after release", released < first - 10);

        // The existing names are recorded first, so that the file the save creates can be told
        // apart.
        Set<String> before = new HashSet<>(Arrays.asList(new File(WallzUtils.WALLPAPER_PATH_BLUR).list()));
        blur.findViewById(R.id.action_save_set).performClick();
        waitUntil("saved", blur::isFinishing);
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertNotNull(wallpaper);
        // The wallpaper has the same width as the darker bitmap on screen.
        assertEquals(darker.getWidth(), wallpaper.getWidth());
        File[] saved = new File(WallzUtils.WALLPAPER_PATH_BLUR).listFiles((dir, name) -> !before.contains(name));
        assertEquals(1, saved.length);
        // Thirteen digits is the length of a current time in milliseconds.
        assertTrue(saved[0].getName().matches("\\d{13}\\.jpg"));
        // A tolerance of 3 allows for JPEG compression of the saved file.
        assertEquals(released, brightness(decode(Files.readAllBytes(saved[0].toPath()))), 3);
    }
}
