/*
 * Looks up the session state for one social network and returns it to Flash as a
 * TYPE_MSDKSESSIONSTATE enum.
 */
package com.alretix.msdk.wrapper.air.androidlib.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alretix.msdk.MSDKSessionState;
import com.alretix.msdk.MSDKSocialNetwork;
import com.alretix.msdk.wrapper.air.androidlib.MSDK;
import com.alretix.msdk.wrapper.air.androidlib.utils.DataUtils;

import java.util.EnumSet;

class GetSessionStateFunction extends BaseFunction implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		super.call(context, args);
		// The network is read from args[1], and args[0] is not read.
		MSDKSocialNetwork sn = DataUtils.ConvertFlashEnumToNative(args[1], MSDKSocialNetwork.class);
		EnumSet<MSDKSessionState> sessionState = MSDK.mMSDKWrapper.getSessionState(sn);
		// The state set is reduced through MSDKSessionState.getProxy before it is converted for
		// Flash.
		return DataUtils.ConvertNativeEnumToFlash(MSDKSessionState.getProxy(sessionState), TYPE_MSDKSESSIONSTATE);
	}
}
