/*
 * Native function that requests audio focus and returns a script Boolean that is true only when
 * the result equals AUDIOFOCUS_REQUEST_GRANTED.
 */
package com.evtetec.extensions.device.functions;

import android.media.AudioManager;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.evtetec.extensions.device.AudioController;
import com.evtetec.extensions.device.DeviceContext;

public class AudioGainFocus implements FREFunction {
	public static final String KEY = "audioGainFocus";
	private DeviceContext ctx;
	private String TAG;

	public FREObject call(FREContext context, FREObject[] args) {
		
		ctx = (DeviceContext) context;
		TAG = ctx.getIdentifier() + "." + KEY;
		FREObject response = null;
		
		try {
			// If creating the FREObject throws FREWrongThreadException, the error is logged and
			// null is returned instead of a Boolean.
			response = FREObject.newObject(AudioController.getInstance(ctx).requestAudioFocus() == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
		} catch (FREWrongThreadException e) {
			Log.d(TAG, e.getLocalizedMessage());
		}
		
		return response;
	}

}
