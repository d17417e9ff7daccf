/*
 * Lists a collection's walls in a grid of portrait cells, leaving out the first wall because it
 * appears in a header. getCount and getItem shift every position by one over the backing list,
 * while isEmpty still looks at the full list. getView loads each wall's thumbnail with Glide at
 * the cell size and uses the muted dark palette colour as its background.
 */
package mobi.qualeren.oemwallpapers.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.github.florent37.glidepalette.GlidePalette;

import java.util.List;

import mobi.qualeren.oemwallpapers.R;
import mobi.qualeren.oemwallpapers.WallzApplication;
import mobi.qualeren.oemwallpapers.model.Wall;

public class CollectionDetailAdapter extends ArrayAdapter<Wall> {
    /**
     * Holds the holder of the cell bound last; it is valid only within one getView call.
     */
    private ViewHolder mViewHolder;
    private RequestManager mRequestManager;
    private int mWidthAlbum;
    private int mHeigthAlbum;

    /**
     * Shows walls (the list itself, so notifyDataSetChanged picks up what is added to it) in cells
     * of a column's width and a 9:16 portrait height.
     */
    public CollectionDetailAdapter(Context context, List<Wall> walls, int numColumns) {
        super(context, 0, walls);
        mRequestManager = Glide.with(context);
        mWidthAlbum = WallzApplication.sWidthDisplay / numColumns;
        // For example, 1080 px over 3 columns gives cells 360 wide and 360 * 16 / 9 = 640 high.
        mHeigthAlbum = mWidthAlbum * 16 / 9;
    }

    /**
     * The first wall is shown in the grid's header, so cell p shows wall p + 1.
     */
    @Override
    public int getCount() {
        // Five walls give four cells, and an empty list gives 0 rather than -1.
        return Math.max(0, super.getCount() - 1);
    }

    @Override
    public Wall getItem(int position) {
        // Positions stay below getCount, so the shifted index reaches at most the last wall.
        return super.getItem(position + 1);
    }

    /**
     * Not empty while the header has its wall.
     */
    @Override
    public boolean isEmpty() {
        return super.getCount() == 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_collection_detail, parent, false);
            mViewHolder = new ViewHolder();
            mViewHolder.ivWall = convertView.findViewById(R.id.ivWall);
            // Resize the item to the album size
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            // Resizes the cell only when the inflated view already has layout params.
            if (params != null) {
                params.height = mHeigthAlbum;
                params.width = mWidthAlbum;
                convertView.setLayoutParams(params);
            }
            convertView.setTag(mViewHolder);

        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }

        final Wall item = getItem(position);
        if (item != null) {
            if (mViewHolder.ivWall != null) {
                // Errors raised while building the request are printed, and the cell keeps its
                // previous image.
                try {
                    mRequestManager
                            .load(item.getLinkThumb())
                            .listener(GlidePalette.with(item.getLinkThumb())
                                    .use(GlidePalette.Profile.MUTED_DARK)
                                    .intoBackground(mViewHolder.ivWall))
                            .override(mWidthAlbum, mHeigthAlbum)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .centerCrop().into(mViewHolder.ivWall);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView ivWall;
    }
}
