/*
 * Checks the next-wallpaper widget's tap cycle. It creates the widget through
 * ShadowAppWidgetManager and taps its next button, after which the button hides and the progress
 * view shows. It then calls NextWallpaperTest.finishDownloads and polls until the system wallpaper
 * is set and the button comes back. NextWallpaperTest's AnyPublicDirRequest shadow applies to the
 * whole class.
 */
package mobi.qualeren.oemwallpapers;

import android.app.Application;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import mobi.qualeren.oemwallpapers.receiver.WidgetReceiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen "next wallpaper" widget. */
@Config(shadows = NextWallpaperTest.AnyPublicDirRequest.class)
public class WidgetTest extends AppTestBase {

    @Test
    public void tapShowsProgressUntilTheNextWallpaperIsSet() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // createWidget inflates the widget layout and hands the new id to WidgetReceiver. Later
        // reads go through getViewFor(id), so they see the latest views.
        int id = widgets.createWidget(WidgetReceiver.class, R.layout.widget_next_wallpaper);
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.widget_progress).getVisibility());

        widgets.getViewFor(id).findViewById(R.id.widget_next).performClick();
        // Runs the click's posted work so the swapped visibilities can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.widget_next).getVisibility());
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.widget_progress).getVisibility());

        // Until this call the widget stays in its progress state. The waits below poll because the
        // wallpaper is set off the main thread.
        NextWallpaperTest.finishDownloads();
        WallpaperManager wallpapers = WallpaperManager.getInstance(app);
        waitUntil("the wallpaper", () -> shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        // The button comes back only after the bitmap is set, and by then the progress view is
        // hidden again.
        waitUntil("the button back", () -> widgets.getViewFor(id).findViewById(R.id.widget_next).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.widget_progress).getVisibility());
    }
}
