/*
 * Lazily created singleton around ConnectivityManager that reports whether any network, or Wi-Fi
 * specifically, is currently connected. The first context passed to getInstance is the one kept.
 */
package mobi.qualeren.oemwallpapers.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static NetworkUtils sInstance;
    private ConnectivityManager mConnectivityManager;
    private Context mContext;

    public NetworkUtils(Context context) {
        mContext = context;
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static NetworkUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NetworkUtils(context);
        }
        return sInstance;
    }

    public boolean isNetworkConnected() {
        NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
        // With no active network the call returns null, which gives false. Otherwise the network
        // must be connected, not just available or connecting.
        return networkInfo != null
                && networkInfo.isConnected();
    }

    public boolean isWifiConnected() {
        // Null on a device without Wi-Fi.
        NetworkInfo networkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return networkInfo != null && networkInfo.isConnected();
    }
}
