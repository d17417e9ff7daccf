package mobi.qualeren.oemwallpapers.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtils {

    /**
     * The drawable's bitmap scaled to fill width x height, cropped to the centre. Null when the
     * drawable holds no bitmap (then drawableToBitmap can render it) or the size is empty.
     */
    public static Bitmap resizeDrawable(Drawable drawable, int width, int height) {
        if (!(drawable instanceof BitmapDrawable) || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap source = ((BitmapDrawable) drawable).getBitmap();
        if (source == null || source.getWidth() <= 0 || source.getHeight() <= 0) {
            return null;
        }
        float scale = Math.max(width / (float) source.getWidth(), height / (float) source.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - source.getWidth() * scale) / 2f,
                (height - source.getHeight() * scale) / 2f);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * Renders any drawable stretched over width x height. Null for no drawable or an empty size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        if (drawable == null || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return result;
    }

    /**
     * Writes the bitmap as a JPEG named name into WallzUtils.WALLPAPER_PATH_BLUR (a leading "/"
     * in name is allowed). Returns the file's path, or null when it could not be written.
     */
    public static String saveBitmap(Bitmap bitmap, String name) {
        File folder = new File(WallzUtils.WALLPAPER_PATH_BLUR);
        folder.mkdirs();
        File file = new File(folder, name);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                return null;
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Decodes an http(s) URL, or a file path with or without "file://". Null when it can't.
     */
    public static Bitmap decode(String pathOrUrl) {
        if (pathOrUrl == null || pathOrUrl.length() == 0) {
            return null;
        }
        if (pathOrUrl.startsWith("http://") || pathOrUrl.startsWith("https://")) {
            HttpURLConnection connection = null;
            InputStream in = null;
            try {
                connection = (HttpURLConnection) new URL(pathOrUrl).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(20000);
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                in = connection.getInputStream();
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        String path = pathOrUrl.startsWith("file://") ? pathOrUrl.substring("file://".length()) : pathOrUrl;
        return BitmapFactory.decodeFile(path);
    }
}
