/*
 * Native function that asks the extension context to start caching an interstitial ad, logs the
 * call and returns no value.
 */
package com.elvetro.ane.admobane.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elvetro.ane.admobane.ExtensionContext;

public class CacheInterstitial implements FREFunction {

  private static final String CLASS = "CacheInterstitial - ";

  @Override
  public FREObject call(FREContext context, FREObject[] argv) {
    final ExtensionContext ctx = (ExtensionContext) context;
    ctx.log(CLASS + "call");
    ctx.cacheInterstitial();
    return null;
  }
}
