/*
 * Button whose typeface is picked by a font attribute without namespace in its XML. The name is
 * resolved through RobotoTextView.getTypeface, so it shares that class's names and cached fonts.
 */
package mobi.qualeren.oemwallpapers.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

public class RobotoButton extends Button {

	public RobotoButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Without attributes the default typeface stays. A missing or empty font value becomes
		// normal.
		if (attrs != null) {
			String f = attrs.getAttributeValue(null, "font");
			if (TextUtils.isEmpty(f))
				f = "normal";
			setTypeface(RobotoTextView.getTypeface(context, f));
		}

	}

	public RobotoButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (attrs != null) {
			String f = attrs.getAttributeValue(null, "font");
			if (TextUtils.isEmpty(f))
				f = "normal";
			setTypeface(RobotoTextView.getTypeface(context, f));
		}
	}
}
