/*
 * Static bridge to native fingerprint code. generateImageTemplates turns a bitmap into a list of
 * templates. verify compares two such lists, given with their sizes, and returns an int score.
 */
package com.ralnelor.core;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class TFPMatcher {
	   static {
		 	 System.loadLibrary("gnustl_shared");
		     System.loadLibrary("opencv_java");
		     System.loadLibrary("TFPMatcher");
		    }

		    public TFPMatcher() {
		    }

		    public static native int verify(ArrayList<FingerPrintTemplate> fpTemplate1, ArrayList<FingerPrintTemplate> fpTemplate2, int size1, int size2); 
		    public static native ArrayList<FingerPrintTemplate> generateImageTemplates(Bitmap inputbitmap, String aCacheDirectory);
}
