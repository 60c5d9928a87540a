/*
 * Drives the demo app's activities under Robolectric through the shared Helper functions. As used
 * here, start opens an activity, shown gives the visible row texts, click selects the row with a
 * given tag, and next, nextView and nextActivity read what was started afterwards. The tests cover
 * the browse list with its two header views and the favourites filter kept across activity
 * recreation. They also cover how each kind of tag opens, the page view, zooming, the mirror
 * camera, the about screen and the ad buttons.
 */
package org.melrolin.android.quikies_demo;

import static org.junit.Assert.*;
import static org.melrolin.android.Helper.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DemoTest {
	private SharedPreferences stored = stored();
	private List<String> events = events();

	@Test
	public void startOpensTheListWithAdAndStars() throws Exception {
		ListView list = ((ActivityBrowse) start(launcher())).getListView();
		// Position 0 holds the ad button and position 1 the favourites checkbox, so list rows
		// start at position 2.
		assertEquals(2, list.getHeaderViewsCount());
		// Every entry carries a star whether or not it is a favourite, so these texts do not show
		// favourite status.
		assertEquals(List.of("Body", "\u2605Eye", "\u2605Tooth", "Tools", "\u2605Flashlight", "\u2605Mirror", "\u2605Web",
				"Suggestions"), shown(list));
		// Position 2 is the Body section title, which cannot be selected.
		assertFalse(list.getAdapter().isEnabled(2));
		assertTrue(tracked("start ActivityBrowse"));
	}

	@Test
	public void favouritesAreFilteredWithTheirHeadersAndKept() {
		ActivityController<ActivityBrowse> c = Robolectric.buildActivity(ActivityBrowse.class).setup();
		ListView list = c.get().getListView();
		// Marks Mirror as a favourite, then the checkbox header turns the filter on. Only Mirror's
		// section and the Suggestions row are left.
		toggleFavorite(c.get(), list, "@ActivityMirror");
		((CheckBox) list.getAdapter().getView(1, null, list)).performClick();
		assertEquals(List.of("Tools", "\u2605Mirror", "Suggestions"), shown(list));
		// Recreating the activity shows that both the favourite and the filter state survive in
		// storage.
		c.pause().stop().destroy();
		c = Robolectric.buildActivity(ActivityBrowse.class).setup();
		list = c.get().getListView();
		assertEquals(List.of("Tools", "\u2605Mirror", "Suggestions"), shown(list));
		toggleFavorite(c.get(), list, "@ActivityMirror");
		assertEquals(List.of("Tools", "Suggestions"), shown(list)); // the footer keeps its header
		assertTrue(tracked("Browser/DelFav/Mirror*@ActivityMirror"));
	}

	@Test
	public void openingEntries() {
		ListView list = start(ActivityBrowse.class, null).getListView();
		click(list, "eye.html");
		Intent page = next();
		assertEquals(".ActivityView", page.getComponent().getShortClassName());
		// Page entries become local-scheme URIs handled by ActivityView, while the svg entry
		// passes its bare file name as data.
		assertEquals("local://local/eye.html", page.getDataString());
		click(list, "tooth.svg");
		assertEquals("tooth.svg", next().getDataString());
		click(list, "http://www.example.com/quikies/lite/");
		assertEquals("http://www.example.com/quikies/lite/", next().getDataString());
		click(list, "@ActivityMirror");
		Intent mirror = next();
		assertEquals(".ActivityMirror", mirror.getComponent().getShortClassName());
		assertNull(mirror.getData());
		click(list, "*EMAIL");
		assertTrue(nextView().startsWith("mailto:suggestions@example.com?body="));
	}

	@Test
	public void browseKeys() {
		assertDebugKeys(start(ActivityBrowse.class, null));
	}


	@Test
	public void optionsMenuOpensAbout() {
		ActivityBrowse a = start(ActivityBrowse.class, null);
		RoboMenu menu = new RoboMenu(a);
		assertTrue(a.onCreateOptionsMenu(menu));
		a.onOptionsItemSelected(menu.findItem(R.id.about));
		assertEquals(".ActivityAbout", nextActivity());
	}

	@Test
	public void pageViewLoadsArchivePagesAndHandsOnOthers() {
		ActivityView view = start(ActivityView.class, null);
		WebView web = (WebView) view.findViewById(R.id.webview);
		ShadowWebView shadow = shadowOf(web);
		// With no data, the view loads its default page and registers the myPrefs interface.
		assertTrue(shadow.getLastLoadDataWithBaseURL().data.contains("The eye"));
		assertNotNull(shadow.getJavascriptInterface("myPrefs"));
		// Local links load into the same WebView. Web links leave it as a view intent, and the
		// flashlight page sets the screen brightness to full.
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "local://local/eye.html");
		assertTrue(shadow.getLastLoadDataWithBaseURL().data.contains("retina"));
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.com/quikies/lite/");
		assertEquals("http://www.example.com/quikies/lite/", nextView());
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "local://local/flashlight.html");
		assertEquals(1.0f, view.getWindow().getAttributes().screenBrightness, 0);
	}

	@Test
	public void svgIsFittedAndPanClamped() {
		ActivitySvg svg = start(ActivitySvg.class, "tooth.svg");
		ZoomView zoom = (ZoomView) ((ViewGroup) svg.findViewById(android.R.id.content)).getChildAt(0);
		idle();
		// The fit scale is the smaller of the two ratios, so a 480 by 480 view gives min(3, 2) = 2
		// and the whole drawing fits. drawn(...)[2] is the scale and [0] the x offset.
		float fit = Math.min(zoom.getWidth() / 160f, zoom.getHeight() / 240f);
		assertEquals(fit, drawn(zoom)[2], 0.01f);
		drag(zoom, 300, 300);
		// Dragging right and down cannot push the image's left edge past the view's, so x stays 0.
		assertEquals(0, drawn(zoom)[0], 0);
	}

	@Test
	public void zoomHoldsWhileTheFingersKeepTheirSpan() {
		ZoomView zoom = new ZoomView(RuntimeEnvironment.getApplication());
		zoom.setImageDrawable(bigImage());
		assertZoomHoldsWhileTheFingersKeepTheirSpan(zoom);
	}

	@Test
	@Config(shadows = BusyCamera.class)
	public void mirrorWaitsForABusyFrontCamera() {
		assertMirrorWaitsForABusyFrontCamera(ActivityMirror.class);
	}

	@Test
	public void mirrorOpensTheFrontCameraAndReleasesItOnPause() {
		start(ActivityMirror.class, null);
		// Robolectric reports no camera feature at first, so the activity only shows this message.
		assertEquals("Mirror is only available on devices with cameras", ShadowToast.getTextOfLatestToast());
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, front);
		ActivityController<ActivityMirror> c = Robolectric.buildActivity(ActivityMirror.class).setup();
		// mCam is private, so it is read by reflection to check that pause releases it and resume
		// opens another.
		Camera camera = ReflectionHelpers.getField(c.get(), "mCam");
		c.pause();
		assertTrue(shadowOf(camera).isReleased());
		c.resume();
		assertNotNull(ReflectionHelpers.getField(c.get(), "mCam"));
	}

	@Test
	public void aboutShowsInfoAndButtons() {
		ActivityAbout about = start(ActivityAbout.class, null);
		String info = ((TextView) about.findViewById(R.id.about_info)).getText().toString();
		assertTrue(info, info.contains("Quikies Lite") && info.contains("1.1.demo"));
		assertTrue(((TextView) about.findViewById(R.id.about_extra)).getText().toString().startsWith("Thanks to"));
		press(about, "FAQ");
		assertEquals("http://www.example.com/quikies/lite-faq.html", nextView());
		press(about, "Suggestions");
		assertEquals("mailto:suggestions@example.com?subject=Suggestions%20for%20Quikies%20Lite", nextView());
	}

	@Test
	public void adButtonsOpenTheAd() {
		// The stored value splits at the @. The link comes before it and the button text after it.
		stored.edit().putString("Ad:Misc:Url", "http://www.example.com/atlas@Quikies Atlas").commit();
		ListView list = start(ActivityBrowse.class, null).getListView();
		Button ad = (Button) list.getAdapter().getView(0, null, list);
		assertEquals("Quikies Atlas", ad.getText().toString());
		ad.performClick();
		assertEquals("http://www.example.com/atlas", nextView());
		Button viewAd = (Button) start(ActivityView.class, null).findViewById(R.id.view_ad);
		assertEquals("Quikies Atlas", viewAd.getText().toString());
		assertTrue(tracked("Ad/Click/Ad-quikies"));
	}
}
