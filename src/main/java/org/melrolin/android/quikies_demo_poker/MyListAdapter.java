/*
 * Turns the R.array.content strings into list rows, either all of them or only favourites plus
 * footers and the headers above them. Rows stay empty until setFilterMode first runs. The
 * favourites set belongs to the caller and is changed in place by toggleMarker, which then
 * rebuilds the rows in the current mode. getView reads each row's prefix and its '*' to choose its
 * text, colour and tag.
 */
package org.melrolin.android.quikies_demo_poker;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Set;
import java.util.Vector;

import org.melrolin.android.base.Tracker;

/** Rows of R.array.content: "*Header", "Label*tag", "#Footer*tag"; favourites get a yellow star.
 */
final class MyListAdapter extends BaseAdapter
{
	private Context mContext;
	/**
	 * The caller's set, kept by reference; its keys are whole row strings such as "Label*tag".
	 */
	private Set<String> mFavs;
	private Vector<String> mRows = new Vector<String>();
	private boolean mFilter;

	public MyListAdapter (Context context, Set<String> favs)
	{
		mContext = context;
		mFavs = favs;
	}

	/** Filtering keeps favourites, footers and the headers of the sections that hold them.
	 */
	public void setFilterMode (boolean filter)
	{
		mFilter = filter;
		mRows.clear();
		// A header waits here until a kept row follows, so a section with no kept rows loses it:
		// "*A","x*1","*B","y*2" with favourite "y*2" gives "*B","y*2".
		String pendingHeader = null;
		for (String row : mContext.getResources().getStringArray (R.array.content))
		{
			// Without the filter, a header skips this branch and is kept by the next one.
			if  (filter && row.startsWith ("*"))
				pendingHeader = row;
			else
			if  (!filter || row.startsWith ("#") || mFavs.contains (row))
			{
				if  (pendingHeader != null)
					mRows.add (pendingHeader);
				pendingHeader = null;
				mRows.add (row);
			}
		}
		notifyDataSetChanged();
	}

	public void toggleMarker (int pos)
	{
		String row = mRows.get (pos);
		// remove both tests and removes, so a row already in the set is taken out.
		if  (mFavs.remove (row))
			Tracker.trackEvent ("Browser", "DelFav", row);
		else
		{
			mFavs.add (row);
			Tracker.trackEvent ("Browser", "AddFav", row);
		}
		// Rebuilding drops a row that was unstarred while filtering.
		setFilterMode (mFilter);
	}

	public Set<String> getFavs ()
	{
		return mFavs;
	}

	public boolean isFiltering ()
	{
		return mFilter;
	}

	public int getCount ()
	{
		return mRows.size();
	}

	public Object getItem (int pos)
	{
		return mRows.get (pos);
	}

	public long getItemId (int pos)
	{
		return pos;
	}

	@Override
	public boolean areAllItemsEnabled ()
	{
		return false;
	}

	@Override
	public boolean isEnabled (int pos)
	{
		// Header rows can't be clicked; because areAllItemsEnabled returns false, ListView asks
		// about each row.
		return !mRows.get (pos).startsWith ("*");
	}

	public View getView (int pos, View view, ViewGroup parent)
	{
		TextView text = (view == null) ? new TextView (mContext) : (TextView) view;
		String row = mRows.get (pos);
		boolean header = row.startsWith ("*");
		boolean footer = row.startsWith ("#");
		// The search starts at 1 to skip a header's leading '*'; for "Label*tag" star is 5.
		int star = row.indexOf ('*', 1);

		text.setPadding (8, 12, 8, 12);
		text.setTextSize (20);
		text.setGravity ((header || footer) ? Gravity.CENTER_HORIZONTAL : Gravity.LEFT);
		text.setTextColor (footer ? 0xff00bb00 : 0xffc0c0c0);
		if  (header)
		{
			text.setText (Html.fromHtml ("<b>" + row.substring (1) + "</b>"));
			text.setTag (null);
		}
		else
		if  (footer)
		{
			// the footer's tag keeps its '*'
			text.setText (row.substring (1, star));
			// "#Foot*tag" shows "Foot" with tag "*tag".
			text.setTag (row.substring (star));
		}
		else
		{
			String color = mFavs.contains (row) ? "#bbbb00" : "#222222";
			text.setText (Html.fromHtml ("<font color=" + color + ">\u2605</font>" + row.substring (0, star)));
			// "Label*tag" shows a star and "Label" with tag "tag"; the star is yellow for a
			// favourite and dark grey otherwise.
			text.setTag (row.substring (star + 1));
		}
		return text;
	}
}
