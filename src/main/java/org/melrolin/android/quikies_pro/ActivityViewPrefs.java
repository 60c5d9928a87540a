/*
 * Builds the app's settings screen and declares the stored preferences used elsewhere.
 * GetPreferences registers four preferences with default values, then calls MaybeInitPrefs.
 * onCreate builds the on-screen hierarchy, which adds a skip-splash checkbox only when
 * UpdateHelper does not report a demo build. onStart and onStop report the activity lifecycle to
 * Tracker.
 */
package org.melrolin.android.quikies_pro;

import android.app.Activity;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import org.melrolin.android.base.PreferenceHelper;
import org.melrolin.android.base.Tracker;
import org.melrolin.android.base.UpdateHelper;

public class ActivityViewPrefs extends PreferenceActivity
{
    /**
     * Defaults are passed as strings even for booleans ("false", "true" with TYPE_BOOL), and the
     * set starts from an empty string; MaybeInitPrefs runs after all four AddPref calls.
     */
    public static PreferenceHelper GetPreferences(Activity theContext)
    {
        PreferenceHelper p = new PreferenceHelper(theContext);
        p.AddPref("Quikies", "Favs", "Set", "", PreferenceHelper.TYPE_SET);
        p.AddPref("Quikies", "Favs", "Starred", "false", PreferenceHelper.TYPE_BOOL);
        p.AddPref("Dialog", "Misc", "GeneralHelp", "true", PreferenceHelper.TYPE_BOOL);
        p.AddPref("Dialog", "Misc", "TermsOfService", "true", PreferenceHelper.TYPE_BOOL);
        p.MaybeInitPrefs();
        return p;
    }
    
    @SuppressWarnings("deprecation")
	@Override
    protected void onStart()
    {
        super.onStart();
        Tracker.activityStart(this);
    }

    @SuppressWarnings("deprecation")
	@Override
    protected void onStop()
    {
        super.onStop();
        Tracker.activityStop(this);
    }

    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setPreferenceScreen(createPreferenceHierarchy());
    }
    
    @SuppressWarnings("deprecation")
	private PreferenceScreen createPreferenceHierarchy() 
    {
        PreferenceScreen root = this.getPreferenceManager().createPreferenceScreen(this);
        PreferenceCategory general = new PreferenceCategory(this);
        general.setTitle(R.string.pref_title_general);
        root.addPreference(general);

        // In a demo build the screen shows only the empty General heading.
        if (!UpdateHelper.appIsDemoVersion(this))
        {
            CheckBoxPreference cb = new CheckBoxPreference(this);
            cb.setKey("Debug:Misc:SkipSplash");
            cb.setTitle(R.string.pref_skip_splash);
            // The checkbox goes on the root, not inside the General category, so that category has
            // no children; its key is the only one this screen sets.
            root.addPreference(cb);
        }

        return root;
    }

}
