/*
 * Lists the app's entries in a ListActivity and turns a tap on a row into an action string for
 * ClickHelper.handleMenu. Favourites live in MyListAdapter: onCreate restores the starred set and
 * the filter flag from preferences, the header checkbox and the context menu change them, and
 * onStop writes both back. In demo builds an ad button is added as the first header, above the
 * checkbox. Keys pressed on the list can reset preferences or change the log level that
 * ActivitySplash reads at startup.
 */
package org.melrolin.android.quikies_pro;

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

public class ActivityBrowse extends ListActivity
{
    private AdButton       mAd         = null;
    private PreferenceHelper mPrefs;
    private MenuHelper     mMenuHelper;
    private boolean        mShowAll    = true;
    private MyListAdapter  mAdapter    = null;
    private static Logger  logger      = Logger.getLogger("quickies");

    @Override
    protected void onResume()
    {
        super.onResume();

        if (mAd != null) {
            mAd.Update(mPrefs);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Tracker.activityStop(this);

        // Saved on every stop so the filter state and favourites survive until the next onCreate
        // reads the same two keys.
        mPrefs.setBooleanPreference("Quikies:Favs:Starred", mAdapter.isFiltering());
        mPrefs.setStringSetPreference("Quikies:Favs:Set", mAdapter.getFavs());
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Tracker.activityStart(this);
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);
        logger.info("@@ creating file browser " + intent.getAction() + " "
                + intent.getData());

        mPrefs = ActivityViewPrefs.GetPreferences(this);
        mMenuHelper = new MenuHelper(this, false);

        ListView lv = getListView();

        if (UpdateHelper.appIsDemoVersion(this)) {
            mAd = new AdButton(this, "Ad-quikies");
            lv.addHeaderView(mAd.GetButton());
        }

        CheckBox cb = new CheckBox(this);
        // mAdapter is created further down this method, but the listener only touches it when the
        // box is tapped, and by then it exists.
        cb.setChecked(mPrefs.getPreferenceBool("Quikies:Favs:Starred"));
        cb.setText(getString(R.string.button_show_only_favorites));
        cb.setTextColor(0xffc0c0c0);
        // Enlarges the label to 1.5 times the checkbox's default text size, given in pixels.
        cb.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                cb.getTextSize() * 1.5f);
        cb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                Tracker.trackEvent("Browser", "Click", "Filtermode");
                boolean checked = ((CheckBox) v).isChecked();
                mAdapter.setFilterMode(checked);
            }
        });
        lv.addHeaderView(cb);

        Set<String> set = mPrefs.getStringSetPreference("Quikies:Favs:Set");
        mAdapter = new MyListAdapter(this, set);
        // Taken from the same preference as the checkbox so that the list and the box start out in
        // agreement.
        mAdapter.setFilterMode(mPrefs.getPreferenceBool("Quikies:Favs:Starred"));
        setListAdapter(mAdapter);
        registerForContextMenu(lv);
    }

    private String tagToAction(String data)
    {
        if (data.startsWith("*EMAIL")) {
            // Spaces in the app name become "+" so the name fits into the mail subject query.
            String app = getString(R.string.app_name).replace(' ', '+');
            data = "@url@" + mPrefs.getStringPreference("Debug:Misc:UrlEmail") +
                   "?body=Please%20be%20as%20specific%20as%20possible&" + 
                   "subject=Suggestions%20for%20" + app;
        } else if (data.endsWith(".svg")) {
            data = "@act@ActivitySvg@" + data;
        } else if (data.startsWith("http://")) {
            data = "@act@ActivityView@" + data;
        } else if (data.startsWith("@")) {
            data = "@act" + data;
        } else {
            data = "@act@ActivityView@local://local/" + data;
        }

        return data;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // Each row view carries its target as a String tag.
        String t = (String)v.getTag();
        logger.warning("browser click on " + position + " " + t);
        ClickHelper.handleMenu(this, tagToAction(t));
    }

    @Override
    public void
    onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        // Only one entry, with item id 0, is offered, and onContextItemSelected switches on that
        // id.
        menu.add(Menu.NONE, 0, 0, getResources().getText(
            R.string.button_toggle_favorites));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        AdapterView.AdapterContextMenuInfo info =
            (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        int id = item.getItemId();
        // toggleMarker receives the adapter's row id for the pressed row, not its list position.
        int pos = (int) info.id;
        String t = (String) info.targetView.getTag();
        logger.info("context menu " + id + " pos " + pos + " tag " + t);

        Tracker.trackEvent("Browser", "Favorite", t);
        switch (id) {
        case 0:
            mAdapter.toggleMarker(pos);
            break;
        default:
            assert false;
            break;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = true;

        logger.warning("key pressed " + keyCode);

        // '@' resets every preference, '-' turns logging off and '+' sets it to INFO. The new log
        // level only takes effect when ActivitySplash parses it at the next startup. Other keys go
        // to the default handling, which with DEFAULT_KEYS_SHORTCUT can trigger menu shortcuts.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (KeyEvent.KEYCODE_AT == keyCode)) {
            logger.info("reset preferences");
            Toast.makeText(this, "preference reset", Toast.LENGTH_LONG).show();
            mPrefs.resetAllPreferences();
        } else if ((event.getAction() == KeyEvent.ACTION_DOWN) && (KeyEvent.KEYCODE_MINUS == keyCode)) {
            mPrefs.setStringPreference("Debug:Misc:LogLevel", "OFF");
        } else if ((event.getAction() == KeyEvent.ACTION_DOWN) && (KeyEvent.KEYCODE_PLUS == keyCode)) {
            mPrefs.setStringPreference("Debug:Misc:LogLevel", "INFO");
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return mMenuHelper.Register(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The selection is reported as handled once MenuHelper has seen it.
        super.onOptionsItemSelected(item);
        mMenuHelper.HandleSelection(item);
        return true;
    }
}
