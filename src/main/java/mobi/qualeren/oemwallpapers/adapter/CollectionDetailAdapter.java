package mobi.qualeren.oemwallpapers.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.github.florent37.glidepalette.GlidePalette;

import mobi.qualeren.oemwallpapers.R;
import mobi.qualeren.oemwallpapers.model.Wall;

/**
 * Shows wall thumbnails in cells of a fixed size. One holder per inflated view is kept in its tag.
 */
public class CollectionDetailAdapter extends ArrayAdapter<Wall> {
    private ViewHolder mViewHolder;
    private RequestManager mRequestManager;
    private int mWidthAlbum;
    private int mHeigthAlbum;

    protected CollectionDetailAdapter() {
        super(null, 0);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Only newly inflated views get the cell size and a holder. Recycled views keep both from
        // their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_collection_detail, parent, false);
            mViewHolder = new ViewHolder();
            mViewHolder.ivWall = convertView.findViewById(R.id.ivWall);
            // Resize the item to the album size
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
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
                // Errors from starting the load are logged and skipped, so one bad item doesn't
                // stop the rest of the list from binding.
                try {
                    // Loads at exactly the cell size with a center crop. The palette listener
                    // tints the view's background from the thumbnail.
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
