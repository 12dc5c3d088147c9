/*
 * Stand-in for the Aviary SDK class com.aviary.android.feather.library.utils.MatrixUtils, which is
 * not served by Maven Central. Written for this project from its callers (StickersPanel); it is
 * not the vendor's code.
 */
package com.aviary.android.feather.library.utils;

import android.graphics.Matrix;

public final class MatrixUtils {

	private MatrixUtils() {
	}

	/**
	 * Maps the points (x0, y0, x1, y1, ...) through the matrix, in place.
	 */
	public static void mapPoints(Matrix matrix, float[] points) {
		matrix.mapPoints(points);
	}
}
