// Stand-in for Adobe AIR's com.adobe.fre API (the AIR runtime is a host, not served): a plain stand-in of the host.
// The host (AirHost) gives each context the Activity the AIR app runs in and receives its status events.
package com.adobe.fre;

import android.app.Activity;
import android.content.res.Resources;

import java.util.Map;

public abstract class FREContext {
	AirHost host;

	public Activity getActivity() {
		return host.activity;
	}

	public void dispatchStatusEventAsync(String code, String level) {
		host.statusEvent(this, code, level);
	}

	/** Looks up a resource of the app by "type.name", e.g. "layout.appirater". */
	public int getResourceId(String resourceName) {
		int dot = resourceName.indexOf('.');
		Activity activity = getActivity();
		int id = activity.getResources().getIdentifier(resourceName.substring(dot + 1),
				resourceName.substring(0, dot), activity.getPackageName());
		if (id == 0)
			throw new Resources.NotFoundException(resourceName);
		return id;
	}

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();
}
