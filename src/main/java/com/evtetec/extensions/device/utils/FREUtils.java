package com.evtetec.extensions.device.utils;

import android.util.Log;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;

/**
 * Helper methods and constants.
 *
 */
public class FREUtils 
{
	public static final String LOGTAG = "ANE";
	
	/**
	 * Converts a FREObject of type Array containing Strings to a native string
	 * array. Assumed all array elements are strings.
	 * 
	 * @param data
	 * @return the strings, or null if the array is empty
	 * @throws IllegalArgumentException
	 * @throws FREInvalidObjectException
	 * @throws FREWrongThreadException
	 * @throws IllegalStateException
	 * @throws FRETypeMismatchException
	 */
	public static String[] convertFREArrayToStringArray(FREArray data) throws IllegalArgumentException, FREInvalidObjectException, FREWrongThreadException, IllegalStateException, FRETypeMismatchException
	{
		// getLength returns a long. It is narrowed to int here.
		final int length = (int) data.getLength();
		String[] result = null;
		
		// An empty array gives null, not an empty array, so callers must check for null.
		if (length > 0)
		{
			result = new String[length];
			
			for (int i=0; i<length; i++)
			{				
				result[i] = data.getObjectAt(i).getAsString();
			}
		}
		
		return result;
	}
	
	/**
	 * Retrieves the current calling class name.
	 */
	public static String getClassName()
	{
		// Index 0 is this method, where the Exception is created, and index 1 is its caller.
		// Wrapping this call in another helper would shift the index by one.
		return new Exception().getStackTrace()[1].getClassName();
	}
	
	/**
	 * Retrieves the current calling method name.
	 */
	public static String getMethodName()
	{
		return new Exception().getStackTrace()[1].getMethodName();
	}
	
	/**
	 * This is a facility for dispatching specific level logging statements on the FREContext.
	 * The message is built with String.format().
	 * 
	 * @param ctx
	 * @param level
	 * @param format
	 * @param args
	 * @see android.util.Log
	 */
	public static void logEvent(FREContext ctx, LogLevel level, String format, Object... args)
	{	
		// format must be a valid format string. A literal percent sign must be written as "%%",
		// otherwise String.format throws and nothing is logged or dispatched.
		final String msg = String.format(format, args);
				
		Log.println(level.getPriority(), FREUtils.LOGTAG, msg);
		
		// The same text goes to logcat under LOGTAG and to the runtime as a status event, with the
		// level name as the event level.
		ctx.dispatchStatusEventAsync(msg, level.getName());
	}
}
