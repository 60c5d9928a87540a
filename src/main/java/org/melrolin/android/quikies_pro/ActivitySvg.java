/*
 * Displays one SVG file from the app's assets in a ZoomView. The intent's data string is used as
 * the asset path, parsed with SVGBuilder, and its drawable is shown. A missing or empty data
 * string, or an IOException while reading, leaves the ZoomView empty but still on screen.
 */
package org.melrolin.android.quikies_pro;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Logger;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGBuilder;

import org.melrolin.android.base.PreferenceHelper;
import org.melrolin.android.base.Tracker;

public class ActivitySvg extends Activity
{
    private static Logger       logger = Logger.getLogger("quickies");
    private PreferenceHelper    mPrefs;

    @Override
    protected void onStart()
    {
        super.onStart();
        Tracker.activityStart(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Tracker.activityStop(this);
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String file = getIntent().getDataString();

        Tracker.setContext(this);
        mPrefs = ActivityViewPrefs.GetPreferences(this);

        ZoomView iv = new ZoomView(this);
        // Set before any drawable is attached, so the SVG picture is drawn in software rather than
        // through hardware acceleration.
        iv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        if ((file == null) || file.equals("")) {
        } else {
            logger.info("ActivitySvg: " + file);
            Tracker.trackEvent("Svg", "View", file);

            SVG svg = null;
            try {
                InputStream in = getAssets().open(file);
                svg = new SVGBuilder().readFromInputStream(in).build();

                Drawable drawable = svg.getDrawable();
                iv.setImageDrawable(drawable);

            } catch (IOException e) {
                logger.info("ActivitySvg: error");
            }
        }
        // Reached after the empty-path and read-error cases as well, so the ZoomView is shown in
        // those cases too.
        this.setContentView(iv);
    }
}
