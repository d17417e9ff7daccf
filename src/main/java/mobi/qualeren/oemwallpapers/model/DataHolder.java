/*
 * Hands a wall list over once, through a process-wide enum singleton. getData returns what setData
 * stored and clears it, so a second read gets null.
 */
package mobi.qualeren.oemwallpapers.model;

import java.util.ArrayList;

public enum DataHolder {

    INSTANCE;

    private ArrayList<Wall> mObjectList;

    public static void setData(ArrayList<Wall> data) {
        INSTANCE.mObjectList = data;
    }

    public static ArrayList<Wall> getData() {
        ArrayList<Wall> data = INSTANCE.mObjectList;
        INSTANCE.mObjectList = null;
        return data;
    }
}
