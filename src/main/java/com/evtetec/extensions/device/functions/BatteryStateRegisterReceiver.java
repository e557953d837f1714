/*
 * Native function that creates one BatteryStateReceiverExt for the context and registers it with
 * the activity for both battery-changed and battery-low broadcasts, returning null.
 */
package com.evtetec.extensions.device.functions;

import android.content.Intent;
import android.content.IntentFilter;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.evtetec.extensions.device.BatteryStateReceiverExt;
import com.evtetec.extensions.device.DeviceContext;

public class BatteryStateRegisterReceiver implements FREFunction {
	public static final String KEY = "batteryStateRegisterReceiver";
	private String TAG;
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		
		DeviceContext ctx = (DeviceContext) context;
		TAG = ctx.getIdentifier() + "." + KEY;
		
		BatteryStateReceiverExt mBatteryReceiver = new BatteryStateReceiverExt(ctx);
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
		// state right after registration. Each call creates and registers another receiver.
		ctx.getActivity().registerReceiver(mBatteryReceiver,new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		ctx.getActivity().registerReceiver(mBatteryReceiver,new IntentFilter(Intent.ACTION_BATTERY_LOW));
		
		return null;
	}

}
