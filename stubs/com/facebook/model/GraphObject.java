// Stand-in for the Facebook Android SDK 3.x (a sign-in service, not rebuilt): a plain stand-in, called members only.
package com.facebook.model;

import org.json.JSONObject;

/**
 * A class here; in the SDK, GraphObject is an interface.
 */
public class GraphObject {
	private final JSONObject json;

	public GraphObject(JSONObject json) {
		this.json = json;
	}

	public JSONObject getInnerJSONObject() {
		return json;
	}

	public Object getProperty(String name) {
		return json.opt(name);
	}
}
