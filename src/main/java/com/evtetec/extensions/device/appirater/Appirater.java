/*
 * Counts launches and significant events in one per-package SharedPreferences file and decides
 * when to show a "rate this app" dialog, using a layout and strings supplied in an options Bundle.
 * appLaunched must run first: it stores the FREContext and options in static fields that the other
 * methods read, and it copies the prompt thresholds into preferences. checkRateConditions compares
 * the stored counters and timestamps against those thresholds and calls showRateDialog. The
 * dialog's three buttons write the rated, remind-later or never-show state back into the same
 * preferences, and that state controls every later check.
 */
package com.evtetec.extensions.device.appirater;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adobe.fre.FREContext;

public class Appirater extends Activity {
	private static final String	PREF_APP_VERSION_CODE			= "versioncode";
	private static final String	PREF_LAUNCH_COUNT				= "launch_count";
	private static final String	PREF_EVENTS_UNTIL_PROMPT		= "events_until_prompts";
	private static final String	PREF_SIG_EVENTS_COUNT			= "sig_events_count";
	private static final String	PREF_DATE_FIRST_LAUNCHED		= "date_firstlaunch";
	private static final String	PREF_DATE_REMINDER_PRESSED		= "date_reminder_pressed";
	private static final String	PREF_DONT_SHOW					= "dontshow";
	private static final String	PREF_RATE_CLICKED				= "rateclicked";
	private static final String	PREF_DAYS_UNTIL_PROMPT			= "days_until_prompt";
	private static final String	PREF_USES_UNTIL_PROMPT			= "uses_until_prompt";
	private static final String	PREF_TIME_UNTIL_REMINDING		= "time_until_reminding";
	/**
	 * Shared by all static methods; appLaunched sets freContext and options, and showRateDialog
	 * dereferences both, so they must be set before any dialog is built.
	 */
	private static String		tag								= Appirater.class.getSimpleName();
	private static FREContext	freContext;
	private static Bundle		options;

	/**
	 * Records an app launch, stores the prompt settings from the given options
	 * and shows the "rate the app" dialog once the configured conditions are
	 * met. In test mode the dialog is always shown.
	 */
	public static void appLaunched(FREContext freContext, Context mContext, Bundle options) {
		Appirater.freContext = freContext;
		Appirater.options = options;

		// The resource id is looked up by name through the extension context, so the test flag
		// comes from the app's resources and not from the options Bundle.
		boolean testMode = mContext.getResources().getBoolean(Appirater.freContext.getResourceId("bool.appirator_test_mode"));

		// Every method opens the file named package name plus ".appirater", so they all read and
		// write one store.
		SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName() + ".appirater", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		// Test mode
		if (testMode) {
			// In test mode the dialog appears on every launch, and no counters, version or
			// thresholds are written. The editor is still passed in, so button presses persist.
			showRateDialog(mContext, editor); // Show dialog
		} else if (prefs.getBoolean(PREF_DONT_SHOW, false) || prefs.getBoolean(PREF_RATE_CLICKED, false)) {
			// Once the user has rated or declined, launches are no longer counted at all.
			return;
		} else {
			long launch_count = prefs.getLong(PREF_LAUNCH_COUNT, 0);
			long date_firstLaunch = prefs.getLong(PREF_DATE_FIRST_LAUNCHED, 0);
			
			
			// Check app version and see if we need to clear old launch
			// count
			try {
				// Get current version
				PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
				// If getPackageInfo throws, the empty catch skips the reset and the version save,
				// and counting continues from the stored value.
				int version = pInfo.versionCode;
				// Get saved version
				int savedVersion = prefs.getInt(PREF_APP_VERSION_CODE, 0);

				// Check if version is different and reset count
				if (savedVersion != version) {
					// On a version change only the launch count restarts; the first-launch date
					// and event count are kept. Example: saved version 3, current 4, stored count
					// 7 becomes 0, then 1 after the increment below.
					launch_count = 0;
				}

				// Save current version
				editor.putInt(PREF_APP_VERSION_CODE, version);

			} catch (Exception e) {
			}

			launch_count++;
			editor.putLong(PREF_LAUNCH_COUNT, launch_count);
			// Zero means unset, so the first-launch time is written only once and never moves
			// forward.
			if (date_firstLaunch == 0) {
				date_firstLaunch = System.currentTimeMillis();
				editor.putLong(PREF_DATE_FIRST_LAUNCHED, date_firstLaunch);
			}

			// Bundle.getInt returns 0 for a missing key, so any option that was not supplied
			// becomes a threshold of zero, which is met at once.
			int daysUntilPrompt = Appirater.options.getInt("daysUntilPrompt");
			int launchesUntilPrompt = Appirater.options.getInt("usesUntilPrompt");

			int eventsUntilPrompt = Appirater.options.getInt("sigEventsUntilPrompt");

			int timeBeforeReminding = Appirater.options.getInt("timeBeforeReminding");

			editor.putInt(PREF_DAYS_UNTIL_PROMPT, daysUntilPrompt);
			editor.putInt(PREF_USES_UNTIL_PROMPT, launchesUntilPrompt);
			editor.putInt(PREF_EVENTS_UNTIL_PROMPT, eventsUntilPrompt);

			editor.putInt(PREF_TIME_UNTIL_REMINDING, timeBeforeReminding);

			// The commit must come before checkRateConditions, because that method reads the
			// values back from preferences rather than from these locals.
			editor.commit();

			// Show the dialog if the conditions are met
			checkRateConditions(mContext);
		}
	}

	/**
	 * Works only from stored preferences, so it gives the same answer whether appLaunched or
	 * incrementSignificantEvents called it. The editor is passed to showRateDialog so the button
	 * handlers can write the user's choice.
	 */
	private static void checkRateConditions(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName() + ".appirater", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		long launch_count = prefs.getLong(PREF_LAUNCH_COUNT, 0);
		long sig_events_count = prefs.getLong(PREF_SIG_EVENTS_COUNT, 0);
		long date_firstLaunch = prefs.getLong(PREF_DATE_FIRST_LAUNCHED, 0);
		long date_reminder_pressed = prefs.getLong(PREF_DATE_REMINDER_PRESSED, 0);

		// Days become milliseconds below. Example: 3 days gives 3*24*60*60*1000 = 259,200,000 ms
		// after the first launch. The first three multiplications are done in int, so day values
		// stay exact only up to 24,855.
		int daysUntilPrompt = prefs.getInt(PREF_DAYS_UNTIL_PROMPT, 0);
		int launchesUntilPrompt = prefs.getInt(PREF_USES_UNTIL_PROMPT, 0);
		int eventsUntilPrompt = prefs.getInt(PREF_EVENTS_UNTIL_PROMPT, 0);

		int timeBeforeReminding = prefs.getInt(PREF_TIME_UNTIL_REMINDING, 0);

		// Check whether the user has not declined or rated yet and the days, launches and events thresholds are reached
		if (!prefs.getBoolean(PREF_DONT_SHOW, false) && !prefs.getBoolean(PREF_RATE_CLICKED, false) && System.currentTimeMillis() >= date_firstLaunch + (daysUntilPrompt * 24 * 60 * 60 * 1000L) && launch_count >= launchesUntilPrompt && sig_events_count >= eventsUntilPrompt) {
			// A reminder time of zero means "remind later" has never been pressed.
			if (date_reminder_pressed == 0) {
				// Reminder was never requested, show dialog
				showRateDialog(mContext, editor);
			} else {
				// Check if we need to reshow the dialog after x days
				if (System.currentTimeMillis() >= date_reminder_pressed + (timeBeforeReminding * 24 * 60 * 60 * 1000L)) {
					// Example: with timeBeforeReminding 2 and a press at time T, the dialog
					// returns once now is at least T + 172,800,000 ms. Only another "remind later"
					// press replaces T, so after that point the dialog shows on every check.
					showRateDialog(mContext, editor);

				}
			}
		}

		// Commit changes
		editor.commit();
	}

	/**
	 * Removes every key, including the rated and never-show flags, so all counters and dates start
	 * over.
	 */
	public static void clearPrefsForTesting(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName() + ".appirater", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.commit();

	}

	/**
	 * The count is committed before the check so that checkRateConditions reads the new value.
	 */
	public static void incrementSignificantEvents(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName() + ".appirater", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		long sig_events_count = prefs.getLong(PREF_SIG_EVENTS_COUNT, 0);
		sig_events_count++;
		editor.putLong(PREF_SIG_EVENTS_COUNT, sig_events_count);
		editor.commit();

		// Check to see if prompt should be shown, once appLaunched has given the prompt's options
		if (options != null)
			checkRateConditions(mContext);
	}

	/**
	 * Shows the rate dialog without checking whether it should be shown.
	 */
	@SuppressLint("NewApi")
	private static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
		// Each text comes from options; a missing key yields null.
		String title = Appirater.options.getString("title");

		final Dialog dialog = new Dialog(mContext);

		// Old releases whose version string starts with "1.", "2.0" or "2.1" always drop the title
		// bar. Low and medium density screens drop it only when rotated 90 or 270 degrees. Every
		// other case shows the title.
		if (Build.VERSION.RELEASE.startsWith("1.") || Build.VERSION.RELEASE.startsWith("2.0") || Build.VERSION.RELEASE.startsWith("2.1")) {
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		} else if (mContext.getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW || mContext.getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
			Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			int degrees = display.getRotation();

			if (degrees == Surface.ROTATION_90 || degrees == Surface.ROTATION_270) {
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			} else {
				dialog.setTitle(title);
			}
		} else {
			dialog.setTitle(title);
		}
		// If the layout lookup throws, the id stays 0 and the error is only logged before the
		// inflate below.
		int id = 0;
		try {
			id = freContext.getResourceId("layout.appirater");
		} catch (Exception e) {
			Log.e(tag, "exception", e);
		}

		LinearLayout ll = (LinearLayout) LayoutInflater.from(mContext).inflate(id, null);

		TextView tv = (TextView) ll.findViewById(freContext.getResourceId("id.message"));
		tv.setText(Appirater.options.getString("message"));

		Button rateButton = (Button) ll.findViewById(freContext.getResourceId("id.rate"));

		rateButton.setText(Appirater.options.getString("rateLabel"));
		// Opens marketUrl with ACTION_VIEW, then sets the rated flag, which stops both appLaunched
		// and checkRateConditions from prompting again.
		rateButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				String marketUrl = Appirater.options.getString("marketUrl");

				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
				if (editor != null) {
					editor.putBoolean(PREF_RATE_CLICKED, true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});

		Button rateLaterButton = (Button) ll.findViewById(freContext.getResourceId("id.rateLater"));

		rateLaterButton.setText(Appirater.options.getString("rateLaterLabel"));
		rateLaterButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (editor != null) {
					// Stores the press time that checkRateConditions adds timeBeforeReminding days
					// to.
					editor.putLong(PREF_DATE_REMINDER_PRESSED, System.currentTimeMillis());
					editor.commit();
				}
				dialog.dismiss();
			}
		});

		Button cancelButton = (Button) ll.findViewById(freContext.getResourceId("id.cancel"));

		cancelButton.setText(Appirater.options.getString("cancelLabel"));
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (editor != null) {
					// Sets the never-show flag, which has the same stopping effect as rating.
					editor.putBoolean(PREF_DONT_SHOW, true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});

		dialog.setContentView(ll);
		dialog.show();

	}
}
