/*
 * Native function that reports whether the extension context has an interstitial loaded,
 * converting the answer into a runtime boolean.
 */
package com.elvetro.ane.admobane.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elvetro.ane.admobane.ExtensionContext;

public class IsInterstitialLoaded implements FREFunction {

    private static final String CLASS = "IsInterstitialLoaded - ";

    @Override
    public FREObject call(FREContext context, FREObject[] argv) {
        FREObject result = null;
        try {
            final ExtensionContext ctx = (ExtensionContext) context;
            ctx.log(CLASS + "call");
            // booleanValue unboxes the context's Boolean, so a null answer throws here; any
            // exception is printed and the function returns null instead of a boolean.
            result = FREObject.newObject(ctx.isInterstitialLoaded().booleanValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
