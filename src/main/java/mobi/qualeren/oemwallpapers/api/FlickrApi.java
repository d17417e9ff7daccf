package mobi.qualeren.oemwallpapers.api;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import mobi.qualeren.oemwallpapers.model.Category;
import mobi.qualeren.oemwallpapers.model.Wall;
import mobi.qualeren.oemwallpapers.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the photo-sharing service's REST API (JSON without callback) and turns its photo, group and
 * user answers into Walls and Categories. Every failure gives an empty list or null.
 */
public class FlickrApi {
    /**
     * One photo of a group pool, for the group's thumb and count; String.format with the group id.
     */
    public static final String URL_GROUP_ID = "https://api.flickr.com/services/rest/?method=flickr.groups.pools.getPhotos&api_key=YOUR_FLICKR_API_KEY&format=json&nojsoncallback=1&extras=owner_name,date_upload&per_page=1&group_id=%s";
    /**
     * One public photo of a person, for the person's thumb and count; String.format with the user id.
     */
    public static final String URL_PEOPLE_ID = "https://api.flickr.com/services/rest/?method=flickr.people.getPublicPhotos&api_key=YOUR_FLICKR_API_KEY&format=json&nojsoncallback=1&extras=owner_name,date_upload&per_page=1&user_id=%s";
    /**
     * The page goes in "%s" and the group id is appended.
     */
    public static final String URL_GROUP_ID_WITH_PAGE = "https://api.flickr.com/services/rest/?method=flickr.groups.pools.getPhotos&api_key=YOUR_FLICKR_API_KEY&format=json&nojsoncallback=1&extras=owner_name,date_upload,tags,url_o&per_page=30&page=%s&group_id=";
    /**
     * Smaller pages, for the screens that read several groups at once; the group id is appended.
     */
    public static final String URL_GROUP_ID_WITH_PAGE_FOR_RECENT = "https://api.flickr.com/services/rest/?method=flickr.groups.pools.getPhotos&api_key=YOUR_FLICKR_API_KEY&format=json&nojsoncallback=1&extras=owner_name,date_upload,tags,url_o&per_page=12&page=%s&group_id=";
    /**
     * The page goes in "%s" and the user id is appended.
     */
    public static final String URL_PEOPLE_ID_WITH_PAGE = "https://api.flickr.com/services/rest/?method=flickr.people.getPublicPhotos&api_key=YOUR_FLICKR_API_KEY&format=json&nojsoncallback=1&extras=owner_name,date_upload,tags,url_o&per_page=30&page=%s&user_id=";
    /**
     * The page goes in "%s" and the tag is appended.
     */
    public static final String URL_SEARCH_BY_TAG_WITH_PAGE = "https://api.flickr.com/services/rest/?method=flickr.photos.search&api_key=YOUR_FLICKR_API_KEY&format=json&nojsoncallback=1&extras=owner_name,date_upload,tags,url_o&sort=interestingness-desc&per_page=30&page=%s&tags=";
    /**
     * The page goes in "%s" and the free text is appended.
     */
    public static final String URL_SEARCH_BY_TEXT_WITH_PAGE = "https://api.flickr.com/services/rest/?method=flickr.photos.search&api_key=YOUR_FLICKR_API_KEY&format=json&nojsoncallback=1&extras=owner_name,date_upload,tags,url_o&sort=relevance&per_page=30&page=%s&text=";
    /**
     * String.format with the search text.
     */
    public static final String URL_GROUP_SEARCH = "https://api.flickr.com/services/rest/?method=flickr.groups.search&api_key=YOUR_FLICKR_API_KEY&format=json&nojsoncallback=1&per_page=30&text=%s";
    /**
     * String.format with the user name looked for.
     */
    public static final String URL_PEOPLE_SEARCH = "https://api.flickr.com/services/rest/?method=flickr.people.findByUsername&api_key=YOUR_FLICKR_API_KEY&format=json&nojsoncallback=1&username=%s";
    /**
     * Popular photos; the page goes in "%s".
     */
    public static final String URL_POPULAR_WITH_PAGE = "https://api.flickr.com/services/rest/?method=flickr.interestingness.getList&api_key=YOUR_FLICKR_API_KEY&format=json&nojsoncallback=1&extras=owner_name,date_upload,tags,url_o&per_page=30&page=%s";

    private static final String PHOTO_HOST = "https://live.staticflickr.com/";

    // 3600000L is one hour in milliseconds; the collections change slowly, so they keep a day.
    private static final long CACHE_TIME = 3600000L;
    private static final long CACHE_TIME_WALLZ = 24 * 3600000L;

    private Context mContext;

    public FlickrApi(Context context) {
        mContext = context;
    }

    public static FlickrApi sInstance;

    /**
     * Lazily creates one shared instance; the context from the first call is kept.
     */
    public static FlickrApi getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FlickrApi(context);
        }
        return sInstance;
    }

    /**
     * One page of photos (group pool, person, search or popular list) as Walls.
     */
    public ArrayList<Wall> getWalls(String url) {
        ArrayList<Wall> result = new ArrayList<>();
        JSONArray photos = getPhotos(JsonUtils.httpGET(mContext, url, CACHE_TIME));
        if (photos != null) {
            for (int i = 0; i < photos.length(); i++) {
                Wall wall = parseWall(photos.optJSONObject(i));
                if (wall != null) {
                    result.add(wall);
                }
            }
        }
        return result;
    }

    /**
     * The communities' first category: the popular photos, with the first one as thumb.
     */
    public Category getCategory() {
        return parseCategory(JsonUtils.httpGET(mContext, String.format(URL_POPULAR_WITH_PAGE, 1), CACHE_TIME));
    }

    /**
     * A group (URL_GROUP_ID) or a person (URL_PEOPLE_ID) as a Category, thumb from its newest photo.
     */
    public Category getCategory(String url) {
        return parseCategory(JsonUtils.httpGET(mContext, url, CACHE_TIME));
    }

    public Category getCategoryForWallz(String url) {
        return parseCategory(JsonUtils.httpGET(mContext, url, CACHE_TIME_WALLZ));
    }

    /**
     * Same as getCategoryForWallz, but only from what an earlier call left in the cache.
     */
    public Category getCategoryForWallzFromCache(String url) {
        return parseCategory(JsonUtils.getCache(mContext, url));
    }

    /**
     * A tag as a Category, thumb from its first photo. A leading "#" is not part of the tag.
     */
    public Category getCategoryTags(String tag) {
        if (TextUtils.isEmpty(tag)) return null;
        String url = String.format(URL_SEARCH_BY_TAG_WITH_PAGE, 1) + tag.replace("#", "").trim();
        return parseCategory(JsonUtils.httpGET(mContext, url.replace(" ", "%20"), CACHE_TIME));
    }

    /**
     * The person with the name in URL_PEOPLE_SEARCH, as a people entry (id 105); null when none.
     */
    public Category getCategoriesPeople(String url) {
        String response = JsonUtils.httpGET(mContext, url, CACHE_TIME);
        if (TextUtils.isEmpty(response)) return null;
        try {
            JSONObject json = new JSONObject(response);
            if (!"ok".equals(json.optString("stat"))) return null;
            JSONObject user = json.getJSONObject("user");
            String nsid = user.optString("nsid", user.optString("id"));
            if (TextUtils.isEmpty(nsid)) return null;
            // The person's thumb and count come from their newest public photo.
            Category category = getCategory(String.format(URL_PEOPLE_ID, nsid));
            if (category == null) category = new Category();
            category.setId(105);
            category.setFlickrId(nsid);
            JSONObject username = user.optJSONObject("username");
            if (username != null) category.setName(username.optString("_content"));
            return category;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * The groups found by URL_GROUP_SEARCH, as group entries (id 104) with their icons.
     */
    public ArrayList<Category> getCategoriesGroup(String url) {
        ArrayList<Category> result = new ArrayList<>();
        String response = JsonUtils.httpGET(mContext, url, CACHE_TIME);
        if (TextUtils.isEmpty(response)) return result;
        try {
            JSONObject json = new JSONObject(response);
            if (!"ok".equals(json.optString("stat"))) return result;
            JSONArray groups = json.getJSONObject("groups").getJSONArray("group");
            for (int i = 0; i < groups.length(); i++) {
                JSONObject group = groups.getJSONObject(i);
                Category category = new Category();
                category.setId(104);
                category.setFlickrId(group.getString("nsid"));
                category.setName(group.optString("name"));
                category.setNumber(group.optInt("pool_count"));
                String iconServer = group.optString("iconserver", "0");
                if (!TextUtils.isEmpty(iconServer) && !"0".equals(iconServer)) {
                    category.setLinkThumb("https://farm" + group.optInt("iconfarm") + ".staticflickr.com/"
                            + iconServer + "/buddyicons/" + group.getString("nsid") + ".jpg");
                } else {
                    category.setLinkThumb("https://www.flickr.com/images/buddyicon.gif");
                }
                result.add(category);
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * The "photo" array of a photo list answer; null for a failed call ("stat":"fail") or bad JSON.
     */
    private JSONArray getPhotos(String response) {
        if (TextUtils.isEmpty(response)) return null;
        try {
            JSONObject json = new JSONObject(response);
            if (!"ok".equals(json.optString("stat"))) return null;
            return json.getJSONObject("photos").getJSONArray("photo");
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * A photo list answer as a Category: its total as the number, its first photo as the thumb.
     */
    private Category parseCategory(String response) {
        if (TextUtils.isEmpty(response)) return null;
        try {
            JSONObject json = new JSONObject(response);
            if (!"ok".equals(json.optString("stat"))) return null;
            JSONObject photos = json.getJSONObject("photos");
            Category category = new Category();
            category.setNumber(photos.optInt("total"));
            JSONArray list = photos.optJSONArray("photo");
            if (list != null && list.length() > 0) {
                Wall first = parseWall(list.getJSONObject(0));
                if (first != null) {
                    category.setLinkThumb(first.getLinkCompressed());
                    category.setLastUpdate(first.getLastUpdate());
                }
            }
            return category;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Photo links are built from server, id and secret: "_n" (320 px) for the thumb, "_c" (800 px)
     * compressed, and the original (url_o) or else "_b" (1024 px) as the full link.
     */
    private Wall parseWall(JSONObject photo) {
        if (photo == null) return null;
        try {
            String base = PHOTO_HOST + photo.getString("server") + "/" + photo.getString("id") + "_"
                    + photo.getString("secret");
            Wall wall = new Wall();
            wall.setLinkThumb(base + "_n.jpg");
            wall.setLinkCompressed(base + "_c.jpg");
            String original = photo.optString("url_o");
            wall.setLink(TextUtils.isEmpty(original) ? base + "_b.jpg" : original);
            wall.setName(photo.optString("title"));
            String owner = photo.optString("ownername");
            wall.setUser(TextUtils.isEmpty(owner) ? photo.optString("owner") : owner);
            wall.setTags(photo.optString("tags"));
            // dateupload is in seconds.
            wall.setLastUpdate(photo.optLong("dateupload") * 1000L);
            return wall;
        } catch (Exception e) {
        }
        return null;
    }
}
