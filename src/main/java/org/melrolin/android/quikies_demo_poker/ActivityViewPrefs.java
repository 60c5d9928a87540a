/*
 * Builds the app's preference helper with two "Quikies"/"Favs" entries: a set named Set, empty by
 * default, and a boolean named Starred, false by default. It calls MaybeInitPrefs before handing
 * the helper back.
 */
package org.melrolin.android.quikies_demo_poker;

import android.app.Activity;

import org.melrolin.android.base.PreferenceHelper;

/** Preferences of this app
 */
public class ActivityViewPrefs
{
	public static PreferenceHelper GetPreferences (Activity activity)
	{
		PreferenceHelper prefs = new PreferenceHelper (activity);
		prefs.AddPref ("Quikies", "Favs", "Set", "", PreferenceHelper.TYPE_SET);
		prefs.AddPref ("Quikies", "Favs", "Starred", "false", PreferenceHelper.TYPE_BOOL);
		prefs.MaybeInitPrefs ();
		return prefs;
	}
}
