/*
 * Runs first at startup. onCreate loads preferences, applies the stored log level, starts the
 * tracker and runs UpdateHelper's startup checks, stopping there if those checks return true.
 * Otherwise it goes straight to ActivityBrowse when the SkipSplash preference is set, or shows the
 * splash layout. Each of the layout's buttons records a tracker event and then opens a link, a
 * dialog or the browse screen.
 */
package org.melrolin.android.quikies_pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.melrolin.android.base.BaseActivityAbout;
import org.melrolin.android.base.PreferenceHelper;
import org.melrolin.android.base.Tracker;
import org.melrolin.android.base.UpdateHelper;

public class ActivitySplash extends Activity
{
    private static Logger             logger = Logger.getLogger("base");
    private PreferenceHelper          mPrefs;

    private Random                    mGenerator;

    @SuppressWarnings("unused")
    private static void Alert(Activity a, int id, String add)
    {
        String m = a.getString(R.string.button_ok);
        String t = a.getString(id);
        if (add != null) {
            t = String.format(t, add);
        }
        AlertDialog.Builder b = new AlertDialog.Builder(a);
        b.setMessage(t).setPositiveButton(m, null).show();
    }

    public void buttonMoreApps(View v)
    {
        Tracker.trackEvent("Splash", "Click", "MoreApps");
        String url = mPrefs.getStringPreference("Ad:Misc:Url");
        // Only the text before the first "@" of the stored value is opened.
        String url2 = url.split("@")[0];
        UpdateHelper.launchUrlApp(this, url2);
    }

    public void buttonAppFAQ(View v)
    {
        Tracker.trackEvent("Splash", "Click", "FAQ");
        UpdateHelper.launchUrlApp(this, this.getString(R.string.app_url));
    }

    public void buttonRateApp(View v)
    {
        Tracker.trackEvent("Splash", "Click", "RateApp");
        UpdateHelper.launchUrlApp(this,
                "market://details?id=" + this.getPackageName());
    }

    public void buttonSuggestions(View v)
    {
        Tracker.trackEvent("Splash", "Click", "Suggestion");
        final Activity activity = this;
        // The mail link is built before the dialog is shown, and the listener opens it only when
        // the user confirms; Cancel has no listener and just closes the dialog.
        final String url = BaseActivityAbout.MakeEmailUrl(mPrefs, this,
                getString(R.string.app_name));
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                UpdateHelper.launchUrlApp(activity, url);
            }
        };
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setMessage(getString(R.string.button_suggestions));
        ad.setPositiveButton(getString(R.string.button_ok), click);
        ad.setNegativeButton(getString(R.string.button_cancel), null);
        ad.show();
    }

    private void ContinueToMainActivity()
    {
        UpdateHelper.launchActivityWithType(this, "ActivityBrowse", "");
        // Finishing the splash removes it from the back stack, so pressing Back in the browse list
        // does not return here.
        finish();
    }

    public void buttonContinue(View v)
    {
        Tracker.trackEvent("Splash", "Click", "Continue");
        ContinueToMainActivity();
    }

    public void buttonTellFriend(View v)
    {
        Tracker.trackEvent("Splash", "Click", "TellFriend");
        UpdateHelper.launchUrlApp(
                this,
                BaseActivityAbout.MakeTellUrl(mPrefs, this,
                        getString(R.string.app_name)));
    }

    protected void Hookup(PreferenceHelper prefs)
    {
        logger.info("gui hook up");
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Tracker.activityStart(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Tracker.activityStop(this);
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mPrefs = ActivityViewPrefs.GetPreferences(this);
        // Level.parse accepts standard level names such as OFF and INFO, which are the values
        // ActivityBrowse's key handler stores under this key.
        Level loglevel = Level.parse(mPrefs.getStringPreference("Debug:Misc:LogLevel"));
        Logger.getLogger("conj").getParent().setLevel(loglevel);
        Tracker.initTracker(mPrefs, this);

        // When startupChecks returns true the method ends here, with no content view set and no
        // move on to the browse list.
        if (UpdateHelper.startupChecks(this, mPrefs, getString(R.string.update_available),
                                       getString(R.string.expired), getString(R.string.button_ok)))
        {
            return;
        }

        if (mPrefs.getPreferenceBool("Debug:Misc:SkipSplash")) {
            Tracker.trackEvent("Splash", "Feature", "SkipSplash");
            ContinueToMainActivity();
        } else {
            setContentView(R.layout.splash);
            Hookup(mPrefs);
        }
    }
}
