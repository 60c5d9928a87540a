package org.melrolin.android.base;

import android.app.Activity;

import java.util.logging.Logger;

/**
 * Stand-in for the analytics service, which is not rebuilt here: every event is logged with
 * java.util.logging on the "tracker" logger. It works without initTracker.
 */
public class Tracker {
	private static Logger logger = Logger.getLogger("tracker");
	private static String sContext = "";

	public static void initTracker(PreferenceHelper prefs, Activity activity) {
		setContext(activity);
		logger.info("tracker started for " + activity.getPackageName());
	}

	public static void setContext(Activity activity) {
		sContext = activity.getLocalClassName();
	}

	public static void activityStart(Activity activity) {
		setContext(activity);
		logger.info("start " + sContext);
	}

	public static void activityStop(Activity activity) {
		logger.info("stop " + activity.getLocalClassName());
	}

	public static void trackEvent(String category, String action, String label) {
		trackEvent(category, action, label, 0);
	}

	public static void trackEvent(String category, String action, String label, long value) {
		logger.info("event " + category + "/" + action + "/" + label + "/" + value + " in " + sContext);
	}
}
