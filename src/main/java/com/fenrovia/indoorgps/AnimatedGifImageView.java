/*
 * Loads a drawable resource into this view and starts it when it is animatable; otherwise the
 * image shows still.
 */
package com.fenrovia.indoorgps;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that plays an animated GIF drawable.
 */
public class AnimatedGifImageView extends ImageView {

	public AnimatedGifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	void setAnimatedGif(int drawableId, ImageScaleMode scaleType) {
		setScaleType(ScaleType.FIT_CENTER);
		setImageResource(drawableId);
		// The Animatable check is needed because only such drawables, such as AnimationDrawable,
		// have a start method.
		Drawable drawable = getDrawable();
		if (drawable instanceof Animatable)
			((Animatable) drawable).start();
	}
}
