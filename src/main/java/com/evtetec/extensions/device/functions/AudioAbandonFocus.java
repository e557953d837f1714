/*
 * Native function that asks the AudioController for this context to abandon audio focus. Any
 * exception is printed and its message is dispatched as a status event, with this function's tag
 * as the level, and the function returns null.
 */
package com.evtetec.extensions.device.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.evtetec.extensions.device.AudioController;
import com.evtetec.extensions.device.DeviceContext;

public class AudioAbandonFocus implements FREFunction {
	public static final String KEY = "audioAbandonFocus";
	private DeviceContext ctx;
	private String TAG;

	public FREObject call(FREContext context, FREObject[] args) {
		
		ctx = (DeviceContext) context;
		// The tag is rebuilt on each call from the context identifier and KEY.
		TAG = ctx.getIdentifier() + "." + KEY;
		Log.d(TAG , "Entering call");
		try {
			AudioController.getInstance(ctx).abandonAudioFocus();
		} catch (Exception e) {
			e.printStackTrace();
			ctx.dispatchStatusEventAsync( e.getMessage(), TAG);
		}
		return null;
	}


}
