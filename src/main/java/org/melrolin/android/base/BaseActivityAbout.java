/*
 * Builds the suggestion mail link, the recommend-to-a-friend mail link and the multi-line info
 * text for the about and splash screens, from stored preferences and the package's version.
 */
package org.melrolin.android.base;

import android.app.Activity;
import android.net.Uri;

/** Texts and links shared by the apps' about and splash screens. */
public class BaseActivityAbout {

	/**
	 * Uri.encode turns spaces into %20, so appName "Quikies" gives the stored UrlEmail followed by
	 * "?subject=Suggestions%20for%20Quikies".
	 */
	public static String MakeEmailUrl(PreferenceHelper prefs, Activity activity, String appName) {
		return prefs.getStringPreference("Debug:Misc:UrlEmail") + "?subject="
				+ Uri.encode("Suggestions for " + appName);
	}

	public static String MakeTellUrl(PreferenceHelper prefs, Activity activity, String appName) {
		return "mailto:?subject=" + Uri.encode(appName) + "&body="
				+ Uri.encode("Have a look at " + appName + ": " + prefs.getStringPreference("Debug:Misc:UrlMarket"));
	}

	/**
	 * Four lines: the app label, the version name with its code, the stored LatestVersion, and the
	 * config info.
	 */
	public static String GetStandardInfo(PreferenceHelper prefs, Activity activity) {
		return activity.getApplicationInfo().loadLabel(activity.getPackageManager()) + "\n"
				+ "Version " + UpdateHelper.appVersionName(activity)
				+ " (" + UpdateHelper.appVersionCode(activity) + ")\n"
				+ "Latest version " + prefs.getStringPreference("Debug:Misc:LatestVersion") + "\n"
				+ "Config " + UpdateHelper.getConfigInfo(activity);
	}
}
