/*
 * Replies to pending requests, with the reply type and an array of request IDs taken from the
 * second and third Flash arguments. The wrapper's MSDKStatus is returned at once. Its later
 * completion passes both a status and a reply-info dictionary to callbackToFlash, unlike the
 * result-only callbacks in the sibling functions.
 */
package com.alretix.msdk.wrapper.air.androidlib.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alretix.msdk.MSDKArray;
import com.alretix.msdk.MSDKDictionary;
import com.alretix.msdk.MSDKReplyType;
import com.alretix.msdk.MSDKStatus;
import com.alretix.msdk.MSDKWrapper;
import com.alretix.msdk.wrapper.air.androidlib.MSDK;
import com.alretix.msdk.wrapper.air.androidlib.utils.DataUtils;

class ReplyRequestsFunction extends BaseFunction implements FREFunction
{
	@Override
	public FREObject call( FREContext context, FREObject[] args )
	{
		super.call(context, args);

		final String uuidParam = DataUtils.ConvertFlashStringToNativeString(args[0]);
		MSDKReplyType replyType = DataUtils.ConvertFlashEnumToNative(args[1], MSDKReplyType.class);
		MSDKArray requestIDs = DataUtils.ConvertFlashObjectToNative(args[2], MSDKArray.class);
		MSDKStatus ret = MSDK.mMSDKWrapper.replyRequests(replyType, requestIDs, new MSDKWrapper.MSDKDictionaryCallback()
		{
			@Override
			public void onComplete( MSDKStatus status, MSDKDictionary replyInfo )
			{
				// This is a dictionary rather than an MSDKResult, so RetrieveResultFunction would
				// convert it with TYPE_MSDKDICTIONARY.
				callbackToFlash(status, replyInfo, "replyRequestsComplete", uuidParam);
			}
		});

		return DataUtils.ConvertNativeEnumToFlash(ret, TYPE_MSDKSTATUS);
	}
}
