/*
 * Text view that sets its typeface from an XML font attribute. Its static getTypeface lookup is
 * also used by RobotoButton and RobotoEditText. Each known font name maps to one asset file. Its
 * Typeface is loaded on first request and reused from a static map afterwards.
 */
package mobi.qualeren.oemwallpapers.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;

public class RobotoTextView extends TextView {

	/**
	 * Keyed by font name. Only the seven recognised names are ever stored, because unrecognised
	 * names return before the put.
	 */
	private static HashMap<String, Typeface> FONTMAP = new HashMap<String, Typeface>();

	public static Typeface getTypeface(Context context, String font) {
		Typeface tf = null;
		AssetManager am = context.getAssets();
		if(!FONTMAP.containsKey(font)) {
			// An unknown name, for example "bold", misses every branch and recurses with "normal".
			// It gets the regular font, with no map entry added under "bold".
			if("normal".equals(font))//regular
				tf = Typeface.createFromAsset(am, "regular.ttf");
			else if("lato".equals(font))
				tf = Typeface.createFromAsset(am, "Lato-Regular.ttf");
			else if("latobold".equals(font))
				tf = Typeface.createFromAsset(am, "Lato-Bold.ttf");
			else if("medium".equals(font))
				tf = Typeface.createFromAsset(am, "medium.ttf");
			else if("mono".equals(font))
				tf = Typeface.createFromAsset(am, "mono.ttf");
			else if("monomedium".equals(font))
				tf = Typeface.createFromAsset(am, "monomedium.ttf");
			else if("light".equals(font))
				tf = Typeface.createFromAsset(am, "light.ttf");
			else
				return getTypeface(context, "normal");
			FONTMAP.put(font, tf);
		}else
			tf = FONTMAP.get(font);
		return tf;
	}

	public RobotoTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Attribute read with a null namespace, so the XML must write font="mono" without a
		// prefix.
		if (attrs != null) {
			String f = attrs.getAttributeValue(null, "font");
			if (TextUtils.isEmpty(f))
				f = "normal";
			setTypeface(getTypeface(context, f));
		}

	}

	public RobotoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// This constructor calls super directly rather than the three-argument constructor, so the
		// font lookup is repeated here.
		if (attrs != null) {
			String f = attrs.getAttributeValue(null, "font");
			if (TextUtils.isEmpty(f))
				f = "normal";
			setTypeface(getTypeface(context, f));
		}
	}
}
