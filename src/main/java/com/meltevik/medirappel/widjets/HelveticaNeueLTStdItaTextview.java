/*
 * Shows text in the same asset font as HelveticaNeueLTStdLightTextview, but italic, by overriding
 * the getStyle hook that the parent constructor calls.
 */
package com.meltevik.medirappel.widjets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

/**
 * TextView écrit en Helvetica Light italique.
 */
public class HelveticaNeueLTStdItaTextview extends HelveticaNeueLTStdLightTextview {

	public HelveticaNeueLTStdItaTextview(Context context) {
		this(context, null);
	}

	public HelveticaNeueLTStdItaTextview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getStyle() {
		return Typeface.ITALIC;
	}
}
