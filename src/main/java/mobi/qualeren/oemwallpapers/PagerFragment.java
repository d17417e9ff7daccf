package mobi.qualeren.oemwallpapers;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.clans.fab.FloatingActionMenu;

import java.io.File;

import mobi.qualeren.oemwallpapers.model.Category;
import mobi.qualeren.oemwallpapers.model.Wall;
import mobi.qualeren.oemwallpapers.utils.Utils;
import mobi.qualeren.oemwallpapers.utils.WallzUtils;

import uk.co.senab.photoview.PhotoView;

/**
 * One page of PagerActivity: a wall full screen, with set as wallpaper, download, blur and share.
 * Types 2 and 3 are local files (the wall's link is the file's path); the other types are loaded
 * from the wall's link, or its compressed link on the lowest resolution tier.
 */
public class PagerFragment extends Fragment implements View.OnClickListener {
    /**
     * Downloads started since the main screen opened; MainActivity resets it.
     */
    public static int sDownloadCount = 0;

    private Category mCategory;
    private Wall mWall;
    private int mType;
    private PhotoView mPhotoView;
    private View mProgress;
    private FloatingActionMenu mFabMenu;

    public static PagerFragment getInstance(Category category, Wall wall, int type) {
        PagerFragment fragment = new PagerFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_category", category);
        bundle.putParcelable("extra_wall", wall);
        bundle.putInt("extra_type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // PagerActivity leaves the share item to its pages; only the current page's menu is
        // visible, so only it receives the item.
        setHasOptionsMenu(true);
        Bundle bundle = getArguments();
        mCategory = bundle.getParcelable("extra_category");
        mWall = bundle.getParcelable("extra_wall");
        mType = bundle.getInt("extra_type");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pager, container, false);
        mPhotoView = (PhotoView) view.findViewById(R.id.photo_view);
        mProgress = view.findViewById(R.id.progress);
        mFabMenu = (FloatingActionMenu) view.findViewById(R.id.fab_menu);
        view.findViewById(R.id.fab_set).setOnClickListener(this);
        view.findViewById(R.id.fab_download).setOnClickListener(this);
        view.findViewById(R.id.fab_blur).setOnClickListener(this);
        // A local wall is already downloaded.
        if (isLocal()) {
            view.findViewById(R.id.fab_download).setVisibility(View.GONE);
        }

        mProgress.setVisibility(View.VISIBLE);
        Glide.with(this).load(getModel()).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                mProgress.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                mProgress.setVisibility(View.GONE);
                return false;
            }
        }).into(mPhotoView);
        return view;
    }

    private boolean isLocal() {
        return mType == 2 || mType == 3;
    }

    private String getLocalPath() {
        return Utils.formatLocalLink(mWall.getLink());
    }

    /**
     * The full link of a remote wall. The lowest tier ("0" in the "resolution" setting) takes the
     * compressed image when there is one; relative links are on the wallpaper server.
     */
    private String getRemoteLink() {
        String link = mWall.getLink();
        if (SettingsFragment.getResolution() == 0 && !TextUtils.isEmpty(mWall.getLinkCompressed())) {
            link = mWall.getLinkCompressed();
        }
        if (link.indexOf("http") == -1) {
            link = "http://images.example/" + link;
        }
        return link;
    }

    /**
     * What Glide loads: the file for local walls, else the remote link.
     */
    private Object getModel() {
        return isLocal() ? new File(getLocalPath()) : getRemoteLink();
    }

    @Override
    public void onClick(View v) {
        mFabMenu.close(true);
        switch (v.getId()) {
            case R.id.fab_set:
                new SetWallpaper(getActivity().getApplicationContext()).execute();
                break;
            case R.id.fab_download:
                download();
                break;
            case R.id.fab_blur:
                if (isLocal()) {
                    QuickBlurActivity.start(getActivity(), mWall, getLocalPath());
                } else {
                    new SaveForBlur(getActivity().getApplicationContext()).execute();
                }
                break;
        }
    }

    /**
     * Downloads the wall into the Wallz folder through the DownloadManager; DownloadActivity
     * refreshes on its completion broadcast.
     */
    private void download() {
        String link = getRemoteLink();
        String name = Uri.parse(link).getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            name = System.currentTimeMillis() + ".jpg";
        } else if (name.indexOf('.') == -1) {
            name = name + ".jpg";
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(link));
        request.setTitle(name);
        request.setDescription(mCategory != null ? mCategory.getName() : getString(R.string.app_name));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationUri(Uri.fromFile(new File(WallzUtils.WALLPAPER_PATH, name)));
        request.allowScanningByMediaScanner();
        ((DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        sDownloadCount++;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_mnu_share) {
            // The menu with the share item is shown for the remote types (1 and 4) only.
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, isLocal() ? getLocalPath() : getRemoteLink());
            startActivity(Intent.createChooser(intent, null));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the wall as a bitmap of at least the display's size off the main thread and sets it
     * as the wallpaper (WallzUtils shows the toast).
     */
    private class SetWallpaper extends AsyncTask<Void, Void, Void> {
        private final Context mContext;
        private final Object mModel = getModel();

        SetWallpaper(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Bitmap bitmap = Glide.with(mContext).asBitmap().load(mModel)
                        .submit(WallzApplication.sWidthDisplay, WallzApplication.sHeightDisplay).get();
                WallzUtils.getInstance(mContext).setWallpaper(bitmap, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the remote wall's file off the main thread (Glide's download cache) and opens it in
     * QuickBlurActivity.
     */
    private class SaveForBlur extends AsyncTask<Void, Void, String> {
        private final Context mContext;
        private final String mLink = getRemoteLink();

        SaveForBlur(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                return Glide.with(mContext).downloadOnly().load(mLink).submit().get().getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file) {
            mProgress.setVisibility(View.GONE);
            if (file != null && getActivity() != null) {
                QuickBlurActivity.start(getActivity(), mWall, file);
            }
        }
    }
}
