/*
 * Runs menu action strings. "@url@" plus an address opens that address in an outside app. "@act@"
 * plus a class name, with optional "@data", starts that activity. Any other string is only logged.
 */
package org.melrolin.android.quikies_demo_poker;

import android.app.Activity;

import java.util.logging.Logger;

import org.melrolin.android.base.UpdateHelper;

/** Runs "@url@address" and "@act@Class[@data]" entries; an address or data keeps its '@'s.
 */
public class ClickHelper
{
	private static Logger logger = Logger.getLogger ("quickies");

	public static void handleMenu (Activity activity, String action)
	{
		logger.info ("handle " + action);
		if  (action.startsWith ("@url@"))
		{
			UpdateHelper.launchUrlApp (activity, action.substring (5));
		}
		else
		if  (action.startsWith ("@act@"))
		{
			// With a limit of 2, only the first '@' splits: "@act@ActivityView@a@b" gives
			// "ActivityView" and "a@b".
			String[] target = action.substring (5).split ("@", 2);
			if  (target.length == 2)
				UpdateHelper.launchActivityWithData (activity, target[0], target[1]);
			else
				UpdateHelper.launchActivityWithType (activity, target[0], "");
		}
	}
}
