/*
 * Holds one row of the pins table, filled by DbHelper.getPinFromCursor and read back when a pin is
 * disabled. State 1 means enabled and 0 disabled, and a new Pin starts at 1. createTime holds
 * epoch milliseconds. mId can be set but has no getter.
 */
package mobi.qualeren.oemwallpapers.model;

public class Pin {
    private int mId;
    private String mPinName;
    private long mCreateTime;
    private int mPinType;
    private String mCategory;
    private int mState = 1;

    public void setId(int id) {
        this.mId = id;
    }

    public String getPinName() {
        return mPinName;
    }

    public void setPinName(String pinName) {
        this.mPinName = pinName;
    }

    public int getPinType() {
        return mPinType;
    }

    public void setPinType(int pinType) {
        this.mPinType = pinType;
    }

    public long getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(long createTime) {
        this.mCreateTime = createTime;
    }

    public String getCategory() {
        return mCategory;
    }

    public void setCategory(String category) {
        this.mCategory = category;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        this.mState = state;
    }
}
