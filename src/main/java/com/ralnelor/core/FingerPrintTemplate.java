/*
 * Holds one fingerprint template: its raw bytes, a byte count, a quality value and which finger it
 * came from. Each finger maps to an index 0 to 9, and UNKNOWN maps to 10.
 */
package com.ralnelor.core;

/**
 * Container for finger print template data with finger position and quality
 *
 */

public class FingerPrintTemplate {
	public static enum FingerLocation {
		LEFT_THUMB(0),
		LEFT_INDEX(1),
		LEFT_MIDDLE(2),
		LEFT_RING(3),
		LEFT_LITTLE(4),
		RIGHT_THUMB(5),
		RIGHT_INDEX(6),
		RIGHT_MIDDLE(7),
		RIGHT_RING(8),
		RIGHT_LITTLE(9),
		UNKNOWN(10);
		public final int fingerposition;
		FingerLocation(int aPosition) { fingerposition = aPosition; }
	}
	public byte[] data;
	public int size;
	public int quality;
	public FingerLocation location;
	
	/**
	 * Hands back the stored array itself, so changes made by the caller reach this template.
	 */
	public byte[] getByteData() {
		return data;
	}
}
