/*
 * Shows Category cards in a grid whose cell size comes from the display width and a column count,
 * and filters them by text. The list given to the constructor is the adapter's own backing list
 * and is also exposed as filtered. mCategoriesOrg holds a separate copy that serves as the
 * filter's source. Filtering builds matches from that copy on the filter's worker thread, then
 * publishResults rewrites the backing list in place and notifies the view. getView binds each row:
 * a badge icon and tint chosen by category id, a hot marker, the name and count, and a Glide
 * thumbnail whose muted dark palette colour becomes the background, with an optional parallax
 * effect.
 */
package mobi.qualeren.oemwallpapers.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.github.florent37.glidepalette.GlidePalette;
import com.yayandroid.parallaxlistview.ParallaxImageView;
import com.yayandroid.parallaxlistview.ParallaxViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

import mobi.qualeren.oemwallpapers.R;
import mobi.qualeren.oemwallpapers.WallzApplication;
import mobi.qualeren.oemwallpapers.model.Category;

public class CategoryAdapter extends ArrayAdapter<Category> implements Filterable {

    /**
     * Holds the holder of the row bound last; it is meaningful only within one getView call.
     */
    private ViewHolder mViewHolder;
    private int mType;
    /**
     * Extra pixels of height requested for the thumbnail beyond the cell height.
     */
    private int mExpandBackground = 0;
    private boolean mIsParallax;
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<Category> mCategoriesOrg;
    /**
     * The same list object that the ArrayAdapter displays; publishResults clears and refills it.
     */
    public ArrayList<Category> filtered;
    private int mWidthAlbum;
    private int mHeigthAlbum;

    /**
     * Keyed by lower-case category name, so a query can match a category through its model words:
     * "pix" matches the category named Google through "pixel". A name uses these words only if,
     * once lower-cased, it equals a key exactly.
     */
    private static HashMap<String, String[]> sBrandWords = new HashMap<>();

    static {
        sBrandWords.put("samsung", new String[]{"galaxy", "s8", "s7", "s6", "s5", "s9", "s10", "s11", "s12"});
        sBrandWords.put("apple", new String[]{"iphone", "ipad"});
        sBrandWords.put("asus", new String[]{"zen", "zenfone"});
        sBrandWords.put("google", new String[]{"nexus", "pixel"});
        sBrandWords.put("htc", new String[]{"one", "m9", "m10", "ultra"});
        sBrandWords.put("sony", new String[]{"z1", "z2", "z5", "xz"});
        sBrandWords.put("xiaomi", new String[]{"mi", "redmi", "mi5", "mi6"});
        sBrandWords.put("lg", new String[]{"g6", "g5", "v10", "v20"});
    }

    /**
     * For type 1, the cell width is the display width divided by the category column count, with a
     * 3:4 height on tablets and 9:16 on phones. For example, 1080 px over 2 columns gives 540 x
     * 405 or 540 x 303. Other types get square cells over the live-wallpaper column count. The
     * constructor relies on WallzApplication having already set sWidthDisplay.
     */
    public CategoryAdapter(Context context, ArrayList<Category> items, int type, boolean isParallax) {
        super(context, R.layout.item_category, items);
        this.mType = type;
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.filtered = items;
        this.mIsParallax = isParallax;
        // A shallow copy, so clearing the backing list during filtering leaves the filter source
        // intact.
        mCategoriesOrg = (ArrayList<Category>) items.clone();
        mExpandBackground = context.getResources().getDimensionPixelSize(R.dimen.paris_auto_expand_height);
        if (type == 1) {
            mWidthAlbum = WallzApplication.sWidthDisplay / mContext.getResources().getInteger(R.integer.column_cate_num);
            if (WallzApplication.sIsTablet) {
                mHeigthAlbum = mWidthAlbum * 3 / 4;
            } else {
                mHeigthAlbum = mWidthAlbum * 9 / 16;
            }

        } else {
            mWidthAlbum = WallzApplication.sWidthDisplay / mContext.getResources().getInteger(R.integer.lives_column_num);
            mHeigthAlbum = mWidthAlbum;

        }
        mRequestManager = Glide.with(mContext);
    }

    /**
     * Replaces only the filter source; the rows on screen change at the next filter call.
     */
    public void updateCategory(ArrayList<Category> items) {
        mCategoriesOrg = (ArrayList<Category>) items.clone();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_category, parent, false);
            mViewHolder = new ViewHolder();
            mViewHolder.ivIcon = convertView.findViewById(R.id.iv_category);
            mViewHolder.ivHot = convertView.findViewById(R.id.iv_hot);
            mViewHolder.tvCategory = convertView.findViewById(R.id.tv_category_name);
            mViewHolder.tvNumber = convertView.findViewById(R.id.number_of_wallpapers);
            mViewHolder.background = convertView.findViewById(R.id.img_bg);

            // Resize the item to the album size
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            // Resizes the row only when the inflated view already has layout params.
            if (params != null) {
                params.width = mWidthAlbum;
                params.height = mHeigthAlbum;
                convertView.setLayoutParams(params);
            }
            // In parallax mode the holder needs the row view and its background image; otherwise
            // the name gets the album text size in pixels.
            if (mIsParallax) {
                mViewHolder.itemView = convertView;
                mViewHolder.setBackgroundImage(mViewHolder.background);
            } else {
                mViewHolder.tvCategory.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.albumText));
            }
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        final Category item = getItem(position);
        if (item != null) {
            // The corner icon shows only for type 1.
            if (mType == 1) {
                mViewHolder.ivIcon.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.ivIcon.setVisibility(View.GONE);
            }
            if (item.isHot()) {
                mViewHolder.ivHot.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.ivHot.setVisibility(View.GONE);
            }
            // Fixed category ids pick the badge icon and its background tint. Id 112 only changes
            // the tint. A reused row first loses the badge of the category it showed before.
            mViewHolder.ivIcon.setImageDrawable(null);
            mViewHolder.ivIcon.getBackground().clearColorFilter();
            if (item.getId() == 104 || item.getId() == 114 || item.getId() == 107 || item.getId() == 111) {
                mViewHolder.ivIcon.setImageResource(R.drawable.ic_new);
                mViewHolder.ivIcon.getBackground()
                        .setColorFilter(mContext.getResources().getColor(R.color.colorNew), PorterDuff.Mode.SRC_IN);
            } else if (item.getId() == 105) {
                mViewHolder.ivIcon.setImageResource(R.drawable.ic_hot);
                mViewHolder.ivIcon.getBackground()
                        .setColorFilter(mContext.getResources().getColor(R.color.colorWeek), PorterDuff.Mode.SRC_IN);
            } else if (item.getId() == 103) {
                mViewHolder.ivIcon.setImageResource(R.drawable.ic_tag);
                mViewHolder.ivIcon.getBackground()
                        .setColorFilter(mContext.getResources().getColor(R.color.colorTag), PorterDuff.Mode.SRC_IN);
            } else if (item.getId() == 113) {
                mViewHolder.ivIcon.setImageResource(R.drawable.ic_3d);
                mViewHolder.ivIcon.getBackground()
                        .setColorFilter(mContext.getResources().getColor(R.color.color3D), PorterDuff.Mode.SRC_IN);
            } else if (item.getId() == 112) {
                mViewHolder.ivIcon.getBackground()
                        .setColorFilter(mContext.getResources().getColor(R.color.colorCollection), PorterDuff.Mode.SRC_IN);
            }
            String link;
            // Id 112 stores a relative thumbnail path, which is prefixed with the host; other ids
            // store the full link.
            if (item.getId() == 112) {
                link = "http://wallz.example/" + item.getLinkThumb();
            } else {
                link = item.getLinkThumb();
            }

            // With no link, no request is made and the background is left as it was.
            if (!TextUtils.isEmpty(link)) {
                // Requests a center-cropped image, cell width by cell height plus
                // mExpandBackground, that cross-fades in.
                mRequestManager
                        .load(link)
                        .listener(GlidePalette.with(link)
                                .use(GlidePalette.Profile.MUTED_DARK)
                                .intoBackground(mViewHolder.background))
                        .override(mWidthAlbum, mHeigthAlbum + mExpandBackground)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .centerCrop().into(mViewHolder.background);
            }

            if(mIsParallax) {
                mViewHolder.getBackgroundImage().reuse();
            }

            String name = item.getName();

            // Tag category names drop every '#'; for example, "#autumn" shows as "autumn".
            if (item.getId() == 103) {
                name = name.replace("#", "");
            }

            mViewHolder.tvCategory.setText(name);
            // The wallpaper count shows only when it is positive and the adapter type is not 2.
            if (item.getNumber() > 0 && mType != 2) {
                mViewHolder.tvNumber.setVisibility(View.VISIBLE);
                mViewHolder.tvNumber.setText(mContext.getString(R.string.wall, String.valueOf(item.getNumber())));
            } else {
                mViewHolder.tvNumber.setVisibility(View.GONE);
            }

        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new FilterOEM();
    }

    private static class ViewHolder extends ParallaxViewHolder {
        ImageView ivIcon;
        ImageView ivHot;
        TextView tvCategory;
        TextView tvNumber;
        ParallaxImageView background;
    }

    /**
     * performFiltering runs on the Filter's worker thread and publishResults on the main thread,
     * so only publishResults touches the displayed list.
     */
    private class FilterOEM extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // The query and each name are both lower-cased, so matching ignores case. A null or
            // empty query returns the whole source list.
            final String filterString = constraint == null ? null : constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();

            if (filterString != null && filterString.length() > 0) {

                final ArrayList<Category> matches = new ArrayList<>();
                final ArrayList<Category> allCategories = new ArrayList<>();

                synchronized (this) {
                    allCategories.addAll(mCategoriesOrg);
                }

                for (int i = 0, l = allCategories.size(); i < l; i++) {

                    Category data = allCategories.get(i);

                    String key = data.getName().toLowerCase();

                    String[] brandWords = sBrandWords.get(key);

                    // A category matches when its name contains the query or one of its brand
                    // words does. For example, the query "gal" misses "samsung" but hits its word
                    // "galaxy".
                    if (key.contains(filterString) || containsBrandWord(brandWords, filterString)) {
                        matches.add(data);

                    }
                }
                results.count = matches.size();
                results.values = matches;
            } else {
                synchronized (this) {
                    // Returns the source list itself. publishResults copies its elements into the
                    // backing list, so the two stay separate objects.
                    results.values = mCategoriesOrg;
                    results.count = mCategoriesOrg.size();
                }
            }
            return results;
        }

        /**
         * Names with no entry in sBrandWords, or with an empty word list, never match on extra words.
         */
        private boolean containsBrandWord(String[] words, CharSequence filterString) {
            if (words == null || words.length == 0) {
                return false;
            }

            // A substring test, so "s1" matches s10, s11 and s12.
            for (String string : words) {
                if (string.contains(filterString)) {
                    return true;
                }
            }
            return false;

        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // The values are always an ArrayList built by performFiltering.
            ArrayList<Category> filteredResults = (ArrayList<Category>) results.values;

            // Clearing and refilling in place keeps the ArrayAdapter pointing at the same list, so
            // notifyDataSetChanged shows the new contents.
            filtered.clear();
            filtered.addAll(filteredResults);

            notifyDataSetChanged();
        }
    }

    /**
     * Glide request manager tied to the context given to the constructor.
     */
    private RequestManager mRequestManager;
}
