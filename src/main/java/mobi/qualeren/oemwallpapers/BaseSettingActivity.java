package mobi.qualeren.oemwallpapers;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

/**
 * Settings screen: shows getFragment() (a framework PreferenceFragment) in setting_container.
 * With isHasHeader() the header above it shows an image (setBackgroundHeader) and the tv_muzei
 * text, whose clicks go to onClick.
 */
public abstract class BaseSettingActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mIvHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mToolbar != null) {
            ViewCompat.setElevation(mToolbar, getElevation());
        }
        mIvHeader = (ImageView) findViewById(R.id.iv_header);
        if (isHasHeader()) {
            findViewById(R.id.fl_header).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_muzei).setOnClickListener(this);
        } else {
            findViewById(R.id.fl_header).setVisibility(View.GONE);
        }
        // After a restart the fragment manager brings the fragment back by itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.setting_container, getFragment()).commit();
        }
    }

    public abstract PreferenceFragment getFragment();

    @Override
    public int getContentView() {
        return R.layout.activity_setting;
    }

    public boolean isHasHeader() {
        return false;
    }

    /**
     * The toolbar's elevation in pixels; 4dp unless a screen says otherwise.
     */
    public int getElevation() {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
    }

    /**
     * Shows the bitmap in the header, or the placeholder image when it is null.
     */
    public void setBackgroundHeader(Bitmap bitmap) {
        if (bitmap != null) {
            mIvHeader.setImageBitmap(bitmap);
        } else {
            mIvHeader.setImageResource(R.drawable.muzei_drawer_header);
        }
    }

    @Override
    public void onClick(View view) {
    }
}
