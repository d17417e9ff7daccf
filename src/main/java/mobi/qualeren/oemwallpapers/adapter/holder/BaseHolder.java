/*
 * Base for this package's RecyclerView holders. The constructor registers the holder as the click
 * and long-click listener on its row when isItemClick allows it, and passes each event with
 * getAdapterPosition to the subclass hooks.
 */
package mobi.qualeren.oemwallpapers.adapter.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    public View itemView;
    public Context context;

    public BaseHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        this.itemView = itemView;
        // isItemClick is called from this constructor, so an override runs before the subclass's
        // own fields are set.
        if (isItemClick()) {
            this.itemView.setOnClickListener(this);
            this.itemView.setOnLongClickListener(this);
        }
    }

    public boolean isItemClick() {
        return true;
    }

    protected abstract void onItemClick(View v, int position);

    protected abstract void onItemLongClick(View v, int position);

    public abstract void bind(T item);

    @Override
    public void onClick(View v) {
        // getAdapterPosition can be NO_POSITION (-1) if the item has just been removed.
        onItemClick(v, getAdapterPosition());
    }

    @Override
    public boolean onLongClick(View v) {
        onItemLongClick(v, getAdapterPosition());
        // Returning false leaves the long press unconsumed, so the view can still go on to deliver
        // a normal click.
        return false;
    }
}
