package com.ralnelor.camera;

import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Area;
import android.hardware.Camera.Size;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;

class CameraPreviewSurfaceListener implements CameraPreview.CameraPreviewListener {
	final CameraActivity activity;

	CameraPreviewSurfaceListener(CameraActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCameraPreviewSurfaceDestroyed() {
	}

	@Override
	public void onCameraPreviewSurfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void onCameraPreviewSurfaceChanged(SurfaceHolder holder, int w, int h) {
		// Each size change starts a new attach task with the new dimensions.
		new SurfaceAttachTask(this, w, h).execute(holder);
	}

	// Ratio of the longer side to the shorter side
	private float getAspectRatio(int width, int height) {
		// Always at least 1, so orientation does not matter. For example, 1920x1080 and 1080x1920
		// both give about 1.78.
		return width > height ? (float) width / height : (float) height / width;
	}

	// Configures focus areas, preview and picture sizes and device specific settings.
	final void updateCameraDisplay(int w, int h) {

		// Rotate the Camera
		CameraHelper.updateOrientation(activity.cameraRotation);
		Camera.Parameters parameters = CameraHelper.getParameters();

		// Make sure we are good to go.
		if (parameters != null) {

			int rw = activity.captureBox.getWidth();
			int rh = activity.captureBox.getHeight();
			int gx = 500;
			int gy = 500;

			// If the rect is not zero and less than the parent (ideal for
			// camera focus) then create a rect
			// that handles the translation correctly.
			if (rw > 0 && rh > 0 && activity.displayWidth > 0 && activity.displayHeight > 0
					&& rw < activity.displayWidth && rh < activity.displayHeight) {

				// Focus areas use camera coordinates from -1000 to 1000. The shift applies after
				// the division, giving a quarter of the box width in those units. For example, rw
				// 540 and displayWidth 1080 give 2000*540/1080 = 1000, and 1000 >> 2 = 250. If the
				// box size is unusable, gx and gy stay 500.
				gx = 2000 * rw / activity.displayWidth >> 2;
				gy = 2000 * rh / activity.displayHeight >> 2;
			}

			// The rect is centred and offset 100 to the right; 1000 is the maximum area weight.
			Rect cfocusRect = new Rect(-gx + 100, -gy, gx + 100, gy);
			List<Area> list = new ArrayList<Camera.Area>();
			list.add(new Camera.Area(cfocusRect, 1000));
			parameters.setFocusAreas(list);
			parameters.setMeteringAreas(list);
			Size size = null;

			// Determine the minimum dimension that the preview will be compared
			// with
			float screen_minimum_dimension = Math.min(w, h);
			float screen_aspect_ratio = getAspectRatio(w, h);
			float delta = Float.MAX_VALUE;
			Size optimal_size = null;
			for (Size camera_size : parameters.getSupportedPreviewSizes()) {

				// Among the sizes with a matching aspect ratio, pick the one with the
				// largest smaller side compared to the screen.
				float camera_aspect_ratio = getAspectRatio(camera_size.width, camera_size.height);
				if (Math.abs(camera_aspect_ratio - screen_aspect_ratio) < 0.1) // within 0.1 of
																				// the aspect ratio
				{
					// A smaller delta means a larger preview. With a screen minimum of 1080,
					// camera minimums of 720, 1080 and 1440 give 0.5, 0 and -0.25, so the largest
					// matching size wins even if it exceeds the screen. If no size is within 0.1
					// of the ratio, the preview size is left unchanged.
					float _delta =
							screen_minimum_dimension
									/ Math.min(camera_size.width, camera_size.height) - 1;

					if (_delta < delta) {
						optimal_size = camera_size;
						delta = _delta;
					}
				}
			}

			if (optimal_size != null)
				parameters.setPreviewSize(optimal_size.width, optimal_size.height);

			for (Size psize : parameters.getSupportedPictureSizes()) {
				if (size == null || psize.height * psize.width > size.height * size.width) {
					size = psize;
				}
			}

			// Grab bitmap at maximum jpeg resolution.
			parameters.setPictureSize(size.width, size.height);
			parameters.setJpegQuality(100);

			// Use automatic white balance when supported
			List<String> supported_white =
					CameraHelper.getParameters().getSupportedWhiteBalance();
			if (supported_white != null && supported_white.contains("auto")) {
				parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
			}

			// Turn the torch on when supported
			List<String> supported_flash =
					CameraHelper.getParameters().getSupportedFlashModes();
			// Torch mode keeps the light on during the preview, not just at capture.
			boolean flash = supported_flash != null && supported_flash.contains("torch");
			if (flash) {
				parameters
						.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			}

			// Device Specific settings
			if ("LG-D801".equalsIgnoreCase(Build.MODEL)
					|| "LG-D802".equalsIgnoreCase(Build.MODEL)
					|| "LG-LS980".equalsIgnoreCase(Build.MODEL)
					|| "LG-VS980".equalsIgnoreCase(Build.MODEL)
					|| "LG-D800".equalsIgnoreCase(Build.MODEL)) {
				parameters.setExposureCompensation(-12);
				parameters
						.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}
			else if ("HTC".equalsIgnoreCase(Build.MANUFACTURER)) {
				parameters.setExposureCompensation(-12);
				parameters
						.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			} else if ("Nexus 5".equalsIgnoreCase(Build.MODEL)) {
				parameters
						.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			} else {
				boolean macro =
						CameraHelper.getParameters().getSupportedFocusModes()
								.contains("macro");
				if (macro) {
					parameters
							.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
				}
			}

			// Make sure the auto exposure lock is off
			if (CameraHelper.getParameters().isAutoExposureLockSupported()) {
				parameters.setAutoExposureLock(false);
			}

			// Make sure the auto white balance lock is off
			if (CameraHelper.getParameters().getAutoWhiteBalanceLock()) {
				parameters.setAutoWhiteBalanceLock(false);
			}

			try {
				// A rejected parameter set is only printed, so the attach task still goes on to
				// start the preview.
				CameraHelper.setParameters(parameters);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		} else {
			Log.e("CameraSDK", "Unexpected null parameters returned from camera helper.");
		}
	}
}
