/*
 * Decodes a drawable in two passes. The first pass reads only the image's bounds. sampleSize then
 * picks a power-of-two reduction from those bounds, and the second pass decodes the pixels at that
 * reduction.
 */
package com.gallerio.gameofonethousand;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes drawables sampled down to about the size they are shown at, to save memory.
 */
public final class BitmapLoader {

	private BitmapLoader() {
	}

	/**
	 * Decodes a drawable resource. The bitmap is halved while it stays at least width x height,
	 * so it is never smaller than asked and never scaled up. A width or height of 0 or less
	 * decodes at full size.
	 */
	public static Bitmap loadBitmap(int resId, int width, int height, Resources res) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
		// Must be reset, or the second decode would also return no bitmap.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/** The largest power of two that keeps outWidth x outHeight at least width x height. */
	static int sampleSize(int outWidth, int outHeight, int width, int height) {
		int sample = 1;
		if (width <= 0 || height <= 0) {
			return sample;
		}
		// Example: a 1000x800 source asked for at 300x200 gives sample 2, because 500x400 still
		// fits. Sample 4 is refused, because 250 is under the width of 300.
		while (outWidth / (sample * 2) >= width && outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		return sample;
	}
}
