package org.melrolin.android.quikies_demo_poker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import org.melrolin.android.base.AdButton;
import org.melrolin.android.base.HtmlArchive;
import org.melrolin.android.base.PreferenceHelper;
import org.melrolin.android.base.Tracker;
import org.melrolin.android.base.UpdateHelper;

/** Shows the intent's page (default index.html) from the app's archive R.raw.html
 */
public class ActivityView extends Activity
{
	/**
	 * Marks archive pages, and is also the base URL of each loaded page, so a relative link
	 * resolves under it and comes back through loadUrl.
	 */
	private static final String LOCAL = "local://local/";

	private PreferenceHelper mPrefs;
	private HtmlArchive mHtmlArchive;
	private AdButton mAd = null;

	public void ChangeBrightness (float level)
	{
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = level;
		getWindow().setAttributes (lp);
	}

	/** Local pages load in place, other addresses go to an outside app
	 */
	protected void loadUrl (WebView view, String url)
	{
		Tracker.trackEvent ("View", "Url", url);
		// Any address ending in flashlight.html sets the window to full brightness before the page
		// loads.
		if  (url.endsWith ("flashlight.html"))
			ChangeBrightness (1.0f);

		if  (url.startsWith (LOCAL))
		{
			byte[] page = mHtmlArchive.getHtmlData (url.substring (LOCAL.length()));
			view.loadDataWithBaseURL (LOCAL, new String (page), "text/html", "utf-8", null);
		}
		else
			UpdateHelper.launchUrlApp (this, url);
	}

	@Override
	protected void onResume ()
	{
		super.onResume();
		if  (mAd != null)
			mAd.Update (mPrefs);
	}

	@Override
	protected void onStart ()
	{
		super.onStart();
		Tracker.activityStart (this);
	}

	@Override
	protected void onStop ()
	{
		super.onStop();
		Tracker.activityStop (this);
	}

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		requestWindowFeature (Window.FEATURE_NO_TITLE);

		String url = getIntent().getDataString();
		// A missing or empty address falls back to the archive's index page.
		if  (url == null || url.equals (""))
			url = LOCAL + "index.html";

		mPrefs = ActivityViewPrefs.GetPreferences (this);
		mHtmlArchive = new HtmlArchive (getResources().openRawResource (R.raw.html), UpdateHelper.getPhoneLanguage (this));

		setContentView (R.layout.view);
		// mAd stays null outside the demo version, and onResume checks that.
		if  (UpdateHelper.appIsDemoVersion (this))
		{
			Button ad = (Button) findViewById (R.id.view_ad);
			ad.setVisibility (View.VISIBLE);
			mAd = new AdButton (this, ad, "Ad-quikies");
		}

		WebView web = (WebView) findViewById (R.id.webview);
		// Colour 0 is fully transparent.
		web.setBackgroundColor (0);
		web.addJavascriptInterface (mPrefs, "myPrefs");
		web.addJavascriptInterface (this, "Activity");
		web.getSettings().setJavaScriptEnabled (true);
		web.setWebViewClient (new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading (WebView view, String link)
			{
				loadUrl (view, link);
				// Returning true keeps the WebView from loading the link itself.
				return true;
			}
		});
		loadUrl (web, url);
	}
}
