/*
 * Turns a hue angle into a colour filter. adjustHue builds a 4×5 colour matrix that turns every
 * colour around the grey axis by the given angle and keeps its luminance, then returns it as a
 * ColorMatrixColorFilter for a drawable, image view or paint. The shared luminance weights appear
 * in every colour cell of the matrix.
 */
package de.almelor.lib.android.AlmeLor.Helper;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Builds colour filters from colour matrices.
 */
public class PAColorFilterGenerator {
	// Luminance weights of red, green and blue; the hue rotation keeps the luminance.
	private static final float kLumR = 0.213f;
	private static final float kLumG = 0.715f;
	private static final float kLumB = 0.072f;

	/**
	 * Returns a ColorMatrixColorFilter that rotates the hue of every pixel by the given degrees.
	 */
	public static ColorFilter adjustHue(float degrees) {
		// Any angle works, negative or above 360, because cosine and sine make 360 the same as 0.
		double radians = Math.toRadians(degrees);
		float cos = (float) Math.cos(radians);
		float sin = (float) Math.sin(radians);

		// The matrix is row-major 4×5: each row gives the new red, green, blue or alpha, and its
		// columns weigh the old red, green, blue and alpha and add an offset, here always 0. At 0
		// degrees (cos 1, sin 0) the red row is 0.213 + 0.787 = 1, 0.715 − 0.715 = 0 and 0.072 −
		// 0.072 = 0, and the other rows work out the same way, so colours stay unchanged. The last
		// row passes alpha through at every angle.
		float[] matrix = new float[] {
			kLumR + cos * (1 - kLumR) + sin * (-kLumR), kLumG + cos * (-kLumG) + sin * (-kLumG), kLumB + cos * (-kLumB) + sin * (1 - kLumB), 0, 0,
			kLumR + cos * (-kLumR) + sin * (0.143f), kLumG + cos * (1 - kLumG) + sin * (0.140f), kLumB + cos * (-kLumB) + sin * (-0.283f), 0, 0,
			kLumR + cos * (-kLumR) + sin * (-(1 - kLumR)), kLumG + cos * (-kLumG) + sin * (kLumG), kLumB + cos * (1 - kLumB) + sin * (kLumB), 0, 0,
			0, 0, 0, 1, 0
		};
		return new ColorMatrixColorFilter(new ColorMatrix(matrix));
	}
}
