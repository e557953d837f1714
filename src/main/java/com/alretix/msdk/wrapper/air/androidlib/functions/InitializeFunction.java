/*
 * Initializes the shared wrapper with a settings dictionary from the second Flash argument and the
 * host activity taken from the extension context. The resulting MSDKStatus is returned to Flash.
 */
package com.alretix.msdk.wrapper.air.androidlib.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alretix.msdk.MSDKDictionary;
import com.alretix.msdk.MSDKStatus;
import com.alretix.msdk.wrapper.air.androidlib.MSDK;
import com.alretix.msdk.wrapper.air.androidlib.utils.DataUtils;

class InitializeFunction extends BaseFunction implements FREFunction
{
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		super.call(context, args);

        Log.i(TAG, "MSDK_AIR_Android initializing...");
        
        MSDKDictionary settings = DataUtils.ConvertFlashObjectToNative(args[1], MSDKDictionary.class);

		// The activity comes from the extension context rather than from the Flash arguments.
		MSDKStatus ret = MSDK.mMSDKWrapper.initialize(settings, context.getActivity());

		return DataUtils.ConvertNativeEnumToFlash(ret, TYPE_MSDKSTATUS);
	}
}
