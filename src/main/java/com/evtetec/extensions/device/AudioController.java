/*
 * Keeps one shared audio-focus helper that requests transient focus on the music stream and
 * forwards focus changes to the runtime as status events. getInstance builds the instance from the
 * first context it is given and returns that instance afterwards. abandonAudioFocus releases focus
 * and clears the instance, so the next getInstance builds a new one with the context given then.
 * The AudioManager comes from the captured context's activity, and the focus listener dispatches
 * through that same context.
 */
package com.evtetec.extensions.device;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.util.Log;

import com.adobe.fre.FREContext;

public class AudioController {

  public static final String AUDIO_EVENT = "AudioManager.OnAudioFocusChange";
  private static final String TAG = "AudioController";
  /**
   * Shared instance; it is null until getInstance first runs and null again after dispose.
   */
  private static AudioController instance = null;

  public FREContext mContext;
  AudioBroadcastReceiverExt mAudioBroadcastReceiver;
  private AudioManager mAudioManager;

  // Dispatches "false" on any focus loss and "true" on focus gain
  public OnAudioFocusChangeListener mAudioFocusListener = new OnAudioFocusChangeListener() {
    @Override
    public void onAudioFocusChange( int focusChange ) {
      Log.d( "AudioController", "onAudioFocusChange called..." );
      switch ( focusChange ) {
      case AudioManager.AUDIOFOCUS_LOSS:
        Log.i( "AudioController", "AudioFocus: received AUDIOFOCUS_LOSS" );
        mContext.dispatchStatusEventAsync( AUDIO_EVENT, "false" );
        break;
      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
      case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
        Log.i( "AudioController", "AudioFocus: received AUDIOFOCUS_LOSS_TRANSIENT" );
        mContext.dispatchStatusEventAsync( AUDIO_EVENT, "false" );
        break;
      case AudioManager.AUDIOFOCUS_GAIN:
        mContext.dispatchStatusEventAsync( AUDIO_EVENT, "true" );
        break;
      case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
        mContext.dispatchStatusEventAsync( AUDIO_EVENT, "true" );
        break;
      default:
        Log.i( "AudioController", "Unknown audio focus change code" );
      }
    }
  };

  protected AudioController( FREContext context ) {
    mContext = context;
    mAudioManager = (AudioManager) mContext.getActivity().getSystemService( Context.AUDIO_SERVICE );
  }

  /**
   * The context argument is used only when no instance exists; later calls ignore it.
   */
  public static AudioController getInstance( FREContext context ) {
    if( instance == null ) {
      instance = new AudioController( context );
    }
    return instance;
  }

  public void abandonAudioFocus() {
    Log.d( TAG, "adandonAudioFocus called..." );
    mAudioManager.abandonAudioFocus( mAudioFocusListener );
    dispose();
  }

  /**
   * Only clears the static reference; focus is not released here.
   */
  public void dispose() {
    instance = null;
  }

  public boolean isMusicPlaying() {
    return mAudioManager.isMusicActive();
  }

  public int requestAudioFocus() {
    Log.d( TAG, "requestAudioFocus called..." );
    // Asks for transient focus, so the current holder is told of a transient loss rather than a
    // permanent one; the AudioManager result code is returned unchanged, granted or not.
    int result = mAudioManager.requestAudioFocus( mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT );
    if( result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED ) {
      Log.d( TAG, "Audio focus granted! result = " + result );
    }
    else {
      Log.d( TAG, "Audio Focus was not granted. result = " + result );
    }
    return result;
  }

}
