/*
 * Broadcast receiver that sends a "true" status event to the runtime for every broadcast it
 * receives, whatever its action, and only logs when no context is set.
 */
package com.evtetec.extensions.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.adobe.fre.FREContext;

public class LongPowerPressed extends BroadcastReceiver {

  public static final String LONG_POWER_EVENT = "Action.SpecialKeyPress";
  public FREContext mContext;

  public LongPowerPressed( FREContext context ) {
    mContext = context;
  }

  @Override
  public void onReceive( Context context, Intent intent ) {
    // The action is only logged; it does not change the event that is sent.
    Log.d( LONG_POWER_EVENT, intent.getAction() );
    if( mContext != null ) {
      mContext.dispatchStatusEventAsync( LONG_POWER_EVENT, "true" );
    }
    else {
      Log.d( LONG_POWER_EVENT, "FREContext is null" );
    }
  }
}
