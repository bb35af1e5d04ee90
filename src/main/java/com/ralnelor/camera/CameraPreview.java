package com.ralnelor.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.ref.WeakReference;

/**
 * A surface view that shows the camera preview and forwards its surface
 * events to a listener.
 */
public class CameraPreview extends SurfaceView
        implements SurfaceHolder.Callback
{
    public interface CameraPreviewListener
    {
        /* Called when the app is ready to attach a surface for camera preview
        */
        void onCameraPreviewSurfaceCreated(SurfaceHolder holder);

        void onCameraPreviewSurfaceDestroyed();

        // Handle surface changes with the given new size.
        void onCameraPreviewSurfaceChanged(
                SurfaceHolder holder, int width, int height);
    }

    private SurfaceHolder mHolder;

    /* A holder to the creator of this object so that we can call them back in
       certain situations.
    */
    private WeakReference<CameraPreviewListener> mListener;


    /**
     * Constructor Used when CameraPreview is added to a layout XML.
     *
     * @param context   The activity this custom view is running in.
     * @param attrs     The XML attributes assigned to CameraPreview.
     */
    public CameraPreview(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Views inflated from XML start with no listener. Surface events are dropped until
        // setListener() is called.
        initialize(context, null);
    }


    /**
     * Constructor to use when creating this view programmatically.
     * @param context       The activity this custom view is running in.
     * @param listener      Responds to the camera preview's surface's events.
     */
    public CameraPreview(Context context, CameraPreviewListener listener)
    {
        super(context);
        initialize(context, listener);
    }


    /**
     * Initializes the listener and the surface holder.
     * @param context       The activity this custom view is running in.
     * @param listener      Responds to the camera preview's surface's events.
     */
    private void initialize(Context context, CameraPreviewListener listener)
    {
        this.setListener(listener);

        mHolder = this.getHolder();
        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        mHolder.addCallback(this);
        // Very old Android versions need this type for a camera preview surface. Later versions
        // set it themselves and ignore this call.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

    }


    /**
     * Set the listener activity from outside of the class.
     * @param listener The activity that listens into events happening within
     *                 this class.
     */
    public void setListener(CameraPreviewListener listener)
    {
        // The weak reference keeps this view from holding the listener alive. Once the listener is
        // collected, events are silently dropped. A null listener behaves the same way.
        this.mListener = new WeakReference<CameraPreviewListener>(listener);
    }


    /**
     * Gets listener activity that listens into events happening within
     * this class.
     * @return The activity that listens into events happening within
     *                 this class.
     */
    private CameraPreviewListener getListener()
    {
        return (this.mListener != null ? this.mListener.get() : null);
    }


    /**
     * Called by Android (and the mHolder) when the surface is ready for
     * previewing through the camera.
     * @param holder    The surface's holder.
     */
    public void surfaceCreated(SurfaceHolder holder)
    {
        CameraPreviewListener listener = this.getListener();
        if (listener != null) {
            // The listener attaches this holder to the camera here, before a preview can start.
            listener.onCameraPreviewSurfaceCreated(holder);
        }
    }


    /**
     * Callback that is immediately called before a surface is being
     * destroyed. After returning from this call, you should no longer try to
     * access this surface. If you have a rendering thread that directly
     * accesses the surface, you must ensure that thread is no longer touching
     * the Surface before returning from this function.
     * @param holder    The surface holder that was destroyed.
     */
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        CameraPreviewListener listener = this.getListener();
        if (listener != null) {
            // The surface is unusable once this returns, so the listener has to stop using it
            // inside this call.
            listener.onCameraPreviewSurfaceDestroyed();
        }
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height)
    {
        // Notify the listener of the new width and height.
        if (mHolder.getSurface() == null) {
            // Surface does not exist, exit early.
            return;
        }

        CameraPreviewListener listener = this.getListener();
        if (listener != null) {
            listener.onCameraPreviewSurfaceChanged(holder, width, height);
        }
    }
}
