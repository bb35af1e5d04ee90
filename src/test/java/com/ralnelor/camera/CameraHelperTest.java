/*
 * Tests the static CameraHelper calls on a shadow back camera, id 0, opened before each test and
 * released after it. The camera goes through detached (open, no surface), attached, previewing and
 * taking-photo states; a call made outside its state throws IllegalStateException. The delegate
 * records the last event and data it receives, so the tests can check what a finished picture
 * hands on.
 */
package com.ralnelor.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** CameraHelper's calls for library callers, and the state rules of the CameraWrapper behind them. */
@RunWith(RobolectricTestRunner.class)
public class CameraHelperTest {
	/**
	 * Written by the delegate; checked after the JPEG callback fires.
	 */
	private CameraActionDelegate.CameraActionEvents lastEvent;
	private byte[] jpegData;
	private final CameraActionDelegate delegate = new CameraActionDelegate(true, 0, 320, 470) {
		@Override
		public void handleCameraEvent(CameraActionEvents event, byte[] data) {
			lastEvent = event;
			jpegData = data;
		}
	};

	@Before
	public void useBackCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, info);
		// The camera opens detached, so each test starts with no surface.
		CameraHelper.useCamera(0);
	}

	@After
	public void releaseCamera() {
		// Releasing the camera keeps the static helper from carrying an open camera into the next
		// test.
		CameraHelper.pause();
	}

	/**
	 * Re-read on each call, because resume opens a new Camera object.
	 */
	private static Camera camera() {
		Object wrapper = ReflectionHelpers.getStaticField(CameraHelper.class, "mCurrentCamera");
		return ReflectionHelpers.getField(wrapper, "mCamera");
	}

	@Test
	public void callsOutsideTheirStateThrow() {
		// While detached, every one of these calls throws.
		assertThrows(IllegalStateException.class, CameraHelper::startPreview);
		assertThrows(IllegalStateException.class, CameraHelper::stopPreview);
		assertThrows(IllegalStateException.class, () -> CameraHelper.updateOrientation(90));
		assertThrows(IllegalStateException.class, () -> CameraHelper.takePicture(delegate));

		CameraHelper.attachSurface(new ShadowSurfaceView.FakeSurfaceHolder());
		// Attached but not previewing, so a picture still can't be taken.
		assertThrows(IllegalStateException.class, () -> CameraHelper.takePicture(delegate));
		CameraHelper.updateOrientation(90);
		// The orientation reaches the camera, as its shadow records.
		assertEquals(90, shadowOf(camera()).getDisplayOrientation());
		CameraHelper.startPreview();
		assertTrue(CameraHelper.isPreviewing());
		// Starting a preview that is already running throws.
		assertThrows(IllegalStateException.class, CameraHelper::startPreview);
	}

	@Test
	public void jpegHandsOnThePictureAndReturnsToAttached() {
		CameraHelper.attachSurface(new ShadowSurfaceView.FakeSurfaceHolder());
		CameraHelper.startPreview();
		CameraHelper.takePicture(delegate);
		assertTrue(CameraHelper.isTakingPhoto());

		shadowOf(camera()).invokeAutoFocusCallback(true, camera());
		// A successful focus alone doesn't end the photo; the JPEG callback does.
		assertTrue(CameraHelper.isTakingPhoto());
		Camera.PictureCallback jpeg = ReflectionHelpers.getField(camera(), "mJpegCallback");
		jpeg.onPictureTaken(new byte[] {1, 2, 3}, camera());

		assertEquals(CameraActionDelegate.CameraActionEvents.EVENT_JPEG, lastEvent);
		assertArrayEquals(new byte[] {1, 2, 3}, jpegData);
		assertFalse(CameraHelper.isTakingPhoto());
		// After the JPEG the preview is stopped and the helper is back in the attached state, so
		// startPreview is allowed again.
		assertFalse(CameraHelper.isPreviewing());
		CameraHelper.startPreview();
		assertTrue(CameraHelper.isPreviewing());
	}

	@Test
	public void pauseReleasesTheCameraAndResumeOpensItDetached() {
		Camera first = camera();
		CameraHelper.attachSurface(new ShadowSurfaceView.FakeSurfaceHolder());
		CameraHelper.startPreview();

		CameraHelper.pause();
		assertTrue(shadowOf(first).isReleased());
		// With the camera released there are no parameters to return.
		assertNull(CameraHelper.getParameters());

		CameraHelper.resume();
		assertNotNull(CameraHelper.getParameters());
		assertFalse(shadowOf(camera()).isReleased());
		// resume reopens the camera detached, so a surface must be attached again before
		// previewing.
		assertThrows(IllegalStateException.class, CameraHelper::startPreview);
	}

	@Test
	public void useCameraRejectsAnIdThatNoCameraHas() {
		// Only id 0 is registered, so 1 and -1 are both rejected.
		assertThrows(IllegalArgumentException.class, () -> CameraHelper.useCamera(1));
		assertThrows(IllegalArgumentException.class, () -> CameraHelper.useCamera(-1));
	}
}
