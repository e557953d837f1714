/*
 * Fetches Facebook friends in one page. args[0] is the callback uuid, args[1] a friend filter set,
 * args[2] a settings dictionary, and args[3] and args[4] the pagination start and limit. It
 * returns a single MSDKStatus enum at once and reports the result later.
 */
package com.alretix.msdk.wrapper.air.androidlib.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alretix.msdk.MSDKDictionary;
import com.alretix.msdk.MSDKFriendFilter;
import com.alretix.msdk.MSDKResult;
import com.alretix.msdk.MSDKStatus;
import com.alretix.msdk.MSDKWrapper;
import com.alretix.msdk.wrapper.air.androidlib.MSDK;
import com.alretix.msdk.wrapper.air.androidlib.utils.DataUtils;

import java.util.EnumSet;

class GetFacebookFriendsFunction extends BaseFunction implements FREFunction {

	@Override
	public FREObject call(final FREContext context, final FREObject[] args) {
		super.call(context, args);
		
		final String uuidParam = DataUtils.ConvertFlashStringToNativeString(args[0]);
		final EnumSet<MSDKFriendFilter> filter = DataUtils.ConvertFlashEnumToNativeSet(args[1], MSDKFriendFilter.class);
		// Filter settings are converted into an MSDKDictionary and passed to the wrapper
		// unchanged.
		MSDKDictionary filterSettings = DataUtils.ConvertFlashObjectToNative(args[2], MSDKDictionary.class);
		// Both pagination ints are passed through unchanged; no range is checked here.
		final int paginationStartFrom = DataUtils.ConvertFlashIntToNative(args[3]);
		final int paginationLimitMax = DataUtils.ConvertFlashIntToNative(args[4]);	
		
		MSDKStatus status =
						MSDK.mMSDKWrapper.getFacebookFriends(filter, filterSettings, paginationStartFrom,
														   paginationLimitMax, 
														   new MSDKWrapper.MSDKResultCallback(){

																@Override
																public void onComplete(MSDKResult result) {
																	
																	// The event is shared with GetFriendsFunction, so
																	// Flash receives both kinds of friend list under
																	// "getFriendsComplete".
																	GetFacebookFriendsFunction.this.callbackToFlash(null, result, "getFriendsComplete", uuidParam);
																	
																}
																
															});
		
		return DataUtils.ConvertNativeEnumToFlash(status, TYPE_MSDKSTATUS);
	}
}
