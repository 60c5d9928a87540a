/*
 * Keeps a declared default and type for each preference key, and reads and writes values in the
 * app's default SharedPreferences. The constructor declares the shared keys, and callers may add
 * their own with AddPref. MaybeInitPrefs then stores the defaults of any key still missing, so
 * declaring must come first. Getters fall back to the declared default when nothing is stored, and
 * setters commit each change at once.
 */
package org.melrolin.android.base;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Keys are "category:group:name". Each declared key has a default and a type, and lives in the
 * app's default SharedPreferences, booleans as booleans. Also the pages' "myPrefs" bridge.
 */
public class PreferenceHelper {
	private static Logger logger = Logger.getLogger("base");

	/**
	 * These choose how MaybeInitPrefs stores a default; any other value, including TYPE_STRING,
	 * stores it as a string.
	 */
	public static final int TYPE_STRING = 1;
	public static final int TYPE_BOOL = 3;
	public static final int TYPE_TIME = 4;
	public static final int TYPE_SET = 5;

	private SharedPreferences mPrefs;
	/**
	 * Linked maps keep declaration order; adding a key twice replaces its default and type.
	 */
	private Map<String, String> mDefaults = new LinkedHashMap<String, String>();
	private Map<String, Integer> mTypes = new LinkedHashMap<String, Integer>();

	public PreferenceHelper(Activity activity) {
		mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		AddPref("Debug", "Misc", "LogLevel", "INFO", TYPE_STRING);
		AddPref("Debug", "Misc", "UrlPrefix", "http://localhost:8080", TYPE_STRING);
		AddPref("Debug", "Misc", "UrlEmail", "mailto:suggestions@example.com", TYPE_STRING);
		AddPref("Debug", "Misc", "UrlMarket", "market://details?id=" + activity.getPackageName(), TYPE_STRING);
		AddPref("Debug", "Misc", "LatestVersion", "0", TYPE_STRING);
		AddPref("Debug", "Misc", "Expired", "false", TYPE_BOOL);
		AddPref("Debug", "Misc", "SkipSplash", "false", TYPE_BOOL);
		AddPref("Debug", "Misc", "LastCheck", "0", TYPE_TIME);
		AddPref("Debug", "Misc", "LastWarning", "0", TYPE_TIME);
		AddPref("Debug", "Misc", "InstallDate", "0", TYPE_TIME);
		AddPref("Ad", "Misc", "Url", "market://search?q=quikies@More apps", TYPE_STRING);
	}

	public void AddPref(String category, String group, String name, String def, int type) {
		String key = category + ":" + group + ":" + name;
		mDefaults.put(key, def);
		mTypes.put(key, type);
	}

	/** Stores the default of every declared key that has no stored value yet. */
	public void MaybeInitPrefs() {
		SharedPreferences.Editor e = mPrefs.edit();
		for (String key : mDefaults.keySet()) {
			// Values already stored, even from earlier runs, are never overwritten.
			if (mPrefs.contains(key)) continue;
			String def = mDefaults.get(key);
			switch (mTypes.get(key)) {
			case TYPE_BOOL: e.putBoolean(key, Boolean.parseBoolean(def)); break;
			case TYPE_TIME: e.putLong(key, Long.parseLong(def)); break;
			// The default is split on commas, so "a,b" gives {a, b}; an empty default gives an
			// empty set.
			case TYPE_SET: e.putStringSet(key, new HashSet<String>(Arrays.asList(TextUtils.split(def, ",")))); break;
			default: e.putString(key, def);
			}
		}
		// One commit writes all the defaults together.
		e.commit();
	}

	public void resetAllPreferences() {
		logger.info("reset all preferences");
		// Clearing drops keys that were never declared; the declared ones then get their defaults
		// back.
		mPrefs.edit().clear().commit();
		MaybeInitPrefs();
	}

	public String getStringPreference(String key) {
		// An undeclared key with no stored value returns null.
		return mPrefs.getString(key, mDefaults.get(key));
	}

	public void setStringPreference(String key, String value) {
		mPrefs.edit().putString(key, value).commit();
	}

	public boolean getPreferenceBool(String key) {
		// An undeclared key defaults to false, since parsing null gives false.
		return mPrefs.getBoolean(key, Boolean.parseBoolean(mDefaults.get(key)));
	}

	public void setBooleanPreference(String key, boolean value) {
		mPrefs.edit().putBoolean(key, value).commit();
	}

	/** A copy: callers change it in place and store it back with setStringSetPreference. */
	public Set<String> getStringSetPreference(String key) {
		return new HashSet<String>(mPrefs.getStringSet(key, new HashSet<String>()));
	}

	public void setStringSetPreference(String key, Set<String> value) {
		mPrefs.edit().putStringSet(key, new HashSet<String>(value)).commit();
	}

	public void setPreferenceTimeNow(String key) {
		mPrefs.edit().putLong(key, System.currentTimeMillis()).commit();
	}

	/** 0 when never set. */
	public long getPreferenceTimeInMSecs(String key) {
		return mPrefs.getLong(key, 0);
	}

	public long getPreferenceAgeInMSecs(String key) {
		// A key never set reads as 0, so its age is the whole current time, which exceeds any
		// usual limit.
		return System.currentTimeMillis() - getPreferenceTimeInMSecs(key);
	}
}
