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
 * Reads Pixabay's image search answers (the URL DetailPopularActivity builds) into Walls.
 */
public class PixabayApi {
    private Context mContext;

    public PixabayApi(Context context) {
        mContext = context;
    }

    public static PixabayApi sInstance;

    /**
     * Lazily creates one shared instance; the context from the first call is kept.
     */
    public static PixabayApi getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PixabayApi(context);
        }
        return sInstance;
    }

    /**
     * One page of hits. Pixabay answers a page past the end with a plain-text error, which gives an
     * empty list like any other failure.
     */
    public ArrayList<Wall> getWalls(String url) {
        ArrayList<Wall> result = new ArrayList<>();
        String response = JsonUtils.httpGET(mContext, url, DateUtils.HOUR_IN_MILLIS);
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONArray hits = new JSONObject(response).getJSONArray("hits");
                for (int i = 0; i < hits.length(); i++) {
                    Wall wall = parseWall(hits.getJSONObject(i));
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
     * The 640 px web format is the thumb, the 1280 px large image the compressed link, and the
     * original (high resolution answers) or else the Full HD or large image the full link. Null
     * when the hit has no web format or large image.
     */
    public Wall parseWall(JSONObject hit) {
        try {
            Wall wall = new Wall();
            wall.setLinkThumb(hit.getString("webformatURL"));
            String large = hit.getString("largeImageURL");
            wall.setLinkCompressed(large);
            String full = hit.optString("imageURL");
            if (TextUtils.isEmpty(full)) full = hit.optString("fullHDURL");
            wall.setLink(TextUtils.isEmpty(full) ? large : full);
            wall.setTags(hit.optString("tags"));
            wall.setUser(hit.optString("user"));
            wall.setTotalDownload(hit.optInt("downloads"));
            return wall;
        } catch (Exception e) {
        }
        return null;
    }
}
