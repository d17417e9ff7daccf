package mobi.qualeren.oemwallpapers;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.MetricAffectingSpan;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;

import mobi.qualeren.oemwallpapers.utils.Utils;
import mobi.qualeren.oemwallpapers.widget.RobotoTextView;

/**
 * Base of the app's screens. onCreate sets getContentView(), takes the layout's toolbar as the
 * action bar when isHasActionbar(), and colours the bars from getStatusBarColor() and
 * getActionbarColor() (colour resources).
 * <p>
 * From Lollipop on the content of every screen runs under translucent status and navigation
 * bars (the screens pad their lists by getStatusBarHeight, getActionBarHeight and
 * getNavigationBarHeight). The toolbar is kept below the status bar: with isMarginStatusBar() by
 * a top margin, so the content shows through the status bar; otherwise the toolbar reaches under
 * the status bar, whose strip is painted with the status bar colour.
 */
public abstract class BaseActivity extends AppCompatActivity {
    public Toolbar mToolbar;
    /**
     * The ad bar; null when the layout holds none.
     */
    public LinearLayout mAdLinear;
    private MaterialDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mAdLinear = (LinearLayout) findViewById(R.id.ad_linear);
        initBars();
        // Screens compute state in getTvTitle (DetailActivity reads its category there), so it is
        // called whether or not there is an action bar.
        CharSequence title = formatFontTitle(getTvTitle());
        if (isHasActionbar() && mToolbar != null) {
            setSupportActionBar(mToolbar);
            ActionBar actionBar = getSupportActionBar();
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(isHomeAsUp());
        }
    }

    private void initBars() {
        if (Utils.isLollipop()) {
            Utils.setTransparentStatusBar(this);
        }
        if (mToolbar == null) {
            return;
        }
        Drawable actionbarColor = new ColorDrawable(ContextCompat.getColor(this, getActionbarColor()));
        if (!Utils.isLollipop()) {
            mToolbar.setBackground(actionbarColor);
            return;
        }
        int statusBarHeight = getStatusBarHeight(this);
        ViewGroup.LayoutParams params = mToolbar.getLayoutParams();
        if (isMarginStatusBar()) {
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).topMargin += statusBarHeight;
            }
            mToolbar.setBackground(actionbarColor);
        } else {
            // The toolbar grows by the status bar height; its top strip carries the status bar
            // colour and the rest the action bar colour.
            if (params.height > 0) {
                params.height += statusBarHeight;
            }
            mToolbar.setPadding(mToolbar.getPaddingLeft(), mToolbar.getPaddingTop() + statusBarHeight,
                    mToolbar.getPaddingRight(), mToolbar.getPaddingBottom());
            LayerDrawable background = new LayerDrawable(new Drawable[]{
                    new ColorDrawable(ContextCompat.getColor(this, getStatusBarColor())), actionbarColor});
            background.setLayerInset(1, 0, statusBarHeight, 0, 0);
            mToolbar.setBackground(background);
        }
        mToolbar.setLayoutParams(params);
    }

    /**
     * The layout of the screen; it holds the Toolbar with id toolbar when the screen has an action
     * bar.
     */
    public abstract int getContentView();

    public String getTvTitle() {
        return getString(R.string.app_name);
    }

    public boolean isHasActionbar() {
        return false;
    }

    public boolean isHomeAsUp() {
        return false;
    }

    /**
     * The main screen's up button belongs to its drawer, so home does not close it.
     */
    public boolean isMainActivity() {
        return false;
    }

    /**
     * Screens that return true fade out when they close, pulling back to the screen below.
     */
    public boolean isPullBack() {
        return false;
    }

    public boolean isMarginStatusBar() {
        return false;
    }

    public int getStatusBarColor() {
        return R.color.colorPrimaryDark;
    }

    public int getActionbarColor() {
        return R.color.colorPrimary;
    }

    /**
     * The title in the app's font; an empty or null title is returned as it is.
     */
    public CharSequence formatFontTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            return title;
        }
        SpannableString spannable = new SpannableString(title);
        spannable.setSpan(new FontSpan(RobotoTextView.getTypeface(this, "medium")), 0, spannable.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && !isMainActivity()) {
            if (!isFinishing()) {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
        if (isPullBack()) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Shows a modal spinner with the message (none when empty). Callable from any thread.
     */
    public void showProgressDialog(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                dismissProgressDialog();
                MaterialDialog.Builder builder = new MaterialDialog.Builder(BaseActivity.this)
                        .progress(true, 0)
                        .cancelable(false);
                if (!TextUtils.isEmpty(message)) {
                    builder.content(message);
                }
                mProgressDialog = builder.show();
            }
        });
    }

    /**
     * Callable from any thread; does nothing when no dialog shows.
     */
    public void hideProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
            }
        });
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * The theme's action bar height in pixels.
     */
    public static int getActionBarHeight(Context context) {
        TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data,
                    context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimension(context, "navigation_bar_height");
    }

    private static int getSystemDimension(Context context, String name) {
        int resourceId = context.getResources().getIdentifier(name, "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Frees Glide's memory cache. Callers on background threads are fine: the work is posted to the
     * main thread, where Glide requires it.
     */
    public static void clearMemory() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Glide.get(WallzApplication.getAppContext()).clearMemory();
            }
        });
    }

    /**
     * Draws a span of text with a given typeface (TypefaceSpan takes a Typeface only from API 28).
     */
    private static class FontSpan extends MetricAffectingSpan {
        private final Typeface mTypeface;

        FontSpan(Typeface typeface) {
            mTypeface = typeface;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            apply(paint);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            apply(paint);
        }

        private void apply(Paint paint) {
            paint.setTypeface(mTypeface);
            paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }
}
