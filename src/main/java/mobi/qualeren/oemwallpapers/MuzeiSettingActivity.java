/*
 * Settings screen that hosts MuzeiFragment under a header showing a blurred copy of Muzei's
 * current artwork, which LoadCurrentArtwork loads in the background during onCreate. Tapping
 * tv_muzei opens the Muzei app when it is installed, and otherwise its store listing. Failures to
 * start either intent are ignored.
 */
package mobi.qualeren.oemwallpapers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.View;

import com.google.android.apps.muzei.api.MuzeiContract;

import java.io.FileNotFoundException;

import mobi.qualeren.oemwallpapers.utils.Blur;
import mobi.qualeren.oemwallpapers.utils.Utils;

public class MuzeiSettingActivity extends BaseSettingActivity {
    @Override
    public PreferenceFragment getFragment() {
        return new MuzeiFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new LoadCurrentArtwork().execute();
    }

    @Override
    public int getElevation() {
        return 0;
    }

    @Override
    public String getTvTitle() {

        return "";
    }

    /**
     * The bitmap is fetched from Muzei in doInBackground. Blurring and setBackgroundHeader run in
     * onPostExecute on the UI thread.
     */
    private class LoadCurrentArtwork extends AsyncTask<Void, Void, Void> {

        private Bitmap artwork;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Throws FileNotFoundException when there is no artwork file. artwork then stays
                // null.
                artwork = MuzeiContract.Artwork.getCurrentArtworkBitmap(MuzeiSettingActivity.this);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Skips the header update if the task was cancelled. A null artwork is still passed to
            // setBackgroundHeader, without blurring.
            if (!isCancelled()) {
                if (artwork != null) {
                    artwork = Blur.getBlurBitmap(getApplicationContext(), artwork);
                }
                setBackgroundHeader(artwork);
            }
        }
    }

    @Override
    public boolean isHasHeader() {
        return true;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.tv_muzei) {
            // Checks the package first, so an installed Muzei is launched directly.
            // getLaunchIntentForPackage can return null, and the resulting exception is caught.
            if (Utils.isPackageExisted(getApplicationContext(), "net.nurik.roman.muzei")) {
                try {
                    Intent muzeiIntent = getPackageManager().getLaunchIntentForPackage(
                            "net.nurik.roman.muzei");
                    startActivity(muzeiIntent);
                } catch (Exception e) {
                }
            } else {
                // The market: scheme needs a store app. Without one, ActivityNotFoundException is
                // thrown and caught, so the tap does nothing.
                Uri uri = Uri.parse("market://details?id=net.nurik.roman.muzei");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
            }
        }

    }

    @Override
    public boolean isHasActionbar() {
        return true;
    }

    @Override
    public boolean isHomeAsUp() {
        return true;
    }

    @Override
    public int getActionbarColor() {
        return android.R.color.transparent;
    }

    @Override
    public int getStatusBarColor() {
        return android.R.color.transparent;
    }

}
