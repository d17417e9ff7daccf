/*
 * Holds a category that Gson maps from the JSON keys id, name, number, thumb, wall and lastupdate,
 * and that Android components pass around as a Parcelable. Wall extends it. The parcel carries id,
 * name, number, thumb link, wall, mFlickrId and last update in a fixed order, and the Parcel
 * constructor reads them back in that same order. Group, group count, album color and the hot flag
 * are not parcelled. A copy rebuilt from a parcel therefore has group null, hot false and the two
 * int fields at their initial -1.
 */
package mobi.qualeren.oemwallpapers.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import mobi.qualeren.oemwallpapers.utils.Utils;

public class Category implements Parcelable {
    @SerializedName("id")
    public int mId;
    @SerializedName("name")
    public String mName;
    @SerializedName("number")
    public int mNumber;
    @SerializedName("thumb")
    public String mLinkThumb;
    @SerializedName("wall")
    public String mWall;
    /**
     * Has no SerializedName, so Gson matches it by its own field name.
     */
    public String mFlickrId;
    @SerializedName("lastupdate")
    public long mLastUpdate;

    /**
     * A display label set by callers, as DbHelper.getAllHistory does for walls; it is neither
     * mapped from JSON keys nor parcelled.
     */
    public String mGroup;
    private int mNumberOfGroup = -1;
    private int mAlbumColor = -1;
    private boolean mHot;

    /**
     * Must read values in exactly the order writeToParcel writes them; any change to one needs the
     * same change in the other.
     */
    public Category(Parcel in) {
        mId = in.readInt();
        mName = in.readString();
        mNumber = in.readInt();
        mLinkThumb = in.readString();
        mWall = in.readString();
        mFlickrId = in.readString();
        mLastUpdate = in.readLong();
    }

    public Category() {
    }

    public String getGroup() {
        return mGroup;
    }

    public void setGroup(String group) {
        this.mGroup = group;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    /**
     * Stores the raw value but applies Utils.formatLink on every read, so this may differ from the
     * string passed to setLinkThumb.
     */
    public String getLinkThumb() {
        return Utils.formatLink(mLinkThumb);
    }

    public void setLinkThumb(String linkThumb) {
        this.mLinkThumb = linkThumb;
    }

    public String getWall() {
        return mWall;
    }

    public void setWall(String wall) {
        this.mWall = wall;
    }

    public int getNumber() {
        return mNumber;
    }

    public void setNumber(int number) {
        this.mNumber = number;
    }

    public long getLastUpdate() {
        return mLastUpdate;
    }

    public void setLastUpdate(long lastUpdate) {
        this.mLastUpdate = lastUpdate;
    }

    public String getFlickrId() {
        return mFlickrId;
    }

    public void setFlickrId(String flickrId) {
        this.mFlickrId = flickrId;
    }

    public boolean isHot() {
        return mHot;
    }

    public void setHot(boolean hot) {
        this.mHot = hot;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mName);
        dest.writeInt(mNumber);
        dest.writeString(mLinkThumb);
        dest.writeString(mWall);
        dest.writeString(mFlickrId);
        // Last value written; its position must match the readLong in the Parcel constructor.
        dest.writeLong(mLastUpdate);
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
