package com.meltevik.medirappel.widjets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView dont l'image est découpée en rectangle aux coins arrondis.
 */
public class RoundedImageView extends ImageView {

	private final Path mClip = new Path();
	private final RectF mBounds = new RectF();

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @return le rayon des coins, pour une vue de largeur et de hauteur données
	 */
	protected float getRadius(int width, int height) {
		return Math.min(width, height) / 8f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = getRadius(getWidth(), getHeight());
		mBounds.set(0, 0, getWidth(), getHeight());
		mClip.reset();
		mClip.addRoundRect(mBounds, radius, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
