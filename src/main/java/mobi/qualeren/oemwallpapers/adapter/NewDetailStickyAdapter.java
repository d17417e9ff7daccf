/*
 * Feeds a RecyclerView from a list of Wall items: items with an empty link become header rows
 * showing a title and count, the rest become wallpaper tiles, and one ad row is inserted at a
 * fixed position unless the app is purchased. getItemCount, getItemViewType, onBindViewHolder and
 * WallHolder.onItemClick all use isAd and adPosition to map adapter positions after the ad slot
 * back to list indices, so they must stay in step. Tile size is worked out once in the constructor
 * and applied by every WallHolder. mType chooses local files or remote thumbnails for tiles, and
 * category or group text for headers.
 */
package mobi.qualeren.oemwallpapers.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.github.florent37.glidepalette.GlidePalette;

import java.io.File;
import java.util.List;

import mobi.qualeren.oemwallpapers.R;
import mobi.qualeren.oemwallpapers.WallzApplication;
import mobi.qualeren.oemwallpapers.adapter.holder.AdBaseHolder;
import mobi.qualeren.oemwallpapers.adapter.holder.BaseHolder;
import mobi.qualeren.oemwallpapers.model.Wall;
import mobi.qualeren.oemwallpapers.utils.BillingHelper;

public class NewDetailStickyAdapter extends RecyclerView.Adapter<BaseHolder> {
    private IOnItemClick mIOnItemClick;
    private Context mContext;
    private List<Wall> mItems;
    private LayoutInflater mInflater;
    private int mHeigthAlbum;
    private int mWidthAlbum;
    private RequestManager mRequestManager;
    private int mType;

    public NewDetailStickyAdapter(Context context, List<Wall> items, int type, IOnItemClick iOnItemClick) {
        this.mContext = context;
        this.mType = type;
        mInflater = LayoutInflater.from(mContext);
        this.mItems = items;
        mIOnItemClick = iOnItemClick;
        // numColumn comes from the same integer resource that adPosition reads, so tile sizing and
        // ad placement move together.
        int numColumn = context.getResources().getInteger(2131427334);
        int spacing = context.getResources().getDimensionPixelSize(2131165366);
        // Example: display width 1080, numColumn 3 and spacing 8 give a width of 352 and a height
        // of 352*16/9 = 625 after integer division.
        mWidthAlbum = (WallzApplication.sWidthDisplay / numColumn) - spacing;
        mHeigthAlbum = (mWidthAlbum * 16) / 9;
        mRequestManager = Glide.with(mContext);
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types match getItemViewType: 2 is the ad, 0 is a header, and anything else is a
        // wallpaper tile.
        if (viewType == 2)
            return new AdBaseHolder(mContext, mInflater.inflate(2131492989, parent, false));
        else if (viewType == 0)
            return new HeaderHolder(mContext, mInflater.inflate(2131492915, parent, false));
        else
            return new WallHolder(mContext, mInflater.inflate(2131492904, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        if (holder instanceof AdBaseHolder)
            holder.bind(null);
        else
            try {
                // Positions after the ad slot are shifted by one
                int pos = position;
                // Example: with adPosition 7, adapter position 8 reads item 7. Position 7 itself
                // never gets here because it holds an AdBaseHolder. Any exception from bind, such
                // as an index past the end, is only printed, and the row stays unbound.
                if (isAd() && position > adPosition())
                    pos = position - 1;
                holder.bind(mItems.get(pos));
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same shift as onBindViewHolder, so the type is taken from the item that will
        // later be bound at this position.
        if (isAd()) {
            if (adPosition() == position)
                return 2;
            else if (position > adPosition()) {
                position = position - 1;
            }
        }

        // TextUtils.isEmpty treats both null and "" as empty, so a Wall with no link is drawn as a
        // header row.
        if (TextUtils.isEmpty(mItems.get(position).getLink())) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        int size = mItems.size();
        // The ad takes one extra slot on top of the list items.
        if (isAd())
            size = size + 1;
        return size;
    }

    public boolean isAd() {
        // An ad is shown only when the app is not purchased and the list has at least adPosition
        // items. Example: with adPosition 7, a list of 7 items gives 8 rows, and the ad is the
        // last one at position 7.
        return !BillingHelper.isPurchased(mContext) && mItems.size() >= adPosition();
    }

    public int adPosition() {
        // Example: an integer resource of 3 puts the ad at adapter position 7.
        return mContext.getResources().getInteger(2131427334) * 2 + 1;
    }

    /**
     * Receives a list index with the ad slot already taken out, not a raw adapter position.
     */
    public interface IOnItemClick {
        void onItemClick(int position);
    }

    class WallHolder extends BaseHolder<Wall> {
        ImageView ivWall, ivCrop;

        public WallHolder(Context context, View itemView) {
            super(context, itemView);
            ivWall = (ImageView) itemView.findViewById(R.id.iv_wall);
            ivCrop = (ImageView) itemView.findViewById(R.id.iv_is_crop_wall);

            // Forces each tile to the size computed in the constructor. This is skipped when the
            // inflated view carries no layout params.
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            if (params != null) {
                params.height = mHeigthAlbum;
                params.width = mWidthAlbum;
                itemView.setLayoutParams(params);
            }
        }

        @Override
        protected void onItemClick(View v, int pos) {
            int position = pos;
            // A NO_POSITION value of -1 is never greater than adPosition, so it is passed on
            // unchanged.
            if (isAd() && pos > adPosition())
                position = position - 1;
            mIOnItemClick.onItemClick(position);
        }

        @Override
        protected void onItemLongClick(View v, int position) {
        }

        @Override
        public void bind(Wall item) {
            try {
                String url;
                if (mType == 2 || mType == 3) {
                    url = "file://" + item.getLink();
                } else {
                    if (item.getLinkThumb().indexOf("http") != -1) {
                        url = item.getLinkThumb();
                    } else {
                        url = "http://wallpapers.example/" + item.getLinkThumb();
                    }
                }
                if (!TextUtils.isEmpty(url)) {
                    // The crop badge shows only for URLs that contain "wallz_crop_".
                    if (url.indexOf("wallz_crop_") != -1)
                        ivCrop.setVisibility(View.VISIBLE);
                    else
                        ivCrop.setVisibility(View.GONE);
                    if (mType == 2) {
                        mRequestManager.load(url).listener(GlidePalette.with(url).use(GlidePalette.Profile.MUTED_DARK).intoBackground(ivWall)).signature(new ObjectKey(new File(url.substring("file://".length())).lastModified())).override(mWidthAlbum, mHeigthAlbum).transition(DrawableTransitionOptions.withCrossFade()).centerCrop().into(ivWall);
                    } else {
                        // GlidePalette paints the background of ivWall with the image's muted-dark
                        // palette colour. The image is decoded at tile size and center-cropped
                        // with a cross-fade.
                        mRequestManager.load(url).listener(GlidePalette.with(url).use(GlidePalette.Profile.MUTED_DARK).intoBackground(ivWall)).override(mWidthAlbum, mHeigthAlbum).transition(DrawableTransitionOptions.withCrossFade()).centerCrop().into(ivWall);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class HeaderHolder extends BaseHolder<Wall> {

        TextView tvTitle, tvSum;

        public HeaderHolder(Context context, View itemView) {
            super(context, itemView);
            tvTitle = (TextView) itemView.findViewById(2131362087);
            tvSum = (TextView) itemView.findViewById(R.id.tv_category_sum);
        }

        @Override
        protected void onItemClick(View v, int position) {

        }

        @Override
        protected void onItemLongClick(View v, int position) {

        }

        @Override
        public void bind(Wall item) {
            // Type 1 titles the header by category, and every other type titles it by group.
            if (mType == 1) {
                tvTitle.setText(item.getCategory());
            } else {
                tvTitle.setText(item.getGroup());
            }
            // The count line is shown only for a positive number; it is hidden for zero or a
            // negative number.
            if (item.getNumber() > 0) {
                tvSum.setVisibility(View.VISIBLE);
                tvSum.setText(mContext.getString(2131624184, item.getNumber()));
            } else {
                tvSum.setVisibility(View.GONE);
            }
        }
    }
}
