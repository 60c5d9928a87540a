/*
 * List adapter over the rows of R.array.content. setFilterMode rebuilds the shown rows, and
 * toggleMarker flips a row's favourite state in the given set and then rebuilds. getView draws
 * each row according to its leading character.
 */
package org.melrolin.android.quikies_demo;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.melrolin.android.base.Tracker;

/** Rows of R.array.content: "*Header", "Label*tag", "#Footer*tag"; favourites get a yellow star. */
final class MyListAdapter extends BaseAdapter {

	private Context mContext;
	private Set<String> mFavs;
	/**
	 * Rows currently shown; the positions in every other method index this list.
	 */
	private List<String> mShown = new ArrayList<String>();
	private boolean mFiltering;

	public MyListAdapter(Context context, Set<String> favs) {
		mContext = context;
		mFavs = favs;
	}

	/** Filtering keeps favourites, footers and the headers of the sections that hold them. */
	public void setFilterMode(boolean filter) {
		mFiltering = filter;
		mShown.clear();
		String header = null;
		// Example: rows "*A", "x*1", "*B", "y*2", "#F*3" with favourite "y*2" show "*B", "y*2",
		// "#F*3". A header is kept only when a row after it is shown before the next header comes.
		for (String row : mContext.getResources().getStringArray(R.array.content)) {
			if (filter && row.startsWith("*")) {
				header = row;
			} else if (!filter || row.startsWith("#") || mFavs.contains(row)) {
				if (header != null) mShown.add(header);
				header = null;
				mShown.add(row);
			}
		}
		notifyDataSetChanged();
	}

	public void toggleMarker(int pos) {
		String row = mShown.get(pos);
		// Favourites are whole row strings, and the set passed to the constructor is changed in
		// place.
		if (mFavs.remove(row)) Tracker.trackEvent("Browser", "DelFav", row);
		else { mFavs.add(row); Tracker.trackEvent("Browser", "AddFav", row); }
		// Rebuilding drops a row that was just unstarred while filtering.
		setFilterMode(mFiltering);
	}

	public Set<String> getFavs() { return mFavs; }

	public boolean isFiltering() { return mFiltering; }

	public int getCount() { return mShown.size(); }

	public Object getItem(int pos) { return mShown.get(pos); }

	public long getItemId(int pos) { return pos; }

	@Override
	public boolean areAllItemsEnabled() { return false; }

	@Override
	public boolean isEnabled(int pos) { return !mShown.get(pos).startsWith("*"); }

	public View getView(int pos, View view, ViewGroup parent) {
		TextView tv = view != null ? (TextView) view : new TextView(mContext);
		String row = mShown.get(pos);
		// Searching from index 1 skips a header's leading '*'.
		int star = row.indexOf('*', 1);
		// A recycled view gets all of its settings again for each row.
		tv.setPadding(8, 12, 8, 12);
		tv.setTextSize(20);
		tv.setGravity(row.startsWith("*") || row.startsWith("#") ? Gravity.CENTER_HORIZONTAL : Gravity.LEFT);
		tv.setTextColor(row.startsWith("#") ? 0xff00bb00 : 0xffc0c0c0);
		if (row.startsWith("*")) {
			tv.setText(Html.fromHtml("<b>" + row.substring(1) + "</b>"));
			tv.setTag(null);
		} else if (row.startsWith("#")) {
			tv.setText(row.substring(1, star));
			// Footer "#F*3" shows "F" and keeps the tag "*3", with its '*', while item "x*1" gets
			// the tag "1".
			tv.setTag(row.substring(star));
		} else {
			String color = mFavs.contains(row) ? "#bbbb00" : "#222222";
			tv.setText(Html.fromHtml("<font color=" + color + ">\u2605</font>" + row.substring(0, star)));
			tv.setTag(row.substring(star + 1));
		}
		return tv;
	}
}
