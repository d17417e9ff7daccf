/*
 * Stand-in for com.github.florent37.glidepalette.GlidePalette (not served by any registry here):
 * only the members this app calls. The colour work is palette-v7's.
 */
package com.github.florent37.glidepalette;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.graphics.Palette;
import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * A Glide listener that, when the image arrives, takes one swatch of its palette (chosen by a
 * {@link Profile} value) and paints a view's background with it. Glide still sets the image.
 */
public class GlidePalette implements RequestListener<Drawable> {
    /** Bitmaps without pixels of their own are drawn at most this wide/high for the palette. */
    private static final int SAMPLE_SIZE = 100;

    private int mProfile = Profile.VIBRANT;
    private View mBackgroundView;

    /**
     * @param url the address of the image the request loads; the palette is taken from the
     *            image Glide delivers for it, so the address itself is not read again
     */
    public static GlidePalette with(String url) {
        return new GlidePalette();
    }

    /**
     * @param profile one of the {@link Profile} values
     */
    public GlidePalette use(int profile) {
        mProfile = profile;
        return this;
    }

    public GlidePalette intoBackground(View view) {
        mBackgroundView = view;
        return this;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                   DataSource dataSource, boolean isFirstResource) {
        Bitmap bitmap = toBitmap(resource);
        if (bitmap != null && mBackgroundView != null) {
            Palette.Swatch swatch = getSwatch(Palette.from(bitmap).generate());
            if (swatch != null) {
                mBackgroundView.setBackgroundColor(swatch.getRgb());
            }
        }
        // false: Glide goes on and sets the image on its target.
        return false;
    }

    private Palette.Swatch getSwatch(Palette palette) {
        switch (mProfile) {
            case Profile.VIBRANT:
                return palette.getVibrantSwatch();
            case Profile.VIBRANT_DARK:
                return palette.getDarkVibrantSwatch();
            case Profile.VIBRANT_LIGHT:
                return palette.getLightVibrantSwatch();
            case Profile.MUTED:
                return palette.getMutedSwatch();
            case Profile.MUTED_DARK:
                return palette.getDarkMutedSwatch();
            case Profile.MUTED_LIGHT:
                return palette.getLightMutedSwatch();
            default:
                return null;
        }
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        float scale = Math.min(1f, (float) SAMPLE_SIZE / Math.max(width, height));
        int sampleWidth = Math.max(1, Math.round(width * scale));
        int sampleHeight = Math.max(1, Math.round(height * scale));
        Bitmap bitmap = Bitmap.createBitmap(sampleWidth, sampleHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The drawable's own bounds are put back, so it still fits its view.
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, sampleWidth, sampleHeight);
        drawable.draw(canvas);
        drawable.setBounds(bounds);
        return bitmap;
    }

    /**
     * Which palette swatch paints the background.
     */
    public static final class Profile {
        public static final int VIBRANT = 0;
        public static final int VIBRANT_DARK = 1;
        public static final int VIBRANT_LIGHT = 2;
        public static final int MUTED = 3;
        public static final int MUTED_DARK = 4;
        public static final int MUTED_LIGHT = 5;

        private Profile() {
        }
    }
}
