/*
 * Runs the programmable demo under Robolectric, where the launcher opens a splash screen first. A
 * local HTTP server serves update files written into a temporary folder. One test shows that
 * values fetched on the first start, such as an expiry flag, change what the next start does.
 * Other tests cover the splash buttons, the browse list and favourites, and the About menu shared
 * by three screens. They also cover page loading, tone playback through an audio track, svg
 * zooming, the settings screen and ad labels that refresh on resume.
 */
package org.melrolin.android.quikies_demo_prog;

import static org.junit.Assert.*;
import static org.melrolin.android.Helper.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioTrack;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ProgTest {
	/**
	 * A fresh folder per test holds the update files that serveUpdates publishes.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	private SharedPreferences stored = stored();
	private List<String> events = events();

	@Test
	public void startOpensTheSplash() throws Exception {
		Activity splash = start(launcher());
		assertTrue(splash instanceof ActivitySplash);
		// Seven views sit in the splash layout's root container.
		assertEquals(7, ((ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0)).getChildCount());
		assertTrue(stored.getLong("Debug:Misc:InstallDate", 0) > 0);
	}

	@Test
	public void anExpiryTheFirstStartFetchedStopsTheNext() throws Exception {
		// Each line of the update info is a key, a space and a value. Here they set the expiry
		// flag and a new market link.
		updateInfo(dir.getRoot(), "", "Debug:Misc:Expired true\nDebug:Misc:UrlMarket market://details?id=new.app\n");
		HttpServer server = serveUpdates(dir.getRoot());
		start(launcher());
		// Waits for the background check so the fetched values are stored before the server stops.
		// The second start then has only stored values to go on.
		awaitUpdateCheck();
		server.stop(0);
		Activity splash = start(launcher());
		assertEquals("This demo has expired.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// When expired, the splash shows only the dialog. Its content stays empty and nothing
		// starts until the positive button opens the fetched market link and the splash finishes.
		assertEquals(0, ((ViewGroup) splash.findViewById(android.R.id.content)).getChildCount());
		assertNull(next());
		pressDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=new.app", nextView());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void splashButtons() {
		ActivitySplash splash = start(ActivitySplash.class, null);
		press(splash, "More apps");
		assertEquals("market://details?id=org.melrolin.android.quikies_demo_prog", nextView());
		press(splash, "FAQ");
		assertEquals("http://www.example.com/quikies/demo-faq.html", nextView());
		press(splash, "Rate this app");
		assertEquals("market://details?id=org.melrolin.android.quikies_demo_prog", nextView());
		press(splash, "Suggestions");
		assertEquals("mailto:suggestions@example.com?subject=Suggestions%20for%20Quikies%20Demo", nextView());
		press(splash, "Tell a friend");
		assertTrue(nextView().startsWith("mailto:?subject=Quikies%20Demo&body="));
		// Continue opens the browse list and finishes the splash so it is not left on the back
		// stack.
		press(splash, "Continue");
		assertEquals(".ActivityBrowse", nextActivity());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void browseListsTheContentWithStars() {
		ListView list = start(ActivityBrowse.class, null).getListView();
		assertEquals(List.of("Body", "\u2605Lungs", "\u2605Hand", "Tools", "\u2605Flashlight", "\u2605Tuning tone",
				"\u2605Web", "Suggestions"), shown(list));
		assertFalse(list.getAdapter().isEnabled(2));
		// Two headers plus eight shown rows make ten positions, so 9 is the last one, the
		// Suggestions row.
		assertEquals("*EMAIL", list.getAdapter().getView(9, null, list).getTag());
	}

	@Test
	public void favouritesAreFilteredAndKept() {
		ActivityController<ActivityBrowse> c = Robolectric.buildActivity(ActivityBrowse.class).setup();
		ListView list = c.get().getListView();
		toggleFavorite(c.get(), list, "hand.svg");
		((CheckBox) list.getAdapter().getView(1, null, list)).performClick();
		// Tools stays after filtering because the Suggestions row under it is always kept.
		assertEquals(List.of("Body", "\u2605Hand", "Tools", "Suggestions"), shown(list));
		c.pause().stop().destroy();
		list = Robolectric.buildActivity(ActivityBrowse.class).setup().get().getListView();
		assertEquals(List.of("Body", "\u2605Hand", "Tools", "Suggestions"), shown(list));
		// The event name joins the entry's title and tag with a *.
		assertTrue(tracked("Browser/AddFav/Hand*hand.svg"));
	}

	@Test
	public void openingEntries() {
		ListView list = start(ActivityBrowse.class, null).getListView();
		click(list, "lungs.html");
		assertEquals("local://local/lungs.html", next().getDataString());
		click(list, "hand.svg");
		assertEquals(".ActivitySvg", nextActivity());
		click(list, "http://www.example.com/quikies/demo/");
		assertEquals("http://www.example.com/quikies/demo/", next().getDataString());
		click(list, "*EMAIL");
		assertTrue(nextView().startsWith("mailto:suggestions@example.com?body="));
	}

	@Test
	public void browseKeys() {
		assertDebugKeys(start(ActivityBrowse.class, null));
	}


	@Test
	public void optionsMenuOpensAboutFromEachScreen() {
		// Browse, page view and svg view each build the same single About item.
		for (Activity a : new Activity[] {start(ActivityBrowse.class, null),
				start(ActivityView.class, null), start(ActivitySvg.class, "hand.svg")}) {
			RoboMenu menu = new RoboMenu(a);
			assertTrue(a.onCreateOptionsMenu(menu));
			assertEquals(1, menu.size());
			assertEquals("About", menu.getItem(0).getTitle());
			a.onOptionsItemSelected(menu.getItem(0));
			assertEquals(".ActivityAbout", nextActivity());
		}
	}

	@Test
	public void pageViewLoadsArchivePagesAndHandsOnOthers() {
		ActivityView view = start(ActivityView.class, "local://local/lungs.html");
		WebView web = (WebView) view.findViewById(R.id.webview);
		ShadowWebView shadow = shadowOf(web);
		assertTrue(shadow.getLastLoadDataWithBaseURL().data.contains("three lobes"));
		assertSame(view, shadow.getJavascriptInterface("Activity"));
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "local://local/index.html");
		assertTrue(shadow.getLastLoadDataWithBaseURL().data.contains("Newest version"));
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.com/");
		assertEquals("http://www.example.com/", nextView());
	}

	@Test
	public void toneIsPlayedWholeThenReleased() {
		final List<Object> played = new ArrayList<Object>();
		// The listener records each written track and the length of the data written to it.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> { played.add(track); played.add(data.length); });
		start(ActivityView.class, "local://local/tone.html").PlaySine(440);
		// The expected length is twice the truncated int of 22050 × 1.4. The list must hold just
		// one track and one length, so the whole tone is written in a single call.
		assertEquals(List.of(played.get(0), 2 * (int) (22050 * 1.4)), played);
		// Once the end marker is reached the track is released, so it reads as uninitialized.
		markerReached(played.get(0));
		assertEquals(AudioTrack.STATE_UNINITIALIZED, ((AudioTrack) played.get(0)).getState());
	}

	@Test
	public void svgIsFittedAndZooms() {
		ActivitySvg svg = start(ActivitySvg.class, "hand.svg");
		ZoomView zoom = (ZoomView) ((ViewGroup) svg.findViewById(android.R.id.content)).getChildAt(0);
		idle();
		// For a 240 by 200 drawing in a 480 by 800 view, min(2, 4) = 2 is the fit scale, and
		// pinching by 2 doubles it.
		float fit = Math.min(zoom.getWidth() / 240f, zoom.getHeight() / 200f);
		assertEquals(fit, drawn(zoom)[2], 0.01f);
		pinch(zoom, 100, 100, 2);
		assertEquals(2 * fit, drawn(zoom)[2], 0.01f);
	}

	@Test
	public void aboutShowsInfoAndButtons() {
		ActivityAbout about = start(ActivityAbout.class, null);
		String info = ((TextView) about.findViewById(R.id.about_info)).getText().toString();
		assertTrue(info, info.contains("Quikies Demo") && info.contains("1.2.demo") && info.contains("(2)"));
		assertEquals("", ((TextView) about.findViewById(R.id.about_extra)).getText().toString());
		press(about, "More apps");
		assertEquals("market://search?q=quikies", nextView());
		press(about, "Tell a friend");
		assertTrue(nextView().startsWith("mailto:?subject=Quikies%20Demo"));
	}

	@Test
	public void settingsHaveNoSkipSplashInTheDemo() {
		ActivityViewPrefs settings = start(ActivityViewPrefs.class, null);
		// The settings screen holds only the General entry, with no skip-splash option.
		assertEquals(1, settings.getPreferenceScreen().getPreferenceCount());
		assertEquals("General", settings.getPreferenceScreen().getPreference(0).getTitle());
	}

	@Test
	public void adButtonsShowTheCurrentAdAndOpenIt() {
		ActivityController<ActivityBrowse> c = Robolectric.buildActivity(ActivityBrowse.class).setup();
		Button ad = (Button) c.get().getListView().getAdapter().getView(0, null, null);
		assertEquals("More apps", ad.getText().toString());
		stored.edit().putString("Ad:Misc:Url", "http://www.example.com/new@New: Quikies Atlas").commit();
		// Pausing and resuming reloads the stored ad, so the same button object takes the new
		// label.
		c.pause().resume();
		assertEquals("New: Quikies Atlas", ad.getText().toString());
		ad.performClick();
		assertEquals("http://www.example.com/new", nextView());
		assertTrue(tracked("Ad/Click/Ad-quikies"));

		Button viewAd = (Button) start(ActivityView.class, null).findViewById(R.id.view_ad);
		// The page view's ad button is visible and carries the new label too.
		assertEquals(View.VISIBLE, viewAd.getVisibility());
		assertEquals("New: Quikies Atlas", viewAd.getText().toString());
	}
}
