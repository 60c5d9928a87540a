/*
 * About screen: onCreate loads preferences, starts a background update-info refresh, inflates the
 * layout and fills its two text views. Each button handler records a Tracker event and then opens
 * a URL through UpdateHelper. The handlers read mPrefs, so they depend on onCreate having run.
 */
package org.melrolin.android.quikies_demo_prog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.logging.Logger;

import org.melrolin.android.base.BaseActivityAbout;
import org.melrolin.android.base.PreferenceHelper;
import org.melrolin.android.base.Tracker;
import org.melrolin.android.base.UpdateHelper;

public class ActivityAbout extends Activity {
	private static Logger logger = Logger.getLogger("base");

	/**
	 * Empty here; a subclass can override it to fill the about_extra view.
	 */
	protected String GetExtraInfo() {
		return "";
	}

	public void buttonClickMoreApps(View v) {
		Tracker.trackEvent("About", "Click", "MoreApps");
		String url = mPrefs.getStringPreference("Ad:Misc:Url");
		// Only the text before the first '@' is used; a value without '@' is used whole.
		UpdateHelper.launchUrlApp(this, url.split("@")[0]);
	}

	public void buttonClickAppFAQ(View v) {
		Tracker.trackEvent("About", "Click", "FAQ");
		UpdateHelper.launchUrlApp(this, getString(R.string.app_url));
	}

	public void buttonClickRateApp(View v) {
		Tracker.trackEvent("About", "Click", "RateApp");
		UpdateHelper.launchUrlApp(this, "market://details?id=" + getPackageName());
	}

	public void buttonClickSuggestions(View v) {
		Tracker.trackEvent("About", "Click", "Suggestion");
		UpdateHelper.launchUrlApp(this, BaseActivityAbout.MakeEmailUrl(mPrefs, this,
				getString(R.string.app_name)));
	}

	public void buttonClickTellFriend(View v) {
		Tracker.trackEvent("About", "Click", "TellFriend");
		UpdateHelper.launchUrlApp(this, BaseActivityAbout.MakeTellUrl(mPrefs, this,
				getString(R.string.app_name)));
	}

	/**
	 * Needs the layout already inflated so findViewById finds both views, and it reads the mPrefs
	 * field.
	 */
	protected void Hookup(final PreferenceHelper prefs) {
		logger.info("gui hook up");
		TextView tv = (TextView) findViewById(R.id.about_info);
		tv.setText(BaseActivityAbout.GetStandardInfo(mPrefs, this));

		TextView tvx = (TextView) findViewById(R.id.about_extra);
		tvx.setText(GetExtraInfo());
	}

	private PreferenceHelper mPrefs;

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
		// Window features must be requested before setContentView, which comes later in this
		// method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		logger.info("@@ activity about");
		System.gc();
		mPrefs = ActivityViewPrefs.GetPreferences(this);
		UpdateHelper.refreshUpdateInfoBackground(this, mPrefs, true);

		// Inflate our UI from its XML layout description.
		setContentView(R.layout.about);
		Hookup(mPrefs);
	}
}
