/*
 * Reads boolean, int, long and string properties from an ActionScript object. When the property is
 * null or reading it fails, it returns the caller's default.
 */
package com.evtetec.extensions.device.utils;

import com.adobe.fre.FREObject;

/**
 * This class contains some utility methods for air extensions. 
 */
public class ExtensionUtils 
{
	public static boolean getBooleanProperty(FREObject object, String propertyName, boolean defaultValue)
	{
		try
		{
			// Any Throwable from here on, including a NullPointerException when object is null, is
			// swallowed and the default comes back.
			FREObject propertyValue = object.getProperty(propertyName);
			if (propertyValue != null)
				defaultValue = propertyValue.getAsBool();
		}
		catch (Throwable t) { }
		
		return defaultValue;
	}
	
	public static int getIntProperty(FREObject object, String propertyName, int defaultValue)
	{
		try
		{
			FREObject propertyValue = object.getProperty(propertyName);
			if (propertyValue != null)
				defaultValue = propertyValue.getAsInt();
		}
		catch (Throwable t) { }
		
		return defaultValue;
	}
	
	public static long getLongProperty(FREObject object, String propertyName, long defaultValue)
	{
		try
		{
			FREObject propertyValue = object.getProperty(propertyName);
			// The value is read as a Number and cast to long, truncating toward zero: 3.9 becomes
			// 3 and -2.5 becomes -2.
			if (propertyValue != null)
				defaultValue = (long)propertyValue.getAsDouble();
		}
		catch (Throwable t) { }
		
		return defaultValue;
	}
	
	public static String getStringProperty(FREObject object, String propertyName, String defaultValue)
	{
		try
		{
			FREObject propertyValue = object.getProperty(propertyName);
			if (propertyValue != null)
				defaultValue = propertyValue.getAsString();
		}
		catch (Throwable t) { }
		
		return defaultValue;
	}
}
