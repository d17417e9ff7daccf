/*
 * Lists the image files in the folder given by WallzUtils.WALLPAPER_PATH, newest first, with a
 * header entry before each date group, and lets the user import more images into that folder.
 * Import runs onClick → chooseMorePhotos, which opens a picker with request code 100.
 * onActivityResult collects the returned URIs and passes them to HandleImport, which resolves each
 * one to a path and copies it off the main thread with copyFile, then calls getData(). A receiver
 * registered in onCreate and unregistered in onDestroy also calls getData() when a DownloadManager
 * download completes and the manager still has a row for it.
 */
package mobi.qualeren.oemwallpapers;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;

import com.faizmalkani.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Locale;

import mobi.qualeren.oemwallpapers.model.Wall;
import mobi.qualeren.oemwallpapers.utils.Pref;
import mobi.qualeren.oemwallpapers.utils.RealPathUtil;
import mobi.qualeren.oemwallpapers.utils.Utils;
import mobi.qualeren.oemwallpapers.utils.WallzUtils;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/**
 * HistoryActivity extends this class and reuses its lifecycle, but it hides the add button and
 * fills the list differently.
 */
public class DownloadActivity extends DetailActivity {
    /**
     * Assigned in onCreate. The receiver uses it only to check that a completed download id still
     * has a row.
     */
    private DownloadManager mDownloadManager;
    /**
     * Public and assigned in onCreate, so a subclass can hide it after super.onCreate returns.
     * showTips uses it as the showcase target, so it must be set before showTips runs.
     */
    public FloatingActionButton mBtnAdd;


    /**
     * With these flags an existing instance is brought forward and the activities above it are
     * cleared, instead of a second copy being stacked.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, DownloadActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Shows the import hint at most once. The flag is saved before the showcase appears, so the
     * tip does not come back even if the user leaves without dismissing it.
     */
    public void showTips() {
        //show showcase view for FAB add.
        boolean isShowTipsImport = Pref.getInstance().getBool("key_show_tips_import", false);
        if (!isShowTipsImport) {
            Pref.getInstance().setBool("key_show_tips_import", true);
            new MaterialShowcaseView.Builder(this)
                    .setTarget(mBtnAdd)
                    .setDismissText(getString(R.string.ok))
                    .setDismissTextColor(getResources().getColor(R.color.colorPrimary))
                    .setContentText(getString(R.string.message_import_tips))
                    .setDismissOnTouch(true)
                    .setMaskColour(getResources().getColor(R.color.md_material_blue_600_opacity_90))
                    .setDelay(500)
                    .show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBtnAdd = (FloatingActionButton) findViewById(R.id.btn_add);
        mBtnAdd.setVisibility(View.VISIBLE);
        mBtnAdd.setOnClickListener(this);
        showTips();
        // Fetched before the receiver is registered, because onReceive dereferences it.
        mDownloadManager = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                try {
                    // If the broadcast has no extras bundle this throws, and the catch below
                    // ignores the broadcast.
                    long downloadId = intent.getExtras().getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    Cursor c = mDownloadManager.query(query);
                    // Reloads only when the manager returns a row for the id. An unknown id gives
                    // an empty cursor and no reload. None of the row's columns are read.
                    if (c != null && c.getCount() > 0) {
                        c.moveToFirst();
                        getData();
                    }
                    if (c != null) {
                        c.close();
                    }
                } catch (Exception e) {
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_add) {
            chooseMorePhotos();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void chooseMorePhotos() {
        // KitKat and later use the document picker with CATEGORY_OPENABLE, and older versions fall
        // back to GET_CONTENT. Both allow multiple selection and use request code 100, which
        // onActivityResult matches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Implicitly allow the user to select a particular kind of data
            final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            // The MIME data type filter
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");

            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(intent, 100);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(intent, 100);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, so
            // the call is guarded.
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {}
    }

    @Override
    public String getTvEmpty() {
        return getString(R.string.message_empty);
    }

    @Override
    public String getTvTitle() {

        return "";
    }

    @Override
    public void initView() {
        super.initView();
        ((ImageView)findViewById(R.id.iv_empty)).setImageResource(R.mipmap.ic_download);
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public boolean isShowTryAgain() {
        return false;
    }

    /**
     * Refills the caller's list in place: first with every file from getPathWallpaper, then
     * rebuilt so that the first file of each group label is preceded by a header Wall. Files
     * arrive newest first, so each day forms one contiguous run. For example, today, today,
     * yesterday becomes header(today), f1, f2, header(yesterday's date), f3.
     */
    @Override
    public void doLoadWalls(ArrayList<Wall> walls) {
        walls.clear();
        walls.addAll(getDownloadedWalls(getApplicationContext(),getPathWallpaper()));

        // Holds the labels that already have a header, so each label gets at most one header.
        HashSet<String> distinctGroup = new HashSet<String>();
        ArrayList<Wall> result = new ArrayList<Wall>();
        for(int i=0;i <walls.size();i++){
            Wall wall = walls.get(i);

            if (!TextUtils.isEmpty(wall.getGroup()) && !distinctGroup.contains(wall.getGroup())) {
                distinctGroup.add(wall.getGroup());
                Wall group = new Wall();
                group.setGroup(wall.getGroup());
                // The header carries no file link. Only its group and its number, copied from the
                // first file of the group, are set.
                group.setLink(null);
                group.setNumber(wall.getNumber());
                result.add(group);
            }
            result.add(wall);
        }
        walls.clear();
        walls.addAll(result);
    }

    /**
     * Public and overridable, so the list can read another folder. copyFile still writes to
     * WallzUtils.WALLPAPER_PATH.
     */
    public String getPathWallpaper(){
        return WallzUtils.WALLPAPER_PATH;
    }

    /**
     * Makes one Wall per regular file directly inside the folder; subfolders are skipped and not
     * searched. The absolute path is used as both link and thumbnail, and the modification time as
     * lastUpdate. Returns an empty list when the folder is missing or listFiles gives null or
     * nothing.
     */
    public static ArrayList<Wall> getDownloadedWalls(Context context,String pathWallpaper) {
        final ArrayList<Wall> result = new ArrayList<Wall>();
        // Labels files from earlier days with weekday, two-digit day and short month in the device
        // locale, for example "<weekday>, 03 Mar".
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, dd MMM", Locale.getDefault());
        File file = new File(pathWallpaper);
        if (file.exists()) {
            File[] fileList = file.listFiles();
            if (fileList != null && fileList.length > 0) {
                for (File temp : fileList) {
                    if (temp.isFile()) {
                        Wall wall = new Wall();
                        wall.setLink(temp.getAbsolutePath());
                        wall.setLinkThumb(temp.getAbsolutePath());
                        wall.setLastUpdate(temp.lastModified());

                        // Files modified on the current calendar day get the localized today label
                        // instead of a date.
                        if (DateUtils.isToday(wall.getLastUpdate())) {
                            wall.setGroup(context.getResources().getString(R.string.today));
                        } else {
                            wall.setGroup(simpleDateFormat.format(wall.getLastUpdate()));
                        }
                        result.add(wall);
                    }
                }
            }
            // Sorts by lastUpdate in descending order, so the newest file comes first. Comparing
            // boxed Long values avoids subtracting two times.
            Collections.sort(result, new Comparator<Wall>() {
                @Override
                public int compare(Wall lhs, Wall rhs) {
                    return ((Long)rhs.getLastUpdate()).compareTo(lhs.getLastUpdate());
                }
            });
        }

        return result;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 comes from chooseMorePhotos. Any other code calls getData() whatever
        // the result code is.
        switch (requestCode) {
        case 100:
           if (resultCode == Activity.RESULT_OK) {
               ArrayList<Uri> listUri = new ArrayList<Uri>();
               // A single pick arrives through getData(). A multiple pick leaves it null and lists
               // the URIs in ClipData. With neither, HandleImport still runs, copies nothing and
               // then reloads.
               if (data.getData() != null) {
                   listUri.add(data.getData());
               } else {
                   ClipData clipData = data.getClipData();
                   if (clipData != null) {
                       int size = clipData.getItemCount();
                       for (int i = 0; i < size; i++) {
                           listUri.add(clipData.getItemAt(i).getUri());
                       }
                   }
               }
               new HandleImport(listUri).execute();
           }
            break;
        default:
            getData();
            break;
        }
    }

    /**
     * Shows a progress dialog before the copy. After every URI has been tried, it hides the dialog
     * and calls getData().
     */
    private class HandleImport extends AsyncTask<Void, Void, Void> {
        private ArrayList<Uri> uris;

        public HandleImport(ArrayList<Uri> uris) {
            this.uris = uris;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(null);
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (Uri uri : uris) {
                // Each URI has its own try, so one unresolvable or unreadable image does not stop
                // the rest. Paths that resolve to empty are skipped.
                try {
                    String path = RealPathUtil.getRealPathFrom(getApplicationContext(), uri);
                    if (!TextUtils.isEmpty(path)) {
                        File file = new File(path);
                        copyFile(file);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            hideProgressDialog();
            getData();
        }
    }

    /**
     * Copies f into WallzUtils.WALLPAPER_PATH under a name prefixed with the current time in
     * milliseconds, so importing the same file twice makes two copies. For example,
     * /sdcard/DCIM/a.jpg at time 1700 becomes 1700_a.jpg, which is then passed through
     * Utils.formatLocalLink.
     */
    private void copyFile(File f) throws IOException {
        String oldPath = f.getAbsolutePath();

        if (TextUtils.isEmpty(oldPath)) {
            return;
        }

        // Takes the text after the last slash. An empty result falls back to "<time>_.jpg".
        String fileName = oldPath.substring(oldPath.lastIndexOf("/") + 1, oldPath.length());
        if (TextUtils.isEmpty(fileName)) {
            fileName = System.currentTimeMillis() + "_" + ".jpg";
        } else {
            fileName = System.currentTimeMillis() + "_" + fileName;
        }

        File newFile = new File(WallzUtils.WALLPAPER_PATH, Utils.formatLocalLink(fileName));

        // If the source no longer exists, nothing is created and the method returns quietly.
        if (f.exists()) {
            FileInputStream fis = new FileInputStream(f);
            FileChannel src = fis.getChannel();
            FileChannel dst = null;
            try {
                dst = new FileOutputStream(newFile).getChannel();
                if (dst != null && src != null) {
                    // Copies src.size() bytes into the new file, starting at position 0.
                    dst.transferFrom(src, 0, src.size());
                }
            } finally {
                // Both channels are closed in finally, even if the copy throws. Closing a stream's
                // channel also closes the stream.
                if (src != null) {
                    src.close();
                }
                if (dst != null) {
                    dst.close();
                }
            }
        }
    }

}
