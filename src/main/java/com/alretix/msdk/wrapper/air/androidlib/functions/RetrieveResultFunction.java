/*
 * Delivers a stored asynchronous result to an ActionScript callback. Using the key from the first
 * argument, it fetches the result and status that MSDK keeps, converts them to Flash objects, and
 * calls the callback with whichever are present. It then removes the entry. String results are
 * treated as Base64 image data and rebuilt into a ByteArray.
 */
package com.alretix.msdk.wrapper.air.androidlib.functions;

import android.util.Base64;
import android.util.Log;

import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alretix.msdk.MSDKResult;
import com.alretix.msdk.MSDKSerializable;
import com.alretix.msdk.MSDKStatus;
import com.alretix.msdk.wrapper.air.androidlib.MSDK;
import com.alretix.msdk.wrapper.air.androidlib.utils.DataUtils;

import java.nio.ByteBuffer;

public class RetrieveResultFunction extends BaseFunction implements FREFunction
{
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		super.call(context, args);

		try
		{
			String key = DataUtils.ConvertFlashStringToNativeString(args[0]);
			FREObject callback = args[1];
			FREObject additionalData = args[2];
			if (key == null || callback == null) Log.e(TAG, "key or callback are null, in RetrieveResultFunction");
	
			Object r = MSDK.getResultByKey(key);
			MSDKStatus status = MSDK.getStatusByKey(key);
			
			// Capture if the photo is base64 and process it back into a byte array
			if( r instanceof String ) r = processBase64Photo((String)r);
			
			FREObject freStatus = null;
			FREObject freResult = null;
			if( status != null ) freStatus = DataUtils.ConvertNativeEnumToFlash(status, TYPE_MSDKSTATUS);
			if( r != null )
			{
				if (r instanceof FREByteArray)
				{
					freResult = (FREByteArray)r;
				}
				else
				{
					// MSDKResult values convert with TYPE_MSDKRESULT. Any other non-byte-array
					// result, such as a reply dictionary, is cast to MSDKSerializable and
					// converted as a dictionary.
					Boolean isResult = (r instanceof MSDKResult);
					freResult = DataUtils.ConvertNativeObjectToFlash((MSDKSerializable)r, (isResult) ? TYPE_MSDKRESULT : TYPE_MSDKDICTIONARY);
				}
			}
			// Extra data forces the three-argument form even when status or result is null.
			// Otherwise the callback gets the status alone, the result alone, or both, and is
			// skipped when neither exists.
			if (additionalData != null) DataUtils.CallFlashObjectMethod(callback, null, freStatus, freResult, additionalData);
			else if (freStatus != null && freResult == null) DataUtils.CallFlashObjectMethod(callback, null, freStatus);
			else if (freStatus == null && freResult != null) DataUtils.CallFlashObjectMethod(callback, null, freResult);
			else if (freStatus != null && freResult != null) DataUtils.CallFlashObjectMethod(callback, null, freStatus, freResult);
			else Log.w(TAG, "Both status and result are null in RetrieveResultFunction... not calling any callback");
			// Reached only if nothing above threw, so a failure leaves the entry stored.
			MSDK.removeResult(key);
		}
		catch(Exception e)
		{
			Log.d(TAG, e.getMessage());
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns null when decoding throws or yields zero bytes, so an empty string gives a null
	 * result.
	 */
	private FREByteArray processBase64Photo( final String r )
	{
		FREByteArray imageArray = null;
        try
        {        
            final byte[] imageData = Base64.decode(r, Base64.DEFAULT);
            if( imageData.length > 0 )
            {
	            imageArray = FREByteArray.newByteArray();
	            // Setting the length to imageData.length before acquire sizes the buffer returned
	            // by getBytes for the copy; for example, 3 decoded bytes give length 3.
	            imageArray.setProperty("length", FREObject.newObject(imageData.length));
	            imageArray.acquire();

	            ByteBuffer bytes = imageArray.getBytes();
    			bytes.put(imageData, 0, imageData.length);
	            
	            imageArray.release();
            }
        }
        catch( Exception e ) { e.printStackTrace(); }
        
        return imageArray;
	}
}
