/*
 * Fills the options menu from R.menu.menu and opens ActivityAbout when its about item is chosen;
 * other items do nothing here.
 */
package org.melrolin.android.quikies_demo;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import org.melrolin.android.base.UpdateHelper;

public class MenuHelper {

	private Activity mActivity;

	public MenuHelper(Activity activity, boolean allowSearch) {
		mActivity = activity;
	}

	public boolean Register(Menu menu) {
		mActivity.getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	public void HandleSelection(MenuItem item) {
		if (item.getItemId() == R.id.about) UpdateHelper.launchActivityWithType(mActivity, "ActivityAbout", "");
	}
}
