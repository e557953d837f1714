// Stand-in for Google Play services (Google+ and Games, sign-in services; not rebuilt): a plain stand-in, called members only.
package com.google.android.gms.plus.model.people;

import org.json.JSONObject;

/**
 * A class here; in Google Play services, Person is an interface.
 */
public class Person {
	private final JSONObject json;

	public Person(JSONObject json) {
		this.json = json;
	}

	public boolean hasId() {
		return json.has("id");
	}

	public String getId() {
		return json.optString("id", null);
	}

	public boolean hasDisplayName() {
		return json.has("displayName");
	}

	public String getDisplayName() {
		return json.optString("displayName", null);
	}

	public boolean hasGender() {
		return json.has("gender");
	}

	public int getGender() {
		return json.optInt("gender");
	}

	public boolean hasImage() {
		return json.has("image");
	}

	public Image getImage() {
		return new Image(json.optJSONObject("image"));
	}

	public boolean hasAgeRange() {
		return json.has("ageRange");
	}

	public AgeRange getAgeRange() {
		return new AgeRange(json.optJSONObject("ageRange"));
	}

	public boolean hasObjectType() {
		return json.has("objectType");
	}

	public int getObjectType() {
		return json.optInt("objectType");
	}

	public static final class Gender {
		public static final int MALE = 0;
		public static final int FEMALE = 1;
		public static final int OTHER = 2;
	}

	public static final class Image {
		private final JSONObject json;

		Image(JSONObject json) {
			this.json = json == null ? new JSONObject() : json;
		}

		public boolean hasUrl() {
			return json.has("url");
		}

		public String getUrl() {
			return json.optString("url", null);
		}
	}

	public static final class AgeRange {
		private final JSONObject json;

		AgeRange(JSONObject json) {
			this.json = json == null ? new JSONObject() : json;
		}

		public boolean hasMin() {
			return json.has("min");
		}

		public int getMin() {
			return json.optInt("min");
		}
	}
}
