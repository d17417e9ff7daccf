package mobi.qualeren.oemwallpapers.api;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.util.ArrayList;

import mobi.qualeren.oemwallpapers.model.Wall;
import mobi.qualeren.oemwallpapers.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the 500px photo API's feature lists and turns each photo into a Wall.
 */
public class Px500Api {
    /**
     * Formatted first with three image sizes (thumb, compressed, full), which leaves "%s" for the
     * page.
     */
    public static final String URL_POPULAR = "https://api.500px.com/v1/photos?feature=popular&consumer_key=YOUR_500PX_API_KEY&image_size[]=%d&image_size[]=%d&image_size[]=%d&rpp=30&page=%%s";
    public static final String URL_EDITOR = "https://api.500px.com/v1/photos?feature=editors&consumer_key=YOUR_500PX_API_KEY&image_size[]=%d&image_size[]=%d&image_size[]=%d&rpp=30&page=%%s";
    public static final String URL_HIGHT_RATE = "https://api.500px.com/v1/photos?feature=highest_rated&consumer_key=YOUR_500PX_API_KEY&image_size[]=%d&image_size[]=%d&image_size[]=%d&rpp=30&page=%%s";
    public static final String URL_WEEK = "https://api.500px.com/v1/photos?feature=fresh_week&consumer_key=YOUR_500PX_API_KEY&image_size[]=%d&image_size[]=%d&image_size[]=%d&rpp=30&page=%%s";
    /**
     * The page goes in "%s".
     */
    public static final String URL_POPULAR_WITH_PAGE = "https://api.500px.com/v1/photos?feature=popular&consumer_key=YOUR_500PX_API_KEY&image_size[]=20&image_size[]=21&image_size[]=1080&rpp=20&page=%s";

    private Context mContext;

    public Px500Api(Context context) {
        mContext = context;
    }

    public static Px500Api sInstance;

    /**
     * Lazily creates one shared instance; the context from the first call is kept.
     */
    public static Px500Api getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Px500Api(context);
        }
        return sInstance;
    }

    /**
     * One page of a feature list; an error answer or bad JSON gives an empty list.
     */
    public ArrayList<Wall> getWalls(String url) {
        ArrayList<Wall> result = new ArrayList<>();
        String response = JsonUtils.httpGET(mContext, url, DateUtils.HOUR_IN_MILLIS);
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONArray photos = new JSONObject(response).getJSONArray("photos");
                for (int i = 0; i < photos.length(); i++) {
                    Wall wall = parseWall(photos.getJSONObject(i));
                    if (wall != null) {
                        result.add(wall);
                    }
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * The images come in the order of the requested sizes: the first is the thumb, the middle one
     * the compressed and the last one the full link. Null when the photo has no image.
     */
    public Wall parseWall(JSONObject photo) {
        try {
            JSONArray images = photo.getJSONArray("images");
            if (images.length() == 0) return null;
            Wall wall = new Wall();
            wall.setLinkThumb(getImageUrl(images.getJSONObject(0)));
            wall.setLinkCompressed(getImageUrl(images.getJSONObject(images.length() / 2)));
            wall.setLink(getImageUrl(images.getJSONObject(images.length() - 1)));
            wall.setName(photo.optString("name"));
            wall.setDescription(photo.optString("description"));
            wall.setRating(photo.optDouble("rating", 0));
            JSONObject user = photo.optJSONObject("user");
            if (user != null) {
                String name = user.optString("fullname");
                wall.setUser(TextUtils.isEmpty(name) ? user.optString("username") : name);
            }
            return wall;
        } catch (Exception e) {
        }
        return null;
    }

    private String getImageUrl(JSONObject image) {
        String url = image.optString("https_url");
        return TextUtils.isEmpty(url) ? image.optString("url") : url;
    }
}
