package org.melrolin.android.quikies_demo_poker;

import android.app.Activity;
import android.view.MenuItem;

import org.melrolin.android.base.UpdateHelper;

/** Actions of the menu that ActivityBrowse inflates from R.menu.menu
 */
public class MenuHelper
{
	private Activity mActivity;

	public MenuHelper (Activity activity)
	{
		mActivity = activity;
	}

	/** @return whether the item was handled here */
	public boolean onOptionsItemSelected (MenuItem item)
	{
		if  (item.getItemId() != R.id.about)
			return false;
		UpdateHelper.launchActivityWithType (mActivity, "ActivityAbout", "");
		return true;
	}
}
