/*
 * Holds app-wide wallpaper state behind a lazily created singleton: it sets the device wallpaper
 * through WallpaperManager and broadcasts the outcome, and it builds three category lists.
 * Collections come from fixed Flickr groups, communities from pins stored in DbHelper, and OEM
 * categories from JsonUtils. Each list is a field reused across calls: a non-cache call rebuilds
 * it when it is empty or its timestamp is more than an hour old, and a fromCache call returns it
 * as it is. The list builders block on network and database work, and Android throws
 * NetworkOnMainThreadException for network calls on the main thread; getRandomWall starts its own
 * thread instead. Small values such as trending tags, the current wallpaper link and the
 * change-request flag live in Pref.
 */
package mobi.qualeren.oemwallpapers.utils;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import mobi.qualeren.oemwallpapers.DownloadActivity;
import mobi.qualeren.oemwallpapers.api.FlickrApi;
import mobi.qualeren.oemwallpapers.db.DbHelper;
import mobi.qualeren.oemwallpapers.model.Category;
import mobi.qualeren.oemwallpapers.model.Pin;
import mobi.qualeren.oemwallpapers.model.Wall;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class WallzUtils {

    /**
     * Computed once when the class loads, from the external storage root; Temp and Blur are
     * subfolders of it. getRandomWall reads downloaded walls from WALLPAPER_PATH when no online
     * walls come back.
     */
    public static final String WALLPAPER_PATH = Environment.getExternalStorageDirectory() + "/Wallz";
    public static final String WALLPAPER_PATH_TEMP = WALLPAPER_PATH + "/Temp";
    public static final String WALLPAPER_PATH_BLUR = WALLPAPER_PATH + "/Blur";
    /**
     * Kept for the singleton's whole life and used for resource strings, broadcasts, toasts and
     * the FlickrApi and JsonUtils calls.
     */
    private Context mContext;

    /**
     * Callback taking a source index and a batch of walls; OnGetWallWithWalls below has the same
     * shape.
     */
    public interface OnGetWall {
        void onUpdate(int sourceIndex, ArrayList<Wall> data);
    }

    public interface OnGetWallWithWalls {
        void onUpdate(int sourceIndex, ArrayList<Wall> data);
    }

    /**
     * Public, and assigned only by getInstance(Context); the no-argument getInstance returns it
     * unchanged, so it is null until the first call with a context.
     */
    public static WallzUtils sInstance;
    private WallpaperManager mWallpaperManager;

    public WallzUtils(Context context) {
        this.mContext = context;

        mWallpaperManager = WallpaperManager.getInstance(this.mContext);
    }

    /**
     * Creates the instance on the first call and keeps that first context; contexts passed on
     * later calls are ignored.
     */
    public static WallzUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WallzUtils(context);
        }
        return sInstance;
    }

    public static WallzUtils getInstance() {
        return sInstance;
    }

    /**
     * Sends an implicit broadcast with no extras, so receivers tell success from failure only by
     * the action string; these two action names must match what they register for.
     */
    public void sendActionChangeSuccess() {
        Intent intent = new Intent();
        intent.setAction("action_change_wallpaper_success");
        mContext.sendBroadcast(intent);
    }

    public void sendActionChangeFailed() {
        Intent intent = new Intent();
        intent.setAction("action_change_wallpaper_failed");
        mContext.sendBroadcast(intent);
    }

    /**
     * Each list object is created once and then cleared and refilled in place, never replaced, so
     * a reference handed out earlier sees later reloads.
     */
    private ArrayList<Category> mCategoriesCommunities = new ArrayList<>();
    private ArrayList<Category> mCategoriesOEM = new ArrayList<>();
    private ArrayList<Category> mCategoriesCollections = new ArrayList<>();

    /**
     * Zero means never loaded: the current time minus zero is far above an hour, so the next
     * non-cache call reloads. Each field is set to the current time after a rebuild.
     */
    private long mUpdateAtCollection = 0;
    private long mUpdateAtCommunities = 0;
    private long mUpdateAtOEM = 0;

    /**
     * Scans from the end so that removing at index i leaves the indices still to visit unchanged,
     * and stops at the first match, so a duplicate nearer the front stays. An empty or null
     * identifier returns on the first iteration without removing anything; an empty list returns
     * at once.
     */
    public void removeCategory(String identifier, boolean isTag) {
        if (mCategoriesCommunities == null) return;
        Category c;
        for (int i = mCategoriesCommunities.size() - 1; i >= 0; i--) {
            c = mCategoriesCommunities.get(i);
            if (TextUtils.isEmpty(identifier)) {
                return;
            }
            // With isTag, a tag category (id 103) is matched by its name. Every category,
            // including 103 ones, is also matched by Flickr id.
            if (isTag && c.getId() == 103) {
                if (identifier.equals(c.getName())) {
                    mCategoriesCommunities.remove(i);
                    return;
                }
            }
            if (identifier.equals(c.getFlickrId())) {
                mCategoriesCommunities.remove(i);
                return;
            }
        }
    }

    /**
     * Clears the stored change request only after setBitmap succeeds, and posts the toast to the
     * main looper so this method works when called from a worker thread. On IOException the flag
     * keeps its value and no toast is shown.
     */
    public void setWallpaper(final Bitmap bitmap, boolean shouldShowMessage) {
        try {
            mWallpaperManager.setBitmap(bitmap);
            setRequestChangeWall(false);
            if (shouldShowMessage) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, mContext.getString(2131624279), Toast.LENGTH_LONG).show();
                    }
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the two-argument version, but never shows a toast.
     */
    public void setWallpaper(final Bitmap bitmap) {
        try {
            mWallpaperManager.setBitmap(bitmap);
            setRequestChangeWall(false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Zeroing all three timestamps makes the next non-cache call of each getter rebuild its list;
     * the lists keep their old content until then.
     */
    public void resetUpdateAtTime() {
        mUpdateAtCollection = 0;
        mUpdateAtOEM = 0;
        mUpdateAtCommunities = 0;
    }

    /**
     * Resets the cache time JsonUtils keeps for the category address; this is separate from the
     * in-memory timestamps above.
     */
    public void resetCacheTimeOEMWall() {
        JsonUtils.resetCacheTime(mContext, "http://images.example/category");
    }

    /**
     * Called by getCollectionCategory on the caller's thread, after groups read from the FlickrApi
     * cache were put into the still-empty list and before any network fetch starts.
     */
    public interface OnGetCategory {
        void onLoadFromCacheCompleted();
    }

    /**
     * With fromCache set, returns the current list, possibly empty, without loading anything. On a
     * reload, eleven fixed group ids are looked up. The first gets id 114 and the rest get 113;
     * all share one group label and take a name from resources, and lookups that return null are
     * skipped.
     */
    public ArrayList<Category> getCollectionCategory(boolean fromCache, OnGetCategory onGetCategory) throws NetworkOnMainThreadException {
        if (fromCache) {
            return mCategoriesCollections;
        }
        // reload at most once an hour, showing cached groups first when nothing is loaded yet
        if (mCategoriesCollections.size() == 0 || System.currentTimeMillis() - mUpdateAtCollection > 1000 * 3600) {
            // hasData decides whether the cache pass runs. It runs only when the list is empty, so
            // a stale but filled list is never overwritten by cached data.
            boolean hasData = false;
            if (mCategoriesCollections.size() > 0) {
                hasData = true;
            }
            ArrayList<Category> tmp = new ArrayList<>();
            ArrayList<Category> cache = new ArrayList<>();
            Category c;
            String group = mContext.getString(2131624023);
            if (!hasData) {
                c = FlickrApi.getInstance(mContext).getCategoryForWallzFromCache(String.format(FlickrApi.URL_GROUP_ID, "2843263@N25"));
                if (c != null) {
                    c.setId(114);
                    c.setFlickrId("2843263@N25");
                    c.setGroup(group);
                    c.setName(mContext.getString(2131624311));
                    cache.add(c);
                }
                c = FlickrApi.getInstance(mContext).getCategoryForWallzFromCache(String.format(FlickrApi.URL_GROUP_ID, "2857376@N24"));
                if (c != null) {
                    c.setId(113);
                    c.setFlickrId("2857376@N24");
                    c.setGroup(group);
                    c.setName(mContext.getString(2131624075));
                    cache.add(c);
                }
                c = FlickrApi.getInstance(mContext).getCategoryForWallzFromCache(String.format(FlickrApi.URL_GROUP_ID, "2935918@N23"));
                if (c != null) {
                    c.setId(113);
                    c.setFlickrId("2935918@N23");
                    c.setGroup(group);
                    c.setName(mContext.getString(2131624140));
                    cache.add(c);
                }
                c = FlickrApi.getInstance(mContext).getCategoryForWallzFromCache(String.format(FlickrApi.URL_GROUP_ID, "3411915@N22"));
                if (c != null) {
                    c.setId(113);
                    c.setFlickrId("3411915@N22");
                    c.setGroup(group);
                    c.setName(mContext.getString(2131623998));
                    cache.add(c);
                }
                c = FlickrApi.getInstance(mContext).getCategoryForWallzFromCache(String.format(FlickrApi.URL_GROUP_ID, "2895668@N21"));
                if (c != null) {
                    c.setId(113);
                    c.setFlickrId("2895668@N21");
                    c.setGroup(group);
                    c.setName(mContext.getString(2131624020));
                    cache.add(c);
                }
                c = FlickrApi.getInstance(mContext).getCategoryForWallzFromCache(String.format(FlickrApi.URL_GROUP_ID, "2875339@N20"));
                if (c != null) {
                    c.setId(113);
                    c.setFlickrId("2875339@N20");
                    c.setGroup(group);
                    c.setName(mContext.getString(2131624267));
                    cache.add(c);
                }
                c = FlickrApi.getInstance(mContext).getCategoryForWallzFromCache(String.format(FlickrApi.URL_GROUP_ID, "2896059@N24"));
                if (c != null) {
                    c.setId(113);
                    c.setFlickrId("2896059@N24");
                    c.setGroup(group);
                    c.setName(mContext.getString(2131624150));
                    cache.add(c);
                }
                c = FlickrApi.getInstance(mContext).getCategoryForWallzFromCache(String.format(FlickrApi.URL_GROUP_ID, "2909591@N25"));
                if (c != null) {
                    c.setId(113);
                    c.setFlickrId("2909591@N25");
                    c.setGroup(group);
                    c.setName(mContext.getString(2131623999));
                    cache.add(c);
                }
                c = FlickrApi.getInstance(mContext).getCategoryForWallzFromCache(String.format(FlickrApi.URL_GROUP_ID, "2958814@N23"));
                if (c != null) {
                    c.setId(113);
                    c.setFlickrId("2958814@N23");
                    c.setGroup(group);
                    c.setName(mContext.getString(2131624009));
                    cache.add(c);
                }
                c = FlickrApi.getInstance(mContext).getCategoryForWallzFromCache(String.format(FlickrApi.URL_GROUP_ID, "2898886@N23"));
                if (c != null) {
                    c.setId(113);
                    c.setFlickrId("2898886@N23");
                    c.setGroup(group);
                    c.setName(mContext.getString(2131624138));
                    cache.add(c);
                }
                c = FlickrApi.getInstance(mContext).getCategoryForWallzFromCache(String.format(FlickrApi.URL_GROUP_ID, "2920029@N22"));
                if (c != null) {
                    c.setId(113);
                    c.setFlickrId("2920029@N22");
                    c.setGroup(group);
                    c.setName(mContext.getString(2131624008));
                    cache.add(c);
                }
                // The cached groups are published only when a callback was given and at least one
                // group came back; with no callback the list stays empty until the network pass
                // finishes.
                if (onGetCategory != null) {
                    if (cache.size() > 0) {
                        mCategoriesCollections.clear();
                        mCategoriesCollections.addAll(cache);
                        onGetCategory.onLoadFromCacheCompleted();
                    }
                }
            }

            // Network pass, in the same order and with the same ids and names as the cache pass.
            c = FlickrApi.getInstance(mContext).getCategoryForWallz(String.format(FlickrApi.URL_GROUP_ID, "2843263@N25"));
            if (c != null) {
                c.setId(114);
                c.setFlickrId("2843263@N25");
                c.setGroup(group);
                c.setName(mContext.getString(2131624311));
                tmp.add(c);
            }
            c = FlickrApi.getInstance(mContext).getCategoryForWallz(String.format(FlickrApi.URL_GROUP_ID, "2857376@N24"));
            if (c != null) {
                c.setId(113);
                c.setFlickrId("2857376@N24");
                c.setGroup(group);
                c.setName(mContext.getString(2131624075));
                tmp.add(c);
            }
            c = FlickrApi.getInstance(mContext).getCategoryForWallz(String.format(FlickrApi.URL_GROUP_ID, "2935918@N23"));
            if (c != null) {
                c.setId(113);
                c.setFlickrId("2935918@N23");
                c.setGroup(group);
                c.setName(mContext.getString(2131624140));
                tmp.add(c);
            }
            c = FlickrApi.getInstance(mContext).getCategoryForWallz(String.format(FlickrApi.URL_GROUP_ID, "3411915@N22"));
            if (c != null) {
                c.setId(113);
                c.setFlickrId("3411915@N22");
                c.setGroup(group);
                c.setName(mContext.getString(2131623998));
                tmp.add(c);
            }
            c = FlickrApi.getInstance(mContext).getCategoryForWallz(String.format(FlickrApi.URL_GROUP_ID, "2895668@N21"));
            if (c != null) {
                c.setId(113);
                c.setFlickrId("2895668@N21");
                c.setGroup(group);
                c.setName(mContext.getString(2131624020));
                tmp.add(c);
            }
            c = FlickrApi.getInstance(mContext).getCategoryForWallz(String.format(FlickrApi.URL_GROUP_ID, "2875339@N20"));
            if (c != null) {
                c.setId(113);
                c.setFlickrId("2875339@N20");
                c.setGroup(group);
                c.setName(mContext.getString(2131624267));
                tmp.add(c);
            }
            c = FlickrApi.getInstance(mContext).getCategoryForWallz(String.format(FlickrApi.URL_GROUP_ID, "2896059@N24"));
            if (c != null) {
                c.setId(113);
                c.setFlickrId("2896059@N24");
                c.setGroup(group);
                c.setName(mContext.getString(2131624150));
                tmp.add(c);
            }
            c = FlickrApi.getInstance(mContext).getCategoryForWallz(String.format(FlickrApi.URL_GROUP_ID, "2909591@N25"));
            if (c != null) {
                c.setId(113);
                c.setFlickrId("2909591@N25");
                c.setGroup(group);
                c.setName(mContext.getString(2131623999));
                tmp.add(c);
            }
            c = FlickrApi.getInstance(mContext).getCategoryForWallz(String.format(FlickrApi.URL_GROUP_ID, "2958814@N23"));
            if (c != null) {
                c.setId(113);
                c.setFlickrId("2958814@N23");
                c.setGroup(group);
                c.setName(mContext.getString(2131624009));
                tmp.add(c);
            }
            c = FlickrApi.getInstance(mContext).getCategoryForWallz(String.format(FlickrApi.URL_GROUP_ID, "2898886@N23"));
            if (c != null) {
                c.setId(113);
                c.setFlickrId("2898886@N23");
                c.setGroup(group);
                c.setName(mContext.getString(2131624138));
                tmp.add(c);
            }
            c = FlickrApi.getInstance(mContext).getCategoryForWallz(String.format(FlickrApi.URL_GROUP_ID, "2920029@N22"));
            if (c != null) {
                c.setId(113);
                c.setFlickrId("2920029@N22");
                c.setGroup(group);
                c.setName(mContext.getString(2131624008));
                tmp.add(c);
            }
            // A network pass where every lookup fails keeps the previous list, but the timestamp
            // is still set. Example: the cache pass put 4 groups in the list and the network
            // returns 0; the list keeps those 4 and is not reloaded for 3,600,000 ms.
            if (tmp.size() > 0) {
                mCategoriesCollections.clear();
                mCategoriesCollections.addAll(tmp);
            }
            mUpdateAtCollection = System.currentTimeMillis();
        }
        return mCategoriesCollections;
    }

    /**
     * Never returns null: an empty response gives an empty list. Pins are added one by one and the
     * JSONException is caught outside the loop, so a malformed entry ends parsing but keeps the
     * pins read before it. Each entry needs pinName, category and an integer type.
     */
    public ArrayList<Pin> getOnlinePins() {
        ArrayList<Pin> pins = new ArrayList<>();
        String response = JsonUtils.httpGET(mContext, "http://images.example/pin.json", DateUtils.HOUR_IN_MILLIS);
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONArray json = new JSONArray(response);
                for (int i = 0; i < json.length(); i++) {

                    JSONObject jsonObject = json.getJSONObject(i);
                    Pin pin = new Pin();

                    pin.setPinName(jsonObject.getString("pinName"));
                    pin.setCategory(jsonObject.getString("category"));
                    pin.setPinType(jsonObject.getInt("type"));

                    pins.add(pin);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return pins;
    }

    /**
     * The condition is the same hour rule as the other getters, written as a negation: reload when
     * the list is empty or its timestamp is more than an hour old.
     */
    public ArrayList<Category> getCommunitiesCategory(boolean fromCache, OnGetCategory onGetCategory) throws NetworkOnMainThreadException {

        if (fromCache) {
            return mCategoriesCommunities;
        }
        if (!(mCategoriesCommunities.size() != 0 && System.currentTimeMillis() - mUpdateAtCommunities <= 1000 * 3600)) {
            ArrayList<Category> tmp = new ArrayList<>();
            String group = mContext.getString(2131624023);
            Category category;
            // Base category from FlickrApi. Its last update comes from Pref, with the current time
            // as the default, but it is inserted first regardless of that value.
            category = FlickrApi.getInstance(mContext).getCategory();
            if (category != null) {
                category.setId(107);
                category.setGroup(group);
                category.setName(mContext.getString(2131624042));
                category.setLastUpdate(Pref.getInstance().getLong("key_create_time_communities", System.currentTimeMillis()));
            }

            // Online pins are merged into the database by name, skipping names already stored.
            // Only the database list read next is used to build categories, so pins stored earlier
            // are included too.
            ArrayList<Pin> onlinePins = getOnlinePins();
            if (onlinePins != null && onlinePins.size() > 0) {
                for (Pin onlinePin : onlinePins) {
                    if (!DbHelper.getInstance().isExistPin(onlinePin.getPinName())) {
                        DbHelper.getInstance().insertPin(onlinePin.getPinName(), onlinePin.getCategory(), onlinePin.getPinType());
                    }
                }
            }
            // When getPins returns null nothing below runs: the list and its timestamp stay as
            // they were, so the next call tries again.
            ArrayList<Pin> pins = DbHelper.getInstance().getPins();
            if (pins != null) {
                // Newest first by create time; comparing rhs to lhs gives the descending order.
                Collections.sort(pins, new Comparator<Pin>() {
                    @Override
                    public int compare(Pin lhs, Pin rhs) {
                        return Long.valueOf(rhs.getCreateTime()).compareTo(lhs.getCreateTime());
                    }
                });
                Category pinCategory;
                // Pin type 0 is looked up as a tag (id 103, named by the pin itself). Type 3 is a
                // group (id 104) and type 2 a person (id 105); both are named by the pin's
                // category and keyed by the pin name as Flickr id. Other types and null lookups
                // are skipped, and removeCategory matches on these ids and names.
                for (Pin pin : pins) {
                    if (pin.getPinType() == 0) {
                        pinCategory = FlickrApi.getInstance(mContext).getCategoryTags(pin.getPinName());
                        if (pinCategory != null) {
                            pinCategory.setId(103);
                            pinCategory.setGroup(group);
                            pinCategory.setName(pin.getPinName());
                            pinCategory.setLastUpdate(pin.getCreateTime());
                            tmp.add(pinCategory);
                        }
                    } else if (pin.getPinType() == 3) {
                        pinCategory = FlickrApi.getInstance(mContext).getCategory(String.format(FlickrApi.URL_GROUP_ID, pin.getPinName()));
                        if (pinCategory != null) {
                            pinCategory.setId(104);
                            pinCategory.setName(pin.getCategory());
                            pinCategory.setFlickrId(pin.getPinName());
                            pinCategory.setGroup(group);
                            pinCategory.setLastUpdate(pin.getCreateTime());
                            tmp.add(pinCategory);
                        }
                    } else if (pin.getPinType() == 2) {
                        pinCategory = FlickrApi.getInstance(mContext).getCategory(String.format(FlickrApi.URL_PEOPLE_ID, pin.getPinName()));
                        if (pinCategory != null) {
                            pinCategory.setId(105);
                            pinCategory.setName(pin.getCategory());
                            pinCategory.setFlickrId(pin.getPinName());
                            pinCategory.setGroup(group);
                            pinCategory.setLastUpdate(pin.getCreateTime());
                            tmp.add(pinCategory);
                        }
                    }
                }
                // Sorts by last update, which is each pin's create time, in descending order, so
                // tag, group and person entries interleave by age. Example: pins created at 300,
                // 200 and 100 end in that order whatever their types.
                Collections.sort(tmp, new Comparator<Category>() {
                    @Override
                    public int compare(Category lhs, Category rhs) {
                        return Long.valueOf(rhs.getLastUpdate()).compareTo(lhs.getLastUpdate());
                    }
                });
                mUpdateAtCommunities = System.currentTimeMillis();

                mCategoriesCommunities.clear();
                mCategoriesCommunities.addAll(tmp);
                // The base category goes in at index 0 after the sort, so it leads the list; it is
                // left out when the Flickr fetch failed.
                if (category != null) mCategoriesCommunities.add(0, category);
            }
        }
        return mCategoriesCommunities;
    }

    /**
     * Increments the stored counter only while it is below 1, so a key at 0, or a missing key,
     * becomes 1 and stays there.
     */
    public static void updateSeen(String key) {
        int seen = Pref.getInstance().getInt(key, 0);
        if (seen < 1) Pref.getInstance().setInt(key, ++seen);
    }

    /**
     * Same hour rule, but the timestamp is set only when JsonUtils returns categories. A null or
     * empty result keeps the old list and is retried on the next call.
     */
    public ArrayList<Category> getOEMCategory(boolean fromCache) throws NetworkOnMainThreadException {
        if (fromCache) {
            return mCategoriesOEM;
        }
        if (mCategoriesOEM.size() == 0 || System.currentTimeMillis() - mUpdateAtOEM > 1000 * 3600) {
            ArrayList<Category> tmp = JsonUtils.getCategory(mContext);
            if (tmp != null && tmp.size() > 0) {

                ArrayList<Category> hot = new ArrayList<>();
                ArrayList<Category> normal = new ArrayList<>();
                //sort
                Collections.sort(tmp, new Comparator<Category>() {
                    @Override
                    public int compare(Category lhs, Category rhs) {
                        return Long.valueOf(rhs.getLastUpdate()).compareTo(lhs.getLastUpdate());
                    }
                });

                String grOEM = mContext.getString(2131624186);
                Category category;
                // After the descending sort, the first three are flagged hot and keep their
                // recency order; the rest are sorted by name below. Example: last updates A=50,
                // Z=40, M=30, C=20, B=10 give A, Z, M, then B, C. All get id 112 and the OEM group
                // label.
                for (int i = 0, n = tmp.size(); i < n; i++) {
                    category = tmp.get(i);
                    if (i < 3) {
                        category.setId(112);
                        category.setGroup(grOEM);
                        category.setHot(true);
                        hot.add(category);
                    } else {
                        category.setId(112);
                        category.setGroup(grOEM);
                        normal.add(category);
                    }
                }

                Collections.sort(normal, new Comparator<Category>() {
                    @Override
                    public int compare(Category lhs, Category rhs) {
                        // Compares lowercased names, so letter case does not change the order.
                        return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
                    }
                });
                mUpdateAtOEM = System.currentTimeMillis();

                mCategoriesOEM.clear();
                mCategoriesOEM.addAll(hot);
                mCategoriesOEM.addAll(normal);
            }
        }
        return mCategoriesOEM;
    }

    /**
     * Cached tag arrays with '#' before each entry. They stay null until Pref holds a parsable
     * array, and once set they are not rebuilt when updateTagsJson stores new tags.
     */
    private String[] mTags, mTagsWeek;

    /**
     * Returns null while Pref holds no tags, and retries the parse on each such call.
     */
    public String[] getTags() {
        if (mTags == null) {
            initTag();
        }
        return mTags;
    }

    public String[] getTagsWeek() {
        if (mTagsWeek == null) {
            initTagWeek();
        }
        return mTagsWeek;
    }

    /**
     * Fetches the weekly and daily tag pages with Jsoup, a blocking network call, and stores each
     * result in Pref as a JSON string. Each fetch has its own try, so a failed weekly fetch still
     * lets the daily one run, and a null result leaves the old value in Pref.
     */
    public void updateTagsJson() {
        try {
            JSONArray json_week = getTags("https://www.flickr.com/photos/tags-week/");
            if (json_week != null) {
                Pref.getInstance().setString("key_tags_week_new", json_week.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            JSONArray json_day = getTags("https://www.flickr.com/photos/tags-day");
            if (json_day != null) {
                Pref.getInstance().setString("key_tags_new", json_day.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the own text of the first eight elements with class tag. With fewer than eight,
     * divs.get throws; the exception is caught, so the method returns null rather than a shorter
     * array.
     */
    private JSONArray getTags(String link) {
        try {
            Document doc = Jsoup.connect(link).get();
            Elements divs = doc.getElementsByClass("tag");
            JSONArray result = new JSONArray();
            for (int i = 0; i < 8; i++) {
                result.put(divs.get(i).ownText());
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the daily tags stored by updateTagsJson; with nothing stored, mTags stays null.
     */
    private void initTag() {
        String json = Pref.getInstance().getString("key_tags_new", null);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray tags = new JSONArray(json);
                mTags = new String[tags.length()];
                for (int i = 0; i < tags.length(); i++) {
                    mTags[i] = "#" + tags.getString(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as initTag, for the weekly key.
     */
    private void initTagWeek() {
        String json = Pref.getInstance().getString("key_tags_week_new", null);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray tags = new JSONArray(json);
                mTagsWeek = new String[tags.length()];
                for (int i = 0; i < tags.length(); i++) {
                    mTagsWeek[i] = "#" + tags.getString(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resizes the current wallpaper drawable to width by height, and falls back to a plain
     * drawable-to-bitmap conversion when resizing returns null.
     */
    public Bitmap getCurrentWall(int width, int height) {
        Drawable wallpaper = mWallpaperManager.getDrawable();
        Bitmap result = BitmapUtils.resizeDrawable(wallpaper, width, height);
        if (result == null) result = BitmapUtils.drawableToBitmap(wallpaper, width, height);
        return result;
    }

    /**
     * Wraps getRandomWall so that a non-empty link is saved as the current wallpaper link after
     * the caller's onCompleted runs; an empty link becomes onFailed. Both callbacks run on the
     * thread getRandomWall starts.
     */
    public void randomWall(final OnRandom onRandom) {
        getRandomWall(new OnRandom() {
            @Override
            public void onCompleted(String link) {
                if (!TextUtils.isEmpty(link)) {
                    onRandom.onCompleted(link);
                    saveCurrentLinkWall(link);
                } else onRandom.onFailed();
            }

            @Override
            public void onFailed() {
              onRandom.onFailed();
            }
        });
    }

    public void saveCurrentLinkWall(String link) {
        Pref.getInstance().setString("key_link_current_wall", link);
    }

    /**
     * Returns null when no link has been saved.
     */
    public String getCurrentLinkWall() {
        return Pref.getInstance().getString("key_link_current_wall", null);
    }

    /**
     * Both setWallpaper methods clear this flag after a successful set.
     */
    public void setRequestChangeWall(boolean requestChangeWall) {
        Pref.getInstance().setBool("key_request_change_wall", requestChangeWall);
    }

    public boolean isRequestChangeWall() {
        return Pref.getInstance().getBool("key_request_change_wall", false);
    }

    public List<String> mFlickrIdsEditor;

    /**
     * Picks one category at random from JsonUtils and returns its walls, or null when there are no
     * categories. The returned list may itself be null or empty, and getRandomWall checks for
     * both.
     */
    private ArrayList<Wall> getDefaultWalls() {
        Random random = new Random();
        ArrayList<Category> categories = JsonUtils.getCategory(mContext);
        if (categories != null && categories.size() != 0) {
            Category category = categories.get(random.nextInt(categories.size()));
            if (category != null) {
                return JsonUtils.getWalls(mContext, category);
            }
        }
        return null;
    }

    /**
     * Builds and shuffles the list on the first call only; later calls return the same list
     * object.
     */
    public List<String> getFlickrIdsEditor() {
        if (mFlickrIdsEditor == null) {
            mFlickrIdsEditor = new ArrayList<>();
            mFlickrIdsEditor.add("51035655919@N01");
            mFlickrIdsEditor.add("41978077@N00");
            mFlickrIdsEditor.add("13197975@N00");
            mFlickrIdsEditor.add("656795@N22");
            mFlickrIdsEditor.add("51072891@N00");
            mFlickrIdsEditor.add("81431815@N00");
            mFlickrIdsEditor.add("23854677@N00");
            // The Random is seeded with the list size, 7, so the shuffle gives the same order on
            // every run.
            Collections.shuffle(mFlickrIdsEditor, new Random(mFlickrIdsEditor.size()));
        }
        return mFlickrIdsEditor;
    }

    public interface OnRandom {
        void onCompleted(String link);
        void onFailed();
    }

    /**
     * Does all its work on a new thread and calls onRandom there, not on the main thread; only the
     * toasts are posted to the main looper. Online walls from a random category are tried first
     * and downloaded files under WALLPAPER_PATH second. Any exception ends in onFailed, so an
     * onCompleted that throws is followed by onFailed.
     */
    public void getRandomWall(final OnRandom onRandom) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ArrayList<Wall> walls = getDefaultWalls();
                    Random random = new Random();
                    if (walls == null || walls.size() == 0) {
                        walls = DownloadActivity.getDownloadedWalls(mContext, WALLPAPER_PATH);
                    }
                    if (walls == null || walls.size() == 0) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                Toast.makeText(mContext, mContext.getString(2131624288), Toast.LENGTH_LONG).show();
                            }
                        });
                        onRandom.onFailed();
                        return;
                    }
                    Wall wall = walls.get(random.nextInt(walls.size()));
                    String link = null;
                    if (!TextUtils.isEmpty(wall.getLinkCompressed())) {
                        link = "http://images.example/" + wall.getLinkCompressed();
                    } else {
                        // a downloaded file (the fallback above) has its path as link
                        link = (wall.getLink().startsWith("/") ? "file://" : "http://images.example/") + wall.getLink();
                    }
                    // An empty formatted link is handled like having no walls: a toast, then
                    // onFailed.
                    link = Utils.formatLink(link);
                    if (TextUtils.isEmpty(link)) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, mContext.getString(2131624288), Toast.LENGTH_LONG).show();
                            }
                        });
                        onRandom.onFailed();
                        return;
                    }

                    if (onRandom != null) onRandom.onCompleted(link);

                    if (wall != null && link.indexOf("file://") == -1) {//not from cache
                        wall.setLastUpdate(System.currentTimeMillis());
                        DbHelper.getInstance().insertHistory(wall);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onRandom.onFailed();
                }
            }
        }).start();
    }

}
