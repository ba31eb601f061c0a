package com.eltera.buzzi.addir;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap for the background behind the second page of a learned remote.
 */
public class Blur {

	/**
	 * Returns a blurred copy of src: a box blur of the given radius along the rows, then along
	 * the columns. Pixels past an edge repeat the edge pixel. src itself is left unchanged;
	 * context is not needed for this blur.
	 */
	public static Bitmap fastblur(Context context, Bitmap src, int radius) {
		int w = src.getWidth();
		int h = src.getHeight();
		int[] pixels = new int[w * h];
		int[] temp = new int[w * h];
		src.getPixels(pixels, 0, w, 0, 0, w, h);

		blurLines(pixels, temp, h, w, w, 1, radius);
		blurLines(temp, pixels, w, h, 1, w, radius);

		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, w, 0, 0, w, h);
		return result;
	}

	/**
	 * Averages each pixel with the radius pixels on either side of it on its line. Line n starts
	 * at index n * lineStep and its pixels are step apart.
	 */
	private static void blurLines(int[] in, int[] out, int lines, int length, int lineStep,
			int step, int radius) {
		int window = 2 * radius + 1;
		for (int line = 0; line < lines; line++) {
			int start = line * lineStep;
			int a = 0, r = 0, g = 0, b = 0;
			for (int k = -radius; k <= radius; k++) {
				int p = in[start + clamp(k, length) * step];
				a += p >>> 24;
				r += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int k = 0; k < length; k++) {
				out[start + k * step] = ((a / window) << 24) | ((r / window) << 16)
						| ((g / window) << 8) | (b / window);
				int leaving = in[start + clamp(k - radius, length) * step];
				int entering = in[start + clamp(k + radius + 1, length) * step];
				a += (entering >>> 24) - (leaving >>> 24);
				r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
				g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
				b += (entering & 0xff) - (leaving & 0xff);
			}
		}
	}

	private static int clamp(int index, int length) {
		return index < 0 ? 0 : (index >= length ? length - 1 : index);
	}
}
