/*
 * Hosts a SearchFragment under an expanding search bar and passes every change to the query text
 * on to the fragment, both as a query and as tag text. onCreate binds the views in setupSearchView
 * before doAnimation. On Lollipop and later, doAnimation slides the bar in from the launching menu
 * item's position, morphs the menu icon into a back arrow, and fades the bar in. It also reveals
 * the scrim in a circle centred on that item's x position. dismiss plays the reverse and finishes
 * only after the bar has slid back; on older versions the activity simply finishes.
 */
package mobi.qualeren.oemwallpapers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.SearchView;

import me.gujun.android.taggroup.TagGroup;

import mobi.qualeren.oemwallpapers.utils.ImeUtils;
import mobi.qualeren.oemwallpapers.utils.Utils;
import mobi.qualeren.oemwallpapers.utils.ViewUtils;

public class SearchActivity extends AppCompatActivity implements View.OnClickListener,
        TagGroup.OnTagClickListener {
    private SearchView mSearchView;
    public SearchFragment mSearchFragment;

    private ViewGroup mSearchToolbar;
    private View mSearchBackground;
    private ImageButton mSearchBack;
    private View mScrim;
    private ViewGroup mSearchBackContainer;
    /**
     * Horizontal offset in pixels that the back container starts from and returns to: the menu
     * item's left edge minus 4dp.
     */
    private int mSearchBackDistanceX;
    /**
     * X coordinate passed in by the caller, used as the centre of the circular reveal.
     */
    private int mSearchIconCenterX;

    /**
     * Both values are pixel positions of the tapped menu item; doAnimation reads them back with 0
     * as the default.
     */
    public static Intent createStartIntent(Context context, int menuItemLeft, int menuItemCenterX) {
        Intent startIntent = new Intent(context, SearchActivity.class);
        startIntent.putExtra("EXTRA_MENU_LEFT", menuItemLeft);
        startIntent.putExtra("EXTRA_MENU_CENTER_X", menuItemCenterX);
        return startIntent;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Views are found first because doAnimation uses them. The fragment is committed
        // afterwards, so mSearchFragment, which the query listener calls, is only set once
        // onCreate reaches that point.
        setupSearchView();
        doAnimation();
        mSearchFragment = new SearchFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.search_container, mSearchFragment).commit();

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void doAnimation() {
        if (Utils.isLollipop()) {
            // searchbar slide right
            mSearchBackDistanceX = getIntent().getIntExtra("EXTRA_MENU_LEFT", 0);
            mSearchIconCenterX = getIntent().getIntExtra("EXTRA_MENU_CENTER_X", 0);
            // Worked example: a menu left edge of 900px on a screen with density 2.0 gives 900 - 8
            // = 892px, so the container starts 892px to the right and slides to 0 in 650ms.
            mSearchBackDistanceX -= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                    getResources().getDisplayMetrics());
            mSearchBackContainer.setTranslationX(mSearchBackDistanceX);
            // ViewPropertyAnimator starts on its own at the next frame, so this chain has no
            // start() call.
            mSearchBackContainer.animate()
                    .translationX(0f)
                    .setDuration(650L)
                    .setInterpolator(AnimationUtils.loadInterpolator(this,
                            android.R.interpolator.fast_out_slow_in))
            ;

            // arrow animates from menu->back
            AnimatedVectorDrawable iconMorph = (AnimatedVectorDrawable)
                    ContextCompat.getDrawable(SearchActivity.this, R.drawable.avd_arrow);
            mSearchBack.setImageDrawable(iconMorph);
            iconMorph.start();

            // let the arrow animation settle then switch to the static back icon
            mSearchBack.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSearchBack.setImageDrawable(ContextCompat.getDrawable(SearchActivity.this,
                            R.drawable.ic_arrow_back));
                }
            }, 600L);

            // animate in the rest
            mSearchBackground.animate()
                    .alpha(1f)
                    .setDuration(300)
                    .setInterpolator(AnimationUtils.loadInterpolator(this,
                            android.R.interpolator.linear_out_slow_in));
            // The query view fades in 400ms after the background starts, and focus and the
            // keyboard are requested only once it is fully visible.
            mSearchView.animate()
                    .alpha(1f)
                    .setStartDelay(400)
                    .setDuration(400L)
                    .setInterpolator(AnimationUtils.loadInterpolator(this,
                            android.R.interpolator.linear_out_slow_in))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // focus the search view & show the ime
                            mSearchView.requestFocus();
                            ImeUtils.showIme(mSearchView);
                        }
                    });

            // The reveal needs the scrim's measured height and the background's bottom, which are
            // known only after layout, so it waits for the first pre-draw.
            mScrim.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // The listener removes itself at once so the reveal runs only on the
                            // first frame.
                            mScrim.getViewTreeObserver().removeOnPreDrawListener(this);
                            AnimatorSet scrimAnim = new AnimatorSet();
                            // Radius example: an offset of 892, a scrim height of 1920 and a
                            // background bottom of 168 give hypot(892, 1752) ≈ 1966px. Over the
                            // same 400ms, the colour fades from transparent to the scrim colour.
                            scrimAnim.playTogether(
                                    ViewAnimationUtils.createCircularReveal(mScrim,
                                            mSearchIconCenterX,
                                            mSearchBackground.getBottom(),
                                            0,
                                            (float) Math.hypot(mSearchBackDistanceX,
                                                    mScrim.getHeight() -
                                                            mSearchBackground.getBottom())),
                                    ObjectAnimator.ofArgb(mScrim, ViewUtils.BACKGROUND_COLOR,
                                            Color.TRANSPARENT, ContextCompat.getColor(SearchActivity.this,
                                                    R.color.scrim))
                            );
                            scrimAnim.setDuration(400L);
                            scrimAnim.setInterpolator(AnimationUtils.loadInterpolator(
                                    SearchActivity.this, android.R.interpolator.linear_out_slow_in));
                            scrimAnim.start();
                            // Returning false cancels this frame's drawing, so the scrim is not
                            // drawn fully before the reveal begins.
                            return false;
                        }
                    });

            // Hands the launching intent to onNewIntent as if it had been delivered again; this
            // happens only on the Lollipop path.
            onNewIntent(getIntent());
        }
    }

    /**
     * Reverses the entrance. The activity finishes only when the 500ms slide back to
     * mSearchBackDistanceX ends, so the shorter fades (120ms; 160ms after a 300ms delay; 300ms)
     * have all completed by then.
     */
    @SuppressLint("NewApi")
    protected void dismiss() {
        if (Utils.isLollipop()) {
            mSearchBackContainer.animate()
                    .translationX(mSearchBackDistanceX)
                    .setDuration(500L)
                    .setInterpolator(AnimationUtils.loadInterpolator(this,
                            android.R.interpolator.fast_out_slow_in))
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            finishAfterTransition();
                        }
                    })
                    .start();

            // again we want the arrow to animate back to the menu position
            AnimatedVectorDrawable iconMorph = (AnimatedVectorDrawable)
                    ContextCompat.getDrawable(SearchActivity.this, R.drawable.avd_arrow_back);
            mSearchBack.setImageDrawable(iconMorph);
            mSearchBack.setBackground(null);
            iconMorph.start();

            mSearchView.animate()
                    .alpha(0f)
                    .setStartDelay(0L)
                    .setDuration(120L)
                    .setInterpolator(AnimationUtils.loadInterpolator(this,
                            android.R.interpolator.fast_out_linear_in))
                    .setListener(null)
                    .start();
            mSearchBackground.animate()
                    .alpha(0f)
                    .setStartDelay(300L)
                    .setDuration(160L)
                    .setInterpolator(AnimationUtils.loadInterpolator(this,
                            android.R.interpolator.fast_out_linear_in))
                    .setListener(null)
                    .start();
            // Elevation is animated only when it is non-zero; zero is already the target.
            if (mSearchToolbar.getZ() != 0f) {
                mSearchToolbar.animate()
                        .z(0f)
                        .setDuration(500)
                        .setInterpolator(AnimationUtils.loadInterpolator(this,
                                android.R.interpolator.fast_out_linear_in))
                        .start();
            }
            mScrim.animate()
                    .alpha(0f)
                    .setDuration(300)
                    .setInterpolator(AnimationUtils.loadInterpolator(this,
                            android.R.interpolator.fast_out_linear_in))
                    .setListener(null)
                    .start();
        }
    }

    public void setupSearchView() {
        mSearchView = (SearchView)
                findViewById(R.id.search_view);
        // set default text size of the query field
        int id = getResources().getIdentifier("android:id/search_src_text", null, null);
        AutoCompleteTextView textView = (AutoCompleteTextView) mSearchView.findViewById(id);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.month_text_width));
        mSearchToolbar = (ViewGroup) findViewById(R.id.search_toolbar);
        mSearchBackground = findViewById(R.id.search_background);
        mSearchBack = (ImageButton) findViewById(R.id.search_back);
        mSearchBack.setOnClickListener(this);
        mScrim = findViewById(R.id.scrim);
        mSearchBackContainer = (ViewGroup) findViewById(R.id.search_back_container);
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The searchable configuration is taken from this activity's own component.
        mSearchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        mSearchView.setQueryHint(getString(R.string.hint_search));
        // The two extra flags keep the keyboard from switching to a fullscreen extract editor, for
        // example in landscape.
        mSearchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_FULLSCREEN
                | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning true marks submit as handled, so SearchView does not launch its own
                // search intent; results come only from text changes.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every change is forwarded twice, as the query and as the tag text, and this
                // includes clearing the field to an empty string.
                mSearchFragment.onQuery(newText);
                mSearchFragment.updateTag(newText);
                return true;
            }
        });
        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });
    }

    @Override
    public void onTagClick(String tag) {
    }

    @Override
    public void onClick(View v) {
        // The back button plays the animated exit on Lollipop and later and finishes plainly on
        // older versions.
        switch (v.getId()) {
            case R.id.search_back:
                if (Utils.isLollipop()) {
                    dismiss();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // System back follows the same split, so on Lollipop and later the exit animation replaces
        // the default finish.
        if (Utils.isLollipop()) {
            dismiss();
        } else {
            super.onBackPressed();
        }
    }
}
