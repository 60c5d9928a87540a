/*
 * Runs the poker demo's activities under Robolectric with the same Helper functions as the other
 * app tests. Besides the browse list, favourites, tag dispatch, page view and about screen, it
 * checks several more things. The list window has no action bar, an unknown menu item is refused,
 * and pinching out cannot shrink a drawing below its fit scale. The mirror also needs a front
 * camera, not just any camera.
 */
package org.melrolin.android.quikies_demo_poker;

import static org.junit.Assert.*;
import static org.melrolin.android.Helper.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.ViewGroup;
import android.view.Window;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PokerTest {
	private SharedPreferences stored = stored();
	private List<String> events = events();

	@Test
	public void startOpensTheListWithoutTitle() throws Exception {
		ActivityBrowse browse = (ActivityBrowse) start(launcher());
		// The browse screen here runs without an action bar.
		assertFalse(browse.getWindow().hasFeature(Window.FEATURE_ACTION_BAR));
		ListView list = browse.getListView();
		assertEquals(2, list.getHeaderViewsCount());
		assertEquals(List.of("Hands", "\u2605Ranking", "\u2605Royal flush", "Table", "\u2605Flashlight",
				"\u2605Poker face", "\u2605Web", "Suggestions"), shown(list));
		assertTrue(tracked("start ActivityBrowse"));
	}

	@Test
	public void favouritesAreFilteredAndKept() {
		ActivityController<ActivityBrowse> c = Robolectric.buildActivity(ActivityBrowse.class).setup();
		ListView list = c.get().getListView();
		// Royal flush becomes a favourite before the filter checkbox at position 1 is clicked.
		// Only the Hands section with that entry and the Table section with its Suggestions row
		// remain.
		toggleFavorite(c.get(), list, "flush.svg");
		((CheckBox) list.getAdapter().getView(1, null, list)).performClick();
		assertEquals(List.of("Hands", "\u2605Royal flush", "Table", "Suggestions"), shown(list));
		c.pause().stop().destroy();
		list = Robolectric.buildActivity(ActivityBrowse.class).setup().get().getListView();
		assertEquals(List.of("Hands", "\u2605Royal flush", "Table", "Suggestions"), shown(list));
	}

	@Test
	public void openingEntries() {
		ListView list = start(ActivityBrowse.class, null).getListView();
		click(list, "ranking.html");
		assertEquals("local://local/ranking.html", next().getDataString());
		click(list, "flush.svg");
		assertEquals(".ActivitySvg", nextActivity());
		click(list, "http://www.example.com/quikies/poker/");
		assertEquals("http://www.example.com/quikies/poker/", next().getDataString());
		click(list, "@ActivityMirror");
		assertEquals(".ActivityMirror", nextActivity());
		click(list, "*EMAIL");
		assertTrue(nextView().contains("subject=Suggestions%20for%20Quikies+Poker"));
	}

	@Test
	public void browseKeys() {
		assertDebugKeys(start(ActivityBrowse.class, null));
	}


	@Test
	public void optionsMenuOpensAboutAndLeavesOtherItems() {
		ActivityBrowse a = start(ActivityBrowse.class, null);
		RoboMenu menu = new RoboMenu(a);
		assertTrue(a.onCreateOptionsMenu(menu));
		assertTrue(a.onOptionsItemSelected(menu.findItem(R.id.about)));
		assertEquals(".ActivityAbout", nextActivity());
		// An item the activity does not know returns false, and next() then gives null because
		// nothing was started.
		assertFalse(a.onOptionsItemSelected(new RoboMenuItem(12345)));
		assertNull(next());
	}

	@Test
	public void pageViewLoadsArchivePagesAndHandsOnOthers() {
		// Opened with a local-scheme URI, the view loads that archive page at once.
		ActivityView view = start(ActivityView.class, "local://local/ranking.html");
		WebView web = (WebView) view.findViewById(R.id.webview);
		ShadowWebView shadow = shadowOf(web);
		assertTrue(shadow.getLastLoadDataWithBaseURL().data.contains("Full house"));
		// The "Activity" interface is the activity object itself.
		assertSame(view, shadow.getJavascriptInterface("Activity"));
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.com/quikies/poker/");
		assertEquals("http://www.example.com/quikies/poker/", nextView());
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "local://local/flashlight.html");
		assertEquals(1.0f, view.getWindow().getAttributes().screenBrightness, 0);
		// With no stored ad, the view's ad button shows the default label.
		assertEquals("More apps", ((Button) view.findViewById(R.id.view_ad)).getText().toString());
	}

	@Test
	public void svgIsFittedAndZoomLimited() {
		ActivitySvg svg = start(ActivitySvg.class, "flush.svg");
		ZoomView zoom = (ZoomView) ((ViewGroup) svg.findViewById(android.R.id.content)).getChildAt(0);
		idle();
		// For a 300 by 140 drawing in a 600 by 400 view, min(2, 2.86) = 2 is the fit scale.
		float fit = Math.min(zoom.getWidth() / 300f, zoom.getHeight() / 140f);
		assertEquals(fit, drawn(zoom)[2], 0.01f);
		// Halving the scale while at the fit has no effect, so fit is the lowest zoom.
		pinch(zoom, 100, 100, 0.5f);
		assertEquals(fit, drawn(zoom)[2], 0.01f);
	}

	@Test
	@Config(shadows = BusyCamera.class)
	public void mirrorWaitsForABusyFrontCamera() {
		assertMirrorWaitsForABusyFrontCamera(ActivityMirror.class);
	}

	@Test
	public void mirrorNeedsAFrontCamera() {
		// The camera feature is now present but no camera is listed as front facing, so a
		// different message appears.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		start(ActivityMirror.class, null);
		assertEquals("Mirror is only available on devices with front facing cameras", ShadowToast.getTextOfLatestToast());
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, front);
		ActivityMirror mirror = start(ActivityMirror.class, null);
		// The content's first child is a container whose own first child is the MirrorView.
		ViewGroup preview = (ViewGroup) ((ViewGroup) mirror.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(preview.getChildAt(0) instanceof ActivityMirror.MirrorView);
	}

	@Test
	public void aboutShowsInfoAndButtons() {
		ActivityAbout about = start(ActivityAbout.class, null);
		String info = ((TextView) about.findViewById(R.id.about_info)).getText().toString();
		assertTrue(info, info.contains("Quikies Poker") && info.contains("1.4.demo"));
		assertEquals("Thanks to PixelPainter!", ((TextView) about.findViewById(R.id.about_extra)).getText().toString());
		press(about, "Rate this app");
		assertEquals("market://details?id=org.melrolin.android.quikies_demo_poker", nextView());
	}

	@Test
	public void adButtonOpensTheAd() {
		ListView list = start(ActivityBrowse.class, null).getListView();
		// Row 0 is the ad button, and with nothing stored it opens the market search.
		list.getAdapter().getView(0, null, list).performClick();
		assertEquals("market://search?q=quikies", nextView());
		assertTrue(tracked("Ad/Click/Ad-quikies"));
	}
}
