/*
 * Returns an ActionScript Boolean derived from the current user's restrictions, read through
 * UserManager. The value is true unless the DISALLOW_MODIFY_ACCOUNTS restriction is set. A
 * wrong-thread error dispatches a status event with the TAG and yields null.
 */
package com.evtetec.extensions.device.functions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.UserManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.evtetec.extensions.device.DeviceContext;

/** 
 * isBrowserAvailable function
 */
public class IsBrowserAvailable implements FREFunction {
	public static final String KEY = "isBrowserAvailable";
	private String TAG;

	@SuppressLint("NewApi") @Override
	public FREObject call(FREContext context, FREObject[] args) {
		DeviceContext ctx = (DeviceContext)context;
		TAG = ctx.getIdentifier() + ".isBrowserAvailable";
		FREObject fre = null;
		UserManager um = (UserManager) ctx.getActivity().getApplicationContext()
                .getSystemService(Context.USER_SERVICE);
		// The bundle holds one boolean entry per restriction key that applies to the user.
		Bundle userRestrictions = um.getUserRestrictions();
		// A missing key counts as not restricted, so an empty restrictions bundle gives true.
		boolean isAppsPermitted = !userRestrictions.getBoolean(UserManager.DISALLOW_MODIFY_ACCOUNTS, false);
		
		try {
			fre = FREObject.newObject(isAppsPermitted);
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
			ctx.dispatchStatusEventAsync(e.getMessage(), TAG);
		}
		return fre;
	}

}
