/*
 * Broadcast receiver that maps battery broadcasts to status events. A battery-changed broadcast
 * reports charging as "true" and not-charging, discharging or full as "false". A low-battery
 * broadcast sends a separate "true" event.
 */
package com.evtetec.extensions.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.adobe.fre.FREContext;

// The battery state has changed, charging now, low battery, etc
public class BatteryStateReceiverExt extends BroadcastReceiver {

    public FREContext mContext;

    public static final String LOW_BATTERY_EVENT = "Action.LowBatteryReceived";
    public static final String BATTERY_CHARGING_EVENT = "Action.BatteryChargingReceived";

    public BatteryStateReceiverExt(FREContext context) {
        mContext = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mContext != null) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                if (intent != null) {
                    // Yields -1 when the status extra is absent; that value and any other status
                    // dispatch nothing.
                    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                    if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                        mContext.dispatchStatusEventAsync(BATTERY_CHARGING_EVENT, "true");
                    } else if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING
                            || status == BatteryManager.BATTERY_STATUS_DISCHARGING || status == BatteryManager.BATTERY_STATUS_FULL) {
                        mContext.dispatchStatusEventAsync(BATTERY_CHARGING_EVENT, "false");
                    }
                }
            } else if (action.equals(Intent.ACTION_BATTERY_LOW)) {
                // Sent on each low-battery broadcast; no matching "false" event is ever sent from
                // here.
                mContext.dispatchStatusEventAsync(LOW_BATTERY_EVENT, "true");
            }
        }
    }
}
