/*
 * Robolectric tests that run CameraActivity on one registered back camera and check what it does
 * with taps, focus results, camera errors and the JPEG it gets back. start builds the activity and
 * pulls the Camera out of CameraHelper's static wrapper, so later steps can fire that camera's
 * callbacks by hand. attachSurface then plays the surface's part, and only after it does the
 * screen count as ready. capture ties the steps together: tap, successful focus, a synthetic JPEG,
 * and a read of the file the activity wrote. closeScreen tears the activity down after every test.
 */
package com.ralnelor.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.Surface;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
	/**
	 * Size of the synthetic JPEG handed to the activity; the tests scale the on-screen capture box
	 * into this 4:3 landscape frame.
	 */
	private static final int PICTURE_WIDTH = 1600;
	private static final int PICTURE_HEIGHT = 1200;

	/**
	 * Kept so closeScreen can take the activity through pause, stop and destroy.
	 */
	private ActivityController<CameraActivity> controller;
	private CameraActivity activity;
	/**
	 * The Camera held by CameraHelper; its shadow is used to fire focus results and read requested
	 * state.
	 */
	private Camera camera;

	/** Opens the screen on a back camera, as Android would start it. */
	private void start(boolean autoFocus) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Camera id 0 is the only camera the activity can find.
		ShadowCamera.addCameraInfo(0, info);
		// The autofocus feature flag; only the focus-retry test turns it on.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, autoFocus);
		controller = Robolectric.buildActivity(CameraActivity.class).setup();
		activity = controller.get();
		// Read by reflection because the wrapper is private static state; renaming mCurrentCamera
		// or mCamera breaks every test.
		Object wrapper = ReflectionHelpers.getStaticField(CameraHelper.class, "mCurrentCamera");
		camera = ReflectionHelpers.getField(wrapper, "mCamera");
	}

	/** Plays the surface's part: the host's holder has no Surface, so the preview gets one. */
	private void attachSurface(int width, int height) {
		CameraPreview preview = activity.getPreview();
		// A SurfaceTexture-backed Surface gives the fake holder a non-null surface to return.
		final Surface surface = new Surface(new SurfaceTexture(0));
		ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public Surface getSurface() {
				return surface;
			}
		};
		// Swapping the preview's holder makes it use the holder that returns a surface.
		ReflectionHelpers.setField(preview, "mHolder", holder);
		// SurfaceAttachTask's background work runs in place; its result reaches the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		preview.surfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
		// Idling the main looper delivers the task's result, so the screen is ready once this
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void startReady(boolean autoFocus) {
		start(autoFocus);
		// The surface is given the display's size, as on a device filling the screen.
		attachSurface(activity.displayWidth, activity.displayHeight);
	}

	@After
	public void closeScreen() {
		// Null when a test failed before start, so there is nothing to close.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/**
	 * Taps the preview, lets the focus succeed and hands the JPEG callback a white picture whose
	 * part at crop is red; returns what the screen wrote to capturedImage.
	 */
	private Bitmap capture(Rect crop) throws Exception {
		activity.getPreview().performClick();
		// A successful focus lets the picture be taken; mJpegCallback, read below, must be set by
		// then.
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		Bitmap picture = Bitmap.createBitmap(PICTURE_WIDTH, PICTURE_HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		canvas.drawColor(Color.WHITE);
		Paint red = new Paint();
		red.setColor(Color.RED);
		canvas.drawRect(crop, red);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// Quality 100 keeps the red close enough to pure for assertAllRed's thresholds after the
		// JPEG round trip.
		picture.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
		Camera.PictureCallback jpegCallback = ReflectionHelpers.getField(camera, "mJpegCallback");
		jpegCallback.onPictureTaken(jpeg.toByteArray(), camera);
		try (InputStream in = activity.openFileInput("capturedImage")) {
			return BitmapFactory.decodeStream(in);
		}
	}

	private Rect captureBoxOnScreen() {
		Rect box = new Rect();
		// Fails the test if the capture box is not on screen, since its rectangle would then mean
		// nothing.
		assertTrue(activity.captureBox.getGlobalVisibleRect(box));
		return box;
	}

	private static void assertAllRed(Bitmap captured, int width, int height) {
		assertEquals(width, captured.getWidth());
		assertEquals(height, captured.getHeight());
		// Two pixels inset 2 from opposite corners are checked, so both sit inside the crop and
		// not on its border.
		for (int pixel : new int[] {captured.getPixel(2, 2), captured.getPixel(width - 3, height - 3)}) {
			// Loose bounds allow for JPEG loss; the hex value is shown if the check fails.
			assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.green(pixel) < 60);
		}
	}

	@Test
	public void captureCropsThePictureToTheCaptureBoxAndFinishesOk() throws Exception {
		startReady(false);
		// The progress bar is hidden once the surface is attached.
		assertEquals(View.GONE, activity.findViewById(CameraActivityView.ID.progressBar.getViewId())
				.getVisibility());
		// Portrait: screen top runs along the landscape picture's width, then the crop turns 90°.
		Rect box = captureBoxOnScreen();
		// Multiplying before dividing keeps integer precision; e.g. box.top 200 on an 800-high
		// display gives x = 1600 * 200 / 800 = 400.
		int x = PICTURE_WIDTH * box.top / activity.displayHeight;
		int y = PICTURE_HEIGHT * box.left / activity.displayWidth;
		int cropWidth = PICTURE_WIDTH * box.height() / activity.displayHeight;
		int cropHeight = PICTURE_HEIGHT * box.width() / activity.displayWidth;

		Bitmap captured = capture(new Rect(x, y, x + cropWidth, y + cropHeight));

		// Width and height swap because the crop was turned 90°.
		assertAllRed(captured, cropHeight, cropWidth);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeCaptureIsCroppedWithoutRotation() throws Exception {
		// Rotation 90 makes the display landscape, so screen axes map straight onto the picture's.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		startReady(false);
		Rect box = captureBoxOnScreen();
		int x = PICTURE_WIDTH * box.left / activity.displayWidth;
		int y = PICTURE_HEIGHT * box.top / activity.displayHeight;
		int cropWidth = PICTURE_WIDTH * box.width() / activity.displayWidth;
		int cropHeight = PICTURE_HEIGHT * box.height() / activity.displayHeight;

		// No swap here: the crop keeps the picture's orientation.
		assertAllRed(capture(new Rect(x, y, x + cropWidth, y + cropHeight)), cropWidth, cropHeight);
	}

	@Test
	public void tapBeforeTheCameraIsReadyIsIgnored() {
		// No surface is attached, so the camera is not ready.
		start(false);
		activity.getPreview().performClick();

		// The tap is dropped: the preview stays clickable and no focus is requested.
		assertTrue(activity.getPreview().isClickable());
		assertFalse(shadowOf(camera).hasRequestedAutoFocus());
	}

	@Test
	public void failedFocusRestartsThePreviewAndFocusesAgain() {
		startReady(true);
		activity.getPreview().performClick();
		// The pending focus callback is taken from the shadow and told focus failed.
		Camera.AutoFocusCallback focus = ReflectionHelpers.getField(shadowOf(camera), "autoFocusCallback");

		focus.onAutoFocus(false, camera);

		// After the failure the preview runs again, a new focus is pending and the photo is still
		// in progress.
		assertTrue(shadowOf(camera).isPreviewing());
		assertNotNull(ReflectionHelpers.getField(shadowOf(camera), "autoFocusCallback"));
		assertTrue(CameraHelper.isTakingPhoto());
	}

	@Test
	public void cameraErrorMakesThePreviewClickableAgain() {
		startReady(false);
		activity.getPreview().performClick();
		// A tap disables the preview until the photo ends.
		assertFalse(activity.getPreview().isClickable());
		Camera.ErrorCallback error = ReflectionHelpers.getField(camera, "mErrorCallback");

		error.onError(Camera.CAMERA_ERROR_UNKNOWN, camera);

		// The error ends the photo and re-enables tapping.
		assertTrue(activity.getPreview().isClickable());
		assertFalse(CameraHelper.isTakingPhoto());
	}

	@Test
	public void surfaceListenerChoosesPreviewByAspectRatioAndTheLargestPicture() {
		start(false);
		Camera.Parameters offered = camera.getParameters();
		// The supported size lists are set through their raw parameter keys.
		offered.set("preview-size-values", "640x480,1280x720,1920x1080,800x600");
		offered.set("picture-size-values", "800x600,4000x3000,1920x1080");
		camera.setParameters(offered);

		// A portrait 1080x1920 surface; both 1280x720 and 1920x1080 are 16:9, and the larger one
		// is expected.
		attachSurface(1080, 1920);

		Camera.Parameters chosen = camera.getParameters();
		assertEquals(1920, chosen.getPreviewSize().width);
		assertEquals(1080, chosen.getPreviewSize().height);
		// 4000x3000 has the largest area of the offered picture sizes.
		assertEquals(4000, chosen.getPictureSize().width);
		assertEquals(3000, chosen.getPictureSize().height);
		assertEquals(100, chosen.getJpegQuality());
	}
}
