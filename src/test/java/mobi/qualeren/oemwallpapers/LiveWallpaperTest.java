/*
 * Exercises the live wallpaper from both sides. The first test finds the "Live wallpaper" drawer
 * row and checks what it opens: the system live wallpaper picker, aimed at WallzWallpaperService,
 * while no live wallpaper is set, and the settings activity once that service is the wallpaper. It
 * then taps the three sliders at their ends and checks the stored amounts and the EventBus events
 * they post. The second test plays the window manager with a Screen surface, lets the engine draw
 * base.jpg with the stored amounts, and checks the redraws after a new image or a grey change is
 * announced on EventBus.
 */
package mobi.qualeren.oemwallpapers;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.Surface;
import android.widget.ListView;
import android.widget.SeekBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.internal.view.BaseSurfaceHolder;
import com.google.android.apps.muzei.WallzWallpaperService;
import com.google.android.apps.muzei.event.BlurAmountChangedEvent;
import com.google.android.apps.muzei.event.CurrentArtworkDownloadedEvent;
import com.google.android.apps.muzei.event.DimAmountChangedEvent;
import com.google.android.apps.muzei.event.GreyAmountChangedEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;
import mobi.qualeren.oemwallpapers.model.SlideMenu;
import mobi.qualeren.oemwallpapers.utils.Pref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live wallpaper's settings screen and the live wallpaper itself. */
public class LiveWallpaperTest extends AppTestBase {

    /** Receives every EventBus event. */
    public static class Events {
        /**
         * Event classes in arrival order, so an assert can check both which events came and the
         * order they came in.
         */
        public final List<Class<?>> received = new ArrayList<>();

        /**
         * greenrobot EventBus delivers to methods named onEvent by parameter type; taking Object
         * means every posted event lands here.
         */
        public void onEvent(Object event) {
            received.add(event.getClass());
        }
    }

    @Test
    public void drawerItemOpensSettingsOrPickDialogAndSlidersStoreAmounts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = main.findViewById(R.id.list_slidemenu);
        // Rows that are not SlideMenu items are passed over by the instanceof check before their
        // name is read.
        int row = 0;
        while (!(drawer.getItemAtPosition(row) instanceof SlideMenu)
                || !"Live wallpaper".equals(((SlideMenu) drawer.getItemAtPosition(row)).getName())) row++;
        ComponentName service = new ComponentName(app, WallzWallpaperService.class);

        // While no live wallpaper is set, the click shows a dialog, and its positive button starts
        // the picker with this app's service preselected.
        drawer.performItemClick(null, row, 0);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(service, picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        // Granting the permission lets setWallpaperComponent go through; after that, the same row
        // opens the settings screen directly with no dialog.
        shadowOf(app).grantPermissions(android.Manifest.permission.SET_WALLPAPER_COMPONENT);
        WallpaperManager.getInstance(app).setWallpaperComponent(service);
        drawer.performItemClick(null, row, 0);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(LiveWallpaperSettingsActivity.class.getName(), settings.getComponent().getClassName());

        // Registered before the activity is built, so any event posted during setup would also
        // show up and break the three-item assert below.
        Events events = new Events();
        EventBus.getDefault().register(events);
        LiveWallpaperSettingsActivity activity = Robolectric.buildActivity(LiveWallpaperSettingsActivity.class, settings).setup().get();
        // The left end stores 0 and the right end stores 255, as the Pref asserts below show for
        // blur, dim and grey.
        tap(activity.findViewById(R.id.sb_blur), false);
        tap(activity.findViewById(R.id.sb_dim), true);
        tap(activity.findViewById(R.id.sb_grey), true);
        EventBus.getDefault().unregister(events);
        assertEquals(0, Pref.getInstance().getInt("blur_amount", -1));
        assertEquals(255, Pref.getInstance().getInt("dim_amount", -1));
        assertEquals(255, Pref.getInstance().getInt("grey_amount", -1));
        assertEquals(Arrays.asList(BlurAmountChangedEvent.class, DimAmountChangedEvent.class, GreyAmountChangedEvent.class),
                events.received);
    }

    /** A finger put down and lifted at the slider's left or right end. */
    private static void tap(SeekBar bar, boolean right) {
        // A touch 10 px past either end puts the thumb at that end, because SeekBar clamps the
        // position, so the result does not depend on the bar's measured width.
        float x = right ? bar.getWidth() + 10 : -10;
        long now = SystemClock.uptimeMillis();
        // Down and up use the same x, so the thumb does not move between them; they are 50 ms
        // apart at half the bar's height.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    /** The compositor's part: a 90 x 160 surface that keeps the last frame posted to it. */
    public static class Screen extends Surface {
        /**
         * Every lockCanvas draws into this one buffer, so pixels the engine does not redraw carry
         * over from the previous frame.
         */
        private final Bitmap mBuffer = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        /**
         * Volatile because the engine can post from its own thread while waitUntil polls from the
         * test thread.
         */
        volatile Bitmap mPosted;

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return new Canvas(mBuffer);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            // A copy, so drawing later into mBuffer cannot change a frame that is being checked.
            mPosted = mBuffer.copy(Bitmap.Config.ARGB_8888, false);
        }

        /**
         * Reads column x on row 80, the middle of the 160 px height. Each channel may be within 3
         * of want, so rgb(127,0,0) accepts a red of 124 to 130. Before any post, the pixel reads
         * as 0.
         */
        boolean shows(int x, int want) {
            int got = mPosted == null ? 0 : mPosted.getPixel(x, 80);
            return Math.abs(Color.red(got) - Color.red(want)) <= 3 && Math.abs(Color.green(got) - Color.green(want)) <= 3
                    && Math.abs(Color.blue(got) - Color.blue(want)) <= 3;
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void engineDrawsImageWithStoredAmountsAndRedrawsOnEvents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // onCreateEngine returns an engine that is attached to no window, so the lines below set
        // up its surface the way the window manager would.
        WallzWallpaperService service = Robolectric.buildService(WallzWallpaperService.class).create().get();
        WallpaperService.Engine engine = service.onCreateEngine();
        // the window manager's part: the engine's surface, sized and shown
        Screen screen = new Screen();
        BaseSurfaceHolder holder = (BaseSurfaceHolder) engine.getSurfaceHolder();
        holder.mSurface = screen;
        holder.setSurfaceFrameSize(90, 160);
        // mDrawingAllowed is private to WallpaperService.Engine and is set through reflection
        // because no window attachment happens here.
        Field drawingAllowed = WallpaperService.Engine.class.getDeclaredField("mDrawingAllowed");
        drawingAllowed.setAccessible(true);
        drawingAllowed.setBoolean(engine, true);
        // The reported size matches the Screen's 90 x 160 buffer, so the engine fills the whole
        // surface.
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 90, 160);
        engine.onVisibilityChanged(true);

        // The centre pixel of the asset, which should be what the first frame shows at column 45,
        // the surface's middle.
        int base;
        try (InputStream in = app.getAssets().open("base.jpg")) {
            Bitmap image = BitmapFactory.decodeStream(in);
            base = image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
        }
        // Dimming by the stored amount scales each channel by 127/255 in integer math; for
        // example, a channel of 200 becomes 200*127/255 = 99.
        int dimmed = Color.rgb(Color.red(base) * 127 / 255, Color.green(base) * 127 / 255, Color.blue(base) * 127 / 255);
        waitUntil("base.jpg dimmed", () -> screen.shows(45, dimmed));

        // a new image: red on the left half, blue on the right
        Bitmap split = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        split.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(split);
        canvas.clipRect(0, 0, 45, 160);
        canvas.drawColor(Color.RED);
        File file = new File(app.getFilesDir(), "new.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            split.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The path is set before the event, so the engine reads the new file when it handles the
        // event; postSticky also reaches a subscriber that registers later.
        WallzWallpaperService.setPathSelected(file.getPath());
        EventBus.getDefault().postSticky(new CurrentArtworkDownloadedEvent());
        // Column 2 is far from the edge, so blur leaves it pure red, and dimming brings it to 127.
        waitUntil("the new image dimmed", () -> screen.shows(2, Color.rgb(127, 0, 0)));
        int edge = screen.mPosted.getPixel(44, 80);
        // Column 44 is the last red column; blur pulls in blue from the right, so red falls below
        // 120 (from 127) and blue rises above 5.
        assertTrue("blurred across the middle", Color.red(edge) < 120 && Color.blue(edge) > 5);

        // The three amounts change in Pref with no event of their own; the single
        // GreyAmountChangedEvent then has to make the engine apply all three.
        Pref.getInstance().setInt("blur_amount", 0);
        Pref.getInstance().setInt("dim_amount", 0);
        Pref.getInstance().setInt("grey_amount", 255);
        EventBus.getDefault().post(new GreyAmountChangedEvent());
        // 76 and 29 match the luma weights 0.299 for red and 0.114 for blue, times 255, so this is
        // pure red turned grey at full strength.
        waitUntil("grey, sharp, not dimmed", () -> screen.shows(2, Color.rgb(76, 76, 76)));
        // Columns 44 and 45 each keep their own grey, which shows the edge is now sharp.
        assertTrue(screen.shows(44, Color.rgb(76, 76, 76)) && screen.shows(45, Color.rgb(29, 29, 29)));
        engine.onDestroy();
    }
}
