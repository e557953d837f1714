/*
 * Broadcast receiver that reports headset plug broadcasts to the runtime as status events, taking
 * the payload from the broadcast's state extra.
 */
package com.evtetec.extensions.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adobe.fre.FREContext;

// Reports headset plug changes: "true" when the headset was unplugged, "false" otherwise
public class HeadsetStateReceiverExt extends BroadcastReceiver {

    public static final String HEADSET_EVENT = "Action.HeadsetUnplugReceived";
    public FREContext mContext;

    public HeadsetStateReceiverExt(FREContext context) {
        mContext = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mContext != null) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                // Defaults to -1 when the state extra is missing; only 0 (unplugged) gives "true",
                // so 1 (plugged) and -1 both give "false".
                int state = -1;
                if (intent != null) {
                    state = intent.getIntExtra("state", -1);
                }
                mContext.dispatchStatusEventAsync(HEADSET_EVENT, (state == 0 ? "true" : "false"));
            }
        }
    }
}
