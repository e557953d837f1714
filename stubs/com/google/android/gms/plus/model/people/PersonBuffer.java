// Stand-in for Google Play services (Google+ and Games, sign-in services; not rebuilt): a plain stand-in, called members only.
package com.google.android.gms.plus.model.people;

import org.json.JSONArray;

public final class PersonBuffer {
	private final JSONArray people;

	public PersonBuffer(JSONArray people) {
		this.people = people;
	}

	public int getCount() {
		return people.length();
	}

	public Person get(int index) {
		return new Person(people.optJSONObject(index));
	}

	public void close() {
	}
}
