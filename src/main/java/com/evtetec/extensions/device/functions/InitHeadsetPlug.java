/*
 * Subscribes a HeadsetStateReceiverExt, built with this DeviceContext, to ACTION_HEADSET_PLUG
 * broadcasts on the activity, so headset plug changes reach that receiver from then on; returns
 * null to ActionScript.
 */
package com.evtetec.extensions.device.functions;

import android.content.Intent;
import android.content.IntentFilter;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.evtetec.extensions.device.DeviceContext;
import com.evtetec.extensions.device.HeadsetStateReceiverExt;

/*
 * Registers a receiver for headset plug state changes
 *
 */
public class InitHeadsetPlug implements FREFunction {
	
	public static final String KEY = "initHeadsetPlug";
	private String TAG;
	
	@Override
	public FREObject call(FREContext ctx, FREObject[] args) {
		DeviceContext context = (DeviceContext) ctx;
		TAG = context.getIdentifier()+".initHeadsetPlug";
		
		IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		// A new receiver is created and registered on every call, so calling this twice leaves two
		// receivers registered.
		HeadsetStateReceiverExt receiver = new HeadsetStateReceiverExt(context);
		
		// Register it:
		ctx.getActivity().registerReceiver(receiver, filter);
		return null;
	}
}
