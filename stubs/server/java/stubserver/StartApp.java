/*
 * Starts StubServer once for the class, then launches the app's launcher activity under
 * Robolectric and runs the main looper until a list other than the slide menu has an adapter
 * holding more items than its header views and has laid out children, or until 30 seconds pass. It
 * then saves window and drawer PNGs and prints their visible, non-empty texts, with the drawer
 * skipped in the screen listing.
 */
package stubserver;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host (README, "Start"): Robolectric plays Android's part. It creates the
 * application from the manifest, starts the launcher activity the way the launcher does, waits
 * until the category list has loaded from the server stand-in, saves screenshots under
 * target/screenshots and prints what the screen shows. It does nothing more.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        String name = found.get(0).activityInfo.name;
        launcher.setClassName(RuntimeEnvironment.getApplication(), name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();

        // The categories load on a background task; run the main looper until the list has rows.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end && !loaded(activity.getWindow().getDecorView())) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Give the thumbnails a moment to arrive.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        View decor = activity.getWindow().getDecorView();
        save(decor, "main.png");
        View drawer = activity.findViewById(mobi.qualeren.oemwallpapers.R.id.list_slidemenu);
        save(drawer, "drawer.png");

        System.out.println("Screen: " + activity.getClass().getName() + ", title \"" + activity.getTitle() + "\"");
        StringBuilder shown = new StringBuilder();
        texts(decor, shown, true);
        System.out.println("Shown on screen:" + shown);
        StringBuilder rows = new StringBuilder();
        ViewGroup closedDrawer = (ViewGroup) drawer;
        for (int i = 0; i < closedDrawer.getChildCount(); i++) texts(closedDrawer.getChildAt(i), rows, false);
        System.out.println("Drawer rows:" + rows);
    }

    /** True once a list in the content (not the drawer) shows rows. */
    private static boolean loaded(View view) {
        if (view instanceof AbsListView && view.getId() != mobi.qualeren.oemwallpapers.R.id.list_slidemenu) {
            AbsListView list = (AbsListView) view;
            int headers = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
            return list.getAdapter() != null && list.getAdapter().getCount() > headers && list.getChildCount() > 0;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (loaded(group.getChildAt(i))) return true;
            }
        }
        return false;
    }

    private static void texts(View view, StringBuilder out, boolean skipDrawer) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (skipDrawer && view.getId() == mobi.qualeren.oemwallpapers.R.id.list_slidemenu) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) out.append("\n  ").append(text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out, skipDrawer);
        }
    }

    private static void save(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/" + name);
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot " + view.getWidth() + "x" + view.getHeight() + " -> " + out.getAbsolutePath());
    }
}
