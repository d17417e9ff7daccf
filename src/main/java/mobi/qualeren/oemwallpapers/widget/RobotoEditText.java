/*
 * Edit field whose typeface comes from a font attribute without namespace in XML, loaded through
 * RobotoTextView's shared font cache.
 */
package mobi.qualeren.oemwallpapers.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

public class RobotoEditText extends EditText {

	public RobotoEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// With null attrs nothing is set. An absent or empty font attribute falls back to the
		// regular font.
		if (attrs != null) {
			String f = attrs.getAttributeValue(null, "font");
			if (TextUtils.isEmpty(f))
				f = "normal";
			setTypeface(RobotoTextView.getTypeface(context, f));
		}

	}

	public RobotoEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (attrs != null) {
			String f = attrs.getAttributeValue(null, "font");
			if (TextUtils.isEmpty(f))
				f = "normal";
			setTypeface(RobotoTextView.getTypeface(context, f));
		}
	}
}
