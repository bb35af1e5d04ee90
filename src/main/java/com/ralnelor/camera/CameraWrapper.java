package com.ralnelor.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.FileNotFoundException;
import java.io.IOException;

/*
 * CameraWrapper - A wrapper around android.hardware.Camera that keeps track
 * of the camera's state.
 */
public class CameraWrapper
{
    /**
     * Lifecycle: open() goes to SURFACE_DETACHED, attachSurface() to SURFACE_ATTACHED, then
     * startPreview() to PREVIEW. takePicture() moves through FOCUS and TAKING_PHOTO, and a JPEG
     * result or an error goes back to SURFACE_ATTACHED.
     */
    private final static int STATE_CLOSED = 0;
    private final static int STATE_SURFACE_DETACHED = 1;
    private final static int STATE_SURFACE_ATTACHED = 2;
    private final static int STATE_PREVIEW = 3;
    private final static int STATE_FOCUS = 4;
    private final static int STATE_TAKING_PHOTO = 5;

    private int mState = STATE_CLOSED;


    /*
     * mCameraId - The current camera id associated with this camera object.
     */
    private final int mCameraId;


    /*
     * mCamera - The current camera object that's set to use.
     */
    private Camera mCamera;

    private static int focusvalue = 0;
    
    /**
     * Camera has been updated to set to this camera id upon construction.
     * @param cameraId  The camera id the camera will be set to.
     */
    public CameraWrapper(int cameraId)
    {
        this.mCameraId = cameraId;
        // The camera opens right away. Camera.open throws a RuntimeException if the camera can't
        // be opened.
        this.open();
    }
    
    
    public synchronized void open()
    {
        if (this.mCamera == null) {
            this.mCamera = Camera.open(this.mCameraId);
        }
        // This runs even when a camera is already held, so calling open() on an attached or
        // previewing camera resets it to detached. startPreview() then throws until the surface is
        // attached again.
        this.mState = STATE_SURFACE_DETACHED;
    }


    public synchronized void attachSurface(SurfaceHolder holder)
    {
        if (this.mCamera == null) {
            return;
        }

        /* setPreviewDisplay is called so we can see the camera preview on our
        screen. This method must be called before startPreview.
        */
        try {
            // If this throws, the state is left unchanged and a later startPreview() throws.
            this.mCamera.setPreviewDisplay(holder);
            this.mState = STATE_SURFACE_ATTACHED;
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized void startPreview()
    {
        if (this.mCamera == null) {
            return;
        }

        if (this.mState != STATE_SURFACE_ATTACHED) {
            throw new IllegalStateException("Camera can only enter the " +
                "preview state from the surface attached state."
            );
        }
        else {
            this.mCamera.startPreview();
            this.mState = STATE_PREVIEW;
        }
    }


    public synchronized void stopPreview()
    {
        if (this.mCamera == null) {
            return;
        }

        if (this.mState != STATE_PREVIEW) {
            throw new IllegalStateException(
                    "Camera can only stop preview from the preview state.");
        }
        else {
            this.mCamera.stopPreview();
            // Returning to attached lets the preview restart without attaching the surface again.
            this.mState = STATE_SURFACE_ATTACHED;
        }
    }


    /**
     * Takes a picture with the wrapped camera.
     * @param camera    The camera that reported the focus result.
     * @param delegate  Receives the events of the photo taking process.
     */
    private void takePicture(Camera camera, CameraActionDelegate delegate)
    {
        /*
         * Creates a listener class for when the picture has been taken.
         */
        Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
            public void onShutter() {
                if (delegate != null){
                    try {
                        delegate.handleCameraEvent(CameraActionDelegate.CameraActionEvents.EVENT_SHUTTER, null);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        /*
         * Creates a callback for getting raw picture data.
         */
        Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
            public void onPictureTaken(byte[] data, Camera camera) {
                if (delegate != null){
                    try {
                        delegate.handleCameraEvent(CameraActionDelegate.CameraActionEvents.EVENT_RAW, null);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        };


        /*
         * Creates a callback for getting postview (small) picture data.
         */
        Camera.PictureCallback previewCallback = new Camera.PictureCallback() {
            public void onPictureTaken(byte[] data, Camera camera) {
                if (delegate != null){
                    try {
                        delegate.handleCameraEvent(CameraActionDelegate.CameraActionEvents.EVENT_PREVIEW, data);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        /*
         * Creates a callback for getting jpeg (big) picture data.
         */
        Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
            public void onPictureTaken(byte[] data, Camera camera) {
                // The platform stops the preview after a picture is taken. Setting attached here
                // means startPreview() must be called again before the next photo.
                mState = STATE_SURFACE_ATTACHED;
                if (delegate != null){
                    try {
                        delegate.handleCameraEvent(CameraActionDelegate.CameraActionEvents.EVENT_JPEG, data);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        this.mCamera.takePicture(shutterCallback, rawCallback, previewCallback,
                jpegCallback);

        // From here until the JPEG callback, isTakingPhoto() stays true.
        this.mState = STATE_TAKING_PHOTO;
    }

    /*
     * Focuses the camera and then takes a picture.
     * @param delegate  Defines the behavior to take on various events such as
     *                     when the image is completely taken or at other
     *                     intervals during the photo taking process.
     */
    public synchronized void takePicture(final CameraActionDelegate delegate)
            throws IllegalStateException
    {
        if (this.mCamera == null) {
            return;
        }

        if (this.mState != STATE_PREVIEW) {
            throw new IllegalStateException(
                    "Camera can only take a photo from the preview state.");
        }
        else {
            /* Focus the camera first; the picture is taken once focusing
            has finished.
            */
            Camera.AutoFocusCallback autoFocusCallback =
                    new Camera.AutoFocusCallback()
            {
                @Override
                public void onAutoFocus(boolean success, Camera camera)
                {
                    // When the delegate reports no autofocus support, a failed focus still goes on
                    // to take the picture.
                    boolean deviceSupportsAutoFocus = (delegate == null || delegate.getAutoFocusSupport());

                    if (success || !deviceSupportsAutoFocus) {
                        takePicture(camera, delegate);
                        camera.cancelAutoFocus();
                    }
                    else {
                        /* Focusing failed; report the focus error to the
                        delegate.
                        */
                        // The state goes back to attached so isTakingPhoto() turns false after
                        // a focus error.
                        mState = STATE_SURFACE_ATTACHED;
                        if (delegate != null){
                            try {
                                camera.cancelAutoFocus();
                                delegate.handleCameraEvent(CameraActionDelegate.CameraActionEvents.EVENT_FOCUS_ERROR, null);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            };

            Camera.ErrorCallback errorCallback = new Camera.ErrorCallback() {
                @Override
                public void onError(int error, Camera camera) {
                    mState = STATE_SURFACE_ATTACHED;
                    if (delegate != null){
                        try {
                            delegate.handleCameraEvent(CameraActionDelegate.CameraActionEvents.EVENT_GENERAL_ERROR, null);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };

            /* Report camera errors to the delegate.
            */
            this.mCamera.setErrorCallback(errorCallback);

            // autoFocus needs a running preview, which the PREVIEW check above guarantees.
            this.mCamera.autoFocus(autoFocusCallback);

            this.mState = STATE_FOCUS;
        }
    }


    public synchronized void close()
    {
        if (this.mState == STATE_CLOSED) {
            return;
        }

        // stopPreview() only accepts PREVIEW, so cameras in FOCUS or TAKING_PHOTO skip this and go
        // straight to release.
        if (this.mState == STATE_PREVIEW) {
            this.stopPreview();
        }

        if (this.mCamera != null) {
            this.mCamera.release();
            // Cleared so the next open() calls Camera.open again.
            this.mCamera = null;
        }

        this.mState = STATE_CLOSED;
    }

    /****************GETTERS AND SETTERS***************************************/
    public boolean isPreviewing()
    {
        if (this.mState == STATE_PREVIEW) {
            return true;
        }
        else {
            return false;
        }
    }


    public boolean isTakingPhoto()
    {
        if (this.mState == STATE_FOCUS || this.mState == STATE_TAKING_PHOTO) {
            return true;
        }
        else {
            return false;
        }
    }


    public boolean isClosed()
    {
        if (this.mState == STATE_CLOSED) {
            return true;
        }
        else {
            return false;
        }
    }


    /**
     * Retrieve the camera id this object is assigned to.
     * @return  The camera id this object is assigned to.
     */
    public int getId()
    {
        return this.mCameraId;
    }

    public synchronized Camera.Parameters getParameters()
    {

        if (this.mCamera == null) {
            return null;
        }

        if (this.mState == STATE_CLOSED) {
            throw new IllegalStateException("Camera properties can't be " +
                    "altered in the closed state.");
        }

        return this.mCamera.getParameters();
    }

    public synchronized void setParameters(Camera.Parameters p)
    {
        // A null parameter set is ignored.
        if (this.mCamera == null || p == null) {
            return;
        }

        if (this.mState == STATE_CLOSED) {
            throw new IllegalStateException("Camera properties can't be " +
                    "altered in the closed state.");
        }

        this.mCamera.setParameters(p);
    }

    /**
     * Set the clockwise rotation of preview display in degrees. Allowed only
     * in the surface attached or preview state.
     * @param orientation   The new orientation of the preview display.
     */
    public synchronized void updateOrientation(int orientation)
    {
        if (this.mCamera == null) {
            return;
        }

        if (this.mState != STATE_SURFACE_ATTACHED &&
                this.mState != STATE_PREVIEW) {
            throw new IllegalStateException("Camera orientation can only be " +
                    "altered in the attached or preview state.");
        }

        // The value is in degrees. The platform accepts 0, 90, 180 and 270.
        this.mCamera.setDisplayOrientation(orientation);
    }
}
