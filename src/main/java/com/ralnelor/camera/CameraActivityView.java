/*
 * Builds the camera screen's layout in code and needs no XML. A full-screen frame for the camera
 * preview is the lowest child. Over it, a vertical layout draws gray bands above, below and beside
 * a white-outlined box, so the preview shows clearly only inside the box. A centered result text,
 * a centered spinner and a bottom-right logo are added last, so they draw on top. Each child takes
 * its id from the nested ID enum, so it can be found with ID.<name>.getViewId().
 */
package com.ralnelor.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The class is final and has only a Context constructor, so it can be built in code but not
 * inflated from XML, which needs a (Context, AttributeSet) constructor.
 */
public final class CameraActivityView extends RelativeLayout
{
    /*
     * Used to generate view ID.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /*
     * (Static) ID of elements
     */
    public enum ID
    {
        /* General UI */
        cameraPreview (ID.generateViewId()),
        container (ID.generateViewId()),

        /* Camera Preview UI */
        topBackground  (ID.generateViewId()),
        captureArea (ID.generateViewId()),
        leftOfCaptureBox(ID.generateViewId()),
        captureBox(ID.generateViewId()),
        rightOfCaptureBox(ID.generateViewId()),
        bottomBackground(ID.generateViewId()),

        /* Result message UI */
        resultMessage(ID.generateViewId()),

        /* Progress bar */
        progressBar(ID.generateViewId()),

        /* Inner ID image */
        innerIDLogo(ID.generateViewId());

        /**
         * Set once when the enum is initialized. Class initialization creates all constants before
         * any outside call to generateViewId can run, so the constants take 1 through 11 in
         * declaration order.
         */
        private int viewId;
        public int getViewId()
        {
            return viewId;
        }

        ID(int viewId)
        {
            this.viewId = viewId;
        }

        /**
        * Generate an integer suitable for setting to View.setId(int).
        *
        * @return The next sequential integer for use as a view ID.
        */
        public static int generateViewId()
        {
            // This is a compare-and-set loop. It reads the counter, computes the next value and
            // retries if another thread changed the counter in between, so two callers never get
            // the same id.
            int result, newValue;
            do
            {
                result = sNextGeneratedId.get();
                /* aapt-generated IDs have the high byte nonzero; clamp to the range under that. */
                newValue = result + 1;
                // With the counter at 0x00FFFFFF, that value is returned and the counter restarts
                // at 1.
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            }
            while (!sNextGeneratedId.compareAndSet(result, newValue));
            // Returns the value read, not newValue: with the counter at 12, the call returns 12
            // and leaves 13.
            return result;
        }
    }

    /* Convert dp to px */
    private int D2P(int dp)
    {
        // The cast truncates toward zero: at density 1.5, 10 dp becomes 15 px and 5 dp becomes 7
        // px (7.5 cut down).
        return (int)(dp * getResources().getDisplayMetrics().density);
    }

    /* Constructor */
    public CameraActivityView(Context context)
    {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));

        /* The framelayout that houses camera preview */
        final FrameLayout cameraPreview = new FrameLayout(context);
        cameraPreview.setId(ID.cameraPreview.getViewId());
        // Added first, so it is the bottom child and every later view draws over the preview.
        addView(cameraPreview);
        cameraPreview.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        /* The linear layout for overlaying with Camera preview */
        final LinearLayout mainLinearLayout = new LinearLayout(context);
        mainLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mainLinearLayout.setId(ID.container.getViewId());
        // A full-size overlay above the preview frame; its three rows build the gray mask around
        // the capture box.
        addView(mainLinearLayout);
        mainLinearLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        /* Top light gray background*/
        final ImageView topBackgroundColor = new ImageView(context);
        topBackgroundColor.setId(ID.topBackground.getViewId());
        topBackgroundColor.setBackgroundColor(Color.parseColor("#80eaeaea"));
        mainLinearLayout.addView(topBackgroundColor);
        // Height 0 with weight 1. This band and the bottom band split the height left over after
        // the capture row equally, which keeps the capture row vertically centered.
        topBackgroundColor.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                D2P(0),
                1f));

        /* The capture area linear layout */
        final LinearLayout captureArea = new LinearLayout(context);
        captureArea.setId(ID.captureArea.getViewId());
        captureArea.setOrientation(LinearLayout.HORIZONTAL);
        mainLinearLayout.addView(captureArea);
        // The WRAP_CONTENT height comes from the capture box, whose background drawable has a 120
        // dp intrinsic height; the side bands then match that height.
        captureArea.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        /* Left side of the capture box*/
        final ImageView leftOfCaptureBox = new ImageView(context);
        leftOfCaptureBox.setId(ID.leftOfCaptureBox.getViewId());
        leftOfCaptureBox.setBackgroundColor(Color.parseColor("#80eaeaea"));
        captureArea.addView(leftOfCaptureBox);
        // Width 0 with weight 1, like the right side, so the two side bands share the leftover
        // width equally and center the box horizontally.
        leftOfCaptureBox.setLayoutParams(new LinearLayout.LayoutParams(
                D2P(0),
                ViewGroup.LayoutParams.MATCH_PARENT,
                1f));

        /* The capture box */
        final ImageView captureBox = new ImageView(context);
        // The box is only a drawn outline: a transparent fill with a 10 dp white stroke, sized 160
        // by 120 dp. It is set as the ImageView's background, so that intrinsic size decides the
        // view's wrapped size.
        final GradientDrawable shapeDrawable = new GradientDrawable();
        shapeDrawable.setShape(GradientDrawable.RECTANGLE);
        shapeDrawable.setColor(Color.parseColor("#00000000"));
        shapeDrawable.setSize(D2P(160), D2P(120));
        shapeDrawable.setStroke(D2P(10), Color.parseColor("#FFFFFFFF"));
        captureBox.setId(ID.captureBox.getViewId());
        captureBox.setBackground(shapeDrawable);
        captureArea.addView(captureBox);
        captureBox.setLayoutParams(new LinearLayout.LayoutParams(
                (ViewGroup.LayoutParams.WRAP_CONTENT),
                ViewGroup.LayoutParams.WRAP_CONTENT));

        /* Right side of the capture box*/
        final ImageView rightOfCaptureBox = new ImageView(context);
        rightOfCaptureBox.setId(ID.rightOfCaptureBox.getViewId());
        rightOfCaptureBox.setBackgroundColor(Color.parseColor("#80eaeaea"));
        captureArea.addView(rightOfCaptureBox);
        rightOfCaptureBox.setLayoutParams(new LinearLayout.LayoutParams(
                D2P(0),
                ViewGroup.LayoutParams.MATCH_PARENT,
                1f));

        /* Bottom light gray background*/
        final ImageView bottomBackgroundColor = new ImageView(context);
        bottomBackgroundColor.setId(ID.bottomBackground.getViewId());
        bottomBackgroundColor.setBackgroundColor(Color.parseColor("#80eaeaea"));
        mainLinearLayout.addView(bottomBackgroundColor);
        bottomBackgroundColor.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                D2P(0),
                1f));

        /* Result message text view */
        final TextView resultMessage = new TextView(context);
        resultMessage.setId(ID.resultMessage.getViewId());
        // setTextSize with a plain number uses sp units, so 25 scales with the user's font-size
        // setting.
        resultMessage.setTextSize(25);
        resultMessage.setTypeface(null, Typeface.BOLD);
        resultMessage.setMaxLines(2);
        resultMessage.setTextColor(Color.parseColor("#298A08"));
        // Added to this RelativeLayout itself after the overlay, not inside it, so the text draws
        // above the gray bands.
        addView(resultMessage);
        resultMessage.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ((RelativeLayout.LayoutParams)resultMessage.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, 1);

        /* Progress bar */
        final ProgressBar progressBar = new ProgressBar(context);
        progressBar.setId(ID.progressBar.getViewId());
        // Visible from the start, so the spinner shows centered over the preview until other code
        // hides it.
        progressBar.setVisibility(View.VISIBLE);
        addView(progressBar);
        progressBar.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ((RelativeLayout.LayoutParams)progressBar.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, 1);

        /* InnerID logo */
        final ImageView innerIDLogo = new ImageView(context);
        innerIDLogo.setId(ID.innerIDLogo.getViewId());
        // If opening the asset throws, the exception is only printed and construction continues
        // with istr still null.
        InputStream istr = null;
        try {
            istr = context.getAssets().open("inneridlogo.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // inDensity, inTargetDensity and inScreenDensity are all set to the screen's dpi. The
        // decoder then sees no density difference and does not rescale, so the bitmap keeps the
        // PNG's own pixel size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        options.inScreenDensity = metrics.densityDpi;
        options.inTargetDensity = metrics.densityDpi;
        options.inDensity = metrics.densityDpi;
        final Bitmap bitmap = BitmapFactory.decodeStream(istr, null, options);
        final Drawable result = new BitmapDrawable(context.getResources(), bitmap);
        // Lets the view's bounds follow the image's aspect ratio.
        innerIDLogo.setAdjustViewBounds(true);
        // Added last and pinned below to the bottom-right corner, so the logo draws over every
        // other child.
        addView(innerIDLogo);
        innerIDLogo.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ((RelativeLayout.LayoutParams)innerIDLogo.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        ((RelativeLayout.LayoutParams)innerIDLogo.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        innerIDLogo.setImageDrawable(result);
        try {
            istr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
