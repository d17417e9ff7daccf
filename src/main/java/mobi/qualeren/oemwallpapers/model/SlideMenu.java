/*
 * A mutable holder for a named entry with an int resource, an id, and two flags: one for drawing a
 * divider and one for hiding the icon. It has no behaviour beyond getters and setters, and every
 * field starts at its Java default until set.
 */
package mobi.qualeren.oemwallpapers.model;

public class SlideMenu {
    private String mName;
    private int mResource;
    private int mId;
    private boolean mDivider;
    private boolean mHideIcon;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public int getResource() {
        return mResource;
    }

    public void setResource(int resource) {
        this.mResource = resource;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public boolean isDivider() {
        return mDivider;
    }

    public void setDivider(boolean hasDivider) {
        this.mDivider = hasDivider;
    }

    public boolean isHideIcon() {
        return mHideIcon;
    }

    public void setHideIcon(boolean hideIcon) {
        mHideIcon = hideIcon;
    }
}
