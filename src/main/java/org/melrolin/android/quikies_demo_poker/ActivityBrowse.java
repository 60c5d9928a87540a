/*
 * Lists local files and built-in actions in a scrolling list. onCreate adds header views: an ad
 * button in the demo version, plus a favorites-only checkbox. Then it attaches MyListAdapter,
 * seeded with the favorites set and filter mode from preferences. A click turns the row's tag into
 * an action string through tagToAction and hands it to ClickHelper. A long press offers a favorite
 * toggle. onStop writes the filter mode and favorites back under the same keys that onCreate
 * reads. Some keys rewrite debug preferences.
 */
package org.melrolin.android.quikies_demo_poker;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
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

/** Side scroller for local files
 * 
 *
 */
public class ActivityBrowse extends ListActivity
{
	private static Logger logger = Logger.getLogger ("quickies");
	/**
	 * Created only in the demo version; it stays null otherwise, hence the check in onResume.
	 */
	private AdButton mAd=null;
	private boolean mShowAll=true;
	private PreferenceHelper mPrefs;
	/**
	 * Set in onCreate; onStop and the checkbox listener both use it.
	 */
	private MyListAdapter mAdapter = null;
	private MenuHelper mMenuHelper;
	
	
	@Override
	protected void onResume ()
	{
		super.onResume();
		if  (mAd != null)
			mAd.Update(mPrefs);
	}
	

	protected void onStop() 
	{
	    super.onStop();
	    Tracker.activityStop(this);

	    //remember the filter mode and favs
	    mPrefs.setBooleanPreference("Quikies:Favs:Starred",mAdapter.isFiltering ());
	    
	    mPrefs.setStringSetPreference("Quikies:Favs:Set", mAdapter.getFavs());
	}
	
	
    protected void onStart() 
    {
        super.onStart();
        Tracker.activityStart(this);
    }
    
    
	@Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent it = this.getIntent();  
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);
 
        logger.info ("@@ creating file browser " + it.getAction() + " " + it.getData() );

        mPrefs =	ActivityViewPrefs.GetPreferences(this);
        mMenuHelper=new MenuHelper (this);
        
        // main gui
        ListView lv= getListView();
        
        //only place automatic ads
        if  (UpdateHelper.appIsDemoVersion (this))
        {
        	mAd = new AdButton(this,"Ad-quikies");
        	// Headers are added before setListAdapter, which older platform versions require.
        	lv.addHeaderView(mAd.GetButton());
        }
        
        //checkbox that toggles showing only favorites
        final CheckBox filterMarker = new CheckBox (this);
        // Initialised from the same preference as the adapter's filter mode, so the checkbox and
        // the list agree.
        filterMarker.setChecked(mPrefs.getPreferenceBool("Quikies:Favs:Starred"));
      	filterMarker.setText(getString(R.string.button_show_only_favorites));
      	filterMarker.setTextColor(0xFFC0C0C0);
      	// Text size is kept in pixels and scaled by 1.5.
      	filterMarker.setTextSize(TypedValue.COMPLEX_UNIT_PX, filterMarker.getTextSize() * 1.5f);
      	filterMarker.setOnClickListener(new View.OnClickListener () 
    	{
        	public void onClick (View v) 
        	{
        		Tracker.trackEvent("Browser", "Click", "Filtermode");
          	  	boolean s = ((CheckBox) v).isChecked();
          	  	// Switches the adapter between showing all entries and only the favorites.
          	  	mAdapter.setFilterMode(s);
        	}
    	});

      	lv.addHeaderView(filterMarker);

      	// main list. most interesting stuff starts here
        Set <String> favs = mPrefs.getStringSetPreference("Quikies:Favs:Set");
        
        mAdapter = new MyListAdapter (this,favs);
        mAdapter.setFilterMode(mPrefs.getPreferenceBool("Quikies:Favs:Starred"));
        
	    setListAdapter(mAdapter);
	    
        registerForContextMenu(lv);
        
    }


	/** Tag is either an /a/b/c/filestem or a buildin activity **/
	private String tagToAction (String tag)
	{
		if  (tag.startsWith("*EMAIL"))
		{
		   String name = getString (R.string.app_name);
		   name=name.replace(' ', '+');
		   String url = mPrefs.getStringPreference("Debug:Misc:UrlEmail");
		   tag = "@url@" + url + "?body=Please%20be%20as%20specific%20as%20possible&subject=Suggestions%20for%20" + name;
		   return  tag; 
		}
		
    	if  (tag.endsWith(".svg"))
    	{
			tag="@act@ActivitySvg@" + tag;
    	}
    	else
    	if  (tag.startsWith("http://"))
    	{
			tag="@act@ActivityView@" + tag;
    	}
    	else
    	if  (tag.startsWith("@"))
    	{
			tag="@act" + tag;
    	}
    	else
    	{
    		// local file via action
    		String fn = "local://local/" + tag;
    		tag="@act@ActivityView@" + fn;
    	}

    	return tag;
	}
	
	
    @Override
    protected void onListItemClick (final ListView list, View view,  int position, long id) 
    {
    	// The row view's tag holds the entry name that tagToAction expects.
    	String name = (String) view.getTag();
    	
    	logger.warning ("browser click on " + position + " " + name);
    	
        ClickHelper.handleMenu(this, tagToAction(name));
    }
    
    
	  @Override
	  public void onCreateContextMenu (ContextMenu menu, View view, ContextMenu.ContextMenuInfo mi) 
	  {
		  menu.add(Menu.NONE, 0, 0, getResources().getText(R.string.button_toggle_favorites));
	  }

	  
	  @Override
	  public boolean onContextItemSelected(MenuItem item)  
      {
		  
	  		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    	int menuItemIndex = item.getItemId();
	    	// Uses the adapter's item id rather than the list position, which also counts the
	    	// header views.
	    	int listItemIndex = (int) info.id;
	    	
	    	String listItemText = (String) info.targetView.getTag();
	    	logger.info ("context menu " + menuItemIndex + " pos " + listItemIndex + " tag " + listItemText);
	
	    	Tracker.trackEvent("Browser", "Favorite",listItemText);
	    	
	        switch (menuItemIndex) 
	        {
		    	// Id 0 is the only item that onCreateContextMenu adds.
		    	case 0:			// mark item
	    	  		mAdapter.toggleMarker (listItemIndex);
	    	  		break;

	        	default:
	        		assert false;
	        }
	        return true;
        }

	  
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event)
	{
			
		logger.warning ("key pressed " + keyCode);
		// On key down, '@' resets all preferences, '-' sets the log level preference to OFF and
		// '+' sets it to INFO. Each of these returns true; any other key goes to the superclass.
		if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_AT == keyCode)
		{
		   logger.info ("reset preferences");
           Toast.makeText(this,"preference reset",Toast.LENGTH_LONG).show();
		   mPrefs.resetAllPreferences();
		}
		else
		{
			if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_MINUS == keyCode)
			{
				mPrefs.setStringPreference("Debug:Misc:LogLevel","OFF");
			}
			else
			{
				if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_PLUS == keyCode)
				{
					mPrefs.setStringPreference("Debug:Misc:LogLevel","INFO");
				}
				else
				{
					return super.onKeyDown( keyCode, event );
				}
			}
		}
		return true;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate (R.menu.menu, menu);
	    return true;
	}

	
	/**
	 *  Menubar
	 *  
	 *  @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    // MenuHelper gets the first chance; the superclass handles only the items it does not
	    // consume.
	    return mMenuHelper.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}	
	
}
