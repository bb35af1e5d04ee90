/*
 * Attaches the preview surface to the camera on a background thread, applies camera settings sized
 * to the surface and starts the preview, then reports the outcome on the UI thread.
 */
package com.ralnelor.camera;

import android.os.AsyncTask;
import android.util.Log;
import android.view.SurfaceHolder;

class SurfaceAttachTask extends AsyncTask<SurfaceHolder, Void, Boolean> {
	final CameraPreviewSurfaceListener owner;
	private final int width;
	private final int height;

	SurfaceAttachTask(CameraPreviewSurfaceListener owner, int width, int height) {
		this.owner = owner;
		this.width = width;
		this.height = height;
	}

	/**
	 * Stops at the first holder that throws and returns false.
	 */
	@Override
	protected Boolean doInBackground(SurfaceHolder... holders) {
		for (SurfaceHolder h : holders) {
			try {
				CameraHelper.attachSurface(h);
				owner.updateCameraDisplay(width, height);
				CameraHelper.startPreview();
			} catch (Exception ex) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {

		// Only success hides the progress bar, which enables captures; failure is just logged.
		if (result == true) {
			owner.activity.handleOnCameraReady();
		} else {
			Log.e("Surface", "Surface Attachment fail");
		}
	}
}
