/*
 * Shows the about screen. onCreate loads the shared preferences, starts a background refresh of
 * update info, inflates the about layout and fills its two text views. Each button handler records
 * a tracker event before handing a URL to UpdateHelper.launchUrlApp. The handlers read mPrefs, so
 * they depend on onCreate having run first.
 */
package org.melrolin.android.quikies_pro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.logging.Logger;

import org.melrolin.android.base.BaseActivityAbout;
import org.melrolin.android.base.PreferenceHelper;
import org.melrolin.android.base.Tracker;
import org.melrolin.android.base.UpdateHelper;

public class ActivityAbout extends Activity
{
	private static Logger             logger = Logger.getLogger("base");
	private PreferenceHelper          mPrefs;

	/**
	 * Supplies the fixed credits text that Hookup puts into the about_extra view.
	 */
	protected String GetExtraInfo()
	{
		String extra = "Thanks to: PenOfOwls (many biological drawings), inkRiver (nervous system drawing)";
		return extra;
	}

	public void buttonClickMoreApps(View v)
	{
		Tracker.trackEvent("About", "Click", "MoreApps");
		// Only the part before the first "@" is used as the link, so "a@b" opens "a"; a value
		// without any "@" is used whole.
		String url = mPrefs.getStringPreference("Ad:Misc:Url");
		String url2 = url.split("@")[0];
		UpdateHelper.launchUrlApp(this, url2);
	}

	public void buttonClickAppFAQ(View v)
	{
		Tracker.trackEvent("About", "Click", "FAQ");
		UpdateHelper.launchUrlApp(this, this.getString(R.string.app_url));
	}

	public void buttonClickRateApp(View v)
	{
		Tracker.trackEvent("About", "Click", "RateApp");
		UpdateHelper.launchUrlApp(this,
				"market://details?id=" + this.getPackageName());
	}

	public void buttonClickSuggestions(View v)
	{
		Tracker.trackEvent("About", "Click", "Suggestion");
		String appName = getString(R.string.app_name);
		UpdateHelper.launchUrlApp(this, BaseActivityAbout.MakeEmailUrl(
				mPrefs, this, appName));
	}

	public void buttonClickTellFriend(View v)
	{
		Tracker.trackEvent("About", "Click", "TellFriend");
		UpdateHelper.launchUrlApp(
				this,
				BaseActivityAbout.MakeTellUrl(mPrefs, this,
						getString(R.string.app_name)));
	}

	protected void Hookup(PreferenceHelper prefs)
	{
		logger.info("gui hook up");
		TextView tv = (TextView) findViewById(R.id.about_info);
		tv.setText(BaseActivityAbout.GetStandardInfo(mPrefs, this));

		tv = (TextView) findViewById(R.id.about_extra);
		tv.setText(GetExtraInfo());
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

		logger.info("@@ activity about");
		System.gc();
		mPrefs = ActivityViewPrefs.GetPreferences(this);
		UpdateHelper.refreshUpdateInfoBackground(this, mPrefs, true);

		this.setContentView(R.layout.about);
		// Must follow setContentView, because Hookup looks up its text views in the about layout.
		Hookup(mPrefs);
	}
}
