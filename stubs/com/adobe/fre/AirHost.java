// Stand-in for the Adobe AIR runtime that hosts a native extension (a host, not served): a plain stand-in.
// Under Robolectric it creates the Activity the AIR app runs in, loads an extension by its initializer
// class, calls initialize() and createContext(""), calls the context's functions by name and prints what
// they return and every status event. Between calls it does what the device or the user does.
//
// Start: AirHost <initializer class> <step>...   where a step is
//   name                    calls function "name" with no arguments
//   name(arg, ...)          arguments as JSON values: strings, numbers, booleans, null, arrays, objects
//   @broadcast(action, {extras}, data)   sends a broadcast to the app, data (a URI) optional
//   @press(button)          presses a button of the dialog on screen: positive, negative, neutral,
//                           or the id name of a button in its layout
//   @audioFocus(change)     the device changes the audio focus of the last request
//   @prefs(name)            prints the app's SharedPreferences of that name
// An argument {"type": "MSDKResult", ...} is an MSDK object of that type holding that JSON, and
// {"MSDKSocialNetwork": 1} an MSDK enum of that value. On each executeAsyncCallback event the host calls
// retrieveResult(key, callback, null) with a callback that prints what it receives, as the MSDK library does.
// The runner's data for the outside services comes from JSON files named by -Dbilling.catalogue,
// -Dfacebook.graph, -Dgoogle.play and -Dcommunity.data (the community server's players, served on
// 127.0.0.1 at -Dcommunity.port, 8090 by default).
package com.adobe.fre;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.alretix.community.CommunityServer;
import com.android.vending.billing.InAppBillingService;
import com.facebook.GraphService;
import com.google.android.gms.common.GooglePlayServices;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.android.controller.ActivityController;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class AirHost {
	private static final String ARGS = "airhost.args";

	final Activity activity;
	private final PrintStream out;
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private final List<Intent> startedActivities = new ArrayList<Intent>();
	private final List<ActivityController<? extends Activity>> running = new ArrayList<ActivityController<? extends Activity>>();
	private final List<String> resultKeys = Collections.synchronizedList(new ArrayList<String>());
	private final List<FREObject[]> callbacks = Collections.synchronizedList(new ArrayList<FREObject[]>());
	private final Set<Object> answered = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
	private FREContext context;
	private Map<String, FREFunction> functions;

	public AirHost(Activity activity, PrintStream out) {
		this.activity = activity;
		this.out = out;
	}

	/** A host with a new Activity, as an AIR app starts; out may be null to print nothing. */
	public static AirHost start(PrintStream out) {
		// the device's own ANDROID_ID
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				String.format("%016x", new Random().nextLong()));
		// and its external storage, mounted
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// and the Play Store's billing service, Facebook and Google Play services
		try {
			InAppBillingService.install(RuntimeEnvironment.getApplication());
			GraphService.load();
			GooglePlayServices.load();
			if (CommunityServer.start() != null)
				System.out.println("community server: http://127.0.0.1:" + Integer.getInteger("community.port", 8090));
		} catch (Exception e) {
			throw new IllegalArgumentException("outside services' data: " + e, e);
		}
		return new AirHost(Robolectric.buildActivity(Activity.class).setup().get(), out);
	}

	/** Loads an extension as its descriptor names its initializer, and creates its context. */
	public FREContext load(String initializer) throws Exception {
		FREExtension extension = (FREExtension) Class.forName(initializer).getDeclaredConstructor().newInstance();
		extension.initialize();
		// The context type is always the empty string here, whereas AIR passes the one
		// ActionScript gave createExtensionContext.
		context = extension.createContext("");
		context.host = this;
		functions = context.getFunctions();
		idle();
		return context;
	}

	/** Calls a function of the context the way ActionScript does, then lets Android run until quiet. */
	public FREObject call(String name, Object... args) throws Exception {
		FREObject result = invoke(name, args);
		idle();
		return result;
	}

	private FREObject invoke(String name, Object... args) throws Exception {
		FREFunction function = functions.get(name);
		if (function == null)
			throw new IllegalArgumentException("no function " + name);
		FREObject[] freArgs = new FREObject[args.length];
		for (int i = 0; i < args.length; i++)
			freArgs[i] = toFRE(args[i]);
		FREObject result = function.call(context, freArgs);
		print(name + " -> " + result);
		return result;
	}

	public List<String> events() {
		return events;
	}

	public List<Intent> startedActivities() {
		return startedActivities;
	}

	/** The activities started that have not finished, the one on top last. */
	public List<Activity> runningActivities() {
		List<Activity> activities = new ArrayList<Activity>();
		for (ActivityController<? extends Activity> controller : running)
			activities.add(controller.get());
		return activities;
	}

	/** The arguments of each call of the callback that retrieveResult was given. */
	public List<FREObject[]> callbacks() {
		return callbacks;
	}

	void statusEvent(FREContext source, String code, String level) {
		events.add(code + " " + level);
		print("event: " + code + " " + level);
		if (code.equals("executeAsyncCallback"))
			resultKeys.add(level);
	}

	/** As the MSDK library does on executeAsyncCallback: retrieveResult with a callback for the key. */
	private boolean retrieveResults() throws Exception {
		if (resultKeys.isEmpty())
			return false;
		FREObject callback = new FREObject();
		callback.className = "Function";
		callback.function = params -> {
			print("callback: " + java.util.Arrays.toString(params));
			callbacks.add(params);
			return null;
		};
		invoke("retrieveResult", resultKeys.remove(0), callback, null);
		return true;
	}

	/**
	 * Runs the main looper and background work until they are quiet, starting the activities asked for and
	 * ending those that finish. The clock moves on as real time does; while work is scheduled on the main
	 * looper it waits for it, as long as something still happens within 5 seconds.
	 */
	public void idle() throws Exception {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		int seen = -1;
		long progressAt = System.currentTimeMillis();
		for (int quiet = 0; quiet < 5; ) {
			main.idle();
			boolean busy = startActivities() | endActivities() | retrieveResults();
			Thread.sleep(20);
			main.idleFor(Duration.ofMillis(20));
			if (seen != events.size() + callbacks.size() + startedActivities.size()) {
				seen = events.size() + callbacks.size() + startedActivities.size();
				progressAt = System.currentTimeMillis();
			}
			boolean waiting = !main.getNextScheduledTaskTime().isZero() && System.currentTimeMillis() - progressAt < 5000;
			quiet = busy || waiting || !main.isIdle() ? 0 : quiet + 1;
		}
	}

	private boolean startActivities() throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null)
			return false;
		// the activity on top may wait for its result, asked with startActivityForResult or an IntentSender
		Activity caller = null;
		int requestCode = 0;
		for (ActivityController<? extends Activity> controller : running) {
			Activity activity = controller.get();
			ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
			ShadowActivity.IntentForResult forResult = shadowOf(activity).peekNextStartedActivityForResult();
			if (request != null && answered.add(request)) {
				caller = activity;
				requestCode = request.requestCode;
			} else if (forResult != null && forResult.intent.filterEquals(intent) && !activity.isFinishing()) {
				shadowOf(activity).getNextStartedActivityForResult();
				caller = activity;
				requestCode = forResult.requestCode;
			}
		}
		startActivity(caller, intent, requestCode);
		return true;
	}

	/** Pauses, stops and destroys the activities that finished. */
	private boolean endActivities() {
		for (ActivityController<? extends Activity> controller : running) {
			if (controller.get().isFinishing()) {
				running.remove(controller);
				controller.pause().stop().destroy();
				return true;
			}
		}
		return false;
	}

	/** Starts an activity as Android would and, when a caller waits for it, hands its result back. */
	private void startActivity(Activity caller, Intent intent, int requestCode) {
		print("activity started: " + intent);
		startedActivities.add(intent);
		if (intent.getComponent() == null)
			return;
		ActivityController<? extends Activity> started;
		try {
			started = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
					intent).setup();
		} catch (ClassNotFoundException e) {
			print("no such activity: " + intent.getComponent());
			return;
		}
		running.add(started);
		if (caller != null && started.get().isFinishing()) {
			ShadowActivity result = shadowOf(started.get());
			shadowOf(caller).callOnActivityResult(requestCode, result.getResultCode(), result.getResultIntent());
		}
	}

	/** The device sends a broadcast, with extras. */
	public void broadcast(String action, JSONObject extras) throws Exception {
		broadcast(action, extras, null);
	}

	/** The device sends a broadcast, with extras and a data URI (such as the file: URI of the storage a media broadcast is about). */
	public void broadcast(String action, JSONObject extras, String data) throws Exception {
		Intent intent = new Intent(action);
		if (data != null)
			intent.setData(Uri.parse(data));
		for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
			String key = keys.next();
			Object value = extras.get(key);
			if (value instanceof Integer)
				intent.putExtra(key, (Integer) value);
			else if (value instanceof Boolean)
				intent.putExtra(key, (Boolean) value);
			else if (value instanceof Number)
				intent.putExtra(key, ((Number) value).doubleValue());
			else
				intent.putExtra(key, String.valueOf(value));
		}
		print("broadcast: " + intent + " " + extras);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		idle();
	}

	/** The user presses a button of the dialog on screen. */
	public void press(String button) throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing())
			throw new IllegalStateException("no dialog on screen");
		print("press: " + button);
		if (dialog instanceof AlertDialog && button.matches("positive|negative|neutral")) {
			int which = button.equals("positive") ? AlertDialog.BUTTON_POSITIVE
					: button.equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
			((AlertDialog) dialog).getButton(which).performClick();
		} else {
			dialog.findViewById(context.getResourceId("id." + button)).performClick();
		}
		idle();
	}

	/** The device moves the audio focus of the last request. */
	public void audioFocus(int change) throws Exception {
		ShadowAudioManager audio = shadowOf((android.media.AudioManager) activity.getSystemService(Activity.AUDIO_SERVICE));
		print("audio focus: " + change);
		audio.getLastAudioFocusRequest().listener.onAudioFocusChange(change);
		idle();
	}

	private void print(String line) {
		if (out != null)
			out.println(line);
	}

	static FREObject toFRE(Object value) throws Exception {
		if (value == null || value == JSONObject.NULL || value instanceof FREObject)
			return value instanceof FREObject ? (FREObject) value : null;
		if (value instanceof Integer)
			return FREObject.newObject((Integer) value);
		if (value instanceof Number)
			return FREObject.newObject(((Number) value).doubleValue());
		if (value instanceof Boolean)
			return FREObject.newObject((Boolean) value);
		if (value instanceof JSONArray) {
			JSONArray json = (JSONArray) value;
			FREArray array = FREArray.newArray(0);
			for (int i = 0; i < json.length(); i++)
				array.setObjectAt(i, toFRE(json.get(i)));
			return array;
		}
		if (value instanceof JSONObject && ((JSONObject) value).has("type")) {
			FREObject object = FREObject.newObject(ActionScript.MSDK_TYPES + ((JSONObject) value).getString("type"), null);
			object.value = value.toString();
			return object;
		}
		if (value instanceof JSONObject && ((JSONObject) value).length() == 1 && ((JSONObject) value).keys().next().startsWith("MSDK")) {
			String type = ((JSONObject) value).keys().next();
			return FREObject.newObject(ActionScript.MSDK_TYPES + type, new FREObject[] { FREObject.newObject(((JSONObject) value).getInt(type)) });
		}
		if (value instanceof JSONObject) {
			JSONObject json = (JSONObject) value;
			FREObject object = FREObject.newObject("Object", null);
			for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
				String key = keys.next();
				object.setProperty(key, toFRE(json.get(key)));
			}
			return object;
		}
		return FREObject.newObject(String.valueOf(value));
	}

	/** Runs the steps of the command line, one by one. */
	void run(String initializer, List<String> steps) throws Exception {
		load(initializer);
		for (String step : steps) {
			int open = step.indexOf('(');
			String name = open < 0 ? step : step.substring(0, open);
			JSONArray args = new JSONArray(open < 0 ? "[]" : "[" + step.substring(open + 1, step.lastIndexOf(')')) + "]");
			if (name.equals("@broadcast"))
				broadcast(args.getString(0), args.optJSONObject(1) == null ? new JSONObject() : args.getJSONObject(1), args.optString(2, null));
			else if (name.equals("@press"))
				press(args.getString(0));
			else if (name.equals("@audioFocus"))
				audioFocus(args.getInt(0));
			else if (name.equals("@prefs"))
				print("prefs " + args.getString(0) + ": " + activity.getSharedPreferences(args.getString(0), 0).getAll());
			else {
				Object[] values = new Object[args.length()];
				for (int i = 0; i < values.length; i++)
					values[i] = args.get(i);
				call(name, values);
			}
		}
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Run {
		@Test
		public void run() throws Exception {
			List<String> args = new ArrayList<String>(List.of(System.getProperty(ARGS).split("\n")));
			start(System.out).run(args.remove(0), args);
		}
	}

	public static void main(String[] args) {
		if (args.length == 0) {
			System.err.println("usage: AirHost <extension initializer class> [step...]");
			System.exit(2);
		}
		System.setProperty(ARGS, String.join("\n", args));
		Result result = new JUnitCore().run(Run.class);
		result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
