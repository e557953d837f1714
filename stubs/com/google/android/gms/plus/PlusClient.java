// Stand-in for Google Play services (Google+ and Games, sign-in services; not rebuilt): a plain stand-in, called members only.
package com.google.android.gms.plus;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServices;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

public class PlusClient {
	public Person getCurrentPerson() {
		return GooglePlayServices.signedIn ? new Person(GooglePlayServices.me) : null;
	}

	/**
	 * This stub ignores orderBy and echoes pageToken back; Google Play services sorts by orderBy
	 * and pages results.
	 */
	public void loadVisiblePeople(final OnPeopleLoadedListener listener, int orderBy, final String pageToken) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onPeopleLoaded(new ConnectionResult(GooglePlayServices.signedIn ? ConnectionResult.SUCCESS : 4),
						new PersonBuffer(GooglePlayServices.people), pageToken);
			}
		});
	}

	public interface OnPeopleLoadedListener {
		void onPeopleLoaded(ConnectionResult status, PersonBuffer personBuffer, String nextPageToken);
	}
}
