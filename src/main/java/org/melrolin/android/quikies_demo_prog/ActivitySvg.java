/*
 * Shows one SVG asset in a ZoomView. The intent's data string is taken as an asset path, parsed
 * with SVGBuilder, and its drawable is handed to the view before setContentView. An IOException
 * while reading is only logged, and the view is set as content either way.
 */
package org.melrolin.android.quikies_demo_prog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import java.io.IOException;
import java.util.logging.Logger;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGBuilder;

import org.melrolin.android.base.BaseMenuHelper;
import org.melrolin.android.base.PreferenceHelper;
import org.melrolin.android.base.Tracker;

public class ActivitySvg extends Activity {
	private static Logger logger = Logger.getLogger("quickies");
	private PreferenceHelper mPrefs;
	private BaseMenuHelper mMenuHelper;

	@Override
	protected void onStart() {
		super.onStart();
		Tracker.activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Tracker.activityStop(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent i = getIntent();
		String tag = i.getDataString();

		Tracker.setContext(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mMenuHelper = new MenuHelper(this, null, null);
		mPrefs = ActivityViewPrefs.GetPreferences(this);
		ZoomView zw = new ZoomView(this);
		if (null != tag && !tag.equals("")) {
			logger.info("ActivitySvg: " + tag);
			Tracker.trackEvent("Svg", "View", tag);
			try {
				// The data string is opened as a path inside the APK's assets.
				SVG svg = new SVGBuilder().readFromInputStream(this.getAssets().open(
						tag)).build();
				Drawable svgDrawable = svg.getDrawable();
				// Setting the drawable here, before the view is attached and sized, lets its
				// onSizeChanged compute the fit scale from it.
				zw.setImageDrawable(svgDrawable);
			} catch (IOException ex) {
				logger.info("ActivitySvg: error");
			}
		}
		this.setContentView(zw);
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
