/*
 * Lists the browsable items under up to two header rows: an ad button in demo builds and a
 * checkbox that limits the list to favorites. The favorites set and the filter flag are read from
 * preferences in onCreate, kept in the adapter while the screen runs, and written back in onStop.
 * A tap turns the row's tag into an action string through tagToAction and hands it to ClickHelper.
 * A long press offers one context item that toggles the row as a favorite, and a few keys change
 * preferences directly.
 */
package org.melrolin.android.quikies_demo_prog;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import java.util.Set;
import java.util.logging.Logger;

import org.melrolin.android.base.AdButton;
import org.melrolin.android.base.PreferenceHelper;
import org.melrolin.android.base.Tracker;
import org.melrolin.android.base.UpdateHelper;

public class ActivityBrowse extends ListActivity {
	private PreferenceHelper mPrefs;
	private static Logger logger = Logger.getLogger("quickies");
	private MenuHelper mMenuHelper;
	private AdButton mAd = null;

	private MyListAdapter mAdapter = null;
	private boolean mShowAll = true;

	@Override
	protected void onResume() {
		super.onResume();
		// The ad button exists only in demo builds, hence the null check.
		if (null != mAd) {
			mAd.Update(mPrefs);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Tracker.activityStop(this);
		// Saved on every stop, so the filter state and favorites outlive the activity if it is
		// killed afterwards.
		mPrefs.setBooleanPreference("Quikies:Favs:Starred", mAdapter
				.isFiltering());
		mPrefs.setStringSetPreference("Quikies:Favs:Set", mAdapter.getFavs());
	}

	@Override
	protected void onStart() {
		super.onStart();
		Tracker.activityStart(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Retrieve the intent used to launch this Activity
		Intent orgin = getIntent();

		// Setup the window
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);
		logger.info("@@ creating file browser " + orgin.getAction() + " "
				+ orgin.getData());
		mPrefs = ActivityViewPrefs.GetPreferences(this);
		mMenuHelper = new MenuHelper(this, null, null);
		View top = null;
		ListView lv = getListView();
		if (UpdateHelper.appIsDemoVersion(this)) {
			mAd = new AdButton(this, "Ad-quikies");
			top = mAd.GetButton();
			// Headers are added before setListAdapter, which ListView required on older platform
			// versions.
			lv.addHeaderView(top);
		}
		{
			CheckBox cb = new CheckBox(this);
			// Starts from the same stored flag the adapter's filter mode is set from below, so the
			// box and the list agree.
			cb.setChecked(mPrefs.getPreferenceBool("Quikies:Favs:Starred"));
			String favText = getString(R.string.button_show_only_favorites);
			cb.setText(favText);
			cb.setTextColor(0xFFC0C0C0);
			// Pixels, matching getTextSize, so this is 1.5 times the current size.
			cb.setTextSize(TypedValue.COMPLEX_UNIT_PX, cb.getTextSize() * 1.5f);
			cb.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Tracker.trackEvent("Browser", "Click", "Filtermode");
					boolean cs = ((CheckBox) v).isChecked();
					mAdapter.setFilterMode(cs);
				}
			});
			lv.addHeaderView(cb);
		}
		Set<String> st = mPrefs.getStringSetPreference("Quikies:Favs:Set");
		mAdapter = new MyListAdapter(this, st);
		mAdapter.setFilterMode(mPrefs.getPreferenceBool("Quikies:Favs:Starred"));
		setListAdapter(mAdapter);
		registerForContextMenu(lv);
	}

	private String tagToAction(String tag) {
		String url = "";
		if (tag.startsWith("*EMAIL")) {
			// Spaces become '+' so the name reads correctly inside the URL query.
			String app = getString(R.string.app_name).replace(' ', '+');
			String email = mPrefs.getStringPreference("Debug:Misc:UrlEmail");
			url = "@url@" + email
					+ "?body=Please+be+as+specific+as+possible"
					+ "&subject=Suggestions+for+" + app;
		} else if (tag.endsWith(".svg")) {
			url = "@act@" + "ActivitySvg@" + tag;
		} else if (tag.startsWith("http://")) {
			url = "@act@" + "ActivityView@" + tag;
		} else {
			url = "@act@" + "ActivityView@" + "local://local/" + tag;
		}
		return url;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int p, long id) {
		String tag = (String) v.getTag();
		logger.warning("browser click on " + p + " " + tag);
		ClickHelper.handleMenu(this, tagToAction(tag));
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(Menu.NONE, 0, 0, getResources().getText(R.string.button_toggle_favorites));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int id = item.getItemId();
		// info.id is the adapter's item id, not the row position counted with headers, so the
		// header rows do not shift it.
		int pos = (int) info.id;
		String tag = (String) info.targetView.getTag();
		logger.info("context menu " + id + " pos " + pos + " tag " + tag);
		Tracker.trackEvent("Browser", "Favorite", tag);
		switch (id) {
		case 0:
			mAdapter.toggleMarker(pos);
			break;
		default:
			assert (false);
			break;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		logger.warning("key pressed " + keyCode);
		// '@' clears all preferences, while '-' and '+' store the log level that ActivitySplash
		// applies on its next start.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& KeyEvent.KEYCODE_AT == keyCode) {
			logger.info("reset preferences");
			Toast.makeText(this, "preference reset", Toast.LENGTH_LONG).show();
			mPrefs.resetAllPreferences();
			return true;
		} else if (event.getAction() == KeyEvent.ACTION_DOWN
				&& KeyEvent.KEYCODE_MINUS == keyCode) {
			mPrefs.setStringPreference("Debug:Misc:LogLevel", "OFF");
			return true;
		} else if (event.getAction() == KeyEvent.ACTION_DOWN
				&& KeyEvent.KEYCODE_PLUS == keyCode) {
			mPrefs.setStringPreference("Debug:Misc:LogLevel", "INFO");
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		mMenuHelper.Register(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		mMenuHelper.HandleSelection(item);
		return true;
	}
}
