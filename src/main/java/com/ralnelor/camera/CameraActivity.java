/*
 * Hosts a back-facing camera preview; a tap on it captures a JPEG, which is cropped to the
 * on-screen capture box, turned to match the display, written to the private file capturedImage,
 * and the activity then finishes with RESULT_OK. Autofocus support, display rotation and display
 * size are refreshed on create, resume and configuration change, then copied into a
 * CameraActionDelegate for each capture. CameraPreviewSurfaceListener reads the package-visible
 * fields (captureBox, cameraRotation, display size) to set up the camera, and through
 * SurfaceAttachTask hides the progress bar, which is what allows captures. A failed focus retries
 * the capture; other errors re-enable tapping.
 */
package com.ralnelor.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.flurry.android.FlurryAgent;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * CameraActivity Activity class. Manages live show for camera preview {@link CameraPreview} and
 * takes picture if user touched camera preview screen
 * {@link CameraActivity#handleOnTakePictureRequest()} and it uses {@link CameraHelper} to
 * communicate with the camera. The returned image is cropped to the capture box, stored in
 * internal storage and the activity finishes with RESULT_OK.
 */
public class CameraActivity extends Activity {
	private static final String TAG = "CameraSDK";
	private CameraPreview cameraPreview;

	private boolean hasAutoFocus;
	private int rotation;

	int displayWidth;
	int displayHeight;
	int cameraRotation;

	FrameLayout previewHolder;
	ImageView captureBox;
	private ProgressBar mProgressBar;

	private Bitmap return_bitmap;
	private String root_sd_dir;

	/**
	 * Static, so the focus-retry event is logged at most once per process, while focusRetries
	 * below counts per activity instance and is only ever incremented.
	 */
	private static boolean focusRetryRecorded = false;

	// Keep track of how many times we retry focus
	private int focusRetries = 0;

	protected void showProgressBar() {
		mProgressBar.setVisibility(View.VISIBLE);
	}

	protected void hideProgressBar() {
		mProgressBar.setVisibility(View.GONE);
	}

	protected CameraPreview getPreview() {
		return cameraPreview;
	}

	/**
	 * This is an unused variable
	 */
	private boolean loop = false;

	long startTime;
	long endTime;

	/**
	 * Maps display rotation to camera orientation in degrees: natural portrait (ROTATION_0) needs
	 * 90, and each further 90 degree turn of the device subtracts 90, so ROTATION_180 gives 270.
	 * Unknown values fall through to 0.
	 */
	private int getCameraRotation(int deviceRotation) {
		switch (deviceRotation) {
			case Surface.ROTATION_0:
				return 90;
			case Surface.ROTATION_90:
				return 0;
			case Surface.ROTATION_180:
				return 270;

			case Surface.ROTATION_270:
				return 180;
		}

		return 0;
	}

	/**
	 * Called from onCreate, onResume and onConfigurationChanged so that surface setup and cropping
	 * always see the current orientation and pixel size of the display.
	 */
	private void handleOnOrientationChanged() {

		final Display display = getWindowManager().getDefaultDisplay();

		hasAutoFocus = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
		rotation = display.getRotation();
		cameraRotation = getCameraRotation(rotation);

		Point size = new Point();
		display.getSize(size);
		displayWidth = size.x;
		displayHeight = size.y;
	}

	/**
	 * Re-enables taps on the preview, which the click listener turns off before each capture
	 * attempt.
	 */
	private void handleOnTakePhotoError() {
		cameraPreview.setClickable(true);
	}

	/**
	 * Package-visible so SurfaceAttachTask can call it after the surface is attached and the
	 * preview started; the hidden bar is the condition handleOnTakePictureRequest checks before
	 * capturing.
	 */
	final void handleOnCameraReady() {
		hideProgressBar();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set up the camera layout
		setContentView(new CameraActivityView(this));

		// Hide the action bar
		if (getActionBar() != null) {
			getActionBar().hide();
		}

		// Start the back facing camera.
		CameraHelper.useCamera(Camera.CameraInfo.CAMERA_FACING_BACK);

		// Grab some controls we want to send messages to.
		captureBox = (ImageView) findViewById(CameraActivityView.ID.captureBox.getViewId());
		mProgressBar = (ProgressBar) findViewById(CameraActivityView.ID.progressBar.getViewId());

		// Configure the preview and pipe its surface events to the listener
		cameraPreview = new CameraPreview(this, mCameraSurfaceListener);
		cameraPreview.setOnClickListener(mTakePhotoListener);

		// Add it to the container that holds it.
		previewHolder = (FrameLayout) findViewById(CameraActivityView.ID.cameraPreview
				.getViewId());
		previewHolder.addView(cameraPreview);

		root_sd_dir = Environment.getExternalStorageDirectory().toString();

		// Runs after the views exist so the display values are set before the surface listener
		// reads displayWidth, displayHeight and cameraRotation.
		handleOnOrientationChanged();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		handleOnOrientationChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
		CameraHelper.pause();
		cameraPreview.setVisibility(CameraPreview.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		CameraHelper.resume();
		cameraPreview.setVisibility(CameraPreview.VISIBLE);
		// Orientation may have changed while paused, so the display values are read again.
		handleOnOrientationChanged();
	}

	// Handler for the preview surface events.
	private CameraPreview.CameraPreviewListener mCameraSurfaceListener =
			new CameraPreviewSurfaceListener(this);

	private View.OnClickListener mTakePhotoListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Taps stay disabled until handleOnTakePhotoError restores them, so taps during a
			// capture are ignored.
			if (CameraHelper.isTakingPhoto() == false) {
				cameraPreview.setClickable(false);
				handleOnTakePictureRequest();
			}
		}
	};

	// Decodes the JPEG data and crops it to the area of the capture box, rotating the
	// result according to the device rotation.
	private Bitmap cropImage(
			byte[] data,
			final int rotation,
			final int displayWidth,
			final int displayHeight) {

		startTime = System.currentTimeMillis();
		Bitmap ret = null;

		Bitmap img = BitmapFactory
				.decodeByteArray(data, 0, data.length);

		int width = img.getWidth();
		int height = img.getHeight();

		// Set up transform
		Matrix m = new Matrix();
		Rect c = new Rect();
		// With the capture box not visible there is nothing to crop to, so the whole decoded image
		// is returned without rotation.
		if (!captureBox.getGlobalVisibleRect(c))
			return img;

		// c is in screen pixels; each case scales it into image pixels by image size over display
		// size, multiplying before dividing in int arithmetic. Example for ROTATION_90, where
		// image and display axes line up: a 4000x3000 JPEG on a 2000x1000 display with box left
		// 500 and width 1000 gives x = 4000*500/2000 = 1000 and width = 4000*1000/2000 = 2000.
		switch (rotation) {
			case Surface.ROTATION_90:
				final int cx4 = width * c.left / displayWidth;
				final int cy4 = height * c.top / displayHeight;

				final int cwidth4 = width * c.width() / displayWidth;
				final int cheight4 = height * c.height() / displayHeight;

				ret = Bitmap.createBitmap(img, cx4, cy4, cwidth4, cheight4);
				break;
			// In portrait the box's top and height scale against the image's width and its left
			// and width against the image's height, and the matrix then turns the crop 90 degrees.
			// Example: a 4000x3000 image on a 1000x2000 display with box top 500 and height 1000
			// gives x = 4000*500/2000 = 1000 and width = 4000*1000/2000 = 2000.
			case Surface.ROTATION_0:
				// Perform a 90 degree rotation on the portrait displays
				//
				m.postRotate(90);

				// Perform the crop on the vertical 90 degree rotated box
				final int cx1 = width * c.top / displayHeight;
				final int cy1 = height * c.left / displayWidth;

				final int cwidth1 = width * c.height() / displayHeight;
				final int cheight1 = height * c.width() / displayWidth;

				ret = Bitmap.createBitmap(img, cx1, cy1, cwidth1, cheight1, m, false);
				break;

			// Same scaling as ROTATION_90, with the crop turned 180 degrees for the reversed
			// landscape.
			case Surface.ROTATION_270:
				m.postRotate(180);

				final int cx3 = width * c.left / displayWidth;
				final int cy3 = height * c.top / displayHeight;

				final int cwidth3 = width * c.width() / displayWidth;
				final int cheight3 = height * c.height() / displayHeight;

				ret = Bitmap.createBitmap(img, cx3, cy3, cwidth3, cheight3, m, false);
				break;

			// Same swapped-axis scaling as ROTATION_0, with the crop turned 270 degrees.
			case Surface.ROTATION_180:
				m.postRotate(270);

				final int cx2 = width * c.top / displayHeight;
				final int cy2 = height * c.left / displayWidth;

				final int cwidth2 = width * c.height() / displayHeight;
				final int cheight2 = height * c.width() / displayWidth;
				ret = Bitmap.createBitmap(img, cx2, cy2, cwidth2, cheight2, m, false);
				break;

			// Any other rotation value returns the uncropped image.
			default:
				ret = img;
				break;
		}

		return ret;
	}

	/**
	 * Captures only while the progress bar is gone and CameraHelper reports no capture in
	 * progress; otherwise taps are re-enabled. The delegate snapshots autofocus, rotation and
	 * display size, and cropImage uses those values even if the fields change before the JPEG
	 * arrives.
	 */
	private void handleOnTakePictureRequest() {
		// If the capture progress bar is hidden
		if (mProgressBar.getVisibility() == View.GONE) {
			// If the camera is not busy then...
			if (CameraHelper.isTakingPhoto() == false) {

				CameraActionDelegate cameraDelegate =
						new CameraActionDelegate(hasAutoFocus, rotation, displayWidth,
								displayHeight) {

							@Override
							public void handleCameraEvent(CameraActionEvents event, byte[] data)
									throws FileNotFoundException {
								// Only the JPEG, focus-error and general-error events act;
								// focused, preview, raw and shutter events are ignored.
								switch (event) {
									case EVENT_JPEG:

										float distances[] = new float[3];
										CameraHelper.getParameters().getFocusDistances(distances);

										return_bitmap = null;
										return_bitmap =
												cropImage(data, getRotation(),
														getDisplayWidth(), getDisplayHeight());

										endTime = System.currentTimeMillis();

										FileOutputStream internal_storage = null;
										// MODE_PRIVATE replaces any earlier capturedImage, so the
										// file only ever holds the latest capture.
										try {
											internal_storage =
													openFileOutput("capturedImage",
															Context.MODE_PRIVATE);
										} catch (FileNotFoundException e) {
											e.printStackTrace();
											// Without the file there is no result: the activity
											// finishes without RESULT_OK.
											finish();
											break;
										}

										BufferedOutputStream buffer_output =
												new BufferedOutputStream(
														internal_storage);
										// Quality 100 is the highest JPEG setting; the bytes pass
										// through the buffer and are pushed to the file by the
										// flush below.
										return_bitmap.compress(CompressFormat.JPEG, 100,
												buffer_output);

										try {
											buffer_output.flush();
										} catch (IOException e) {
											e.printStackTrace();
											// A file not written in full is no result either.
											finish();
											break;
										} finally {
											// Runs both on success and before the break after a
											// failed flush; a failed close is only logged, so the
											// result is still set.
											try {
												buffer_output.close();
											} catch (IOException e) {
												e.printStackTrace();
											}
										}

										Intent returnIntent = new Intent();

										// The Intent carries no extras; the picture is delivered
										// through the capturedImage file.
										setResult(RESULT_OK, returnIntent);

										Log.d("Returning from Camera", "Returning from Camera");

										finish();

										break;

									// Each focus failure restarts the preview, waits two seconds
									// and requests the picture again, repeating until focus
									// succeeds; the counter only decides when to log.
									case EVENT_FOCUS_ERROR:
										// restart the preview after a failed focus
										// try to recover.

										focusRetries++;

										CameraHelper.startPreview();
										Log.d("Refocusing", "Refocusing");

										try {
											Thread.sleep(2000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}

										// Fires when focusRetries first passes 2, that is on the
										// third retry, and the static flag stops it firing again
										// in the same process.
										if (!focusRetryRecorded && focusRetries > 2) {
											FlurryAgent.logEvent("Focus retries exceeded 2.");
											focusRetryRecorded = true;
										}
										// it failed so just retry.
										handleOnTakePictureRequest();
										break;

									case EVENT_GENERAL_ERROR:
										// Let the user try again
										handleOnTakePhotoError();
										break;

									case EVENT_FOCUSED:
										break;

									case EVENT_PREVIEW:
										break;

									case EVENT_RAW:
										break;

									case EVENT_SHUTTER:
										break;

									default:
										break;
								}
							}
						};
				// CameraHelper reports the capture's events back through handleCameraEvent on this
				// delegate.
				CameraHelper.takePicture(cameraDelegate);
			} else {
				handleOnTakePhotoError();
			}

		} else {
			handleOnTakePhotoError();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// A session resumed within 2*60*1000 ms, two minutes, continues the previous analytics
		// session.
		FlurryAgent.setContinueSessionMillis(2 * 60 * 1000);
		FlurryAgent.setVersionName("0.8.1");
		FlurryAgent.setLogEvents(true);
		FlurryAgent.setCaptureUncaughtExceptions(true);
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {

		super.onStop();
		// Ends the analytics session opened in onStart.
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Shows an alert with a fixed title and a single confirm button that runs onClickListener.
	 */
	protected void showErrorDialog(
			String content,
			String confirm,
			DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("Oops!");
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setMessage(content);
		dialog.setPositiveButton(confirm, onClickListener);
		dialog.create().show();
	}

	protected void showInfoDialog(
			String title,
			String content,
			String confirm,
			DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(title);
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		dialog.setMessage(content);
		dialog.setPositiveButton(confirm, onClickListener);
		dialog.create().show();
	}

	/**
	 * Like showInfoDialog, with a second, negative button that runs cancelClickListener.
	 */
	protected void showWarningDialog(
			String title,
			String content,
			String confirm,
			DialogInterface.OnClickListener onClickListener,
			String cancel,
			DialogInterface.OnClickListener cancelClickListener) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(title);
		dialog.setIcon(android.R.drawable.ic_dialog_info);
		dialog.setMessage(content);
		dialog.setPositiveButton(confirm, onClickListener);
		dialog.setNegativeButton(cancel, cancelClickListener);
		dialog.create().show();
	}
}
