/*
 * Singleton that tracks external storage for the runtime. Creating it registers a receiver for
 * media mount and removal broadcasts and sends one status event at once. Events carry an empty
 * payload, so listeners call checkMediaAvailablity to read the current state, and
 * getExternalFilesDirectory chooses external or internal storage. dispose unregisters the receiver
 * and clears the instance, so the next getInstance registers again.
 */
package com.evtetec.extensions.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.adobe.fre.FREContext;

import java.io.File;

public class MediaStorageController {

  public static final String STATUS_EVENT = "MediaStatusEvent.StatusReceived";
  private static final String TAG = "MediaStorageController";
  private static MediaStorageController instance = null;

  public FREContext mContext;
  /**
   * Set by checkMediaAvailablity; false until that method first runs.
   */
  boolean mExternalStorageAvailable = false;
  boolean mExternalStorageWriteable = false;
  BroadcastReceiver mExternalStorageReceiver;

  protected MediaStorageController( FREContext context ) {
    mContext = context;
    startWatchingExternalStorage();
  }

  /**
   * The context is used only when the instance is created; later calls return the existing one.
   */
  public static MediaStorageController getInstance( FREContext context ) {
    if( instance == null ) {
      instance = new MediaStorageController( context );
    }
    return instance;
  }

  private void updateExternalStorageState() {
    // Empty payload: the event only signals that the storage state may have changed.
    mContext.dispatchStatusEventAsync( STATUS_EVENT, "" );
  }

  /**
   * Reports writeability only, so read-only media returns false even though
   * mExternalStorageAvailable becomes true.
   */
  public Boolean checkMediaAvailablity() {
    String state = Environment.getExternalStorageState();

    if( Environment.MEDIA_MOUNTED.equals( state ) ) {
      // We can read and write the media
      mExternalStorageWriteable = true;
      mExternalStorageAvailable = true;
    }
    else if( Environment.MEDIA_MOUNTED_READ_ONLY.equals( state ) ) {
      // We can only read the media
      mExternalStorageAvailable = true;
      mExternalStorageWriteable = false;
    }
    else {
      // Something else is wrong. It may be one of many other
      // states, but all we need to know is we can neither read nor write
      mExternalStorageWriteable = false;
      mExternalStorageAvailable = false;
    }

    return mExternalStorageWriteable;
  }

  public void dispose() {
    stopWatchingExternalStorage();
    instance = null;
  }

  public String getExternalFilesDirectory() {
    File filesDir;
    // Falls back to the app's internal files directory whenever external media is not fully
    // mounted, read-only mounts included.
    if( Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) ) {
      filesDir = mContext.getActivity().getExternalFilesDir( null );
    }
    else {
      filesDir = mContext.getActivity().getFilesDir();
    }

    return filesDir.getAbsolutePath();
  }

  public void startWatchingExternalStorage() {

    mExternalStorageReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive( Context context, Intent intent ) {
        updateExternalStorageState();
      }
    };
    IntentFilter filter = new IntentFilter();
    filter.addAction( Intent.ACTION_MEDIA_MOUNTED );
    filter.addAction( Intent.ACTION_MEDIA_REMOVED );
    // media broadcasts carry the storage's path as a file: URI
    filter.addDataScheme( "file" );
    mContext.getActivity().registerReceiver( mExternalStorageReceiver, filter );
    // Sends one event right away so listeners check the state without waiting for a broadcast.
    updateExternalStorageState();
  }

  public void stopWatchingExternalStorage() {
    // Each registration may be unregistered only once; Android throws IllegalArgumentException for
    // a receiver that is not registered.
    mContext.getActivity().unregisterReceiver( mExternalStorageReceiver );
  }
}
