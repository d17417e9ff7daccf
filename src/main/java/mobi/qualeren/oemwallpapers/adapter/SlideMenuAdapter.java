/*
 * Builds menu rows from SlideMenu items as divider rows, text-only rows or icon rows. A new view
 * is inflated on every call and convertView is never reused.
 */
package mobi.qualeren.oemwallpapers.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.qualeren.oemwallpapers.R;
import mobi.qualeren.oemwallpapers.model.SlideMenu;

public class SlideMenuAdapter extends ArrayAdapter<SlideMenu>{

    private LayoutInflater mLayoutInflater;

    public SlideMenuAdapter(Context context, ArrayList<SlideMenu> items) {
        super(context, 2131492981, items);
        mLayoutInflater = LayoutInflater.from(getContext());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SlideMenu item = getItem(position);
        View rowView;

        if (item.isDivider()) {
            rowView = mLayoutInflater.inflate(2131492908, parent, false);
        } else {
            if (item.isHideIcon()) {
                rowView = mLayoutInflater.inflate(2131492982, parent, false);
            } else {
                rowView = mLayoutInflater.inflate(2131492981, parent, false);
                ImageView ivIcon = (ImageView) rowView.findViewById(R.id.iv_slide_menu_icon);
                ivIcon.setImageResource(item.getResource());
                // The item with this one id gets a different tint from all other icons. The tint
                // is applied with SRC_IN, so only the icon's shape keeps its colour.
                if (item.getId() == 2131230894) {
                    ivIcon.setColorFilter(getContext().getResources().getColor(2131099672), PorterDuff.Mode.SRC_IN);
                }
                else {
                    ivIcon.setColorFilter(getContext().getResources().getColor(2131099772), PorterDuff.Mode.SRC_IN);
                }
            }
            // Divider rows skip this step and have no name. Only the item with the special id also
            // gets a different text colour.
            TextView tvName = (TextView) rowView.findViewById(2131362087);
            if (item.getId() == 2131230894)
                tvName.setTextColor(getContext().getResources().getColor(2131099672));
            tvName.setText(item.getName());
        }
        return rowView;
    }

}
