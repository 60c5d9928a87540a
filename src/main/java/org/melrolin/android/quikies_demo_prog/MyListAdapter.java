/*
 * Supplies list rows from the string array R.array.content. Entries starting with "*" are
 * headings, entries starting with "#" are kept in every mode, and other entries are items that can
 * be starred as favourites. setFilterMode must run before the list is shown, because it fills
 * mStringsFiltered, which the row methods read. In filter mode only "#" rows, favourites and their
 * headings remain; toggleMarker edits the favourite set and rebuilds the rows in the current mode.
 */
package org.melrolin.android.quikies_demo_prog;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;

import org.melrolin.android.base.PreferenceHelper;
import org.melrolin.android.base.Tracker;

final class MyListAdapter extends BaseAdapter {
    private static Logger logger =
        Logger.getLogger("quickies");
    private String [] mStringsFiltered;
    private Context mContext;
    private Set<String> mFavs;
    private boolean mDoFilter;
    private PreferenceHelper mPrefs;
    
    /**
     * The set is kept by reference, so toggles change the caller's set and getFavs returns that
     * same set.
     */
    public MyListAdapter (Context context, Set<String> favs) {
        mContext = context ;
        mFavs    = favs ;
    }

    /**
     * Walks in order remembering the last heading and collects each heading followed by a "#" row
     * or favourite, e.g. "*A","x","*B","y" with y starred gives {"*B"}; entries before any heading
     * add "".
     */
    private Set<String> computeFavHeadings (String [] strings) {
        String lastHead = "";
        Set<String> headings = new HashSet<String>(mFavs.size());
        for (int i=0; i<strings.length; ++i) {
            String s = strings[i];
            if (s.startsWith ("*")) {
                lastHead = s;
                continue;
            }
            if (s.startsWith ("#")  || mFavs.contains (s))  {
                headings.add (lastHead);
            }
        }
        return headings;
    }

    public void setFilterMode (boolean on) {
        Vector <String> filtered;
        // The array is read again from resources on every call.
        String [] strings = mContext.getResources().getStringArray(R.array.content);
        mDoFilter = on;
        if (! on) {
            mStringsFiltered = strings;
            notifyDataSetChanged();
        } else {            
            // faved headings
            Set<String> headings = computeFavHeadings (strings);
            filtered = new Vector <String>(100);

            // retain faved entries
            for (int i=0; i<strings.length; ++i) {
                String s = strings[i];
                // Original order is kept, so each heading stays above its own rows.
                if (s.startsWith ("#")  ||  mFavs.contains (s)  ||  headings.contains (s)) {
                    filtered.add (s);
                }
            }
            mStringsFiltered = new String [filtered.size()];
            filtered.toArray (mStringsFiltered);
            notifyDataSetChanged();
        }
    }

    public void toggleMarker (int pos) {
        // pos indexes the visible rows, not the full array.
        String val = mStringsFiltered[pos] ;
        logger.info ("toggle pos " + pos + " " + val);
        if (mFavs.contains (val)) {
            mFavs.remove (val);
            Tracker.trackEvent("Browser", "DelFav", val);
        } else {
            mFavs.add (val) ;
            Tracker.trackEvent("Browser", "AddFav", val);
        }
        // Rebuilding drops a heading whose last favourite was just removed.
        setFilterMode (mDoFilter);       // update the fav headers
    }
    
    public boolean isFiltering () {
        return mDoFilter;
    }

    public Set<String> getFavs () {
        return mFavs;
    }
        
    public int getCount() {
        return mStringsFiltered.length;
    }

    /**
     * False makes the list ask isEnabled for each row, so headings cannot be clicked.
     */
    public boolean areAllItemsEnabled ()  {
        return false;
    }

    public boolean isEnabled (int pos) {
        String s = mStringsFiltered[pos];
        return ! s.startsWith ("*");
    }
        
    /**
     * Both the item and the id are the position itself.
     */
    public Object getItem(int position) {
            return position;
    }

    public long getItemId(int position) {
            return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        // New views get padding and 1.7 times the default text size; colour and gravity are set on
        // every call because a recycled view may come from another kind of row.
        if (convertView == null) {
            textView = new TextView (mContext);
            textView.setPadding (0,7,0,7);
            float size = textView.getTextSize ();
            textView.setTextSize (TypedValue.COMPLEX_UNIT_PX, size * 1.7f);
        } else {
            textView = (TextView) convertView ;
        }

        String val = mStringsFiltered[position];
        StringBuilder s = new StringBuilder(100);

        // Headings are shown bold without the "*".
        if (val.startsWith ("*")) {
            textView.setTextColor (0xffc0c0c0);
            textView.setGravity (android.view.Gravity.CENTER_HORIZONTAL);

            s.append ("<b>");
            s.append (val.substring (1));
            s.append ("</b>");
        } 

        else if (val.startsWith ("#")) {
            textView.setTextColor (0xff00bb00);
            textView.setGravity (android.view.Gravity.CENTER_HORIZONTAL);

            // Precondition: "#" rows contain a "*"; the text between "#" and it is shown and the
            // tag starts at the "*", e.g. "#Intro*a.html" shows "Intro" with tag "*a.html".
            int idx = val.indexOf ('*');
            s.append (val.substring (1, idx));
            textView.setTag (val.substring (idx));
        }

        else {
            textView.setTextColor (0xffb0b0b0);
            textView.setGravity (android.view.Gravity.LEFT);

            {
                // Items need a "*" too: a star glyph, yellow for favourites and dark otherwise,
                // precedes the text before it, and the tag is the text after it, e.g.
                // "Knots*k.html" gets tag "k.html".
                int idx = val.indexOf ('*');
                String color = "#222222";
                if (mFavs.contains(val)) {
                    color = "#bbbb00";
                }
                s.append ("<font color=" + color + "><tt>");
                s.append ("\u2605");
                s.append ("</font></tt>");
                s.append (val.substring (0, idx));
                textView.setTag (val.substring (idx+1));
            }
        }
        // Html.fromHtml turns the built markup into styled text.
        textView.setText (Html.fromHtml (s.toString()));

        return textView ;
    }
}
