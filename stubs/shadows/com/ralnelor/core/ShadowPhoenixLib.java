package com.ralnelor.core;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native libraries behind PhoenixLib (gnustl_shared, opencv_java and Phoenix),
 * which can't be had here: a Robolectric shadow, named in robolectric.properties, that skips the
 * System.loadLibrary block and does the conversion in plain Java. The photo becomes grey levels
 * with the contrast stretched over 0 to 255, black and white (split at the mean) when binarization
 * is asked for, and the quality score is the photo's contrast: the standard deviation of its grey
 * levels against the largest one possible, on a 0 to 100 scale.
 */
@Implements(PhoenixLib.class)
public class ShadowPhoenixLib {

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static double convertImage(Bitmap inputbitmap, Bitmap outputbitmap,
			boolean processBinarization) {
		int[] grey = grey(inputbitmap);
		double score = convert(grey, processBinarization);
		int[] pixels = new int[grey.length];
		for (int i = 0; i < grey.length; i++) {
			pixels[i] = Color.rgb(grey[i], grey[i], grey[i]);
		}
		outputbitmap.setPixels(pixels, 0, inputbitmap.getWidth(), 0, 0, inputbitmap.getWidth(),
				inputbitmap.getHeight());
		return score;
	}

	/**
	 * Arguments as innerID.convertImage passes them: rows, columns, the input's size in bytes, the
	 * input pixels and the array the result goes into, in the input's layout. A pixel's grey level is
	 * the mean of its first three bytes (one byte for grey input); a fourth byte is copied as it is.
	 */
	@Implementation
	protected static double convertImage(int rows, int columns, int bytelength, byte[] pixelData,
			byte[] outputPixelData, boolean processBinarization) {
		int[] grey = new int[rows * columns];
		int bytesPerPixel = bytelength / grey.length;
		int channels = Math.min(bytesPerPixel, 3);
		for (int p = 0; p < grey.length; p++) {
			for (int c = 0; c < channels; c++) {
				grey[p] += pixelData[p * bytesPerPixel + c] & 0xff;
			}
			grey[p] /= channels;
		}
		double score = convert(grey, processBinarization);
		System.arraycopy(pixelData, 0, outputPixelData, 0, bytelength);
		for (int p = 0; p < grey.length; p++) {
			for (int c = 0; c < channels; c++) {
				outputPixelData[p * bytesPerPixel + c] = (byte) grey[p];
			}
		}
		return score;
	}

	/** The bitmap's grey levels, row by row. */
	static int[] grey(Bitmap bitmap) {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = (Color.red(pixels[i]) + Color.green(pixels[i]) + Color.blue(pixels[i])) / 3;
		}
		return pixels;
	}

	/** The contrast of the grey levels, 0 (flat) to 100. */
	static double score(int[] grey) {
		double sum = 0, squares = 0;
		for (int g : grey) {
			sum += g;
			squares += (double) g * g;
		}
		double mean = sum / grey.length;
		return Math.min(100, 100 * Math.sqrt(squares / grey.length - mean * mean) / 127.5);
	}

	/** Stretches the grey levels in place, then splits them at their mean if asked; gives the score. */
	private static double convert(int[] grey, boolean binarize) {
		double score = score(grey);
		int min = 255, max = 0;
		for (int g : grey) {
			min = Math.min(min, g);
			max = Math.max(max, g);
		}
		long sum = 0;
		for (int i = 0; i < grey.length; i++) {
			grey[i] = max > min ? (grey[i] - min) * 255 / (max - min) : grey[i];
			sum += grey[i];
		}
		if (binarize) {
			for (int i = 0; i < grey.length; i++) {
				grey[i] = grey[i] * (long) grey.length >= sum ? 255 : 0;
			}
		}
		return score;
	}
}
