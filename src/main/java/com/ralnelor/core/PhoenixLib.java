/*
 * Static wrappers for native image conversion. Loading the class first loads the C++ runtime and
 * the OpenCV library, then Phoenix. Both overloads return a double quality score.
 */
package com.ralnelor.core;

import android.graphics.Bitmap;

public class PhoenixLib {
	   static {
		 	 System.loadLibrary("gnustl_shared");
		     System.loadLibrary("opencv_java");
		     System.loadLibrary("Phoenix");
		    }

		    public PhoenixLib() {
		    }

		    public static native double convertImage(Bitmap inputbitmap, Bitmap outputbitmap, boolean processBinarization);
		    
		    public static native double convertImage( int baseWidth, int baseHeight, int stride, byte[] inputImageData, byte[] outputImageData, boolean binarizationFlag); 
}
