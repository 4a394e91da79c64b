/*
 * A bitmap drawable that stands in for an image. It draws a default item graphic inside a square
 * whose sides come from the x30 dimension resource. The drawable's own bounds and the inner
 * drawable's bounds are set to the same rectangle, so layout reserves exactly the space the
 * graphic fills.
 */
package com.elraren.didi.app.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.elraren.didi.R;

public class URLDrawable extends BitmapDrawable {
	/**
	 * Whatever this field holds is what draw() renders. Subclasses and same-package code can
	 * replace it.
	 */
	protected Drawable drawable;

	public URLDrawable(Context context) {
		setBounds(getDefaultImageBounds(context));
		drawable = context.getResources().getDrawable(R.drawable.ic_default_item);
		drawable.setBounds(getDefaultImageBounds(context));
	}

	@Override
	public void draw(Canvas canvas) {
		// When the field is null, nothing is drawn.
		if (drawable != null) {
			drawable.draw(canvas);
		}
	}


	public Rect getDefaultImageBounds(Context context) {
		int defaultImgeWidth = context.getResources().getDimensionPixelSize(R.dimen.x30);
		int defaultImgeHeight = context.getResources().getDimensionPixelSize(R.dimen.x30);
		Rect rect = new Rect(0, 0, defaultImgeWidth, defaultImgeHeight);
		return rect;
	}

}
