/*
 * A card that, for users without a purchase, shows an in-house promotion. It offers to install one
 * of two companion apps or, when both are present, to buy "mobi.meldalio.wallz" through
 * BillingHelper. onFinishInflate starts billing, adds a title row and looks up the child views, so
 * loadAds and initAdsLayout only work after inflation. The click listener set on the whole card
 * carries the chosen action.
 */
package mobi.qualeren.oemwallpapers.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;

import mobi.qualeren.oemwallpapers.utils.BillingHelper;
import mobi.qualeren.oemwallpapers.utils.Utils;
import mobi.meldalio.wallz.R;

public class AdsView extends LinearLayout {

    AspectRatioFramelayout mFrameMedia;
    NativeAdLayout mNativeAdLayout;
    MediaView mMediaView;
    AspectRatioImageView mIvAdsImage;
    TextView mTvAdsTitle;
    TextView mTvAdsSummary;
    ImageView mIvIcon;
    TextView mTvGroupTitle;
    protected Context mContext;
    private View mViewInfo;
    private BillingHelper mBillingHelper;

    private boolean mIsLoading = false;
    private boolean mIsLoaded = false;
    private View mGroupTitleView;

    public AdsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public AdsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        // The billing connection starts at inflation so that the purchase click later has a
        // connected helper. Connection failures are swallowed.
        mBillingHelper = new BillingHelper(getContext());
        try {
            mBillingHelper.connect();
        } catch (Exception e) {
        }
        mGroupTitleView = LayoutInflater.from(getContext()).inflate(R.layout.row_title_me, this, false);
        // Inserted at index 0 so the title row sits above the children inflated from XML.
        addView(mGroupTitleView, 0);
        // The child lookups follow, and they also find views inside the added title row, such as
        // tv_me_group_title.
        super.onFinishInflate();
        mMediaView = (MediaView) findViewById(R.id.native_ad_media);
        mIvAdsImage = (AspectRatioImageView) findViewById(R.id.iv_ads_large);
        mTvAdsTitle = (TextView) findViewById(R.id.tv_ads_title);
        mTvAdsSummary = (TextView) findViewById(R.id.tv_ads_summary);
        mNativeAdLayout = (NativeAdLayout) findViewById(R.id.native_ad_sdk_container);
        mIvIcon = (ImageView) findViewById(R.id.iv_ads_icon);
        mTvGroupTitle = (TextView) findViewById(R.id.tv_me_group_title);
        mTvGroupTitle.setText(R.string.recommend_app);
        mViewInfo = findViewById(R.id.card_item_info);
        mFrameMedia = (AspectRatioFramelayout) findViewById(R.id.media_wrapper);
    }

    public void loadAds() {
        // Purchased users get no promotion, and the card keeps whatever state it already had.
        if (!BillingHelper.isPurchased(mContext)) {
            if (!mIsLoaded) {
                initPremiumAds();
            }
        }
    }

    public void initAdsLayout() {
        mMediaView.setVisibility(VISIBLE);
        mIvAdsImage.setVisibility(GONE);
    }

    private void initPremiumAds() {
        mViewInfo.setVisibility(GONE);
        // For example, with ratio 0.48 and width as the dominant side, a frame 1000 px wide is
        // measured 480 px tall. This only applies if aspectRatioEnabled was set in the layout XML.
        mFrameMedia.setAspectRatio(0.48f);
        mMediaView.setVisibility(GONE);
        mIvAdsImage.setVisibility(VISIBLE);
        // Priority order: the weather app if missing, then the editor app if missing, otherwise
        // the paid upgrade. Each branch replaces the previous click listener.
        if (!Utils.isPackageExisted(mContext, "mobi.meldalio.weather")) {
            mIvIcon.setImageResource(R.drawable.img_ads_weather);
            mIvAdsImage.setImageResource(R.drawable.img_ads_weather_large);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Uri uri = Uri.parse("market://details?id=" + "mobi.meldalio.weather");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // The card may be inflated with the application context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                }
            });
        } else if (!Utils.isPackageExisted(mContext, "mobi.meldalio.quikpic")) {
            mIvIcon.setImageResource(R.drawable.img_ads_editor);
            mIvAdsImage.setImageResource(R.drawable.img_ads_editor_large);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Uri uri = Uri.parse("market://details?id=" + "mobi.meldalio.quikpic");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                }
            });
        } else {
            mIvIcon.setImageResource(R.drawable.img_ads_wall);
            mIvAdsImage.setImageResource(R.drawable.img_ads_wall_large);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("11", "11");
                    // Starts the purchase flow for this product id, using the helper connected in
                    // onFinishInflate.
                    mBillingHelper.buy("mobi.meldalio.wallz", mContext);
                }
            });
        }
    }
}
