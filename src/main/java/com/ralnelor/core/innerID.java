package com.ralnelor.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.ralnelor.camera.CameraActivity;
import com.melrolia.qlm.QlmLicense;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.ParseException;

/**
 * Entry point for innerID SDK
 * Checks any QLM licensing info and calls out to native code.
 *
 */
public class innerID {

	/**
	 * Holds the last conversion score; both convertImage overloads set, log and return it.
	 */
	static double qualityScore;
	private static int matchScore;
	private static String xmlLicense;
	private static QlmLicense qlmLicense = null;
	/**
	 * Three states: null means not decided yet, true passes every later check, and false makes
	 * every later check throw.
	 */
	private static Boolean licenseValid = null;
	/**
	 * This one shared instance is thrown for every licensing failure.
	 */
	private static LicenseNotValid licenseNotValidException =
		new LicenseNotValid("Your license expired or is not valid.");
	private static String customerID;

	/**
	 * Convert an image. No asynchronous calls need to be made. Simply give the
	 * function a Bitmap of an image.
	 * 
	 * @param in
	 *            -Original Bitmap Image (i.e. captured from CameraActivity)
	 * @param out
	 *            -What will contain the results of the convert operations. To
	 *            be used for template generation.
	 * @return quality score of the image
	 * @throws LicenseNotValid 
	 */
	public static double convertImage(Context activity, Bitmap in, Bitmap out) throws LicenseNotValid {
	    return convertImage(activity, in, out, false);
	}
	
	/**
	 * The license check runs first and throws on failure, so neither the conversion nor the
	 * analytics happens.
	 */
	public static double convertImage(Context activity, Bitmap in, Bitmap out, boolean processBinarization) throws LicenseNotValid {
		if (CheckLicense()) {
			qualityScore = PhoenixLib.convertImage(in, out, processBinarization);
		}
        // This is reached only after a passed check; a Flurry session is started on every call.
        FlurryAgent.setContinueSessionMillis(120000);
	    FlurryAgent.setVersionName("0.8.1");
	    FlurryAgent.setLogEvents(true);
	    FlurryAgent.setCaptureUncaughtExceptions(true);
	    FlurryAgent.onStartSession(activity, "YOUR_FLURRY_API_KEY");
	    Map<String,String> convertImageParams = new HashMap<String, String>();
	    // Truncated for logging only, so 87.9 is logged as "87"; the full double is returned.
	    int flurryQualityScore = (int) qualityScore;
		convertImageParams.put("Convert Quality Score", Integer.toString(flurryQualityScore));
	    convertImageParams.put("Customer Company", customerID);
		FlurryAgent.logEvent("innerID Convert Call", convertImageParams);
		return qualityScore;
	}
	
	/**
	 * @param rows number of rows in the input image
	 * @param columns number of columns in the input image
	 * @param bytelength size of the input image in bytes
	 * @param pixelData pixel data as a byte array
	 * @param outputPixelData pixel data as byte array
	 * @return quality score of the image
	 * @throws LicenseNotValid 
	 */
	public static double convertImage(Context activity, int rows, int columns, int bytelength, byte[] pixelData, byte[] outputPixelData) throws LicenseNotValid {
	    return convertImage(activity, rows, columns, bytelength, pixelData, outputPixelData, false);
	}
	
	public static double convertImage(Context activity, int rows, int columns, int bytelength, byte[] pixelData, byte[] outputPixelData, boolean processBinarization) throws LicenseNotValid {
		if (CheckLicense()) {
		    	// rows, columns and bytelength fill the native baseWidth, baseHeight and stride
		    	// parameters, in that order.
		    	qualityScore = PhoenixLib.convertImage (rows,
		                                                columns,
		                                                bytelength,
		                                                pixelData,
		                                                outputPixelData,
		                                                processBinarization); 
		    }
        FlurryAgent.setContinueSessionMillis(120000);
	    FlurryAgent.setVersionName("0.8.1");
	    FlurryAgent.setLogEvents(true);
	    FlurryAgent.setCaptureUncaughtExceptions(true);
	    FlurryAgent.onStartSession(activity, "YOUR_FLURRY_API_KEY");
	    Map<String,String> convertImageParams = new HashMap<String, String>();
	    int flurryQualityScore = (int) qualityScore;
		convertImageParams.put("Convert Quality Score", Integer.toString(flurryQualityScore));
	    convertImageParams.put("Customer Company", customerID);
		FlurryAgent.logEvent("innerID Convert Call", convertImageParams);
		return qualityScore;
	}

	/**
	 * Returns true or throws LicenseNotValid; it never returns false.
	 */
	private static Boolean CheckLicense() throws LicenseNotValid {
		// A cached true is never rechecked, so an expiry during the run goes unseen.
		if (licenseValid == null) {
			xmlLicense = "/assets/innerIDLicenseSDK.xml";
			try {
				// If loading fails, qlmLicense stays null on the first pass and the check below
				// marks the license invalid for good.
				qlmLicense = QlmLicense.LoadLicense(null, null, xmlLicense, "1215");
			} catch (QlmLicense.QlmPrivateKeyException e1) {
				e1.printStackTrace();
			}
			try {
				if(qlmLicense != null && qlmLicense.IsLicenseValid("1215"))
				{
					licenseValid = true;
					customerID = qlmLicense.getCustomer().getUserCompany();
					// sdf is a static field set during class initialization, so it is ready even
					// though it is declared below.
					Log.i("innerIDLicense", "Your innerID SDK License is set to expire on " + sdf.format(qlmLicense.getExpiryDate()));
				} else {
					licenseValid = false;
					throw licenseNotValidException;
				}
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (InvalidKeySpecException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (QlmLicense.QlmPrivateKeyException e) {
				e.printStackTrace();
			} catch (java.text.ParseException e) {
			    	e.printStackTrace();
			}
			// Still null here means a caught exception interrupted the check; nothing is cached,
			// so the next call loads the license again.
			if (!Boolean.TRUE.equals(licenseValid)) {
				throw licenseNotValidException;
			}
		} else if (!licenseValid) {
			throw licenseNotValidException;
		}
		return true;
	}
	
	
	

	/**
	 * Launches CameraActivity which includes camera preview and image
	 * processing
	 * 
	 * @param activity
	 *            An Activity, preferably the caller of this function.
	 * @param requestCode
	 *            An identifier for the caller activity.
	 * @throws LicenseNotValid 
	 */
	public static void launchCameraCapture(Context activity, int requestCode) throws LicenseNotValid {
		// The Context must be an Activity; any other Context fails the cast with
		// ClassCastException.
		if (CheckLicense()) {			
			Intent capture_intent = new Intent(activity, CameraActivity.class);
			((Activity)activity).startActivityForResult(capture_intent, requestCode); 
		}
	}

	private static SimpleDateFormat sdf = new SimpleDateFormat(
			"MM/dd/yyyy");

	/**
	 * Simply generates a simple template from the Bitmap generated by
	 * convertImage(). Function will return a ArrayList (vector) of
	 * templates containing the templates+index location on the finger print.
	 * In order to compare two users you need fingerPrintTemplate objects from
	 * among the same index location...example: vector1 index2 will compare
	 * only with vector2 index2.
	 * 
	 * @param convertedImage
	 *            -converted output Bitmap
	 * @return vector of FingerPrintTemplate objects
	 * @throws LicenseNotValid 
	 */
	public static ArrayList<FingerPrintTemplate> generateImageTemplates(Bitmap convertedImage, String fingerMode) throws LicenseNotValid
	{
	    
	    // CheckLicense throws rather than returning false.
	    if (CheckLicense())
	    {
	        // fingerMode is passed as the native aCacheDirectory argument.
	        return TFPMatcher.generateImageTemplates(convertedImage, fingerMode);
	    } else {
	        return null;
	    }
	       
	}

	/**
	 * Performs parallel matching (finger by finger) between two user
	 * templates, the two users could be the same person.
	 * 
	 * @param fpTemplate1
	 *            a finger print template in the vector
	 * @param fpTemplate2
	 *            a finger print template in the vector
	 * @return match score
	 * @throws LicenseNotValid 
	 */
	public static int verify(Context activity,
			ArrayList<FingerPrintTemplate> fpTemplate1,
			ArrayList<FingerPrintTemplate> fpTemplate2) throws LicenseNotValid {
	    
		if (CheckLicense()) {
			// A null list throws NullPointerException at size(), after the license check.
			matchScore = TFPMatcher.verify(fpTemplate1, fpTemplate2, fpTemplate1.size(), fpTemplate2.size());
		}
        // This is reached only after a passed check; the session and event are sent on every call.
        FlurryAgent.setContinueSessionMillis(120000);
	    FlurryAgent.setVersionName("0.8.1");
	    FlurryAgent.setLogEvents(true);
	    FlurryAgent.setCaptureUncaughtExceptions(true);
	    FlurryAgent.onStartSession(activity, "YOUR_FLURRY_API_KEY");
	    Map<String,String> verifyImageParams = new HashMap<String, String>();
		verifyImageParams.put("Verify Match Score", Integer.toString(matchScore));
	    verifyImageParams.put("Customer Company", customerID);
		FlurryAgent.logEvent("innerID Verify Call", verifyImageParams);
		return matchScore;
	}
}
