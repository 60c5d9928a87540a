/*
 * Builds an about screen. onCreate loads preferences, starts a background update check, sets the
 * layout and fills two text views. Each button handler records a Tracker event and then opens a
 * URL through UpdateHelper: more apps, FAQ, store rating, a suggestion mail or a tell-a-friend
 * message. The handlers and Hookup read mPrefs, which onCreate sets first.
 */
package org.melrolin.android.quikies_demo_poker;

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

/** About shows stuff like thanks, share ourselves, suggestions, update info and such.
 *
 */
public class ActivityAbout extends Activity
{
	private static Logger logger = Logger.getLogger("base");
	private PreferenceHelper mPrefs;

	
	/** Extra text for this app
	 */
	protected String GetExtraInfo ()
	{
		return "Thanks to PixelPainter!";
	}

	
	public void buttonClickMoreApps (View v)
	{
		Tracker.trackEvent("About", "Click", "MoreApps");
		
		// URL comes from a preference that another part of the program maintains.
		String url  = mPrefs.getStringPreference("Ad:Misc:Url");
		// The preference holds "address@text"; only the address is opened. A value without '@' is
		// used whole.
		url=url.split("@")[0];
		UpdateHelper.launchUrlApp(this, url);
	}
	
	
	public void buttonClickAppFAQ (View v)
	{
		Tracker.trackEvent("About", "Click", "FAQ");
		UpdateHelper.launchUrlApp(this, getString(R.string.app_url));
	}
	
	
	public void buttonClickRateApp (View v)
	{
		Tracker.trackEvent("About", "Click", "RateApp");
		// A market: URL built from this app's own package name.
		UpdateHelper.launchUrlApp(this, "market://details?id=" + getPackageName());
	}

	

	public void buttonClickSuggestions (View v)
	{
		Tracker.trackEvent("About", "Click", "Suggestion");
		UpdateHelper.launchUrlApp (this, BaseActivityAbout.MakeEmailUrl(mPrefs,this,getString(R.string.app_name))); 
	}
	 
	
	public void buttonClickTellFriend (View v)
	{
		Tracker.trackEvent("About", "Click", "TellFriend");

		UpdateHelper.launchUrlApp (this, BaseActivityAbout.MakeTellUrl(mPrefs,this,getString(R.string.app_name)));  
	}

	
	/** GUI setup
	 * 
	 */
	protected void Hookup (PreferenceHelper prefs)
	{
		logger.info("gui hook up");

		TextView tv  = (TextView) findViewById(R.id.about_info);
		tv.setText(BaseActivityAbout.GetStandardInfo(mPrefs,this));

		tv  = (TextView) findViewById(R.id.about_extra);
		tv.setText(GetExtraInfo());
	}
	
    protected void onStart() 
    {
        super.onStart();
        // Pairs with activityStop in onStop, so each visible period is reported.
        Tracker.activityStart(this);
    }
    
    
    protected void onStop() 
    {
        super.onStop();
        Tracker.activityStop (this);
    }
    
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		logger.info ("@@ activity about");

		System.gc();
		
		// preference based setup and feature hookup
		mPrefs =	ActivityViewPrefs.GetPreferences(this);
		
		UpdateHelper.refreshUpdateInfoBackground (this,  mPrefs, true);
		
		// The layout must be set before Hookup, because its findViewById calls look up views in
		// it.
		setContentView(R.layout.about);
        Hookup(mPrefs);
	}
	
	
}
