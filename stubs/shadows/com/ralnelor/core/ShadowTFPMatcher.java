package com.ralnelor.core;

import android.graphics.Bitmap;

import com.machinezoo.sourceafis.FingerprintImage;
import com.machinezoo.sourceafis.FingerprintMatcher;
import com.machinezoo.sourceafis.FingerprintTemplate;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;

/**
 * Stand-in for the native libraries behind TFPMatcher (gnustl_shared, opencv_java and
 * TFPMatcher), which can't be had here: a Robolectric shadow, named in robolectric.properties,
 * that skips the System.loadLibrary block and hands the work on to SourceAFIS. A converted image
 * gives one template (the image is not split into fingers, so its location is UNKNOWN) whose data
 * is the SourceAFIS template and whose quality is the image's contrast; verify sums the SourceAFIS
 * scores of the templates at the same index.
 */
@Implements(TFPMatcher.class)
public class ShadowTFPMatcher {

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static ArrayList<FingerPrintTemplate> generateImageTemplates(Bitmap inputbitmap,
			String aCacheDirectory) {
		int[] grey = ShadowPhoenixLib.grey(inputbitmap);
		byte[] pixels = new byte[grey.length];
		for (int i = 0; i < grey.length; i++) {
			pixels[i] = (byte) grey[i];
		}
		FingerPrintTemplate template = new FingerPrintTemplate();
		template.data = new FingerprintTemplate(new FingerprintImage(inputbitmap.getWidth(),
				inputbitmap.getHeight(), pixels)).toByteArray();
		template.size = template.data.length;
		template.quality = (int) ShadowPhoenixLib.score(grey);
		template.location = FingerPrintTemplate.FingerLocation.UNKNOWN;
		ArrayList<FingerPrintTemplate> templates = new ArrayList<FingerPrintTemplate>();
		templates.add(template);
		return templates;
	}

	@Implementation
	protected static int verify(ArrayList<FingerPrintTemplate> fpTemplate1,
			ArrayList<FingerPrintTemplate> fpTemplate2, int size1, int size2) {
		double score = 0;
		for (int i = 0; i < Math.min(size1, size2); i++) {
			FingerprintMatcher matcher =
					new FingerprintMatcher(new FingerprintTemplate(fpTemplate1.get(i).getByteData()));
			score += matcher.match(new FingerprintTemplate(fpTemplate2.get(i).getByteData()));
		}
		return (int) score;
	}
}
