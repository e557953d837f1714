/*
 * Hands the AIR runtime a new ExtensionContext on each createContext call, keeping only the
 * latest, which dispose then releases.
 */
package com.elvetro.ane.admobane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class Extension implements FREExtension {

  private ExtensionContext context;

  @Override
  public FREContext createContext(String contextType) {
    context = new ExtensionContext();
    return context;
  }

  @Override
  public void dispose() {
    context.dispose();
    context = null;
  }

  @Override
  public void initialize() {
  }
}
