/*
 * Keeps the user-facing text in one place: the app title, dialog buttons and messages, the
 * capture, verify and enroll labels, the score prefix and the settings labels. These are static
 * final String constants, so javac copies their values into each class that uses them, and
 * changing one means recompiling those classes.
 */
package com.ralnelor.camera;

public class Strings{
    public static final String APP_TITLE = "InnerID Demo";

    public static final String OK = "OK";
    public static final String YES = "Yes";
    public static final String NO = "No";
    public static final String CANCEL = "Cancel";
    public static final String CANCEL_TITLE = "Cancel?";
    public static final String CANCEL_MESSAGE =
            "Are you sure you want to cancel collecting samples?";
    public static final String ERROR_TITLE = "Oops!";
    public static final String ERROR_MESSAGE =
            "Sorry, an unknown error has occurred. Click OK to start over.";
    public static final String ERROR_FOCUS = "Focus failed, please try again.";
    public static final String ERROR_WAITING_FOR_CAMERA = "Please wait for camera to initialize";

    public static final String CAPTURE = "Capture";
    public static final String VERIFY = "Verify";
    public static final String ENROLL = "Enroll";
    public static final String RESULT = "Matched Score = ";

    public static final String ACTION_SETTINGS = "Settings";

    public static final String SETTINGS_CLICKED = "Settings button was clicked";
}
