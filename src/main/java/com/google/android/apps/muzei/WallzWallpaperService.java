package com.google.android.apps.muzei;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.google.android.apps.muzei.event.BlurAmountChangedEvent;
import com.google.android.apps.muzei.event.CurrentArtworkDownloadedEvent;
import com.google.android.apps.muzei.event.DimAmountChangedEvent;
import com.google.android.apps.muzei.event.GreyAmountChangedEvent;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import de.greenrobot.event.EventBus;

import mobi.qualeren.oemwallpapers.utils.BitmapUtils;
import mobi.qualeren.oemwallpapers.utils.Blur;
import mobi.qualeren.oemwallpapers.utils.Pref;

/**
 * The app's live wallpaper: the selected image (assets/base.jpg when none is selected), scaled to
 * fill the screen and cropped to the centre, with the blur, dim and grey amounts that
 * LiveWallpaperSettingsActivity stores.
 */
public class WallzWallpaperService extends WallpaperService {
    private static final String KEY_PATH_SELECTED = "key_path_selected";
    private static final String DEFAULT_IMAGE = "base.jpg";

    /**
     * True when the current live wallpaper is this service.
     */
    public static boolean isRunning(Context context) {
        WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
        return info != null && context.getPackageName().equals(info.getPackageName())
                && WallzWallpaperService.class.getName().equals(info.getServiceName());
    }

    /**
     * The image the wallpaper shows (a file path, "file://" allowed), or null for the default.
     */
    public static String getPathSelected() {
        return Pref.getInstance().getString(KEY_PATH_SELECTED, null);
    }

    /**
     * Kept across restarts. Running engines pick it up on a CurrentArtworkDownloadedEvent.
     */
    public static void setPathSelected(String path) {
        Pref.getInstance().setString(KEY_PATH_SELECTED, path);
    }

    @Override
    public Engine onCreateEngine() {
        return new WallzEngine();
    }

    /**
     * Loads and renders on its own background thread and draws from there with Canvas. While
     * visible it listens for the amount events and for a new image.
     */
    public class WallzEngine extends Engine {
        private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
        private int mWidth, mHeight;
        /**
         * The selected image at the surface size, and the same with the effects applied.
         */
        private Bitmap mImage, mFrame;
        /**
         * The stored amounts mFrame was rendered with.
         */
        private String mFrameAmounts;
        /**
         * The last new-image event acted on: registerSticky hands the sticky one over again on
         * every registration.
         */
        private Object mArtworkEvent;

        public WallzEngine() {
            // the first render reads the current path anyway
            mArtworkEvent = EventBus.getDefault().getStickyEvent(CurrentArtworkDownloadedEvent.class);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            synchronized (this) {
                mWidth = width;
                mHeight = height;
            }
            render(false);
        }

        @Override
        public void onSurfaceRedrawNeeded(SurfaceHolder holder) {
            super.onSurfaceRedrawNeeded(holder);
            draw();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (visible) {
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().registerSticky(this);
                }
                // amount events sent while hidden were not received
                String frameAmounts;
                synchronized (this) {
                    frameAmounts = mFrameAmounts;
                }
                if (frameAmounts != null && !frameAmounts.equals(getAmounts())) {
                    render(false);
                } else {
                    draw();
                }
            } else if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            mExecutor.shutdownNow();
        }

        public void onEventMainThread(BlurAmountChangedEvent event) {
            render(false);
        }

        public void onEventMainThread(DimAmountChangedEvent event) {
            render(false);
        }

        public void onEventMainThread(GreyAmountChangedEvent event) {
            render(false);
        }

        public void onEventMainThread(CurrentArtworkDownloadedEvent event) {
            if (event != mArtworkEvent) {
                mArtworkEvent = event;
                render(true);
            }
        }

        /**
         * Re-applies the stored amounts, reloading the image first when reload is set or the
         * surface size changed, then draws.
         */
        private void render(final boolean reload) {
            if (mExecutor.isShutdown()) {
                return;
            }
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    int width, height;
                    Bitmap image;
                    synchronized (WallzEngine.this) {
                        width = mWidth;
                        height = mHeight;
                        image = mImage;
                    }
                    if (width <= 0 || height <= 0) {
                        return;
                    }
                    if (reload || image == null || image.getWidth() != width || image.getHeight() != height) {
                        image = loadImage(width, height);
                        if (image == null) {
                            return;
                        }
                    }
                    String amounts = getAmounts();
                    Bitmap frame = Blur.getBlurBitmap(getApplicationContext(), image);
                    synchronized (WallzEngine.this) {
                        if (mImage != null && mImage != image) {
                            mImage.recycle();
                        }
                        if (mFrame != null) {
                            mFrame.recycle();
                        }
                        mImage = image;
                        mFrame = frame;
                        mFrameAmounts = amounts;
                    }
                    draw();
                }
            });
        }

        /**
         * Draws the last rendered frame over the whole surface (black until there is one).
         */
        private synchronized void draw() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    canvas.drawColor(Color.BLACK);
                    if (mFrame != null) {
                        canvas.drawBitmap(mFrame, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()),
                                new Paint(Paint.FILTER_BITMAP_FLAG));
                    }
                }
            } finally {
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }

        /**
         * The selected image (else the default one) scaled to fill width x height, cropped to
         * the centre.
         */
        private Bitmap loadImage(int width, int height) {
            Bitmap source = null;
            String path = getPathSelected();
            if (!TextUtils.isEmpty(path)) {
                source = decodeFile(path.startsWith("file://") ? path.substring("file://".length()) : path,
                        width, height);
            }
            if (source == null) {
                InputStream in = null;
                try {
                    in = getAssets().open(DEFAULT_IMAGE);
                    source = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
            if (source == null) {
                return null;
            }
            Bitmap image = BitmapUtils.resizeDrawable(new BitmapDrawable(getResources(), source), width, height);
            source.recycle();
            return image;
        }

        /**
         * Decodes a file, sampled down by powers of two while it stays at least width x height.
         */
        private Bitmap decodeFile(String file, int width, int height) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int sample = 1;
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            return BitmapFactory.decodeFile(file, options);
        }

        private String getAmounts() {
            return Pref.getInstance().getInt("blur_amount", 250) + "/"
                    + Pref.getInstance().getInt("dim_amount", 128) + "/"
                    + Pref.getInstance().getInt("grey_amount", 0);
        }
    }
}
