/*
 * Binds wallpaper items into a grid with sticky section headers, using the StickyGridHeaders
 * simple array adapter. Items are grouped by category when the type is 1 and by group otherwise:
 * getHeaderId supplies that key, and getHeaderView shows the title and photo count of the item at
 * the position. The constructor sizes every cell once, from the display width and column count, to
 * a 9:16 portrait box. getView then loads each thumbnail with Picasso at that size, from a local
 * file for types 2 and 3 and from a remote link otherwise.
 */
package mobi.qualeren.oemwallpapers.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleArrayAdapter;

import java.util.List;

import mobi.qualeren.oemwallpapers.BaseActivity;
import mobi.qualeren.oemwallpapers.R;
import mobi.qualeren.oemwallpapers.WallzApplication;
import mobi.qualeren.oemwallpapers.model.Wall;

public class DetailStickyAdapter extends StickyGridHeadersSimpleArrayAdapter<Wall> {
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * These holders belong to the most recent bind; each getHeaderView or getView call reassigns
     * them, so they only describe the view being bound at that moment.
     */
    private ViewHolderParent mViewHolderParent;
    private ViewHolderChild mViewHolderChild;
    /**
     * Picks the grouping key (1 means category, anything else means group) and the image source (2
     * or 3 means a local file path).
     */
    private int mType;
    private int mWidthAlbum, mHeigthAlbum;

    public DetailStickyAdapter(Context context, List<Wall> items, int type) {
        super(context, items, R.layout.itemlayout_detail_header,
                R.layout.items_detail_content);
        mContext = context;
        mType = type;
        mInflater = LayoutInflater.from(mContext);
        // Cell width is the screen width split across the columns, minus one spacing; for example
        // 1080 px across 3 columns with 8 px spacing gives 360 - 8 = 352.
        mWidthAlbum = WallzApplication.sWidthDisplay / mContext.getResources().getInteger(R.integer.number_colum_wall_in_detail_activity)
                - mContext.getResources().getDimensionPixelSize(R.dimen.item_spacing);
        // Height keeps a 9:16 portrait ratio using integer division, so a width of 352 gives 352 *
        // 16 / 9 = 625.
        mHeigthAlbum = mWidthAlbum*16/9;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.itemlayout_detail_header, parent, false);
            mViewHolderParent = new ViewHolderParent();
            mViewHolderParent.tvTitle = (TextView) convertView.findViewById(R.id.tv_item_title);
            mViewHolderParent.tvSum = (TextView) convertView.findViewById(R.id.tv_sum_item_in_header);
            convertView.setTag(mViewHolderParent);
        } else {
            mViewHolderParent = (ViewHolderParent) convertView.getTag();
        }
        // Guards getItem against an empty list; if the item is null, the header keeps whatever
        // text the recycled view last showed.
        if (getCount() > 0) {
            Wall item = getItem(position);
            if (item != null) {
                if (mType == 1) {
                    mViewHolderParent.tvTitle.setText(item.getCategory());
                } else {
                    mViewHolderParent.tvTitle.setText(item.getGroup());
                }
                // The count line is hidden for zero or negative numbers, so a header never shows a
                // count of 0.
                if (item.getNumber() > 0) {
                    mViewHolderParent.tvSum.setVisibility(View.VISIBLE);
                    mViewHolderParent.tvSum.setText(mContext.getString(R.string.text_number_photo, item.getNumber()));
                } else {
                    mViewHolderParent.tvSum.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.items_detail_content, parent, false);
            mViewHolderChild = new ViewHolderChild();
            mViewHolderChild.ivWall = (ImageView) convertView.findViewById(R.id.iv_wall);
            mViewHolderChild.ivCrop = (ImageView) convertView.findViewById(R.id.iv_crop);
            // The size is forced only when a view is first inflated, and recycled views keep the
            // size they were given then.
            ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = mHeigthAlbum;
                layoutParams.width = mWidthAlbum;
                convertView.setLayoutParams(layoutParams);
            }
            convertView.setTag(mViewHolderChild);
        } else {
            mViewHolderChild = (ViewHolderChild) convertView.getTag();
        }
        Wall wall = getItem(position);
        if (wall != null) {
            String linkImg;
            // Types 2 and 3 treat the link as a local path; other types use the thumbnail link and
            // prefix a base URL when the link contains no "http" anywhere.
            if (mType == 2 || mType == 3) {
                linkImg = "file://" + wall.getLink();
            } else if (wall.getLinkThumb().indexOf("http") != -1) {
                linkImg = wall.getLinkThumb();
            } else {
                linkImg = "http://wallpapers.example/" + wall.getLinkThumb();
            }
            if (!TextUtils.isEmpty(linkImg)) {
                // Links that contain the crop marker show the crop badge; the else branch resets
                // the badge because a recycled cell may still have it visible.
                if(linkImg.indexOf("wallz_crop_") != -1){
                    mViewHolderChild.ivCrop.setVisibility(View.VISIBLE);
                }else{
                    mViewHolderChild.ivCrop.setVisibility(View.GONE);
                }
                // Decoding at the cell size with center crop bounds memory and fills the box; the
                // completion callback is built by BaseActivity for this link and view.
                Picasso.get()
                        .load(linkImg)
                        .resize(mWidthAlbum, mHeigthAlbum)
                        .centerCrop()
                        .into(mViewHolderChild.ivWall,BaseActivity.getCallbackPicasso(linkImg,mViewHolderChild.ivWall));
            }
        }
        return convertView;
    }

    @Override
    public String getHeaderId(int position) {
        // Header Ids should be the same for headers in the same group.
        if (mType == 1) {
            return getItem(position).getCategory();
        } else {
            return getItem(position).getGroup();
        }
    }

    private class ViewHolderChild {
        ImageView ivWall;
        ImageView ivCrop;
    }

    private class ViewHolderParent {
        TextView tvTitle, tvSum;
    }

}
