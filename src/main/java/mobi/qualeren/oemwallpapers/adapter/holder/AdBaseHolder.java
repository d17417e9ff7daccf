/*
 * Holds the ad row. Each bind ignores the item and initialises and loads the AdsView found in the
 * row, and clicks on the row do nothing.
 */
package mobi.qualeren.oemwallpapers.adapter.holder;

import android.content.Context;
import android.view.View;

import mobi.qualeren.oemwallpapers.R;
import mobi.qualeren.oemwallpapers.view.AdsView;

public class AdBaseHolder extends BaseHolder {

    private Context mContext;
    private AdsView mAdsView;

    public AdBaseHolder(Context context, View itemView) {
        super(context, itemView);
        mContext = context;
        mAdsView = (AdsView) itemView.findViewById(R.id.ad_layout);
    }

    @Override
    public void bind(Object item) {
        // Runs on every bind, so a recycled ad row calls loadAds again each time it is bound.
        mAdsView.initAdsLayout();
        mAdsView.loadAds();
    }

    @Override
    protected void onItemClick(View v, int position) {

    }

    @Override
    protected void onItemLongClick(View v, int position) {

    }

}
