// Stand-in for the ActionScript side that the AIR runtime runs (a host, not served): a plain stand-in that plays
// the ActionScript classes the extensions create and call. For the MSDK library: com.alretix.msdk.types.* (an
// enum's value(); an object's toJSONString() and fromJSONString(), which answers an MSDKStatus) and
// com.alretix.msdk.utils.CallbackHelper (calls a method by name on an object, or calls a function, with the given
// parameters, and pushes the result onto the array it is given).
package com.adobe.fre;

import org.json.JSONObject;

import java.util.Arrays;

final class ActionScript {
	static final String MSDK_TYPES = "com.alretix.msdk.types.";

	private ActionScript() {
	}

	/** What the class's ActionScript constructor does. */
	static void construct(FREObject object) throws FREASErrorException {
		FREObject[] args = object.constructorArgs;
		try {
			if ("com.alretix.msdk.utils.CallbackHelper".equals(object.className)) {
				FREObject[] params = Arrays.copyOfRange(args, 3, args.length);
				FREObject result = args[0].function != null ? args[0].function.apply(params)
						: call(args[1], args[0].getAsString(), params);
				FREArray returns = (FREArray) args[2];
				returns.setObjectAt(returns.getLength(), result);
			} else if (object.className.startsWith(MSDK_TYPES) && args != null && args.length == 1) {
				object.value = args[0].getAsInt();
			}
		} catch (FREASErrorException e) {
			throw e;
		} catch (Exception e) {
			throw new FREASErrorException(e.toString());
		}
	}

	/** Calls a method of an object of one of the classes it plays. */
	static FREObject call(FREObject target, String method, FREObject[] args) throws Exception {
		if (target != null && target.className != null && target.className.startsWith(MSDK_TYPES)) {
			if (method.equals("value"))
				return FREObject.newObject(((Number) target.value).intValue());
			if (method.equals("toJSONString"))
				return FREObject.newObject((String) target.value);
			if (method.equals("fromJSONString")) {
				int status = 0;
				try {
					target.value = new JSONObject(args[0].getAsString()).toString();
				} catch (Exception e) {
					status = 2; // INVALID_ARGUMENT
				}
				return FREObject.newObject(MSDK_TYPES + "MSDKStatus", new FREObject[] { FREObject.newObject(status) });
			}
		}
		throw new FREASErrorException("TypeError: " + target + " has no method " + method);
	}
}
