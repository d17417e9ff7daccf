package mobi.qualeren.oemwallpapers.utils;

import android.content.Context;

public class AdUtils {
    /**
     * Package of the separate paid edition; having it installed counts as pro too.
     */
    private static final String PRO_PACKAGE = "mobi.meldalio.wallz.pro";

    /**
     * True when premium was purchased or the pro edition is installed.
     */
    public static boolean isPro(Context context) {
        return BillingHelper.isPurchased(context) || Utils.isPackageExisted(context, PRO_PACKAGE);
    }
}
