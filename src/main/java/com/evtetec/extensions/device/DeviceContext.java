/*
 * Runtime context for the device extension, exposing its native functions to scripts by name.
 * getFunctions builds a fresh map on each call, pairing each exported name with a new function
 * object. The runtime routes each script call to the matching object, which receives this context.
 * The context holds no per-instance state beyond a fixed identifier tag, and dispose does nothing.
 */
package com.evtetec.extensions.device;

import android.view.View;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.evtetec.extensions.device.appirater.IncrementSignificantEventsFunction;
import com.evtetec.extensions.device.appirater.RateMeFunction;
import com.evtetec.extensions.device.functions.AudioAbandonFocus;
import com.evtetec.extensions.device.functions.AudioGainFocus;
import com.evtetec.extensions.device.functions.BatteryStateRegisterReceiver;
import com.evtetec.extensions.device.functions.CheckMediaAvailability;
import com.evtetec.extensions.device.functions.DetectKeyPress;
import com.evtetec.extensions.device.functions.ExitGame;
import com.evtetec.extensions.device.functions.GetDeviceInfo;
import com.evtetec.extensions.device.functions.GetExternalFilesDir;
import com.evtetec.extensions.device.functions.GetUserId;
import com.evtetec.extensions.device.functions.InitHeadsetPlug;
import com.evtetec.extensions.device.functions.IsAmazonDevices;
import com.evtetec.extensions.device.functions.IsBrowserAvailable;
import com.evtetec.extensions.device.functions.IsSupportedFunction;
import com.evtetec.extensions.device.functions.MockMediaAvailability;
import com.evtetec.extensions.device.functions.SetClipBoardStringFunction;
import com.evtetec.extensions.device.functions.ShowNativePopup;

import java.util.HashMap;
import java.util.Map;

public class DeviceContext extends FREContext {
    private String tag = "com.evtetec.extensions.device.DeviceContext";
    /**
     * Static, so a single focused-view reference is shared by every instance of this class.
     */
    public static View viewFocus;

    @Override
    public void dispose() {
    }

    @Override
    public Map<String, FREFunction> getFunctions() {
        // The keys are the names the script side calls, so renaming one breaks its callers;
        // putting a duplicate key would replace the earlier function without warning.
        Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
        functions.put("isSupported", new IsSupportedFunction());
        functions.put("getExternalFilesDir", new GetExternalFilesDir());
        functions.put("setClipboardString", new SetClipBoardStringFunction());
        functions.put("checkMediaAvailability", new CheckMediaAvailability());
        functions.put("mockMediaAvailability", new MockMediaAvailability());
        functions.put("getDeviceInfo", new GetDeviceInfo());
        functions.put("getUserId", new GetUserId());
        functions.put("isBrowserAvailable", new IsBrowserAvailable());
        functions.put("initHeadsetPlug", new InitHeadsetPlug());
        functions.put("audioGainFocus", new AudioGainFocus());
        functions.put("audioAbandonFocus", new AudioAbandonFocus());
        functions.put("rateMe", new RateMeFunction());
        // This key comes from the function class's own constant rather than a literal.
        functions.put(IncrementSignificantEventsFunction.KEY, new IncrementSignificantEventsFunction());
        functions.put("exitGame", new ExitGame());
        functions.put("batteryStateRegisterReceiver", new BatteryStateRegisterReceiver());
        functions.put("showNativePopup", new ShowNativePopup());
        functions.put("detectSpecialKeyPress", new DetectKeyPress());
        functions.put("isAmazonDevices", new IsAmazonDevices());
        return functions;
    }

    /**
     * Returns the fixed tag string, the same for every instance.
     */
    public String getIdentifier() {
        return tag;
    }
}
