package jp.lanrania.gnssview.android.ar;

import android.graphics.Bitmap;

public final class GLUserUtils {
	private GLUserUtils() {
	}

	/**
	 * Bitmap from glReadPixels output: GL_RGBA bytes read into ints, bottom row first. The rows are
	 * flipped and red and blue swapped into Android's ARGB order; alpha is kept.
	 */
	public static Bitmap createBitmap(int[] pixels, int width, int height, Bitmap.Config config) {
		int[] argb = new int[width * height];
		for (int row = 0; row < height; row++) {
			int src = row * width;
			int dst = (height - 1 - row) * width;
			for (int col = 0; col < width; col++) {
				int c = pixels[src + col];
				argb[dst + col] = (c & 0xFF00FF00) | ((c & 0x000000FF) << 16) | ((c >>> 16) & 0x000000FF);
			}
		}
		return Bitmap.createBitmap(argb, width, height, config);
	}
}
