/*
 * Declares the preference entries that ActivityView shares with its pages and shows a settings
 * screen. GetPreferences registers four entries on a PreferenceHelper, each with a default, and
 * calls MaybeInitPrefs only after all of them are added. The screen is built in code. It holds a
 * general category and, when the app does not report a demo version, a skip-splash checkbox.
 */
package org.melrolin.android.quikies_demo_prog;

import android.app.Activity;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.Window;

import org.melrolin.android.base.PreferenceHelper;
import org.melrolin.android.base.Tracker;
import org.melrolin.android.base.UpdateHelper;

public class ActivityViewPrefs extends PreferenceActivity {

    public static PreferenceHelper GetPreferences (Activity act) {
        PreferenceHelper helper = new PreferenceHelper (act);
        // Each AddPref takes three name parts, a default given as a string whatever the type, and
        // the type; favourites are kept as a set plus a starred flag.
        helper.AddPref ("Quikies", "Favs",      "Set",            "",      PreferenceHelper.TYPE_SET);
        helper.AddPref ("Quikies", "Favs",      "Starred",        "false", PreferenceHelper.TYPE_BOOL);

        helper.AddPref ("Dialog",  "Misc",      "GeneralHelp",    "true",  PreferenceHelper.TYPE_BOOL);
        helper.AddPref ("Dialog",  "Misc",      "TermsOfService", "true",  PreferenceHelper.TYPE_BOOL);
        // Runs once every entry is declared.
        helper.MaybeInitPrefs ();

        return helper;
    }

    @Override
    protected void  onStart () {
        super.onStart ();
        Tracker.activityStart (this);
    }
    
    @Override
    protected void  onStop () {
        super.onStop ();
        Tracker.activityStop (this);
    }
    
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature is requested before super.onCreate, ahead of any content being set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setPreferenceScreen(createPreferenceHierarchy());
    }

    @SuppressWarnings("deprecation")
    private PreferenceScreen createPreferenceHierarchy() {
        // Root
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

        PreferenceCategory category = new PreferenceCategory(this);
        // The category is added empty; the checkbox below attaches to the root, not to it.
        category.setTitle(R.string.pref_title_general);
        root.addPreference(category);

        // Debug stuff
        if (! UpdateHelper.appIsDemoVersion (this)) {
            CheckBoxPreference cbp;
            cbp = new CheckBoxPreference(this);
            // The checkbox stores its value under this key in the preference manager's shared
            // preferences.
            cbp.setKey ("Debug:Misc:SkipSplash");
            cbp.setTitle(R.string.pref_skip_splash);
            root.addPreference(cbp);
        }

        return root;
    }
}
