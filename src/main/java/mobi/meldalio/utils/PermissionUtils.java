package mobi.meldalio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

    /**
     * Asks for permission, with requestCode back in onRequestPermissionsResult, unless it is
     * already granted.
     */
    public static void requestPermission(Activity activity, String permission, int requestCode) {
        if (!isGrand(activity, permission)) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }

    /**
     * True when permission is granted.
     */
    public static boolean isGrand(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
