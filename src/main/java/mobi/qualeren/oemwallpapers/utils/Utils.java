/*
 * Stateless static helpers: an API-level check, translucent system bars, swapping between spaces
 * and "%20" in URLs, and a lookup of whether a package is installed.
 */
package mobi.qualeren.oemwallpapers.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import java.util.List;

public class Utils {

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @SuppressLint({"InlinedApi", "NewApi"})
    public static void setTransparentStatusBar(Activity activity) {
        // Below API 21 the window is left untouched.
        if (Utils.isLollipop()) {
            Window window = activity.getWindow();
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    public static String formatLink(String url) {
        if (TextUtils.isEmpty(url)) return "";
        // Only spaces are encoded, so "my wall.jpg" becomes "my%20wall.jpg" and other characters
        // pass through. Null or empty input returns "".
        return url.replace(" ", "%20");
    }

    public static String formatLocalLink(String url) {
        if (TextUtils.isEmpty(url)) return "";
        // This is the reverse of formatLink: "%20" becomes a space again. Null or empty input
        // returns "".
        return url.replace("%20", " ");
    }

    public static boolean isPackageExisted(Context context, String targetPackage) {
        try {
            // Scans every application the package manager returns, in a linear pass. Any exception
            // is logged and ends in false.
            List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(0);
            for (ApplicationInfo packageInfo : packages) {
                if (packageInfo.packageName.equals(targetPackage)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
