/*
 * Feeds a list from the string array R.array.content, whose entries are coded by their first
 * character. "*" marks a section header, "#" a footer row, and anything else a normal row. In
 * footer and normal rows, the display text stops at the first "*" and the part after it becomes
 * the row view's tag. In filter mode only footers, favourites and the headers of sections holding
 * them remain. toggleMarker edits the shared favourites set in place and rebuilds the list.
 * setFilterMode must run before the list is drawn, since mStringsFiltered starts null.
 */
package org.melrolin.android.quikies_pro;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;

import org.melrolin.android.base.Tracker;

final class MyListAdapter extends BaseAdapter
{
    private static Logger logger = Logger.getLogger("quickies");

    private final Context mContext;
    private final LayoutInflater mInflater;
    
    private String[] mStringsFiltered;
    /**
     * The caller's set, held by reference, so changes from toggleMarker are seen by the caller and
     * through getFavs.
     */
    private final Set<String> mFavs;
    
    private boolean mDoFilter;


  public MyListAdapter(Context pContext, Set<String> favs) {
    mInflater = LayoutInflater.from(pContext);
    mContext  = pContext;
    mFavs = favs;
  }
    /**
     * Walks the array once, remembering the latest "*" header; each footer or favourite adds that
     * header. For example, ["*A","x","*B","y"] with favs {y} gives {"*B"}. Entries before any
     * header add "".
     */
    private Set<String> computeFavHeadings(String[] pStrings)
    {
        String currHdr = "";
        Set<String> s = new HashSet<String>(mFavs.size());
        for (int i = 0; i < pStrings.length; i++)
        {
            String elem = pStrings[i];
            if (elem.startsWith("*"))
            {
                // new header found
                currHdr = elem;
            }
            else if (elem.startsWith("#") || mFavs.contains(elem))
                s.add(currHdr);
        }
        return s;
    }

  public void setFilterMode(boolean pFilter)
  {
      final String[] strings = mContext.getResources().getStringArray(R.array.content);
      
      mDoFilter = pFilter;
      if (pFilter == false)
      {
          mStringsFiltered = strings;
          notifyDataSetChanged();
      }
      else
      {
          Set<String> favHdrs = computeFavHeadings(strings);
          Vector<String> v = new Vector<String>(100);
          for (int i = 0; i < strings.length; i++)
          {
              String elem = strings[i];
              // Keeps the array's order, and a header stays only if favHdrs holds it, so a section
              // with nothing to show disappears entirely.
              if (elem.startsWith("#") || mFavs.contains(elem) || favHdrs.contains(elem))
                  v.add(elem);
          }
          mStringsFiltered = new String[v.size()];
          v.toArray(mStringsFiltered);
          notifyDataSetChanged();
      }
  }
  
  public void toggleMarker(int pos)
  {
      String elem = mStringsFiltered[pos];
      logger.info("toggle pos " + pos + " " + elem);
      if (mFavs.contains(elem))
      {
          mFavs.remove(elem);
          Tracker.trackEvent("Browser", "DelFav", elem);
      }
      else
      {
          mFavs.add(elem);
          Tracker.trackEvent("Browser", "AddFav", elem);
      }
      // Rebuilding in the current mode makes an un-starred row vanish at once while filtering.
      setFilterMode(mDoFilter);
  }
  
  public Set<String> getFavs()
  {
      return mFavs;
  }

  public boolean isFiltering()
  {
      return mDoFilter;
  }

  public int getCount() {
    return mStringsFiltered.length;
  }
  
  @Override
  public boolean areAllItemsEnabled()
  {
      return false;
  }

  @Override
  public int getViewTypeCount() 
  {
      // Three types match getItemViewType's 0 header, 1 footer and 2 normal, so a recycled view is
      // reused only for rows of the same layout.
      return 3;
  }

  @Override
  public boolean isEnabled(int pos)
  {
      // Headers are not clickable; since areAllItemsEnabled is false, the list asks this per row.
      return !mStringsFiltered[pos].startsWith("*");
  }

  public Object getItem(int position) {
    return position;
  }

  public long getItemId(int position) {
    return position;
  }

  @Override
  public int getItemViewType(int pos)
  {
      String s = mStringsFiltered[pos];
      return s.startsWith("*") ? 0 : s.startsWith("#") ? 1 : 2;
  }

  public View getView(int pos, View v, ViewGroup p) {
      int type = getItemViewType(pos);
      if (v == null) 
      {
          // don't use the default layout
          if (type == 0)
              v = mInflater.inflate(R.layout.row_title, p, false);          
          else if (type == 1)
              v = mInflater.inflate(R.layout.row_footer, p, false);          
          else           
              v = mInflater.inflate(R.layout.row_normal, p, false);          
      }

      // Every row layout is expected to be a LinearLayout whose first child is the TextView.
      TextView tv = (TextView) ((LinearLayout)v).getChildAt(0);
      String elem = mStringsFiltered[pos];
      StringBuilder buf = new StringBuilder(100);
      if (type == 0)
      {
          buf.append("<b>");
          buf.append(elem.substring(1));
          buf.append("</b>");
      }
      else if (type == 1)
      {
          // Footer text lies between the leading "#" and the first "*", and the tag keeps that
          // "*": "#More*xyz" shows "More" with tag "*xyz".
          final int idx = elem.indexOf('*');
          buf.append(elem.substring(1, idx));
          v.setTag(elem.substring(idx));
      }
      else
      {
          // A normal row shows a star, yellow for favourites and dark grey otherwise, then the
          // text before the first "*". The tag drops the "*": "Tea*abc" shows "★Tea" with tag
          // "abc".
          final int idx = elem.indexOf('*');
          buf.append("<font color=" + (mFavs.contains(elem) ? "#bbbb00" : "#222222") + "><tt>");
          buf.append("\u2605");
          buf.append("</font></tt>");
          buf.append(elem.substring(0, idx));
          v.setTag(elem.substring(idx+1));
      }

      tv.setText(Html.fromHtml(buf.toString()));
      return v;
  }
}
