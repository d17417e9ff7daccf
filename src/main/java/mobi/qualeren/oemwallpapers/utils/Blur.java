package mobi.qualeren.oemwallpapers.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

/**
 * Blur, dim and grey effects done on the pixels in plain Java, so they run the same everywhere.
 * The source bitmap is never changed; a new ARGB_8888 bitmap of the same size is returned.
 */
public class Blur {
    /**
     * Largest blur radius in pixels; the live wallpaper's blur amount 0..500 maps onto 0..25.
     */
    private static final int MAX_RADIUS = 25;
    private static final int MAX_BLUR_AMOUNT = 500;
    /**
     * grey at this value gives a fully grey image.
     */
    private static final int MAX_GREY = 500;

    /**
     * Applies the live wallpaper's stored amounts (LiveWallpaperSettingsActivity): blur_amount
     * 0..500, dim_amount 0..255 and grey_amount 0..255.
     */
    public static Bitmap getBlurBitmap(Context context, Bitmap bitmap) {
        int blur = Pref.getInstance().getInt("blur_amount", 250);
        int dim = Pref.getInstance().getInt("dim_amount", 128);
        int grey = Pref.getInstance().getInt("grey_amount", 0);
        return getBlurBitmap(context, bitmap, dim, blur * MAX_RADIUS / MAX_BLUR_AMOUNT,
                grey * MAX_GREY / 255);
    }

    /**
     * @param dim    darkening, 0 (none) to 255 (black)
     * @param radius blur radius in pixels, 0 for none
     * @param grey   desaturation, 0 (none) to 500 (fully grey)
     * @return a new bitmap, or null when bitmap is null
     */
    public static Bitmap getBlurBitmap(Context context, Bitmap bitmap, int dim, int radius, int grey) {
        if (bitmap == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && bitmap.getConfig() == Bitmap.Config.HARDWARE) {
            // hardware bitmaps have no readable pixels
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        if (radius > 0) {
            blur(pixels, width, height, radius);
        }
        greyAndDim(pixels, Math.max(0, Math.min(grey, MAX_GREY)), Math.max(0, Math.min(dim, 255)));

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Three box blur passes in each direction, close to a gaussian blur of the given radius.
     */
    private static void blur(int[] pixels, int width, int height, int radius) {
        int boxRadius = Math.max(1, radius / 2);
        int[] temp = new int[pixels.length];
        for (int pass = 0; pass < 3; pass++) {
            // rows, then columns
            boxBlur(pixels, temp, height, width, boxRadius, width, 1);
            boxBlur(temp, pixels, width, height, boxRadius, 1, width);
        }
    }

    /**
     * Averages each pixel with its neighbours within radius along one direction, repeating the
     * edge pixels past the border. The image is read as lineCount lines of length pixels: line k
     * starts at index k * lineStep and its pixels are step apart.
     */
    private static void boxBlur(int[] in, int[] out, int lineCount, int length, int radius,
                                int lineStep, int step) {
        int div = radius * 2 + 1;
        int last = length - 1;
        for (int line = 0; line < lineCount; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + clamp(i, last) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
                int pIn = in[start + clamp(i + radius + 1, last) * step];
                int pOut = in[start + clamp(i - radius, last) * step];
                a += (pIn >>> 24) - (pOut >>> 24);
                r += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    private static int clamp(int i, int last) {
        return i < 0 ? 0 : (i > last ? last : i);
    }

    /**
     * Moves each colour towards its luminance by grey / 500, then scales it by (255 - dim) / 255.
     */
    private static void greyAndDim(int[] pixels, int grey, int dim) {
        if (grey == 0 && dim == 0) {
            return;
        }
        int keep = 255 - dim;
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = (p >> 16) & 0xff;
            int g = (p >> 8) & 0xff;
            int b = p & 0xff;
            if (grey > 0) {
                int l = (r * 299 + g * 587 + b * 114) / 1000;
                r += (l - r) * grey / MAX_GREY;
                g += (l - g) * grey / MAX_GREY;
                b += (l - b) * grey / MAX_GREY;
            }
            r = r * keep / 255;
            g = g * keep / 255;
            b = b * keep / 255;
            pixels[i] = (p & 0xff000000) | (r << 16) | (g << 8) | b;
        }
    }
}
