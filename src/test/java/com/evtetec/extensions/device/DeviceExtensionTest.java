/*
 * Loads the device extension into the AIR host and checks its functions against Robolectric's
 * Android. The areas covered are device queries, media and clipboard, device identifiers,
 * broadcasts and audio focus turned into host events, and native popups. They also include the
 * rate-me dialog's counters and stored choices, process exit and the OpenUDID service. Events are
 * read from host.events() as strings of event name and payload. The activity returned by load
 * gives the system services and preferences used for setup and checks.
 */
package com.evtetec.extensions.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.UserManager;
import android.provider.Settings;

import com.adobe.fre.AirHost;
import com.adobe.fre.FREObject;
import com.evtetec.extensions.device.appirater.Appirater;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.odinmobile.android.ODIN;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class DeviceExtensionTest {
	private AirHost host;
	private Activity activity;

	@Before
	public void load() throws Exception {
		host = AirHost.start(null);
		activity = host.load("com.evtetec.extensions.device.DeviceExtension").getActivity();
	}

	@Test
	public void answersFromTheDevice() throws Exception {
		assertTrue(host.call("isSupported").getAsBool());
		assertFalse(host.call("isAmazonDevices").getAsBool());
		assertTrue(host.call("isBrowserAvailable").getAsBool());
		// Forbidding account changes for this user makes isBrowserAvailable answer false.
		shadowOf((UserManager) activity.getSystemService(Context.USER_SERVICE))
				.setUserRestriction(android.os.Process.myUserHandle(), UserManager.DISALLOW_MODIFY_ACCOUNTS, true);
		assertFalse(host.call("isBrowserAvailable").getAsBool());
	}

	@Test
	public void mediaStatus() throws Exception {
		assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), host.call("getExternalFilesDir").getAsString());
		assertTrue(host.call("checkMediaAvailability").getAsBool());
		// After the removal broadcast and mockMediaAvailability, the first two events are
		// StatusReceived and the third is MockStatusReceived.
		host.broadcast(Intent.ACTION_MEDIA_REMOVED, new JSONObject(), "file:///storage/sdcard1");
		host.call("mockMediaAvailability");
		assertEquals("MediaStatusEvent.StatusReceived ", host.events().get(0));
		assertEquals("MediaStatusEvent.StatusReceived ", host.events().get(1));
		assertTrue(host.events().get(2).startsWith("MediaStatusEvent.MockStatusReceived "));
	}

	@Test
	public void setClipboardString() throws Exception {
		assertTrue(host.call("setClipboardString", "copied").getAsBool());
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied text lands as the first item of the primary clip.
		assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText());
	}

	@Test
	public void deviceInfoAndUserId() throws Exception {
		FREObject info = host.call("getDeviceInfo");
		String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		String odin = ODIN.getODIN1(activity);
		// Each listed property must come back as a non-null string; its value is not checked.
		for (String property : new String[] { "name", "systemName", "systemVersion", "model", "localizedModel", "platform",
				"mac", "carrier", "IMEI", "country", "language" })
			assertNotNull(property, info.getProperty(property).getAsString());
		assertEquals(androidId, info.getProperty("androidID").getAsString());
		// deviceID is 32 characters and odin 40, and openUdid matches the id stored in
		// openudid_prefs.
		assertEquals(32, info.getProperty("deviceID").getAsString().length());
		assertEquals(odin, info.getProperty("odin").getAsString());
		assertEquals(activity.getSharedPreferences("openudid_prefs", 0).getString("openudid", null),
				info.getProperty("openUdid").getAsString());
		// getDeviceInfo also ends with a GoogleAdsId event carrying 36 characters of hex digits
		// and dashes.
		assertTrue(host.events().get(host.events().size() - 1).matches("Action.GoogleAdsId [-0-9a-f]{36}"));
		assertEquals(40, odin.length());
		// getUserId returns the same ODIN value.
		assertEquals(odin, host.call("getUserId").getAsString());
	}

	@Test
	public void broadcastsBecomeEvents() throws Exception {
		host.call("initHeadsetPlug");
		host.call("batteryStateRegisterReceiver");
		host.call("detectSpecialKeyPress");
		// Clearing leaves only the events of the broadcasts below.
		host.events().clear();
		// Headset state 0 reports unplugged as true, state 1 as false.
		host.broadcast(Intent.ACTION_HEADSET_PLUG, new JSONObject("{\"state\": 0}"));
		host.broadcast(Intent.ACTION_HEADSET_PLUG, new JSONObject("{\"state\": 1}"));
		// Only battery status 2, BatteryManager's charging value, reports charging true; 4, 3 and
		// 5 each report false.
		host.broadcast(Intent.ACTION_BATTERY_CHANGED, new JSONObject("{\"status\": 2}"));
		host.broadcast(Intent.ACTION_BATTERY_CHANGED, new JSONObject("{\"status\": 4}"));
		// unplugged, and full
		host.broadcast(Intent.ACTION_BATTERY_CHANGED, new JSONObject("{\"status\": 3}"));
		host.broadcast(Intent.ACTION_BATTERY_CHANGED, new JSONObject("{\"status\": 5}"));
		// Low battery and closing system dialogs each add one true event, the latter as
		// SpecialKeyPress.
		host.broadcast(Intent.ACTION_BATTERY_LOW, new JSONObject());
		host.broadcast(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, new JSONObject());
		assertEquals(new JSONArray(new String[] { "Action.HeadsetUnplugReceived true", "Action.HeadsetUnplugReceived false",
				"Action.BatteryChargingReceived true", "Action.BatteryChargingReceived false", "Action.BatteryChargingReceived false",
				"Action.BatteryChargingReceived false", "Action.LowBatteryReceived true",
				"Action.SpecialKeyPress true" }).toString(), new JSONArray(host.events()).toString());
	}

	@Test
	public void audioFocus() throws Exception {
		assertTrue(host.call("audioGainFocus").getAsBool());
		// -2 is a transient focus loss and reports false, 1 is a gain and reports true; 0 and
		// abandoning focus add no event.
		host.audioFocus(-2);
		host.audioFocus(1);
		host.audioFocus(0);
		host.call("audioAbandonFocus");
		assertEquals("[\"AudioManager.OnAudioFocusChange false\",\"AudioManager.OnAudioFocusChange true\"]",
				new JSONArray(host.events()).toString());
	}

	@Test
	public void popupButtonsGiveTheirIndex() throws Exception {
		// Each round shows a fresh popup and presses one button; positive, negative and neutral
		// report indexes 0, 1 and 2.
		for (String button : new String[] { "positive", "negative", "neutral" }) {
			host.call("showNativePopup", "Title", "Message", "OK", new JSONArray("[\"No\", \"Later\"]"));
			host.press(button);
		}
		assertEquals("[\"AlertDialog.status 0\",\"AlertDialog.status 1\",\"AlertDialog.status 2\"]",
				new JSONArray(host.events()).toString());
	}

	/**
	 * Arguments in rateMe's order: title, message and three button labels, then days before
	 * reminding, significant events and uses until the prompt, a 0 and the store URL.
	 */
	private Object[] rateMe(int usesUntilPrompt, int sigEventsUntilPrompt, int daysBeforeReminding) {
		return new Object[] { "Rate", "Like it?", "No", "Rate now", "Later", daysBeforeReminding, sigEventsUntilPrompt, usesUntilPrompt, 0,
				"market://details?id=game" };
	}

	@Test
	public void rateDialogShowsWhenItsCountersAreMet() throws Exception {
		SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName() + ".appirater", 0);
		// a significant event in a new process, before rateMe has given the prompt's options
		Field options = Appirater.class.getDeclaredField("options");
		options.setAccessible(true);
		// With the static options null, an increment must neither fail nor show a dialog.
		options.set(null, null);
		host.call("rateMeIncrementSignificantEvents");
		assertNull(ShadowDialog.getLatestDialog());
		// With 2 uses needed, the first rateMe shows nothing; the second, after another
		// significant event, shows the dialog.
		host.call("rateMe", rateMe(2, 1, 1));
		assertNull(ShadowDialog.getLatestDialog());
		host.call("rateMeIncrementSignificantEvents");
		assertNull(ShadowDialog.getLatestDialog());
		host.call("rateMe", rateMe(2, 1, 1));
		// Later stores when it was pressed; with 1 day before reminding the next rateMe stays
		// silent, while 0 days shows the dialog again.
		host.press("rateLater");
		assertTrue(prefs.getLong("date_reminder_pressed", 0) > 0);
		// reset clears the latest dialog so the next null check sees only new ones.
		ShadowDialog.reset();
		host.call("rateMe", rateMe(2, 1, 1));
		assertNull(ShadowDialog.getLatestDialog());
		host.call("rateMe", rateMe(2, 1, 0));
		// Rate records the click and opens the store URL given to rateMe.
		host.press("rate");
		assertTrue(prefs.getBoolean("rateclicked", false));
		assertEquals("market://details?id=game", host.startedActivities().get(0).getDataString());
	}

	@Test
	public void rateDialogCancelIsKept() throws Exception {
		SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName() + ".appirater", 0);
		host.call("rateMe", rateMe(1, 0, 0));
		// Cancel stores dontshow, after which neither rateMe nor a significant event brings the
		// dialog back.
		host.press("cancel");
		assertTrue(prefs.getBoolean("dontshow", false));
		ShadowDialog.reset();
		host.call("rateMe", rateMe(1, 0, 0));
		assertNull(ShadowDialog.getLatestDialog());
		host.call("rateMeIncrementSignificantEvents");
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void exitGameEndsTheProcess() throws Exception {
		SecurityManager manager = System.getSecurityManager();
		// The manager turns System.exit into a SecurityException carrying the status, so the test
		// process survives; checkPermission allows everything else, including putting the old
		// manager back.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			host.call("exitGame");
			// Reaching here means exitGame never tried to exit.
			fail("exitGame returned");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(manager);
		}
	}

	@Test
	public void openUdidServiceAnswersTheStoredId() throws Exception {
		// getDeviceInfo stores the OpenUDID first, so the service has an id to answer with.
		host.call("getDeviceInfo");
		Intent intent = new Intent("org.OpenUDID.GETUDID");
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		// The parcel is rewound after writing so the service reads 42 from the start.
		data.writeInt(42);
		data.setDataPosition(0);
		// On transaction code 1 the service echoes the int, then writes the stored id, which is 16
		// characters long.
		Robolectric.buildService(OpenUDID_service.class, intent).create().get().onBind(intent).transact(1, data, reply, 0);
		reply.setDataPosition(0);
		assertEquals(42, reply.readInt());
		String stored = RuntimeEnvironment.getApplication().getSharedPreferences("openudid_prefs", 0).getString("openudid", null);
		assertEquals(16, stored.length());
		assertEquals(stored, reply.readString());
	}
}
