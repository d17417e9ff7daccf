/*
 * Loads an image scaled to the display size, either from a saved wallpaper file or from a URI, and
 * shows a blurred, dimmed and greyed version of it. Glide delivers the bitmap to
 * mBitmapRequestListener, which keeps a mutable copy in mOrgBitmap and renders the first effect.
 * Releasing any seek bar re-renders from that copy with the three current slider values. The save
 * buttons run SaveBitmap in the background, which writes mBlurBitmap and optionally sets it as the
 * wallpaper. It then recycles both bitmaps and finishes the activity.
 */
package mobi.qualeren.oemwallpapers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import mobi.qualeren.oemwallpapers.model.Wall;
import mobi.qualeren.oemwallpapers.utils.BitmapUtils;
import mobi.qualeren.oemwallpapers.utils.Blur;
import mobi.qualeren.oemwallpapers.utils.WallzUtils;

import uk.co.senab.photoview.PhotoView;

public class QuickBlurActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    private PhotoView mIvBackground;
    private Wall mWall;
    private String mOutputFile;
    /**
     * Latest rendered result; it is replaced on every slider release and is what SaveBitmap
     * writes.
     */
    private Bitmap mBlurBitmap;
    /**
     * Mutable copy of the loaded bitmap; each re-render starts from it rather than from the
     * previous result.
     */
    private Bitmap mOrgBitmap;
    private SeekBar mSbBlur, mSbDim, mSbGrey;
    /**
     * Offset added to the blur slider's progress. With the blur bar's 0..15 range, the value
     * passed to Blur runs from 10 to 25, and the default progress 8 gives 18.
     */
    private int mStartBlur = 10;
    private FloatingActionButton mActionBtnSave, mActionBtnSaveSet;
    private FloatingActionMenu mActionMenu;
    /**
     * Set by the save-and-set button before SaveBitmap starts and never reset here; the task
     * finishes the activity afterwards.
     */
    private boolean mIsSetWall = false;

    @Override
    public int getStatusBarColor() {
        return android.R.color.transparent;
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
    public int getContentView() {
        return R.layout.activity_quick_blur;
    }

    @Override
    public String getTvTitle() {
        return getString(R.string.quick_blur);
    }

    /**
     * Opens the editor for an already saved wallpaper: the Wall supplies the output file name and
     * the path supplies the image to load.
     */
    public static void start(Activity act, Wall wall, String outputFile) {
        Intent intent = new Intent(act, QuickBlurActivity.class);
        intent.putExtra("extra_wall", wall);
        intent.putExtra("extra_output_file", outputFile);
        act.startActivity(intent);
    }

    /**
     * Opens the editor for an image URI string, launched for a result under reqEditCode.
     */
    public static void start(Activity act, String uriPath, int mockUpRes, int reqEditCode) {
        Intent intent = new Intent(act, QuickBlurActivity.class);
        intent.putExtra("extra_uri", uriPath);
        intent.putExtra("extra_type", mockUpRes);
        act.startActivityForResult(intent, reqEditCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIvBackground = (PhotoView) findViewById(R.id.iv_background);
        mSbBlur = (SeekBar) findViewById(R.id.sbBlur);
        mSbBlur.setMax(15);
        mSbBlur.setProgress(8);
        mSbDim = (SeekBar) findViewById(R.id.sbDim);
        // Progress is set before the max here. A SeekBar's default max is 100, so 50 is within
        // range and is kept when the max becomes 150.
        mSbDim.setProgress(50);
        mSbDim.setMax(150);
        mSbGrey = (SeekBar) findViewById(R.id.sbGrey);
        mSbGrey.setProgress(0);
        mSbGrey.setMax(500);
        mSbBlur.setOnSeekBarChangeListener(this);
        mSbDim.setOnSeekBarChangeListener(this);
        mSbGrey.setOnSeekBarChangeListener(this);
        mActionMenu = (FloatingActionMenu) findViewById(R.id.action_menu);
        mActionMenu.setClosedOnTouchOutside(true);
        mActionBtnSave = (FloatingActionButton) findViewById(R.id.action_save);
        mActionBtnSaveSet = (FloatingActionButton) findViewById(R.id.action_save_set);
        mActionBtnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mActionMenu.hideMenu(true);
                new SaveBitmap().execute();
            }
        });

        mActionBtnSaveSet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mActionMenu.hideMenu(true);
                // The flag must be set before the task starts, because doInBackground reads it on
                // the worker thread.
                mIsSetWall = true;
                new SaveBitmap().execute();
            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("extra_wall")) {
                mWall = intent.getExtras().getParcelable("extra_wall");
                mOutputFile = intent.getExtras().getString("extra_output_file");
                // The image is bounded by the display size through override and centerInside.
                // submit() runs the request without a view target, so the result arrives only
                // through mBitmapRequestListener.
                Glide.with(this).asBitmap().load("file://" + mOutputFile)
                        .override(WallzApplication.sWidthDisplay,
                                WallzApplication.sHeightDisplay)
                        .listener(mBitmapRequestListener)
                        .centerInside()
                        .submit();
            } else {
                // A missing or unparsable extra_uri ends the activity instead of leaving it with
                // no image.
                try {
                    Uri uri = Uri.parse(intent.getExtras().getString("extra_uri"));
                    Glide.with(QuickBlurActivity.this)
                            .asBitmap()
                            .load(uri)
                            .override(WallzApplication.sWidthDisplay,
                                    WallzApplication.sHeightDisplay)
                            .listener(mBitmapRequestListener)
                            .centerInside().submit();
                } catch (Exception e) {
                    finish();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean isHomeAsUp() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Rendering runs on the UI thread once the finger lifts, not on each progress step. It
        // passes the dim progress, the blur progress plus mStartBlur, and the grey progress; for
        // example, dim 50, blur 8 and grey 0 give a radius of 18.
        mBlurBitmap = Blur.getBlurBitmap(getApplicationContext(), mOrgBitmap,
                mSbDim.getProgress(), mSbBlur.getProgress() + mStartBlur, mSbGrey.getProgress());
        // A null result keeps the previous image on screen.
        if (mBlurBitmap != null) {
            mIvBackground.setImageBitmap(mBlurBitmap);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Uses the same render path as a slider release, reading all three current slider values.
        mBlurBitmap = Blur.getBlurBitmap(getApplicationContext(), mOrgBitmap,
                mSbDim.getProgress(), mSbBlur.getProgress() + mStartBlur, mSbGrey.getProgress());
        if (mBlurBitmap != null) {
            mIvBackground.setImageBitmap(mBlurBitmap);
        }
    }

    /**
     * Both callbacks return false so that Glide continues its normal handling of the result.
     */
    private RequestListener<Bitmap> mBitmapRequestListener = new RequestListener<Bitmap>() {

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
            hideProgressDialog();
            return false;
        }

        @Override
        public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
            if (bitmap == null) {
                Toast.makeText(QuickBlurActivity.this.getApplicationContext(),
                        QuickBlurActivity.this.getString(R.string.open_picture_failed),
                        Toast.LENGTH_LONG).show();
                QuickBlurActivity.this.finish();
            }
            hideProgressDialog();
            // A mutable copy is kept as the source for later re-renders, while the first effect is
            // rendered from the delivered bitmap itself.
            mOrgBitmap = bitmap.copy(bitmap.getConfig(), true);
            mBlurBitmap = Blur.getBlurBitmap(QuickBlurActivity.this.getApplicationContext(), bitmap,
                    mSbDim.getProgress(), mSbBlur.getProgress() + mStartBlur, mSbGrey.getProgress());
            mIvBackground.setImageBitmap(mBlurBitmap);
            return false;
        }
    };

    /**
     * Saves off the UI thread, with the progress dialog shown before the work and hidden after it.
     */
    private class SaveBitmap extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(null);
        }

        @Override
        protected Void doInBackground(Void... params) {
            String name;
            // A wallpaper keeps the last segment of its link as the file name, including the
            // leading slash: a link ending in /abc.jpg gives /abc.jpg. An image from a URI is
            // named by the current time in milliseconds plus .jpg.
            if (mWall != null) {
                String url = mWall.getLink();
                int start = url.lastIndexOf("/");
                int end = url.length();
                name = url.substring(start, end);
            } else {
                name = System.currentTimeMillis() + ".jpg";
            }
            // Nothing is written or applied when no result was rendered, for example if the image
            // never loaded.
            if (mBlurBitmap != null) {
                BitmapUtils.saveBitmap(mBlurBitmap, name);
                if (mIsSetWall) {
                    // The same bitmap that was just saved is applied as the wallpaper, still on
                    // the worker thread.
                    WallzUtils.getInstance(getApplicationContext()).setWallpaper(mBlurBitmap, true);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            hideProgressDialog();
            // Both bitmaps are recycled only after the background work that reads them has
            // finished. The activity then closes whether or not anything was saved.
            if (mBlurBitmap != null) {
                mBlurBitmap.recycle();
            }
            if (mOrgBitmap != null) {
                mOrgBitmap.recycle();
            }
            finish();
        }

    }
}
