// Stand-in for Google Play services (Google+ and Games, sign-in services; not rebuilt): a plain stand-in, called members only.
package com.google.android.gms.games.achievement;

public interface OnAchievementUpdatedListener {
	void onAchievementUpdated(int statusCode, String achievementId);
}
