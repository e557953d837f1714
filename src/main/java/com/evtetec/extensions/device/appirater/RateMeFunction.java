/*
 * Native function that copies ten positional script arguments into a Bundle under the keys
 * Appirater reads, then calls Appirater.appLaunched with it and the context's activity, returning
 * null.
 */
package com.evtetec.extensions.device.appirater;

import android.os.Bundle;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.evtetec.extensions.device.DeviceContext;

public class RateMeFunction implements FREFunction {
	public static final String KEY = "rateMe";
	private String tag;


	public FREObject call(FREContext context, FREObject[] args) {
		
		tag = ((DeviceContext)context).getIdentifier() + "." + KEY;
		Bundle b = new Bundle();
		try {
			// Argument order: title, message, cancel label, rate label, later label, then reminder
			// days, event threshold, use threshold, day threshold, market URL.
			String title = args[0].getAsString();
			String message = args[1].getAsString();
			String cancelLabel = args[2].getAsString();
			String rateLabel = args[3].getAsString();
			String rateLaterLabel = args[4].getAsString();
			int timeBeforeReminding = args[5].getAsInt();
			int sigEventsUntilPrompt = args[6].getAsInt();
			int usesUntilPrompt = args[7].getAsInt();
			int daysUntilPrompt = args[8].getAsInt();
			String marketUrl = args[9].getAsString();
			
			b.putString("title",title);
			b.putString("message",message);
			b.putString("cancelLabel",cancelLabel);
			b.putString("rateLabel",rateLabel);
			b.putString("rateLaterLabel",rateLaterLabel);
			b.putInt("timeBeforeReminding", timeBeforeReminding);
			b.putInt("sigEventsUntilPrompt", sigEventsUntilPrompt);
			b.putInt("usesUntilPrompt", usesUntilPrompt);
			b.putInt("daysUntilPrompt", daysUntilPrompt);
			b.putString("marketUrl", marketUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		Appirater.appLaunched(context, context.getActivity(), b);
		
		return null;
	}

}
