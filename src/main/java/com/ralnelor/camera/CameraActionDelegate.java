package com.ralnelor.camera;

import java.io.FileNotFoundException;

/**
 * Allows an object to act as a delegate for handling camera events such as successfully taking a
 * picture and failing to focus correctly.
 */
public abstract class CameraActionDelegate {
	/**
	 * Possible actions that will be called upon a delegate
	 */
	public enum CameraActionEvents {
		/**
		 * The camera has finished focusing successfully
		 */
		EVENT_FOCUSED,

		/**
		 * The shutter has been pressed
		 */
		EVENT_SHUTTER,

		/**
		 * The camera has taken the raw photo. Byte array will be bayer matrix of unprocessed image
		 * that will need to be decoded into a bitmap or converted from bayer matrix format
		 */
		EVENT_RAW,

		/**
		 * The camera has taken the preview picture. Byte array will be the preview image.
		 */
		EVENT_PREVIEW,

		/**
		 * The camera has taken the JPEG picture. Byte array will be JPEG formated data that will
		 * need to be decoded into a bitmap
		 */
		EVENT_JPEG,

		/**
		 * The camera failed to focus to take the picture.
		 */
		EVENT_FOCUS_ERROR,

		/**
		 * Other camera error occured.
		 */
		EVENT_GENERAL_ERROR
	}

	/**
	 * Boolean indicating if the camera had autofocus support.
	 */
	private final boolean mAutoFocusSupport;

	/**
	 * The rotation of the camera
	 */
	private final int mRotation;

	/**
	 * The display width
	 */
	private final int mDisplayWidth;

	/**
	 * The display height
	 */
	private final int mDisplayHeight;

	/**
	 * Initialize a new camera action delegate.
	 *
	 * @param autoFocusSupport
	 *            Indicates if the camera support autofocus.
	 * @param rotation
	 *            The device rotation.
	 * @param displayWidth
	 *            The display width.
	 * @param displayHeight
	 *            The display height.
	 */
	public CameraActionDelegate(
			final boolean autoFocusSupport,
			final int rotation,
			final int displayWidth,
			final int displayHeight) {
		// The values are fixed at construction, so a delegate keeps the rotation and display size
		// from the moment the picture was requested, even if the device turns before the image
		// arrives.
		mAutoFocusSupport = autoFocusSupport;
		mRotation = rotation;
		mDisplayWidth = displayWidth;
		mDisplayHeight = displayHeight;
	}

	/**
	 * Return if the camera supports autofocus or not
	 *
	 * @return True if the camera has autofocus
	 */
	public boolean getAutoFocusSupport() {
		return mAutoFocusSupport;
	}

	/**
	 * Returns the rotation given at construction; cropImage in CameraActivity switches on it as a
	 * Surface.ROTATION_* value.
	 */
	public int getRotation() {
		return mRotation;
	}

	/**
	 * Display size in pixels at request time, used to scale screen coordinates into image
	 * coordinates.
	 */
	public int getDisplayWidth() {
		return mDisplayWidth;
	}

	public int getDisplayHeight() {
		return mDisplayHeight;
	}

	/**
	 * @param event
	 *            The event that dictates how the class will act.
	 * @param data
	 *            The image data belonging to the event, if any.
	 * @throws FileNotFoundException
	 *             If the image could not be stored.
	 */
	public abstract void handleCameraEvent(CameraActionEvents event, byte[] data)
			throws FileNotFoundException;

}
