/*
 * Builds on BaseActivity: its onCreate inflates getContentView() and, since isHasActionbar() and
 * isHomeAsUp() return true, sets the toolbar as action bar with this title and an up button that
 * finishes the screen.
 */
package mobi.qualeren.oemwallpapers;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The drawer's About screen: the app's name and version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come first, because BaseActivity inflates the layout here, so the TextViews below
        // exist only afterwards.
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_app_name)).setText(R.string.app_name);
        // Stays empty when the package lookup fails, so text_version is then formatted with an
        // empty string.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.text_version, version));
    }

    @Override
    public int getContentView() {
        return R.layout.activity_about;
    }

    @Override
    public String getTvTitle() {
        return getString(R.string.about);
    }

    @Override
    public boolean isHasActionbar() {
        return true;
    }

    @Override
    public boolean isHomeAsUp() {
        return true;
    }
}
