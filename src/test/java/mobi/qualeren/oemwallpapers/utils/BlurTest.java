/*
 * Passes a 60x20 bitmap, red on the left half and blue on the right, through Blur.getBlurBitmap
 * with one effect at a time. The calls show the argument order dim, blur, grey. The two-argument
 * overload reads the stored amounts and maps them onto those same arguments. Native graphics mode
 * makes the pixel values real rather than stubbed.
 */
package mobi.qualeren.oemwallpapers.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import mobi.qualeren.oemwallpapers.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Blur's output: blurred, dimmed and greyed pixels, from given or stored amounts. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurTest extends AppTestBase {

    @Test
    public void blurMixesAnEdgeDimDarkensGreyDesaturatesAndStoredAmountsMapOntoThem() {
        Context context = RuntimeEnvironment.getApplication();
        // Columns 0 to 29 are red and 30 to 59 are blue, so the colour changes between columns 29
        // and 30.
        Bitmap source = Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 20; y++) source.setPixel(x, y, x < 30 ? Color.RED : Color.BLUE);
        }

        Bitmap blurred = Blur.getBlurBitmap(context, source, 0, 10, 0);
        // With blur 10 the border pixel mixes red and blue. Columns 0 and 59 lie 29 pixels from
        // the border, beyond the blur's reach, and keep their pure colour.
        int edge = blurred.getPixel(29, 10);
        assertTrue(Color.red(edge) > 60 && Color.red(edge) < 200 && Color.blue(edge) > 60 && Color.blue(edge) < 200);
        assertEquals(Color.RED, blurred.getPixel(0, 10));
        assertEquals(Color.BLUE, blurred.getPixel(59, 10));
        // The result is a new bitmap, and the source keeps its pixels.
        assertEquals("source untouched", Color.RED, source.getPixel(29, 10));

        int dimmed = Blur.getBlurBitmap(context, source, 128, 0, 0).getPixel(0, 0);
        // Dim 128 roughly halves each channel: red 255 becomes about 127, within 1, and alpha
        // stays fully opaque.
        assertEquals(127, Color.red(dimmed), 1);
        assertEquals(255, Color.alpha(dimmed));

        int grey = Blur.getBlurBitmap(context, source, 0, 0, 500).getPixel(0, 0);
        // Grey 500 gives equal, non-zero channels. Grey 250 only partly desaturates: red stays
        // above the full-grey value and green rises above 0.
        assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey) && Color.red(grey) > 0);
        int halfGrey = Blur.getBlurBitmap(context, source, 0, 0, 250).getPixel(0, 0);
        assertTrue(Color.red(halfGrey) < 255 && Color.red(halfGrey) > Color.red(grey) && Color.green(halfGrey) > 0);

        // the live wallpaper's stored amounts: blur 0..500, dim and grey 0..255
        Pref.getInstance().setInt("blur_amount", 500);
        Pref.getInstance().setInt("dim_amount", 128);
        Pref.getInstance().setInt("grey_amount", 255);
        // The stored full-scale values map to the call's full-scale amounts: blur 500 becomes 25,
        // grey 255 becomes 500, and dim 128 passes through unchanged.
        assertTrue(Blur.getBlurBitmap(context, source).sameAs(Blur.getBlurBitmap(context, source, 128, 25, 500)));
    }
}
