package com.ralnelor.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;

/**
 * Provides access to the device's camera hardware.
 */
public class CameraHelper
{
    /*
     * mCurrentCamera - The currently 'open' camera.
     */
    private static CameraWrapper mCurrentCamera;


    /**
     * Returns true if the device can access the camera hardware
     * @param   context    The current android application's context.
     * @return  True if the device can access the camera hardware and false
     *            otherwise.
     */
    public static boolean hasCameraSupport(Context context)
    {
        return context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA);
    }


    /**
     * Retrieve the number of cameras available on the device
     * @return The number of cameras available on the device.
     */
    public static int getCameraCount()
    {
        return Camera.getNumberOfCameras();
    }


    /**
     * Keeps a camera 'open' for use. This method must be called first before
     * any other methods in this helper can be used.
     * @param   cameraId    The id of the camera to use (0 - camera # - 1).
     */
    public static void useCamera(int cameraId)
    {
        // Only one wrapper is held per process. Asking for a different id closes and drops the
        // current camera before opening the new one.
        if (cameraId < 0 || cameraId >= CameraHelper.getCameraCount()) {
            throw new IllegalArgumentException(
                    "Camera id provided is invalid.");
        }

        // For the same id, the existing wrapper is reused. It is reopened only if it was closed,
        // and its state is otherwise left as is.
        if (CameraHelper.mCurrentCamera != null) {
            if (CameraHelper.mCurrentCamera.getId() == cameraId) {
                // Reopen closed camera.
                if (CameraHelper.mCurrentCamera.isClosed()) {
                    CameraHelper.mCurrentCamera.open();
                }
            }
            else {
                // Close camera we already have hold of.
                CameraHelper.mCurrentCamera.close();
                CameraHelper.mCurrentCamera = null;
            }
        }

        // This also covers the first call, when no wrapper exists yet.
        if (CameraHelper.mCurrentCamera == null) {
            CameraHelper.mCurrentCamera = new CameraWrapper(cameraId);
        }

        if (CameraHelper.mCurrentCamera == null ||
                CameraHelper.mCurrentCamera.isClosed()) {
            throw new IllegalStateException("Camera failed to initialize.");
        }
    }


    /**
     * Attaches camera to a surface holder for preview purposes.
     * @param   surfaceHolder   The current camera preview's surface holder.
     */
    public static void attachSurface(SurfaceHolder surfaceHolder)
    {

        if (CameraHelper.mCurrentCamera == null) {
            throw new IllegalStateException(
                    "Current camera is null. Did you call useCamera() first?");
        }

        // After pause() the wrapper is still held but has no camera. This call and most others
        // then return without effect instead of throwing.
        CameraHelper.mCurrentCamera.attachSurface(surfaceHolder);
    }

    /**
     * Gets the parameters of the current camera.  Useful for when the camera
     * the devices uses is decided upon an activity launch.
     * @return The current camera's parameters.  Null if there's no camera.
     */
    public static Camera.Parameters getParameters()
    {

        if (CameraHelper.mCurrentCamera == null) {
            throw new IllegalStateException(
                    "Current camera is null. Did you call useCamera() first?");
        }

        // Throws only if useCamera() was never called. After pause() it returns null.
        return CameraHelper.mCurrentCamera.getParameters();
    }

    public static void setParameters(Camera.Parameters params)
    {
        if (CameraHelper.mCurrentCamera == null) {
            throw new IllegalStateException(
                    "Current camera is null. Did you call useCamera() first?");
        }

        CameraHelper.mCurrentCamera.setParameters(params);
    }

    /**
     * The value is passed straight through as clockwise degrees. No rotation constant is converted
     * here.
     */
    public static void updateOrientation(int displayRotation)
    {
        if (CameraHelper.mCurrentCamera == null) {
            throw new IllegalStateException(
                    "Current camera is null. Did you call useCamera() first?");
        }

        CameraHelper.mCurrentCamera.updateOrientation(displayRotation);
    }

    /**
     * Starts a camera preview on the surface attached with attachSurface().
     * @throws IllegalStateException Thrown if the camera is not in the
     * STATE_SURFACE_ATTACHED state.
     */
    public static void startPreview()
    {
        if (CameraHelper.mCurrentCamera == null) {
            throw new IllegalStateException(
                    "Current camera is null. Did you call useCamera() first?");
        }

        CameraHelper.mCurrentCamera.startPreview();
    }


    /**
     * Requests to stop of preview of the surface specified by startPreview().
     * @throws IllegalStateException Thrown if the camera is not in the
     * STATE_PREVIEW state.
     */
    public static void stopPreview()
    {
        if (CameraHelper.mCurrentCamera == null) {
            throw new IllegalStateException(
                    "Current camera is null. Did you call useCamera() first?");
        }

        CameraHelper.mCurrentCamera.stopPreview();
    }


    /**
     * Determine if the camera is previewing an image.
     * @return True if the camera is in STATE_PREVIEW state and false
     * otherwise.
     */
    public static boolean isPreviewing()
    {
        if (CameraHelper.mCurrentCamera == null) {
            throw new IllegalStateException(
                    "Current camera is null. Did you call useCamera() first?");
        }

        return CameraHelper.mCurrentCamera.isPreviewing();
    }


    /**
     * Determine if the camera is taking a photo.
     * @return True if the camera is in the STATE_FOCUS or STATE_TAKING_PHOTO
     * state and false otherwise.
     */
    public static boolean isTakingPhoto()
    {
        if (CameraHelper.mCurrentCamera == null) {
            throw new IllegalStateException(
                    "Current camera is null. Did you call useCamera() first?");
        }

        return CameraHelper.mCurrentCamera.isTakingPhoto();
    }


    /**
     * Issue a request to the camera to take a picture.  The provided
     * delegate is notified when each stage of taking the photo is complete.
     * @param delegate  Defines what to do when each stage of taking the photo
     *   is complete.
     * @throws IllegalStateException    Thrown if the camera is not in the
     * STATE_PREVIEW state.
     */
    public static void takePicture(CameraActionDelegate delegate)
    {
        if (CameraHelper.mCurrentCamera == null) {
            throw new IllegalStateException(
                    "Current camera is null. Did you call useCamera() first?");
        }

        CameraHelper.mCurrentCamera.takePicture(delegate);
    }

    /**
     * Called when Activity goes into background.
     * Call CameraHelper.pause() from onPause().
     */
    public static void pause() {
        // The wrapper is kept, not nulled, so resume() can reopen the same camera id.
        if (mCurrentCamera != null){
            mCurrentCamera.close();
        }
    }

    /**
     * Called when Activity enters foreground.
     * Call CameraHelper.resume() from onResume().
     */
    public static void resume()
    {
        if (mCurrentCamera != null){
            // Reopening leaves the camera in the detached state. The surface has to be attached
            // again and the preview restarted.
            mCurrentCamera.open();
        }
    }
}
