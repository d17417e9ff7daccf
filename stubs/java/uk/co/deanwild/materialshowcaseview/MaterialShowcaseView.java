/*
 * Stand-in for uk.co.deanwild.materialshowcaseview.MaterialShowcaseView (not served by any
 * registry here): only the members this app calls.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A one-time tip: a full-screen mask over the activity with a cleared circle around the target
 * view, the content text and a dismiss button. Tapping the button (or anywhere, with
 * dismiss-on-touch) removes it. The views are built in code.
 */
public class MaterialShowcaseView extends FrameLayout implements View.OnClickListener {
    private static final int DEFAULT_MASK_COLOUR = 0xdd335075;

    private View mTarget;
    private int mMaskColour = DEFAULT_MASK_COLOUR;
    private boolean mDismissOnTouch;
    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mMaskPath = new Path();
    private final int[] mTargetLocation = new int[2];
    private final int[] mOwnLocation = new int[2];
    private final LinearLayout mContentBox;
    private final TextView mTvContent;
    private final TextView mTvDismiss;
    private final int mHolePadding;
    private final int mGap;

    public MaterialShowcaseView(Context context) {
        super(context);
        setWillNotDraw(false);
        // The mask takes every touch so the screen below cannot be used while the tip shows.
        setClickable(true);
        mHolePadding = dp(12);
        mGap = dp(16);

        mContentBox = new LinearLayout(context);
        mContentBox.setOrientation(LinearLayout.VERTICAL);
        mContentBox.setPadding(dp(24), dp(8), dp(24), dp(8));

        mTvContent = new TextView(context);
        mTvContent.setTextColor(Color.WHITE);
        mTvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mContentBox.addView(mTvContent, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mTvDismiss = new TextView(context);
        mTvDismiss.setTextColor(Color.WHITE);
        mTvDismiss.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTvDismiss.setTypeface(Typeface.DEFAULT_BOLD);
        mTvDismiss.setPadding(0, dp(16), dp(16), dp(16));
        mTvDismiss.setOnClickListener(this);
        mTvDismiss.setVisibility(GONE);
        mContentBox.addView(mTvDismiss, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        addView(mContentBox, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * Centre x, centre y and radius of the hole in this view's coordinates, or null when there is
     * no target on screen.
     */
    private float[] getHole() {
        if (mTarget == null || mTarget.getWidth() == 0 || mTarget.getHeight() == 0
                || mTarget.getWindowToken() == null) {
            return null;
        }
        mTarget.getLocationInWindow(mTargetLocation);
        getLocationInWindow(mOwnLocation);
        float cx = mTargetLocation[0] - mOwnLocation[0] + mTarget.getWidth() / 2f;
        float cy = mTargetLocation[1] - mOwnLocation[1] + mTarget.getHeight() / 2f;
        float radius = Math.max(mTarget.getWidth(), mTarget.getHeight()) / 2f + mHolePadding;
        return new float[]{cx, cy, radius};
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The text goes below the hole when the target is in the upper half, else above it.
        int height = bottom - top;
        int boxHeight = mContentBox.getMeasuredHeight();
        float[] hole = getHole();
        int y;
        if (hole == null) {
            y = (height - boxHeight) / 2;
        } else if (hole[1] < height / 2f) {
            y = (int) (hole[1] + hole[2]) + mGap;
        } else {
            y = (int) (hole[1] - hole[2]) - mGap - boxHeight;
        }
        y = Math.max(0, Math.min(y, height - boxHeight));
        mContentBox.layout(0, y, right - left, y + boxHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mMaskPath.reset();
        mMaskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        float[] hole = getHole();
        if (hole != null) {
            mMaskPath.addCircle(hole[0], hole[1], hole[2], Path.Direction.CW);
        }
        // Even-odd filling leaves the circle inside the rectangle unpainted.
        mMaskPath.setFillType(Path.FillType.EVEN_ODD);
        mMaskPaint.setColor(mMaskColour);
        canvas.drawPath(mMaskPath, mMaskPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDismissOnTouch && event.getActionMasked() == MotionEvent.ACTION_UP) {
            hide();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        hide();
    }

    /**
     * Removes the tip from the screen.
     */
    public void hide() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * Adds the mask over the whole window of the activity, unless it is already finishing.
     */
    private void show(Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Collects the tip's settings; {@link #show()} puts it on screen after the delay.
     */
    public static class Builder {
        private final Activity mActivity;
        private final MaterialShowcaseView mView;
        private int mDelay;

        public Builder(Activity activity) {
            mActivity = activity;
            mView = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            mView.mTarget = target;
            return this;
        }

        public Builder setContentText(CharSequence text) {
            mView.mTvContent.setText(text);
            return this;
        }

        public Builder setDismissText(CharSequence text) {
            mView.mTvDismiss.setText(text);
            mView.mTvDismiss.setVisibility(VISIBLE);
            return this;
        }

        public Builder setDismissTextColor(int color) {
            mView.mTvDismiss.setTextColor(color);
            return this;
        }

        public Builder setMaskColour(int colour) {
            mView.mMaskColour = colour;
            return this;
        }

        /**
         * Milliseconds to wait before the tip appears.
         */
        public Builder setDelay(int delayMillis) {
            mDelay = delayMillis;
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            mView.mDismissOnTouch = dismissOnTouch;
            return this;
        }

        public MaterialShowcaseView show() {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    mView.show(mActivity);
                }
            }, mDelay);
            return mView;
        }
    }
}
