/*
 * Activity that shows the SVG asset named by the intent's data string in a zoomable view without a
 * title bar. It reports views, starts and stops to Tracker.
 */
package org.melrolin.android.quikies_demo_poker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.larvalabs.svgandroid.SVGBuilder;

import java.io.IOException;
import java.util.logging.Logger;

import org.melrolin.android.base.Tracker;

/** Shows the asset .svg named by the intent's data in a ZoomView
 */
public class ActivitySvg extends Activity
{
	private static Logger logger = Logger.getLogger ("quickies");

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		// Must come before setContentView, as Android requires for window features.
		requestWindowFeature (Window.FEATURE_NO_TITLE);

		String file = getIntent().getDataString();
		Tracker.trackEvent ("Svg", "View", file);

		ZoomView zoom = new ZoomView (this);
		// The SVG drawable is drawn in software rather than with hardware acceleration.
		zoom.setLayerType (View.LAYER_TYPE_SOFTWARE, null);
		try
		{
			zoom.setImageDrawable (new SVGBuilder().readFromInputStream (getAssets().open (file)).build().getDrawable());
		}
		catch (IOException e)
		{
			// A missing or unreadable file is only logged; the view still appears, empty.
			logger.severe ("ActivitySvg: " + file + " " + e);
		}
		setContentView (zoom);
	}

	@Override
	protected void onStart ()
	{
		super.onStart();
		Tracker.activityStart (this);
	}

	@Override
	protected void onStop ()
	{
		super.onStop();
		Tracker.activityStop (this);
	}
}
