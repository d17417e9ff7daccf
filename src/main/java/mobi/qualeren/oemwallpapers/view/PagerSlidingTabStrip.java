package mobi.qualeren.oemwallpapers.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The served tab strip plus a colour for the tabs that are not selected: with setTabSwitch(true)
 * the selected tab keeps the text colour and the others take the deactivated colour, and the
 * colours follow the selection as the pager changes page.
 */
public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {
    private int mDeactivateTextColor;
    private boolean mIsTabSwitch;
    private ViewPager mViewPager;

    private final ViewPager.OnPageChangeListener mSwitchListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            updateTabColors();
        }
    };

    public PagerSlidingTabStrip(Context context) {
        super(context);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDeactivateTextColor(int color) {
        mDeactivateTextColor = color;
        updateTabColors();
    }

    public void setTabSwitch(boolean tabSwitch) {
        mIsTabSwitch = tabSwitch;
        updateTabColors();
    }

    @Override
    public void setViewPager(ViewPager pager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mSwitchListener);
        }
        mViewPager = pager;
        // The strip listens through the pager's single listener slot; this one is added beside it.
        pager.addOnPageChangeListener(mSwitchListener);
        super.setViewPager(pager);
    }

    /**
     * The strip rebuilds its tabs in the served text colour here, so the selection colours are
     * applied again afterwards.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        updateTabColors();
    }

    private void updateTabColors() {
        if (!mIsTabSwitch || mViewPager == null || getChildCount() == 0) {
            return;
        }
        // The served strip keeps its tabs in the one LinearLayout it adds to itself.
        ViewGroup tabsContainer = (ViewGroup) getChildAt(0);
        int selected = mViewPager.getCurrentItem();
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            if (tab instanceof TextView) {
                ((TextView) tab).setTextColor(i == selected ? getTextColor() : mDeactivateTextColor);
            }
        }
    }
}
