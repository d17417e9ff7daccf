/*
 * A Category subtype for one wallpaper. It adds full and compressed image links, its own category
 * name, user, download count, description, rating, detail id and tags. Gson maps link, category
 * and linkCompressed by those keys. The link getters apply Utils.formatLink on each read, while
 * the setters store raw values. Wall uses its own parcel layout instead of Category's:
 * writeToParcel and the Parcel constructor handle thirteen values that must stay in the same
 * order.
 */
package mobi.qualeren.oemwallpapers.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import mobi.qualeren.oemwallpapers.utils.Utils;

public class Wall extends Category implements Parcelable {
    @SerializedName("link")
    private String mLink;
    @SerializedName("category")
    private String mCategory;
    @SerializedName("linkCompressed")
    private String mLinkCompressed;
    private String mUser;
    private int mTotalDownload;
    private String mDescription;
    private double mRating;
    private String mIdDetail;
    private String mTags;

    /**
     * Formats on every read, so getLink need not equal the string given to setLink. DbHelper keys
     * history rows on this formatted value.
     */
    public String getLink() {
        return Utils.formatLink(mLink);
    }

    public void setLink(String link) {
        this.mLink = link;
    }

    public String getCategory() {
        return mCategory;
    }

    public void setCategory(String category) {
        this.mCategory = category;
    }

    public String getLinkCompressed() {
        return Utils.formatLink(mLinkCompressed);
    }

    public void setLinkCompressed(String linkCompressed) {
        this.mLinkCompressed = linkCompressed;
    }

    public String getUser() {
        return mUser;
    }

    public void setUser(String user) {
        this.mUser = user;
    }

    public void setTotalDownload(int totalDownload) {
        mTotalDownload = totalDownload;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setRating(double rating) {
        mRating = rating;
    }

    public Wall() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes inherited id, name, mLinkThumb and mFlickrId directly, alongside its own fields.
     * Adding or moving a value means changing Wall(Parcel) in the same way.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mName);
        dest.writeString(mCategory);
        dest.writeString(mLink);
        dest.writeString(mLinkCompressed);
        dest.writeString(mLinkThumb);
        dest.writeString(mUser);
        dest.writeInt(mTotalDownload);
        dest.writeString(mDescription);
        dest.writeDouble(mRating);
        dest.writeString(mIdDetail);
        dest.writeString(mTags);
        dest.writeString(mFlickrId);
    }

    /**
     * Hides Category.CREATOR; Android looks up CREATOR on the parcelled object's concrete class,
     * so a Wall comes back as a Wall.
     */
    public static final Creator<Wall> CREATOR = new Creator<Wall>() {
        @Override
        public Wall createFromParcel(Parcel in) {
            return new Wall(in);
        }

        @Override
        public Wall[] newArray(int size) {
            return new Wall[size];
        }
    };

    /**
     * Runs the no-argument Category constructor implicitly, then fills the inherited fields itself
     * instead of calling Category(Parcel), whose read order differs.
     */
    public Wall(Parcel in) {
        mId = in.readInt();
        mName = in.readString();
        mCategory = in.readString();
        mLink = in.readString();
        mLinkCompressed = in.readString();
        mLinkThumb = in.readString();
        mUser = in.readString();
        mTotalDownload = in.readInt();
        mDescription = in.readString();
        mRating = in.readDouble();
        mIdDetail = in.readString();
        mTags = in.readString();
        mFlickrId = in.readString();
    }

    public String getTags() {
        return mTags;
    }

    public void setTags(String tags) {
        mTags = tags;
    }
}
