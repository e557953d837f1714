package com.alretix.msdk.wrapper.air.androidlib.utils;

import android.util.Log;

import com.adobe.fre.FREASErrorException;
import com.adobe.fre.FREArray;
import com.adobe.fre.FREObject;
import com.alretix.msdk.EnumProxy;
import com.alretix.msdk.INativeEnum;
import com.alretix.msdk.MSDKSerializable;
import com.alretix.msdk.MSDKStatus;

import java.util.EnumSet;

public class DataUtils {

	// Get the class name of the caller
	public static String getDebugTag() {
		StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
		String theClassName = "DataUtils";
		// Starts at frame 1 and stops at the first class whose name does not end in DataUtils, so
		// the tag names the outside caller. Since the name starts as "DataUtils", the loop runs at
		// least once.
		for (int i = 1; theClassName.endsWith("DataUtils"); i++) {
		  StackTraceElement ste = stackTraceElements[i];
		  theClassName = ste.getClassName();
		}
		// Keeps only the simple name, e.g. "a.b.ViewAchievementsFunction" becomes
		// "ViewAchievementsFunction".
		return theClassName.substring(theClassName.lastIndexOf(".")+1);
	}

	/**
	 * Conversion utilities for converting Flash parameters into native
	 * Java types. 
	 */

	public static int ConvertFlashIntToNative(FREObject obj) {

		// On any failure the stack trace is printed and 0 is returned, so callers cannot tell
		// failure from a real 0.
		int ret = 0;
		try {
			ret = obj.getAsInt();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;

	}
	
	public static double ConvertFlashNumberToNative(FREObject obj) {

		// As with ints, a failed read yields 0.
		double ret = 0;
		try {
			ret = obj.getAsDouble();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;

	}

	public static <T extends Enum<T> & INativeEnum> EnumSet<T> 
		ConvertFlashEnumToNativeSet(FREObject obj, Class<T> clazz)
	{

		// If obj is null or its value call returns nothing, the result is null, not an empty set.
		EnumSet set = null;
		EnumProxy<T> ep = null;
		
		// First get the value property
		if(obj != null) {
		
			// Flash enum wrappers expose their integer through a value method, which is invoked
			// via CallbackHelper.
			FREObject intObj = CallFlashObjectMethod("value", obj);
			if(intObj != null) {
				try {
					ep = new EnumProxy<T>(intObj.getAsInt(), clazz);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				set = ep.getAll();
				
			}
			
		}

		return set;
	}
	
	public static <T extends Enum<T> & INativeEnum> T ConvertFlashEnumToNative(FREObject obj, Class<T> clazz) {

		T e = null;
		EnumProxy<T> ep = null;
		
		// First get the value property
		if(obj == null) {
			
			e = null;
			
		} else { 
		
			FREObject intObj = CallFlashObjectMethod("value", obj);
			try {
				ep = new EnumProxy<T>(intObj.getAsInt(), clazz);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			e = ep.getSingle();
			
		}

		return e;
	}
	
	public static <T extends MSDKSerializable> T 
		ConvertFlashObjectToNative(FREObject obj, Class<T> clazz) {

		

		T ret = null;
		
		if(obj == null) {
			
			// just return null here
			ret = null;
			
		} else {

			// Get the JSON String 
			FREObject strObj = CallFlashObjectMethod("toJSONString", obj);
			
			try {
				String jsonStr = strObj.getAsString();
				// clazz must have an accessible no-argument constructor. A non-SUCCESS parse only
				// logs a warning, and the instance is still returned.
				ret = clazz.newInstance();
				MSDKStatus status = ret.fromJSONString(jsonStr);
				if(status != MSDKStatus.SUCCESS) {
					Log.w(getDebugTag(), "DataUtils::ConvertFlashObjectToNative() - Got status " + status.toString() + " when parsing JSON " + jsonStr);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}		
		}

		return ret;
	}
	
	public static String ConvertFlashStringToNativeString(FREObject obj) {

		// Stays null if the conversion throws.
		String ret = null;
		try {
			ret = obj.getAsString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;

	}
	
	/**
	 * Conversion utilities for converting Java types into Flash return values.
	 */

	public static FREObject ConvertNativeStringToFlashString(String s) {

		FREObject ret = null;
		
		try {
			ret = FREObject.newObject(s);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;

	}
	
	public static FREObject ConvertNativeEnumToFlash(Object enumObj, String type) {

		FREObject o = null;
		
		FREObject argVal = null;
		try {
			
			// Both EnumProxy and INativeEnum values become their native int, which is the only
			// constructor argument of the Flash type.
			if(enumObj instanceof EnumProxy<?>) {
				EnumProxy<?> ep = (EnumProxy<?>) enumObj;
				argVal = FREObject.newObject(ep.getNative());				
			} else {
				int nativeVal = ((INativeEnum)enumObj).getNative();
				argVal = FREObject.newObject(nativeVal);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		FREObject[] args = { argVal };

		try {
			o = FREObject.newObject(type, args);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return o;
	}
	
	public static FREObject ConvertNativeObjectToFlash(MSDKSerializable obj, String type) {
		
		FREObject o = null;

		FREObject[] args = null;
		try {
			
			String jsonOfNative = obj.toJSONString();
			FREObject jsonOfNativeFlash = FREObject.newObject(jsonOfNative);
			
			// Get the object
			o = FREObject.newObject(type, args);
			
			// Call fromJSON
			FREObject fromJSONResult = CallFlashObjectMethod("fromJSONString", o, jsonOfNativeFlash);
			
			// fromJSONString returns a Flash status enum. A failure is only logged, and the object
			// is still returned.
			if(fromJSONResult != null) {
				// check status to see if there's an error
				MSDKStatus s = DataUtils.ConvertFlashEnumToNative(fromJSONResult, MSDKStatus.class);
				if(s != MSDKStatus.SUCCESS) {
					Log.e(getDebugTag(), "Error: Couldn't deserialize JSON to a flash object");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return o;
	}	
	
	public static FREObject NewFlashObjectFromBool(Boolean b) {
		
		FREObject ret = null;
		
		try {
			ret = FREObject.newObject(b.booleanValue());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
		
	}
	
	/**
	 * Helper to call flash methods when they're expecting arguments thru a callback object
	 * @param funcObj	Either a string denoting the desired method or an FREObject for the function itself
	 * @param thisObj	The object who owns the method
	 * @param params	 Array of parameters
	 * @return			 The return of the flash method
	 */
	public static FREObject CallFlashObjectMethod(Object funcObj, FREObject thisObj, FREObject ... params) {
		
		// Prepare the array to be given to the CallbackHelper
		FREObject args[] = new FREObject[params.length + 3];

		// Just pass right through
		if(funcObj instanceof String) {
			args[0] = DataUtils.ConvertNativeStringToFlashString((String) funcObj);
		} else {
			args[0] = (FREObject) funcObj;
		}

		args[1] = thisObj;

		FREArray returnArrayObj = null;
		try {
			returnArrayObj = FREArray.newArray(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Layout for CallbackHelper: [0] method name or function, [1] owner, [2] result array,
		// [3..] params. With two params the array has 5 entries.
		args[2] = returnArrayObj;

		int i = 3;
		for(FREObject o : params) {
			args[i++] = o;
		}

		FREObject returnObj = null;
		try {
			// The helper's constructor makes the call. Any return value ends up in the result
			// array after its first slot.
			FREObject.newObject("com.alretix.msdk.utils.CallbackHelper", args);

			// Allow No return value
			if (returnArrayObj.getLength() > 1L) {
				// Index 1 holds the return value. A length of 1 means nothing was returned, so
				// null is returned.
				returnObj = returnArrayObj.getObjectAt(1L);
			}

		} catch (FREASErrorException e) {
			// ActionScript errors are only logged, and the caller receives null.
			Log.e(DataUtils.getDebugTag(), "ActionScript error exception!");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return returnObj;

	}
}
