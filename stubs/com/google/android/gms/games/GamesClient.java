// Stand-in for Google Play services (Google+ and Games, sign-in services; not rebuilt): a plain stand-in, called members only.
// Achievements unlock at once; the achievements screen (AchievementsActivity) is closed by the user.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServices;
import com.google.android.gms.games.achievement.OnAchievementUpdatedListener;

public class GamesClient {
	private final Context context;

	public GamesClient(Context context) {
		this.context = context;
	}

	public void unlockAchievementImmediate(final OnAchievementUpdatedListener listener, final String achievementId) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// 3003: already unlocked
				int status = GooglePlayServices.achievements.contains(achievementId) ? 3003 : 0;
				GooglePlayServices.achievements.add(achievementId);
				listener.onAchievementUpdated(status, achievementId);
			}
		});
	}

	public Intent getAchievementsIntent() {
		return new Intent(context, AchievementsActivity.class);
	}

	public static class AchievementsActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setResult(RESULT_CANCELED);
			finish();
		}
	}
}
