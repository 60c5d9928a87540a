/*
 * About screen that shows standard app info plus a credits line, and offers buttons that open web,
 * market and email links. onCreate loads the shared preferences, starts a forced background update
 * refresh, inflates the layout and then fills the two text views. Each button handler records a
 * tracking event and then passes a URL to UpdateHelper.launchUrlApp. The URLs come from
 * preferences, app resources or BaseActivityAbout.
 */
package org.melrolin.android.quikies_demo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.logging.Logger;

import org.melrolin.android.base.BaseActivityAbout;
import org.melrolin.android.base.PreferenceHelper;
import org.melrolin.android.base.Tracker;
import org.melrolin.android.base.UpdateHelper;

public class ActivityAbout extends Activity {

	private PreferenceHelper mPrefs;
	private static Logger logger = Logger.getLogger("base");
	
	protected String GetExtraInfo(){		
		return "Thanks to: ArtistOne (many biological drawings), ArtistTwo (nervous system drawing)";
	}
	
	public void buttonClickMoreApps(View view){
		Tracker.trackEvent("About", "Click", "MoreApps");
		// Keeps only the text before the first @, or the whole value when it has none.
		String urlString = mPrefs.getStringPreference("Ad:Misc:Url").split("@")[0];
		UpdateHelper.launchUrlApp(this, urlString);
	}
	
	public void buttonClickAppFAQ(View view) {
		Tracker.trackEvent("About", "Click", "FAQ");
		UpdateHelper.launchUrlApp(this, getString(R.string.app_url));
	}

	public void buttonClickRateApp(View view) {
		Tracker.trackEvent("About", "Click", "RateApp");
		String pkg = getPackageName();
		UpdateHelper.launchUrlApp(this, "market://details?id=" + pkg);		
	}
	
	public void buttonClickSuggestions(View view){
		Tracker.trackEvent("About", "Click", "Suggestion");
		String url = BaseActivityAbout.MakeEmailUrl(mPrefs, this, getString(R.string.app_name));
		UpdateHelper.launchUrlApp(this, url);
	}

	public void buttonClickTellFriend(View view){
		Tracker.trackEvent("About", "Click", "TellFriend");
		String url = BaseActivityAbout.MakeTellUrl(mPrefs, this, getString(R.string.app_name));
		UpdateHelper.launchUrlApp(this, url);
	}

	protected void Hookup(PreferenceHelper prefs){
		logger.info("gui hook up");		
		TextView aboutinfo = (TextView)findViewById(R.id.about_info);
		// Must run after setContentView, because findViewById looks in the inflated about layout.
		aboutinfo.setText(BaseActivityAbout.GetStandardInfo(mPrefs, this));

		TextView extra = (TextView)findViewById(R.id.about_extra);
		extra.setText(GetExtraInfo());
	}

	@Override
	protected void onStart() { super.onStart(); Tracker.activityStart(this); }

	@Override
	protected void onStop() { super.onStop(); Tracker.activityStop(this); }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		logger.info("@@ activity about");
		
		System.gc();
		
		mPrefs = ActivityViewPrefs.GetPreferences(this);
		
		// force is true, so opening About always refreshes update info and bypasses the seven-day
		// interval.
		UpdateHelper.refreshUpdateInfoBackground(this, mPrefs, true);
        
        setContentView(R.layout.about);
        Hookup(mPrefs);
	}
}
