/*
 * Loads a font from the app assets in its constructor and applies it with the style returned by
 * getStyle, which subclasses override to change the style.
 */
package com.meltevik.medirappel.widjets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView écrit en Helvetica Light (police des assets).
 */
public class HelveticaNeueLTStdLightTextview extends TextView {

	public HelveticaNeueLTStdLightTextview(Context context) {
		this(context, null);
	}

	public HelveticaNeueLTStdLightTextview(Context context, AttributeSet attrs) {
		super(context, attrs);
		// getStyle runs during construction, before a subclass's field initializers, so an
		// override must not depend on its own fields; the font is loaded again for each view.
		setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/HelveticaLTStd-Light.otf"), getStyle());
	}

	protected int getStyle() {
		return Typeface.NORMAL;
	}
}
