/*
 * Lets the user tune three live wallpaper effects (blur, dim and grey) with seek bars whose values
 * are stored in Pref under blur_amount, dim_amount and grey_amount. onCreate loads each stored
 * value into its bar, with defaults of 250 of 500, 128 of 255 and 0 of 255. onStopTrackingTouch
 * saves a value and posts the matching event on the default EventBus only when a drag ends.
 */
package mobi.qualeren.oemwallpapers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.SeekBar;

import com.google.android.apps.muzei.event.BlurAmountChangedEvent;
import com.google.android.apps.muzei.event.DimAmountChangedEvent;
import com.google.android.apps.muzei.event.GreyAmountChangedEvent;

import de.greenrobot.event.EventBus;

import mobi.qualeren.oemwallpapers.utils.Pref;

public class LiveWallpaperSettingsActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {
    private SeekBar mSbBlur, mSbDim, mSbGrey;

    public static void start(Context context) {
        Intent intent = new Intent(context, LiveWallpaperSettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSbBlur = (SeekBar) findViewById(R.id.sb_blur);
        // setMax comes before setProgress, so a stored blur value above SeekBar's default maximum
        // of 100 is not clamped, for example the default of 250.
        mSbBlur.setMax(500);
        int blurValue = Pref.getInstance().getInt("blur_amount", 250);

        mSbBlur.setProgress(blurValue);
        mSbDim = (SeekBar) findViewById(R.id.sb_dim);
        mSbDim.setMax(255);
        int dimValue = Pref.getInstance().getInt("dim_amount", 128);

        mSbDim.setProgress(dimValue);
        mSbGrey = (SeekBar) findViewById(R.id.sb_grey);
        mSbGrey.setMax(255);
        int greyValue = Pref.getInstance().getInt("grey_amount", 0);

        mSbGrey.setProgress(greyValue);
        mSbBlur.setOnSeekBarChangeListener(this);
        mSbDim.setOnSeekBarChangeListener(this);
        mSbGrey.setOnSeekBarChangeListener(this);
    }

    /**
     * Intermediate drag positions are not saved. Values and events go out only from
     * onStopTrackingTouch, once per gesture.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Picks the bar by view id. Each case writes the final progress to Pref before posting its
        // event, so a subscriber that reads Pref sees the new value.
        switch (seekBar.getId()) {
            case R.id.sb_blur:
                Pref.getInstance().setInt("blur_amount", seekBar.getProgress());
                EventBus.getDefault().post(new BlurAmountChangedEvent());
                break;
            case R.id.sb_dim:
                Pref.getInstance().setInt("dim_amount", seekBar.getProgress());
                EventBus.getDefault().post(new DimAmountChangedEvent());
                break;
            case R.id.sb_grey:
                Pref.getInstance().setInt("grey_amount", seekBar.getProgress());
                EventBus.getDefault().post(new GreyAmountChangedEvent());
                break;
        }
    }

    @Override
    public String getTvTitle() {
        return getString(R.string.muzei_settings);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_setting_livewallpaper;
    }

    @Override
    public int getActionbarColor() {
        return android.R.color.transparent;
    }

    @Override
    public boolean isHasActionbar() {
        return true;
    }

    @Override
    public int getStatusBarColor() {
        return android.R.color.transparent;
    }

    @Override
    public boolean isHomeAsUp() {
        return true;
    }

}
