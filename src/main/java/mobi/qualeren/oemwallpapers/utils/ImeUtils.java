/*
 * Asks the system input method service to show the soft keyboard for a view, doing nothing when
 * that service is unavailable.
 */
package mobi.qualeren.oemwallpapers.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ImeUtils {

    /**
     * Shows the soft keyboard for view, which should have focus.
     */
    public static void showIme(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT marks the request as not made directly by the user.
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
