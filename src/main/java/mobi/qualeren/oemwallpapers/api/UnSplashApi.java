/*
 * Fetches a JSON array of photo objects over HTTP and turns each element into a Wall holding three
 * image links. getInstance keeps one shared instance, built from the first Context passed.
 * getWalls appends a page-size parameter, fetches the body through JsonUtils.httpGET with one hour
 * in milliseconds as its third argument, and hands each element to parseWall.
 */
package mobi.qualeren.oemwallpapers.api;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.util.ArrayList;

import mobi.qualeren.oemwallpapers.model.Wall;
import mobi.qualeren.oemwallpapers.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnSplashApi {
    private Context mContext;

    public UnSplashApi(Context context) {
        mContext = context;
    }

    public static UnSplashApi sInstance;

    public static UnSplashApi getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UnSplashApi(context);
        }
        return sInstance;
    }

    /**
     * The url must already carry a query string, because the page size is appended with '&':
     * "…?page=2" becomes "…?page=2&per_page=100". An empty response gives an empty list. Any
     * exception while parsing ends the loop, and the list keeps only the walls added before it.
     */
    public ArrayList<Wall> getWalls(String url) {
        ArrayList<Wall> result = new ArrayList<>();
        url += "&per_page=100";
        String response = JsonUtils.httpGET(mContext, url, DateUtils.HOUR_IN_MILLIS);
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONArray jsonArray = new JSONArray(response);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Wall wall = parseWall(jsonObject);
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
     * Copies small, regular and full from the element's urls object into the thumb, compressed and
     * full links. A missing key returns null, and getWalls skips that element.
     */
    public Wall parseWall(JSONObject jsonObject) {
        try {
            Wall wall = new Wall();
            JSONObject urls = jsonObject.getJSONObject("urls");
            wall.setLinkThumb(urls.getString("small"));
            wall.setLinkCompressed(urls.getString("regular"));
            wall.setLink(urls.getString("full"));
            return wall;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
