package com.renrivel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host fix for Robolectric's legacy canvas: a real canvas clips a bitmap drawn partly outside
 * it, the legacy one throws. The map label icons (padBitmap) draw that way; this clips them.
 */
@Implements(Canvas.class)
public class ClippingCanvasShadow extends ShadowLegacyCanvas {

	@Implementation
	@Override
	protected void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
		Bitmap target = ReflectionHelpers.getField(this, "targetBitmap");
		if (target != null) {
			int width = Math.min(bitmap.getWidth(), target.getWidth() - (int) left);
			int height = Math.min(bitmap.getHeight(), target.getHeight() - (int) top);
			if (width <= 0 || height <= 0) {
				return;
			}
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);
		}
		super.drawBitmap(bitmap, left, top, paint);
	}
}
