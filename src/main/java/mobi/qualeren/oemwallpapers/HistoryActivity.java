/*
 * Reuses the DownloadActivity screen to list history entries from DbHelper instead of files on
 * disk, with the import button and the import tip turned off.
 */
package mobi.qualeren.oemwallpapers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import mobi.qualeren.oemwallpapers.db.DbHelper;
import mobi.qualeren.oemwallpapers.model.Wall;

public class HistoryActivity extends DownloadActivity {

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, HistoryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hidden after super.onCreate, which assigns the button and makes it visible.
        mBtnAdd.setVisibility(View.GONE);
    }

    @Override
    public void showTips() {

    }

    @Override
    public void doLoadWalls(ArrayList<Wall> walls) {
        walls.clear();
        walls.addAll(DbHelper.getInstance().getAllHistory());
    }

    @Override
    public String getTvEmpty() {
        return super.getTvEmpty();
    }

    @Override
    public int getType() {
        return 5;
    }
}
