/*
 * Inflates the shared options menu and, when requested, places a search field in the action bar,
 * wired to the activity's searchable configuration. HandleSelection routes chosen items by id;
 * only the about entry is handled. It opens ActivityAbout through InvokeWithinSamePackage, which
 * starts any activity by simple class name within the caller's package.
 */
package org.melrolin.android.quikies_pro;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.SearchView;

import java.util.logging.Logger;

public class MenuHelper {
    private static Logger logger = Logger.getLogger("base");

    private Activity mActivity;

    /**
     * Fixed in the constructor; when true, Register also builds and installs the search view.
     */
    private boolean mAllowSearch;
    private SearchView mSearchView = null;

    public static void InvokeWithinSamePackage(Activity activity,
            String targetClass, String intentType) {
        String pkg = activity.getPackageName();
        // The class name is joined to the package with ".", so targetClass is a simple name such
        // as "ActivityAbout". A failure in startActivity is logged, not rethrown.
        Intent intent = new Intent().setClassName(pkg, pkg + "." + targetClass);
        if (intentType != null)
            intent.setType(intentType);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            logger.severe("error starting intend: " + e.toString());
        }
    }

    public MenuHelper(Activity activity, boolean allowSearch) {
        super();
        mActivity = activity;
        mAllowSearch = allowSearch;
    }

    public boolean Register(Menu theMenu) {
        MenuInflater inflater = mActivity.getMenuInflater();
        inflater.inflate(R.menu.menu, theMenu);
        if (mAllowSearch) {
            mSearchView = new SearchView(mActivity);
            // Not iconified, so the field shows expanded in the action bar rather than as a search
            // icon.
            mSearchView.setIconifiedByDefault(false);
            mActivity.getActionBar().setCustomView(mSearchView);
            mActivity.getActionBar().setDisplayShowCustomEnabled(true);

            SearchManager searchManager = (SearchManager) mActivity
                    .getSystemService(Context.SEARCH_SERVICE);
            // Uses the searchable info of this activity's own component, so searches follow that
            // activity's searchable configuration.
            mSearchView.setSearchableInfo(searchManager
                    .getSearchableInfo(mActivity.getComponentName()));
        }
        // Returning true lets the inflated menu be shown.
        return true;
    }

    /** Implementation of the overflow menu actions **/
    public void HandleSelection(MenuItem item) {
        logger.info("HandleSelection " + item.getItemId());
        switch (item.getItemId()) {
        case R.id.about:
            InvokeWithinSamePackage(mActivity, "ActivityAbout", null);
            break;
        default:
            logger.severe("HandleSelection UNKNOWN action");
        }
    }
}
