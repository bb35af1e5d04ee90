package com.melrolia.qlm;

import java.util.Date;

/// Internal object used as QLM license information.
public class QlmResult 
{
	/**
	 * A plain holder whose unset fields keep Java's defaults of 0, null and false.
	 */
	public int status;
	public String result;
	public boolean valid;
	public Date expiryDate;

}
