/*
 * List screen of the app's content entries with an optional ad header and a show-only-favorites
 * checkbox header. onCreate restores the favorites set and filter mode from preferences into
 * MyListAdapter, and onStop writes them back. A tapped row's view tag is translated by tagToAction
 * into an action string that ClickHelper.handleMenu carries out. A long press opens a one-item
 * context menu that toggles the row's favorite marker. The @, minus and plus keys reset all
 * preferences or switch the stored log level.
 */
package org.melrolin.android.quikies_demo;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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

	static private Logger logger = Logger.getLogger("quickies");

	private PreferenceHelper mPrefs;
    private AdButton mAd = null;
    private boolean mShowAll = true;
    private MyListAdapter mAdapter = null;
    
	private MenuHelper mMenuHelper;
	
	@Override
	protected void onResume() {
		super.onResume();
		// mAd exists only in the demo build, so the null check skips the ad refresh in the full
		// version.
		if (mAd != null) mAd.Update(mPrefs);
	}
	
	@Override
	protected void onStop(){
		super.onStop(); 
		Tracker.activityStop(this);
		
		// The filter mode and favorites are saved on every stop, so the next onCreate restores the
		// same view.
		mPrefs.setBooleanPreference("Quikies:Favs:Starred", mAdapter.isFiltering());		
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
		
		Intent currentIntent = getIntent();
		setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);
		logger.info("@@ creating file browser " + currentIntent.getAction() + " " + currentIntent.getData());

		mPrefs = ActivityViewPrefs.GetPreferences(this);
		mMenuHelper = new MenuHelper(this, false);
		
        ListView lv = getListView();
        // Header views appear in the order added, so in the demo build the ad sits above the
        // favorites checkbox.
        if (UpdateHelper.appIsDemoVersion(this)) {
        	mAd = new AdButton(this, "Ad-quikies");
        	lv.addHeaderView(mAd.GetButton());
        }
                
        // the toggle header item
        final CheckBox cb = new CheckBox(this);
        cb.setChecked(mPrefs.getPreferenceBool("Quikies:Favs:Starred"));
        cb.setText(getString(R.string.button_show_only_favorites));
        cb.setTextColor(0xFFC0C0C0);
        // Scales the checkbox's current pixel text size by 1.5, for example 20 px to 30 px.
        cb.setTextSize(TypedValue.COMPLEX_UNIT_PX, cb.getTextSize()*1.5f);
        cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg) {
				Tracker.trackEvent("Browser", "Click", "Filtermode");
				// The click listener runs after the checkbox has toggled, so isChecked already
				// holds the new state.
				mAdapter.setFilterMode(cb.isChecked());
			}});
        lv.addHeaderView(cb);
        
        
        Set<String> favs = mPrefs.getStringSetPreference("Quikies:Favs:Set");
        
        mAdapter = new MyListAdapter(this, favs);
        mAdapter.setFilterMode(mPrefs.getPreferenceBool("Quikies:Favs:Starred"));
        
        setListAdapter(mAdapter);
        
        registerForContextMenu(lv);
	}

	
    private String tagToAction(String tag){
    	String action = null;
		if (tag.startsWith("*EMAIL")) {
			// Spaces in the app name become + so the subject stays a single query value.
			String aname = getString(R.string.app_name).replace(' ', '+');
			action = "@url@" + mPrefs.getStringPreference("Debug:Misc:UrlEmail") +
					"?body=Please%20be%20as%20specific%20as%20possible&subject=Suggestions%20for%20" + aname;
		} else if (tag.endsWith(".svg")) {
			action = "@act@ActivitySvg@" + tag;
		} else if (tag.startsWith("http://")) {
			action = "@act@ActivityView@" + tag;
		} else if (tag.startsWith("@")) {
			action = "@act" + tag;
		} else {
			action = "@act@ActivityView@local://local/" + tag;			
		}
		return action;
    }
    
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String tag = (String) v.getTag();
		logger.warning("browser click on " + position + " " + tag);
		
		String action = tagToAction(tag);
		ClickHelper.handleMenu(this, action);
	}
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    menu.add(Menu.NONE, 0, 0, getResources().getText(R.string.button_toggle_favorites));
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int menuId = item.getItemId();
		// The adapter's row id from the menu info, not the list position, is passed to
		// toggleMarker as the row index.
		int pos = (int) info.id;
		String tag =  (String) info.targetView.getTag();
		logger.info("context menu " + menuId + " pos " + pos +  " tag " + tag);	
		
		Tracker.trackEvent("Browser", "Favorite", tag);
		// Only item id 0 is ever added in onCreateContextMenu.
		if (0 == menuId ) {
			mAdapter.toggleMarker(pos);
		} else {
			assert false;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean handled = true;
	    logger.warning("key pressed " + keyCode);
	    // Only ACTION_DOWN events for these three keys are handled here, and they report true. All
	    // other keys go to the superclass.
	    if (event.getAction()==KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_AT == keyCode) {
	    	logger.info("reset preferences");
	    	Toast.makeText(this, "preference reset", Toast.LENGTH_LONG).show();
	    	mPrefs.resetAllPreferences();
	    } else if	(event.getAction()==KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_MINUS == keyCode) {
	    	mPrefs.setStringPreference("Debug:Misc:LogLevel", "OFF");
	    } else if (event.getAction()==KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_PLUS == keyCode) {
	    	mPrefs.setStringPreference("Debug:Misc:LogLevel", "INFO");
	    }
	    else handled = super.onKeyDown(keyCode,  event);
	    return handled;
	}




	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return mMenuHelper.Register(menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The superclass result is ignored, and every selection reports as handled once MenuHelper
		// has processed it.
		super.onOptionsItemSelected(item);
		mMenuHelper.HandleSelection(item);
		return true;
	}

}
