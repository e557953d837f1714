/*
 * Broadcast receiver that turns ringer-mode change broadcasts into status events on the runtime
 * context, telling the app whether the phone will ring normally.
 */
package com.evtetec.extensions.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

import com.adobe.fre.FREContext;

// Reports ringer mode changes: "true" when the ringer is in normal mode, "false" otherwise
public class AudioBroadcastReceiverExt extends BroadcastReceiver {

  public static final String AUDIO_EVENT = "AudioManager.RingerModeReceived";
  public FREContext mContext;

  public AudioBroadcastReceiverExt( FREContext context ) {
    mContext = context;
  }

  @Override
  public void onReceive( Context context, Intent intent ) {
    Log.d( "AudioBroadcastReceiverExt", "onReceive" );
    if( mContext != null ) {
      String action = intent.getAction();
      if( action.equals( AudioManager.RINGER_MODE_CHANGED_ACTION ) ) {
        // A missing ringer-mode extra leaves -1, which is not normal mode and so is reported as
        // "false".
        int ringerSetting = -1;
        if( intent != null ) {
          ringerSetting = intent.getIntExtra( AudioManager.EXTRA_RINGER_MODE, -1 );
        }
        mContext.dispatchStatusEventAsync( AUDIO_EVENT, ( ringerSetting == AudioManager.RINGER_MODE_NORMAL ? "true" : "false" ) );
      }
      // Logged for every broadcast received while a context is set, including actions other than
      // the ringer change.
      Log.d( "AudioBroadcastReceiverExt", "action:" + action );
    }
  }
}
