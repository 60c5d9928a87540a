/*
 * Entry screen: onCreate applies the stored log level, initializes preferences and the Tracker,
 * and runs UpdateHelper.startupChecks, which can end setup early. Otherwise it goes straight to
 * ActivityBrowse when the SkipSplash preference is set, or shows the splash layout. The layout's
 * handlers either open URLs or continue to the browser.
 */
package org.melrolin.android.quikies_demo_prog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.melrolin.android.base.BaseActivityAbout;
import org.melrolin.android.base.PreferenceHelper;
import org.melrolin.android.base.Tracker;
import org.melrolin.android.base.UpdateHelper;

public class ActivitySplash extends Activity {
	private static Logger logger = Logger.getLogger("base");

	private PreferenceHelper mPrefs;
	private Random mGenerator;

	public void buttonClickMoreApps(View v) {
		Tracker.trackEvent("Splash", "Click", "MoreApps");
		String url = mPrefs.getStringPreference("Debug:Misc:UrlMarket");
		UpdateHelper.launchUrlApp(this, url);
	}

	public void buttonClickAppFAQ(View v) {
		Tracker.trackEvent("Splash", "Click", "FAQ");
		UpdateHelper.launchUrlApp(this, getString(R.string.app_url));
	}

	public void buttonClickRateApp(View v) {
		Tracker.trackEvent("Splash", "Click", "RateApp");
		UpdateHelper.launchUrlApp(this, "market://details?id=" + getPackageName());
	}

	public void buttonClickSuggestions(View v) {
		Tracker.trackEvent("Splash", "Click", "Suggestion");
		UpdateHelper.launchUrlApp(this, BaseActivityAbout.MakeEmailUrl(mPrefs, this,
				getString(R.string.app_name)));
	}

	private void ContinueToMainActivity() {
		UpdateHelper.launchActivityWithType(this, "ActivityBrowse", "");
		// Finishing takes the splash off the back stack, so Back from the browser does not return
		// here.
		finish();
	}

	public void buttonClickContinue(View v) {
		Tracker.trackEvent("Splash", "Click", "Continue");
		ContinueToMainActivity();
	}

	public void buttonClickTellFriend(View v) {
		Tracker.trackEvent("Splash", "Click", "TellFriend");
		UpdateHelper.launchUrlApp(this, BaseActivityAbout.MakeTellUrl(mPrefs, this,
				getString(R.string.app_name)));
	}

	protected void Hookup(final PreferenceHelper prefs) {
		logger.info("gui hook up");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Tracker.activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Tracker.activityStop(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mPrefs = ActivityViewPrefs.GetPreferences(this);
		{
			String logLevel = mPrefs.getStringPreference("Debug:Misc:LogLevel");
			// Level.parse takes names such as OFF or INFO, the values ActivityBrowse stores, or a
			// number; any other text throws.
			Level level = Level.parse(logLevel);
			Logger conj = Logger.getLogger("conj");
			// 'conj' has no dots, so its parent is the root logger; the root level then governs
			// 'base', 'quickies' and every other logger without a level of its own.
			Logger top = conj.getParent();
			top.setLevel(level);
		}
		mPrefs.MaybeInitPrefs();
		logger.info("@@ activity splash");
		Tracker.initTracker(mPrefs, this);

		// A true result stops onCreate here with no layout and no navigation.
		if (UpdateHelper.startupChecks(this, mPrefs, getString(R.string.update_available),
				getString(R.string.expired), getString(R.string.button_ok)))
			return;

		if (mPrefs.getPreferenceBool("Debug:Misc:SkipSplash")) {
			Tracker.trackEvent("Splash", "Feature", "SkipSplash");
			ContinueToMainActivity();
		} else {
			// Inflate our UI from its XML layout description.
			setContentView(R.layout.splash);
			Hookup(mPrefs);
		}
	}
}
