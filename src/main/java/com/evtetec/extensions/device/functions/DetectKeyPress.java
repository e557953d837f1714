/*
 * Native function that registers a new LongPowerPressed receiver with the activity for
 * ACTION_CLOSE_SYSTEM_DIALOGS broadcasts, which the system sends when its dialogs are asked to
 * close, and returns null.
 */
package com.evtetec.extensions.device.functions;

import android.content.Intent;
import android.content.IntentFilter;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.evtetec.extensions.device.DeviceContext;
import com.evtetec.extensions.device.LongPowerPressed;

public class DetectKeyPress implements FREFunction {
	public static final String KEY = "detectSpecialKeyPress";
	public static final String KEY_PRESS_EVENT = "Action.SpecialKeyPress";
	/**
	 * This default is replaced with the identifier-based tag on the first call.
	 */
	private String TAG = "Device Ane - Detect Long Key Press";
	private DeviceContext ctx;

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		
		ctx = (DeviceContext) context;
		TAG = ctx.getIdentifier() + "." +  KEY;
		
		IntentFilter mIntentSyst = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		LongPowerPressed mPowerReceiver = new LongPowerPressed(ctx);
		context.getActivity().registerReceiver(mPowerReceiver,mIntentSyst);
		return null;
	}
}
