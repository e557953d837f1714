/*
 * Builds a DeviceInfo script object from build properties, locale and several device identifiers
 * and returns it; the advertising ID arrives later as a separate status event. Identifiers pass
 * through encryptString, which UTF-8 encodes the text, zero-pads it to 16-byte blocks, encrypts it
 * with AES in ECB mode without padding under a 16-byte key drawn from a 20-byte array, and
 * hex-encodes the result. The encrypted device ID and MAC are cached in instance fields, so later
 * calls on the same instance reuse the first results. getGoogleAdId looks up the advertising ID on
 * a background thread and dispatches it from the UI thread.
 */
package com.evtetec.extensions.device.functions;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.evtetec.extensions.device.DeviceContext;
import com.evtetec.extensions.device.OpenUDID_manager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.odinmobile.android.ODIN;

public class GetDeviceInfo implements FREFunction {
	public static final String KEY = "getDeviceInfo";
	private String TAG;
	/**
	 * AES block and key lengths in bytes.
	 */
	private static final int kCCBlockSizeAES128 = 16;
	private static final int kCCKeySizeAES128 = 16;
	/**
	 * Status event code used to deliver the advertising ID, with the ID as the event level.
	 */
	public static final String EVENT = "Action.GoogleAdsId";
	/**
	 * Null means the value has not been computed yet; once set, both caches keep their first
	 * result.
	 */
	private String encryptedID = null;
	private String macHash = null;
	
	private String encryptString(String text) {
	    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	    try {
	      OutputStreamWriter writer = new OutputStreamWriter(outputStream, "UTF-8");
	      writer.write(text);
	      writer.flush();
	    } catch (UnsupportedEncodingException e) {
	      Log.e("UIDevice", "IO System is reporting that UTF-8 is not supported.  This is unlikely.", e);
	      throw new IllegalStateException("IO System is reporting that UTF-8 is not supported.  This is unlikely.", e);
	    } catch (IOException e) {
	      Log.e("UIDevice", "Unable to write into the byte array", e);
	      throw new IllegalStateException("Unable to write into the byte array", e);
	    }
	    byte[] clear = outputStream.toByteArray();

	    // The block count rounds up. Example: 20 bytes gives 20/16 = 1 with remainder 4, so 2
	    // blocks and a 32-byte buffer with 12 trailing zero bytes. Exactly 16 bytes gives one
	    // block. Empty text gives zero blocks, and the empty result then makes the method return
	    // null.
	    int numBlocks = clear.length / kCCBlockSizeAES128;
	    if (clear.length % kCCBlockSizeAES128 > 0) {
	      numBlocks++;
	    }
	    int outPadding = numBlocks * kCCBlockSizeAES128;
	    byte[] padded = new byte[outPadding];
	    System.arraycopy(clear, 0, padded, 0, clear.length);

	    // 20 key bytes; the bytes at indices 1, 4, 11 and 19 are skipped
	    byte[] defaultKey = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	    byte[] key = new byte[kCCKeySizeAES128];
	    // keyI walks all 20 source bytes. At the four skipped indices, i-- cancels the loop's i++,
	    // so 16 bytes are copied in order. Example: keyI 0 goes to key[0], 1 is skipped, 2 goes to
	    // key[1], 3 to key[2], 4 is skipped, 5 goes to key[3].
	    for (int i = 0, keyI = 0; keyI < defaultKey.length; i++, keyI++) {
	      if (keyI == 1 || keyI == 4 || keyI == 11 || keyI == 19) {
	        i--;
	      } else {
	        key[i] = defaultKey[keyI];
	      }
	    }

	    byte[] encrypted = null;
	    SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
	    try {
	      // NoPadding accepts only whole 16-byte blocks, which is why the input was zero-padded
	      // above.
	      Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
	      cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
	      encrypted = cipher.doFinal(padded);
	    } catch (Exception e) {

	      Log.e("UIDevice", "", e);
	      // Any cipher failure becomes an IllegalStateException, which reaches the catch in call.
	      throw new IllegalStateException("", e);
	    }

	    String encString = null;
	    if (encrypted != null && encrypted.length > 0) {
	      StringBuilder sb = new StringBuilder();
	      for (int i = 0; i < encrypted.length; i++) {
	        // Each byte becomes two lowercase hex digits; & 0xFF stops sign extension, so byte -1
	        // becomes 255 and prints as "ff". A 32-byte result gives 64 characters.
	        sb.append(String.format("%02x", (encrypted[i] & 0xFF)));
	      }

	      encString = sb.toString();
	    }

	    return encString;
	  }

	
	/**
	 * Reads the ID only when OpenUDID_manager reports it is initialized. Otherwise it calls sync
	 * and returns the unset initial value.
	 */
	private String generateOpenUDID(Context context) throws Exception {
		String theReturn = "";
		if (OpenUDID_manager.isInitialized()) {

			Log.i(TAG, "Getting UDID");
			theReturn = OpenUDID_manager.getOpenUDID();

		} else {

			Log.i(TAG, "Ud-oh UDID");
			OpenUDID_manager.sync(context);

		}

		Log.i(TAG, "OpenUDID=" + theReturn);

		return theReturn;
	}
	
	/**
	 * A null MAC from WifiInfo is replaced with a fixed fallback string, so the encryption step
	 * always receives text.
	 */
	protected static String getWifiMacAddress(Context context) {

		String result;

		// Wifi
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		result = wifiInfo.getMacAddress();

		if (result == null) {
			result = "000000000000000";
		}
		return result;
	}

	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		
		DeviceContext ctx = (DeviceContext) context;
		TAG = ctx.getIdentifier() + "." + KEY;
		
		// sync runs before generateOpenUDID, which reads the ID only once isInitialized reports
		// true.
		OpenUDID_manager.sync(ctx.getActivity());
		
		FREObject rObj = null;
		
		try {
            
			// Creates an instance of the named script class; if that fails, the catch below runs
			// and rObj stays null.
			rObj = FREObject.newObject("com.evtetec.extensions.device.models.DeviceInfo", null);
			Locale current = Locale.getDefault();
			String country = current.getCountry();
			String language = current.getLanguage();
			Log.i(TAG,"Grabbed local settings.");
			String androidID = android.provider.Settings.Secure.getString(ctx.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
			// Cached after the first call, so a different androidID on a later call of this
			// instance is ignored.
			String encryptedDeviceID = getEncryptedID(androidID);
			String openUDID = generateOpenUDID(ctx.getActivity());
			String odin = ODIN.getODIN1(ctx.getActivity().getApplicationContext());
			String mac = getMacHash(ctx.getActivity().getBaseContext());
			// Returns at once; the advertising ID is not placed in rObj but is sent later as an
			// EVENT status event.
			getGoogleAdId( context, ctx.getActivity());
			
			rObj.setProperty("name", FREObject.newObject(android.os.Build.USER));
			rObj.setProperty("systemName", FREObject.newObject(System.getProperty("os.name")));
			rObj.setProperty("systemVersion", FREObject.newObject(System.getProperty("os.version")));
			rObj.setProperty("model", FREObject.newObject(android.os.Build.MODEL));						
			rObj.setProperty("localizedModel", FREObject.newObject(System.getProperty("user.language")));
			rObj.setProperty("platform", FREObject.newObject(android.os.Build.VERSION.RELEASE));
			rObj.setProperty("openUdid", FREObject.newObject(openUDID));
			rObj.setProperty("mac", FREObject.newObject(mac));						
			rObj.setProperty("carrier", FREObject.newObject(""));
			rObj.setProperty("IMEI", FREObject.newObject(""));
			rObj.setProperty("country", FREObject.newObject(country));
			rObj.setProperty("language", FREObject.newObject(language));
			rObj.setProperty("androidID", FREObject.newObject(androidID));	
			rObj.setProperty("deviceID", FREObject.newObject(encryptedDeviceID));	
			rObj.setProperty("odin", FREObject.newObject(odin));	
			

		} catch (Exception e) {
			// Exceptions from any step, including IllegalStateException from encryptString, are
			// printed and dispatched, and rObj is returned with whatever properties were already
			// set.
			e.printStackTrace();
			ctx.dispatchStatusEventAsync(e.getMessage(), TAG);
		}
		
		return rObj;
	}
	
	/**
	 * Returns the cached value whenever one exists, whatever id is passed.
	 */
	public String getEncryptedID(String id){
	if (encryptedID == null){
	encryptedID = encryptString(id);
	}
	
	return encryptedID;
	}
	
	/**
	 * context is cast to Activity so results can be posted with runOnUiThread. On each caught
	 * exception the stack trace is printed on the UI thread, adInfo stays null, and the dispatch
	 * below still runs with an empty ID.
	 */
	public void getGoogleAdId(final FREContext freContext, final Context context){
		Thread advertisingInfoThread = new Thread(new Runnable() {
	        @Override
	        public void run() {
	            AdvertisingIdClient.Info adInfo = null;
	            try {
	                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
	            } catch (final IllegalStateException e) {
	                ((Activity) context).runOnUiThread(new Runnable() {
	                    @Override
	                    public void run() {
	                        e.printStackTrace();
	                    }
	                });
	            } catch (final GooglePlayServicesRepairableException e) {
	                ((Activity) context).runOnUiThread(new Runnable() {
	                    @Override
	                    public void run() {
	                        e.printStackTrace();
	                    }
	                });
	            } catch (final IOException e) {
	                ((Activity) context).runOnUiThread(new Runnable() {
	                    @Override
	                    public void run() {
	                        e.printStackTrace();
	                    }
	                });
	            } catch (final GooglePlayServicesNotAvailableException e) {
	                ((Activity) context).runOnUiThread(new Runnable() {
	                    @Override
	                    public void run() {
	                        e.printStackTrace();
	                    }
	                });
	            }
	            // A failed lookup leaves adInfo null, so the script still receives the event.
	            final String id = adInfo != null ? adInfo.getId() : "";

	            ((Activity) context).runOnUiThread(new Runnable() {
	                @Override
	                public void run() {
	                    freContext.dispatchStatusEventAsync(EVENT, id);
	                }
	            });
	        }
	    });

	    // When Build.MANUFACTURER equals the string checked here, no thread starts and the event
	    // is dispatched at once with an empty level.
	    if(!Build.MANUFACTURER.equals("Amazon")){
	    	advertisingInfoThread.start();
	    }else{
	    	freContext.dispatchStatusEventAsync(EVENT, "");
	    }
	}
	
	/**
	 * Caches the encrypted MAC the same way as getEncryptedID, so the Wi-Fi MAC is read only on
	 * the first call.
	 */
	public String getMacHash(Context context){
		if (macHash == null){
			macHash = encryptString(getWifiMacAddress(context));
		} 
		return macHash;
	}

}
