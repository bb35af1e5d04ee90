/*
 * Tests the innerID calls while the licence is refused. Every call must throw LicenseNotValid with
 * a fixed message, on the first attempt and again on the next one. Its work must also be left
 * undone: no activity started and output pixels unchanged.
 */
package com.ralnelor.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The licence stays refused here, so every call must throw and leave its work undone. */
@RunWith(RobolectricTestRunner.class)
public class innerIDTest {
	private final Activity app = Robolectric.buildActivity(Activity.class).setup().get();
	private final Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
	/**
	 * Created zeroed; a pixel still 0 afterwards shows nothing was written.
	 */
	private final Bitmap converted = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);

	/** Refused now and again on the next call. */
	private static void assertRefused(ThrowingRunnable call) {
		// The second attempt shows the refusal holds on repeated calls.
		for (int attempt = 0; attempt < 2; attempt++) {
			LicenseNotValid refused = assertThrows(LicenseNotValid.class, call);
			assertEquals("Your license expired or is not valid.", refused.getMessage());
		}
	}

	@Test
	public void launchCameraCaptureIsRefusedAndStartsNoActivity() {
		assertRefused(() -> innerID.launchCameraCapture(app, 7));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void convertImageOfABitmapIsRefusedAndLeavesTheOutputBlank() {
		// A grey input means any conversion that ran would leave non-zero output.
		photo.eraseColor(Color.GRAY);
		assertRefused(() -> innerID.convertImage(app, photo, converted));
		assertRefused(() -> innerID.convertImage(app, photo, converted, true));
		assertEquals(0, converted.getPixel(1, 1));
	}

	@Test
	public void convertImageOfRawPixelsIsRefusedAndLeavesTheOutputBlank() {
		byte[] pixels = {10, 20, 30, 40};
		byte[] output = new byte[4];
		// 2 rows by 2 columns in 4 bytes, so one byte per pixel.
		assertRefused(() -> innerID.convertImage(app, 2, 2, 4, pixels, output));
		assertRefused(() -> innerID.convertImage(app, 2, 2, 4, pixels, output, true));
		// The output is still all zeros.
		assertArrayEquals(new byte[4], output);
	}

	@Test
	public void generateImageTemplatesIsRefused() {
		assertRefused(() -> innerID.generateImageTemplates(converted, "UNKNOWN"));
	}

	@Test
	public void verifyIsRefused() {
		ArrayList<FingerPrintTemplate> templates = new ArrayList<FingerPrintTemplate>();
		templates.add(new FingerPrintTemplate());
		assertRefused(() -> innerID.verify(app, templates, templates));
	}
}
