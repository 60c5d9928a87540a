/*
 * Holds menu actions in the order they are added and gives each one an options-menu item whose id
 * and order are its list index. On selection, the id finds and invokes that action. Actions must
 * be added before Register for their items to appear.
 */
package org.melrolin.android.base;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

/** Options menu built from actions; an item's id is its action's index. */
public class BaseMenuHelper {
	private static Logger logger = Logger.getLogger("base");

	protected Activity mActivity;
	private List<MenuAction> mActions = new Vector<MenuAction>();

	public BaseMenuHelper(Activity activity) {
		mActivity = activity;
	}

	public void AddAction(MenuAction action) {
		mActions.add(action);
	}

	/**
	 * Returning true lets the menu be shown.
	 */
	public boolean Register(Menu menu) {
		for (int i = 0; i < mActions.size(); i++) {
			MenuAction a = mActions.get(i);
			menu.add(Menu.NONE, i, i, a.mTitleRes)
				.setShortcut(a.mNumericShortcut, a.mAlphaShortcut)
				.setIcon(a.mIconRes);
		}
		return true;
	}

	public void HandleSelection(MenuItem item) {
		int id = item.getItemId();
		logger.info("HandleSelection " + id);
		// Ids outside the list, such as items added to the menu by other code, are ignored.
		if (id >= 0 && id < mActions.size()) mActions.get(id).Invoke(mActivity);
	}

	/**
	 * Subclasses supply Invoke; the constructor's values only feed Register.
	 */
	public static abstract class MenuAction {
		private int mTitleRes;
		private char mNumericShortcut;
		private char mAlphaShortcut;
		private int mIconRes;

		public MenuAction(int titleRes, char numericShortcut, char alphaShortcut, int iconRes) {
			mTitleRes = titleRes;
			mNumericShortcut = numericShortcut;
			mAlphaShortcut = alphaShortcut;
			mIconRes = iconRes;
		}

		public abstract void Invoke(Activity activity);
	}

	/** Starts an activity of the app's own package with the given type. */
	public static class MenuActionIntend extends MenuAction {
		private String mActivityName;
		private String mType;

		public MenuActionIntend(int titleRes, char numericShortcut, char alphaShortcut,
				String activityName, String type, int iconRes) {
			super(titleRes, numericShortcut, alphaShortcut, iconRes);
			mActivityName = activityName;
			mType = type;
		}

		public void Invoke(Activity activity) {
			UpdateHelper.launchActivityWithType(activity, mActivityName, mType);
		}
	}
}
