/*
 * Static helpers that launch intents, read package and locale details, and keep a set of
 * update-related preferences refreshed from a remote text file. refreshUpdateInfo builds four
 * candidate URLs from the URL-prefix preference, package name, version code and phone language. It
 * posts to each in turn with a user agent made from the package, version name and country. The
 * lines of the first 200 response are stored into PreferenceHelper as key/value pairs.
 * startupChecks starts that refresh on a background thread, then reads the stored latest version
 * and expired flag to decide whether to show an update or expiration dialog. The shared state is
 * the preference store and its Debug:Misc timestamps, which the worker thread writes while the UI
 * thread reads them.
 */
package org.melrolin.android.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateHelper {

	 static private Logger logger = Logger.getLogger("base");


	/**
	 * Catches every exception from startActivity, such as no activity matching the intent, and
	 * only logs it, so callers get no signal that nothing was opened.
	 */
	public static void launchIntend(Activity currentActivity, Intent intent) {
		try {
			currentActivity.startActivity(intent);
		} catch (Exception e) {
			logger.severe("could not launch: " + intent.toString() + " error: " + e.toString());
		}
	}

	public static void launchUrlApp(Activity currentActivity, String urlString) {
		logger.info("launching app: " + urlString);
		Uri uri = Uri.parse(urlString);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		launchIntend(currentActivity, intent	);
	}
	
	public static void launchActivityWithType(Activity currentActivity, String name, String type) {
		// The class name is resolved inside this app's package: for package org.x and name
		// ActivitySvg the target is org.x.ActivitySvg.
		String pkg = currentActivity.getPackageName();
		Intent intent = new Intent().setClassName(pkg,
				pkg+"."+name).setType(type);
		launchIntend(currentActivity, intent);
	}

	public static void launchActivityWithData(Activity currentActivity, String name, String data) {
		String pkg = currentActivity.getPackageName();
		Intent intent = new Intent().setClassName(pkg,
				pkg+"."+name).setData(Uri.parse(data));
		launchIntend(currentActivity, intent);
	}


	static public PackageInfo appPackageInfo(Context context) {
		PackageInfo pi = null;
		try {
			String name = context.getPackageName();
			// On any failure this logs and returns null; the assert only fires when assertions are
			// enabled.
			pi = context.getPackageManager().getPackageInfo(name, 0);

		} catch (Exception e) {
			logger.warning("bad package info "+ e.toString());
			assert false;
		}
		return pi;
	}

	static public boolean appIsDemoVersion(Context context) {
		// special case kana and conjg
		String pack = context.getPackageName();
		// The tests run in order and indexOf > 0 requires the match after the first character. A
		// name containing kana_lite is caught before the plainer kana test, so it counts as demo.
		// Any name matching none of the tests is treated as demo.
		if (pack.indexOf("_demo") > 0) return true;
		else if (pack.indexOf("_pro") > 0) return false;
		else if (pack.indexOf("conjugator_es") > 0) return true;
		else if (pack.indexOf("kana_lite") > 0) return true ;
		else if (pack.indexOf("kana") > 0) return false;
		else {
			assert false;
			return true;
		}
	}

	static public boolean appIsDebuggable(Context context) {
		PackageInfo pi = appPackageInfo(context);
		int flags = pi.applicationInfo.flags;
		// Masks the debuggable bit out of the application flags.
		return (0 != (flags & ApplicationInfo.FLAG_DEBUGGABLE));

	}


	static public int appVersionCode(Context context) {
		PackageInfo pi = appPackageInfo(context);
		return pi.versionCode;
	}


	static public String appVersionFlavor(Context context) {
		String vname = appVersionName(context);
		// Returns the text after the last dot, so 1.2.lite gives lite; with no dot lastIndexOf is
		// -1 and the whole name comes back.
		int dot = vname.lastIndexOf(".");
		String flavor =  vname.substring(dot+1);
		return flavor;
	}


	static public String appVersionName(Context context) {
		PackageInfo pi = appPackageInfo(context);
		return pi.versionName;
	}

	static public String getPhoneLanguage(Context context) {
		String ll = context.getResources().getConfiguration().locale.getLanguage();
		return ll.toLowerCase();
	}

	static public String getPhoneCountry(Context context) {
		String cc = context.getResources().getConfiguration().locale.getCountry();
		return cc.toLowerCase();
	}

	static public  String getConfigInfo(Context context) {
		// Example result: 1.3-us for version name 1.3 and country US, which is lowercased.
		return appVersionName(context)+ "-" + getPhoneCountry(context);
	}

	static public String makeUpdateUrl(Context context, PreferenceHelper prefs, boolean doVersion, boolean doLang) {
		// Each optional part carries its own leading dot. With language en and version code 42,
		// both flags give prefix/pkg.en.42.v2.html, and neither gives prefix/pkg.v2.html.
		String vv = ""; if (doVersion) vv = ("." + appVersionCode(context));
		String ll = ""; if (doLang) 	ll = ("." + getPhoneLanguage(context));
		String pkg = context.getPackageName();
		String url = prefs.getStringPreference("Debug:Misc:UrlPrefix") + "/" + pkg+ ll + vv + ".v2.html";
		return url;
	}

	static public String makeUpdateAgent(Context context) {
		return context.getPackageName() + "-" + getConfigInfo(context);
	}
	
	static public String appStorageDir(Context context){
		return Environment.getExternalStorageDirectory()+"/"+context.getPackageName();
	}


	private static void processPrefsFromStream(PreferenceHelper prefs, InputStreamReader isr)
     throws IOException {
		 // The regex splits on the first run of spaces only (limit 2), so the value keeps any
		 // inner spaces. A line such as Debug:Misc:LatestVersion 57 is stored as the string 57.
		 // The exact words true and false become booleans. Lines without a space are skipped.
		 BufferedReader br = new BufferedReader(isr, 8192);
		 for (String line = br.readLine(); line != null; line = br.readLine()){
			 logger.warning("update info: " + line);
			 String[] pair = line.split(" +", 2);
			 if (pair.length == 2) {
				 if (pair[1].equals("false")) prefs.setBooleanPreference(pair[0], false);
				 else if (pair[1].equals("true")) prefs.setBooleanPreference(pair[0], true);
				 else prefs.setStringPreference(pair[0], pair[1]);
			 }
	     }
	 }


	private static void fetchRecentUpdateInfo(List<String> urls, String agent, PreferenceHelper prefs) {		
		logger.info("update checks, num urls: "+urls.size());
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try{
			// URLs are tried in list order and the loop stops at the first 200 response. Any
			// exception, including a malformed URI, leaves the loop, so the remaining URLs are not
			// tried.
			for (String url: urls) {
				URI uri = new URI(url);
				HttpPost post = new HttpPost(uri);
				logger.info("using agent " + agent);
				post.setHeader("user-agent", agent);
				logger.warning("starting lookup: "+ uri.toString());

				HttpResponse hr = httpclient.execute(post);
				StatusLine stline = hr.getStatusLine();
				if (stline.getStatusCode() == 200) {
					HttpEntity entity = hr.getEntity();
					processPrefsFromStream(prefs, new InputStreamReader(entity.getContent(), "utf-8"));
					break;
				} else {
					logger.warning("bad status code " +stline);
					// Draining the unused body lets the same client reuse its connection for the
					// next URL.
					hr.getEntity().consumeContent(); // frees the connection for the next name
				}
			}

		} catch (Exception e) {
			logger.warning("exception " + e);
		}
	}
	

	public static boolean networkAvailable(Context context) {
		 return true;
	}
	
	
	static public void refreshUpdateInfo(Context context, PreferenceHelper prefs, boolean force){
		long age = prefs.getPreferenceAgeInMSecs("Debug:Misc:LastCheck");
		// Converts milliseconds to whole days (86,400,000 ms per day), truncating. A last check
		// 6.9 days ago gives 6 and is skipped unless forced; 7.0 days gives 7 and refreshes.
		long dage = age / (24 * 60 * 60 * 1000);
		logger.warning("refresh update info last check " + dage + " force " + force);
		if (force || dage >= 7) {
			if (!networkAvailable(context)) {
				logger.warning("no network available");
				return;
			}

			List<String> urls = new Vector<String>(5);
			// Ordered from most to least specific: version plus language, version only, language
			// only, then plain package. A server can therefore answer per version or per language
			// and fall back to a generic file.
			urls.add(UpdateHelper.makeUpdateUrl(context, prefs, true, true));
			urls.add(UpdateHelper.makeUpdateUrl(context, prefs, true, false));
			urls.add(UpdateHelper.makeUpdateUrl(context, prefs, false, true));
			urls.add(UpdateHelper.makeUpdateUrl(context, prefs, false, false));

			fetchRecentUpdateInfo(urls, UpdateHelper.makeUpdateAgent(context), prefs);
			// The timestamp is written even when every URL failed, because fetchRecentUpdateInfo
			// swallows its errors. A failed check therefore also waits another seven days unless
			// forced.
			prefs.setPreferenceTimeNow("Debug:Misc:LastCheck");
		} else {
			logger.warning("refresh update skipping");
		}
	}

	static public void refreshUpdateInfoBackground(final Context context, final PreferenceHelper prefs, final boolean force){
		logger.warning("refresh update info in background, force " + force);
		// refresh in background to keep prefs ready for next run
		// but to avoid blocking the gui
		Thread t = new Thread(){
			// Each call starts a new thread. Preference writes from the refresh happen on that
			// thread, not the UI thread.
			@Override public void run(){ refreshUpdateInfo(context, prefs, force); }
		};
		t.start();
	}


	// kill off on click
	private static class KillOnClick implements DialogInterface.OnClickListener {
		public KillOnClick(Activity activity, String url) {
			mActivity = activity;
			mUrl = url;
		}
		/**
		 * Opens the stored URL and then finishes the activity that showed the dialog, so choosing
		 * the button leaves that screen.
		 */
		public void onClick(DialogInterface dialog, int which) {
			launchUrlApp(mActivity, mUrl);
			mActivity.finish();
		}
		private Activity mActivity;
		private String mUrl;
	};

	// report the update to the user
	private static void showUpdateDialog(Activity currentActivity, PreferenceHelper prefs, String message, boolean force) {
		
		// check the time since last displayed warning
		long age = prefs.getPreferenceAgeInMSecs("Debug:Misc:LastWarning");
		// Unless forced, the dialog shows at most once every two whole days. The time is stamped
		// before showing, so dismissing with Ignore still starts the two-day wait.
		long dage = age / (24 * 60 * 60 * 1000);
		if (!force && dage < 2) return;
		prefs.setPreferenceTimeNow("Debug:Misc:LastWarning");
		
		String upUrl = prefs.getStringPreference("Debug:Misc:UrlMarket");
		new AlertDialog.Builder(currentActivity).setTitle("Warning")
				.setPositiveButton("Update", new KillOnClick(currentActivity, upUrl))
				.setNegativeButton("Ignore", null)
				.setMessage(message)
				.create().show();
	}


	static private boolean isUpdateAvailable(Context context, PreferenceHelper prefs) {
	    // Update available?
	    int currentVer = UpdateHelper.appVersionCode(context);
	    String latestVerStr = prefs.getStringPreference("Debug:Misc:LatestVersion");
	    // Integer.parseInt throws NumberFormatException when the stored value is not a whole
	    // number, and nothing on this path catches it.
	    int latestVer = Integer.parseInt(latestVerStr);
	    return 	(latestVer > currentVer);
	}

	static public boolean hasAppExpired(PreferenceHelper prefs){
	  return prefs.getPreferenceBool("Debug:Misc:Expired");
	}

	
	// app is expired
	static public boolean checkForExpiration(Activity activity, PreferenceHelper prefs, 
			String message, String ignore) {
		logger.warning("expiration check");
		
		if (prefs.getPreferenceBool("Debug:Misc:Expired")){
			String upUrl = prefs.getStringPreference("Debug:Misc:UrlMarket");
			// The only button is the positive one. Whatever label is passed as ignore, it opens
			// the market URL and finishes the activity.
			new AlertDialog.Builder(activity).setTitle("Error")
				.setPositiveButton(ignore, new KillOnClick(activity, upUrl))
				.setMessage(message)
				.create().show();	
			return true;
		}
		return false;
	}

	// there is an update available
	static public void checkForUpdates(Activity activity, PreferenceHelper prefs, String message) {

		if (isUpdateAvailable(activity, prefs)) {
			logger.info("show update dialog");
			showUpdateDialog(activity, prefs, message, false);
		}
	}

	// base checks independent of the app
	static public boolean startupChecks(Activity activity, PreferenceHelper prefs, String updateMessage, String expirationMessage, String expirationLabel) {

		// first time?
		long prefAge = prefs.getPreferenceTimeInMSecs("Debug:Misc:InstallDate");
		// A stored time of 0 is treated as never set, so the first run forces a refresh and
		// records the install time.
		if (prefAge == 0) {
			logger.info("first time startup");
			refreshUpdateInfoBackground(activity, prefs, true);
			prefs.setPreferenceTimeNow("Debug:Misc:InstallDate");
		}
		else{
			refreshUpdateInfoBackground(activity, prefs, false);
		}
		// expiration / updates checks
		checkForUpdates(activity, prefs, updateMessage);
		// Both checks read values that earlier refreshes stored, because the thread just started
		// may not have finished. The result is true only when the expiration dialog was shown.
		return checkForExpiration(activity, prefs, expirationMessage, expirationLabel);
	}

	
	
}
