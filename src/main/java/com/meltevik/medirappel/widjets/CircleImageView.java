/*
 * Clips its image to a circle by reusing the rounded-rectangle clipping of RoundedImageView with a
 * radius of half the shorter side.
 */
package com.meltevik.medirappel.widjets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ImageView dont l'image est découpée en cercle.
 */
public class CircleImageView extends RoundedImageView {

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * For a 100×60 view the radius is 30, so the ends become fully round, and a square view
	 * becomes a circle.
	 */
	@Override
	protected float getRadius(int width, int height) {
		return Math.min(width, height) / 2f;
	}
}
