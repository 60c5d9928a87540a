/*
 * Fills BaseMenuHelper with options menu entries. There is always an About entry, plus Help and
 * Preferences entries only when their arguments are non-null. Each entry is a MenuActionIntend
 * that names a target activity, and Help invokes the stored help entry directly.
 */
package org.melrolin.android.quikies_demo_prog;

import android.app.Activity;

import org.melrolin.android.base.BaseMenuHelper;

public class MenuHelper extends BaseMenuHelper {
    private static final String TAG = "Notes";
    private MenuAction   mHelp = null;

    public MenuHelper (Activity act, String helpUrl, String prefsUrl) {
        super (act);

        // Arguments are the label, two shortcut characters, the target activity name, a data
        // string and an icon.
        AddAction (new MenuActionIntend (R.string.menu_about,
                                         '5', 'a', "ActivityAbout", "",
                                         android.R.drawable.ic_menu_info_details));
        if (helpUrl != null) {
            mHelp = new MenuActionIntend (R.string.menu_help,
                                      '5', 'a', "ActivityHtml", helpUrl,
                                          android.R.drawable.ic_menu_help);
            AddAction (mHelp);
        }

        if (prefsUrl != null) {
            // prefsUrl goes into the activity-name slot, not the data slot.
            AddAction (new MenuActionIntend (R.string.menu_preferences,
                                             '5', 'p', prefsUrl, "",
                                             android.R.drawable.ic_menu_preferences));
        }
    }

    /**
     * Precondition: the helper was built with a non-null helpUrl, since mHelp is set only then.
     */
    public void Help () {
        mHelp.Invoke (mActivity);
    }
    
}
