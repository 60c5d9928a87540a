/*
 * Tests the Pro edition under Robolectric with the shared Helper functions. Unlike the demos, its
 * list has one header, the favourites checkbox, and no ad. The tests check star colours,
 * ClickHelper's parsing of tagged strings, the page view's language choice and the zoom limits in
 * detail. The splash honours a stored log level, a skip-splash setting and an expiry flag, and the
 * settings screen can switch skipping on. Several tests confirm with tracked that an action was
 * recorded, using event names that join a screen, a kind and a detail with slashes.
 */
package org.melrolin.android.quikies_pro;

import static org.junit.Assert.*;
import static org.melrolin.android.Helper.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioTrack;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ProTest {
	/**
	 * The application context supplies the package manager and hosts a standalone ZoomView.
	 */
	private Application app = RuntimeEnvironment.getApplication();
	private SharedPreferences stored = stored();
	private List<String> events = events();

	@Test
	public void startOpensTheSplashAtTheStoredLogLevel() throws Exception {
		// The level is stored before start because the splash reads it while starting.
		stored.edit().putString("Debug:Misc:LogLevel", "WARNING").commit();
		ActivitySplash splash = (ActivitySplash) start(launcher());
		assertEquals(Level.WARNING, Logger.getLogger("").getLevel());
		// The root logger is shared by the whole JVM, so it is set back to INFO for the tests that
		// follow.
		Logger.getLogger("").setLevel(Level.INFO);
		assertFalse(splash.isFinishing());
		assertEquals(7, ((ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0)).getChildCount());
		assertTrue(tracked("start ActivitySplash"));
	}

	@Test
	public void splashSkipsToBrowseUnlessExpired() {
		// With skip-splash on, the splash finishes at once and starts the browse list.
		stored.edit().putBoolean("Debug:Misc:SkipSplash", true).commit();
		assertTrue(start(ActivitySplash.class, null).isFinishing());
		assertEquals(".ActivityBrowse", nextActivity());
		assertTrue(tracked("Splash/Feature/SkipSplash"));

		// Expiry wins over skip-splash. Nothing is started, the content stays empty and only the
		// dialog shows; its positive button opens this app's market page and finishes the splash.
		stored.edit().putBoolean("Debug:Misc:Expired", true).commit();
		ActivitySplash splash = start(ActivitySplash.class, null);
		assertNull(next());
		assertEquals(0, ((ViewGroup) splash.findViewById(android.R.id.content)).getChildCount());
		assertEquals("This version has expired.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		pressDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=org.melrolin.android.quikies_pro", nextView());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void splashButtons() {
		ActivitySplash splash = start(ActivitySplash.class, null);
		press(splash, "More apps");
		assertEquals("market://search?q=quikies", nextView());
		press(splash, "FAQ");
		assertEquals("http://www.example.com/quikies/faq.html", nextView());
		press(splash, "Rate this app");
		assertEquals("market://details?id=org.melrolin.android.quikies_pro", nextView());
		// The suggestions button opens a dialog first, so nothing starts until the dialog's
		// positive button is pressed.
		press(splash, "Send us your suggestions by e-mail");
		assertNull(next());
		pressDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("mailto:suggestions@example.com?subject=Suggestions%20for%20Quikies%20Pro", nextView());
		press(splash, "Tell a friend");
		// The shared text must point to this app's market page.
		assertTrue(nextView().matches("mailto:\\?subject=Quikies%20Pro&body=.*market.*quikies_pro"));
		press(splash, "Continue");
		assertEquals(".ActivityBrowse", nextActivity());
		assertTrue(splash.isFinishing());
		assertTrue(tracked("Splash/Click/TellFriend"));
	}

	@Test
	public void browseListsTheContent() {
		ListView list = start(ActivityBrowse.class, null).getListView();
		assertEquals(1, list.getHeaderViewsCount()); // the favourites box, no ad outside demos
		// Twelve positions, including the one header. Position 1 is the first row, the disabled
		// Body title.
		assertEquals(12, list.getAdapter().getCount());
		assertEquals("Body", text(list, 1).toString());
		assertFalse(list.getAdapter().isEnabled(1));
		assertEquals("\u2605Heart", text(list, 2).toString());
		assertEquals(2, row(list, "heart.html"));
		assertEquals("Suggestions", text(list, row(list, "*EMAIL")).toString());
	}

	/**
	 * The star is the first character of an entry's text. The colour of the span covering index 0
	 * therefore tells whether the entry is a favourite.
	 */
	private int starColor(ListView list, String tag) {
		Spanned s = (Spanned) text(list, row(list, tag));
		return s.getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor();
	}

	@Test
	public void favouritesAreStarredFilteredAndKept() {
		ActivityController<ActivityBrowse> c = Robolectric.buildActivity(ActivityBrowse.class).setup();
		ListView list = c.get().getListView();
		// The star colour changes once tone.html becomes a favourite.
		assertEquals(0xff222222, starColor(list, "tone.html"));
		toggleFavorite(c.get(), list, "tone.html");
		assertEquals(0xffbbbb00, starColor(list, "tone.html"));
		assertTrue(tracked("Browser/AddFav/Tuning tone*tone.html"));
		((CheckBox) list.getAdapter().getView(0, null, list)).performClick();
		// Only the Tools section with its favourite survives the filter. The More and Suggestions
		// rows stay even without favourites.
		List<String> filtered = List.of("Tools", "\u2605Tuning tone", "More", "Suggestions");
		assertEquals(filtered, shown(list));
		c.pause().stop().destroy();

		c = Robolectric.buildActivity(ActivityBrowse.class).setup();
		list = c.get().getListView();
		assertTrue(((CheckBox) list.getAdapter().getView(0, null, list)).isChecked());
		assertEquals(filtered, shown(list));
		toggleFavorite(c.get(), list, "tone.html");
		// With no favourites left, only More and Suggestions remain.
		assertEquals(List.of("More", "Suggestions"), shown(list));
	}

	@Test
	public void openingEntries() {
		ListView list = start(ActivityBrowse.class, null).getListView();
		click(list, "heart.html");
		Intent page = next();
		assertEquals(".ActivityView", page.getComponent().getShortClassName());
		assertEquals("local://local/heart.html", page.getDataString());
		click(list, "skeleton.svg");
		page = next();
		assertEquals(".ActivitySvg", page.getComponent().getShortClassName());
		assertEquals("skeleton.svg", page.getDataString());
		click(list, "http://www.example.com/quikies/");
		assertEquals("http://www.example.com/quikies/", next().getDataString());
		click(list, "@ActivityMirror");
		assertEquals(".ActivityMirror", nextActivity());
		click(list, "*EMAIL");
		assertTrue(nextView().startsWith("mailto:suggestions@example.com?body="));
	}

	@Test
	public void clickHelperParsesEntries() {
		ActivityBrowse a = start(ActivityBrowse.class, null);
		// After @url@, the rest of the string, @ signs included, is opened as a view intent.
		ClickHelper.handleMenu(a, "@url@mailto:me@example.com?subject=a");
		assertEquals("mailto:me@example.com?subject=a", nextView());
		// @act@ starts the named activity with an empty type and no data.
		ClickHelper.handleMenu(a, "@act@ActivityAbout");
		Intent i = next();
		assertEquals(".ActivityAbout", i.getComponent().getShortClassName());
		assertEquals("", i.getType());
		assertNull(i.getData());
		// A bare name, the @run@ prefix and null each start nothing.
		ClickHelper.handleMenu(a, "ActivityAbout");
		ClickHelper.handleMenu(a, "@run@ActivityAbout");
		ClickHelper.handleMenu(a, null);
		assertNull(next());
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
		// Pages load with the local-scheme base, so relative links inside them resolve against it.
		assertEquals("local://local/", shadow.getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(shadow.getLastLoadDataWithBaseURL().data.contains("Tuning tone"));
		assertSame(view, shadow.getJavascriptInterface("Activity"));
		assertNotNull(shadow.getJavascriptInterface("myPrefs"));

		// The link loads inside the WebView, so no intent is started.
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "local://local/heart.html");
		assertTrue(shadow.getLastLoadDataWithBaseURL().data.contains("four chambers"));
		assertNull(next());
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.com/quikies/");
		assertEquals("http://www.example.com/quikies/", nextView());
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "local://local/flashlight.html");
		assertEquals(1.0f, view.getWindow().getAttributes().screenBrightness, 0);
	}

	@Test
	public void pageViewPrefersThePhoneLanguage() {
		// With the device language set to German, the German copy of the start page is chosen.
		RuntimeEnvironment.setQualifiers("de");
		ActivityView view = start(ActivityView.class, null);
		assertTrue(shadowOf((WebView) view.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data.contains("Stimmton"));
	}

	@Test
	public void toneIsPlayedWholeThenReleased() {
		final List<Object> played = new ArrayList<Object>();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> { played.add(track); played.add(data.length); });
		start(ActivityView.class, "local://local/tone.html").PlaySine(440);
		assertEquals(2 * (int) (22050 * 1.4), played.get(1));
		// The tone's frequency ends the recorded event name.
		assertTrue(tracked("View/Sine/null/440"));
		markerReached(played.get(0));
		assertEquals(AudioTrack.STATE_UNINITIALIZED, ((AudioTrack) played.get(0)).getState());
	}

	@Test
	public void zoomHoldsWhileTheFingersKeepTheirSpan() {
		ZoomView zoom = new ZoomView(app);
		zoom.setImageDrawable(bigImage());
		assertZoomHoldsWhileTheFingersKeepTheirSpan(zoom);
	}

	@Test
	public void svgIsFittedZoomedWithinLimitsAndClamped() {
		ActivitySvg svg = start(ActivitySvg.class, "skeleton.svg");
		ZoomView zoom = (ZoomView) ((ViewGroup) svg.findViewById(android.R.id.content)).getChildAt(0);
		idle();
		// For a 200 by 300 drawing in a 400 by 600 view, fit = min(2, 2) = 2, with both offsets at
		// 0.
		float w = zoom.getWidth(), h = zoom.getHeight(), fit = Math.min(w / 200, h / 300);
		assertArrayEquals(new float[] {0, 0, fit}, drawn(zoom), 0.01f);

		// Pinching by 2 around the centre keeps that point in place: x = w/2 − 2·fit·(w/2)/fit =
		// −w/2.
		pinch(zoom, w / 2, h / 2, 2);
		float[] t = drawn(zoom);
		assertEquals(2 * fit, t[2], 0.01f);
		assertEquals(-w / 2, t[0], 1); // the point under the fingers stays put
		pinch(zoom, w / 2, h / 2, 4);
		pinch(zoom, w / 2, h / 2, 4);
		// Two further pinches by 4 would give 2·4·4 = 32 times fit, but the scale stops at 20
		// times fit.
		assertEquals(20 * fit, drawn(zoom)[2], 0.01f);

		// A large drag right and down clamps back to offsets 0, 0.
		drag(zoom, 5000, 5000);
		assertArrayEquals(new float[] {0, 0, 20 * fit}, drawn(zoom), 0.01f);
		// A large drag the other way clamps so the drawing's right and bottom edges meet the
		// view's. With fit 2 and w 400, x = 400 − 200·20·2 = −7600.
		drag(zoom, -50000, -50000);
		t = drawn(zoom);
		assertEquals(w - 200 * 20 * fit, t[0], 0.1f);
		assertEquals(h - 300 * 20 * fit, t[1], 0.1f);
		// Five halvings from 20 would reach 0.625 times fit, but the scale stops at fit.
		for (int i = 0; i < 5; i++) pinch(zoom, w / 2, h / 2, 0.5f);
		assertEquals(fit, drawn(zoom)[2], 0.01f);
	}

	@Test
	@Config(shadows = BusyCamera.class)
	public void mirrorWaitsForABusyFrontCamera() {
		assertMirrorWaitsForABusyFrontCamera(ActivityMirror.class);
	}

	@Test
	public void mirrorNeedsAFrontCameraAndReleasesItOnPause() {
		// With no camera feature the first message appears. With the feature but no front camera,
		// the second one does.
		start(ActivityMirror.class, null);
		assertEquals("Mirror is only available on devices with cameras", ShadowToast.getTextOfLatestToast());
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		start(ActivityMirror.class, null);
		assertEquals("Mirror is only available on devices with front facing cameras", ShadowToast.getTextOfLatestToast());

		Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		// The back camera takes id 0 and the front camera id 1, so opening id 1 shows the front
		// one was chosen.
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		ActivityController<ActivityMirror> c = Robolectric.buildActivity(ActivityMirror.class).setup();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		FrameLayout preview = (FrameLayout) ((ViewGroup) c.get().findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(preview.getChildAt(0) instanceof ActivityMirror.MirrorView);
		Camera camera = ReflectionHelpers.getField(c.get(), "mCam");
		// Pausing releases the camera. Resuming opens a new one and leaves a single child in the
		// preview.
		c.pause();
		assertTrue(shadowOf(camera).isReleased());
		c.resume();
		Camera again = ReflectionHelpers.getField(c.get(), "mCam");
		assertFalse(shadowOf(again).isReleased());
		assertEquals(1, preview.getChildCount());
	}

	@Test
	public void aboutShowsInfoAndButtons() {
		ActivityAbout about = start(ActivityAbout.class, null);
		String info = ((TextView) about.findViewById(R.id.about_info)).getText().toString();
		assertTrue(info, info.contains("Quikies Pro") && info.contains("1.3.pro") && info.contains("(3)"));
		assertTrue(((TextView) about.findViewById(R.id.about_extra)).getText().toString().startsWith("Thanks to"));
		press(about, "More apps");
		assertEquals("market://search?q=quikies", nextView());
		press(about, "FAQ");
		assertEquals("http://www.example.com/quikies/faq.html", nextView());
		press(about, "Rate this app");
		assertEquals("market://details?id=org.melrolin.android.quikies_pro", nextView());
		press(about, "Send us your suggestions by e-mail");
		assertTrue(nextView().startsWith("mailto:suggestions@example.com"));
		press(about, "Tell a friend");
		assertTrue(nextView().startsWith("mailto:?subject=Quikies%20Pro"));
		assertTrue(tracked("About/Click/RateApp"));
	}

	@Test
	public void settingsSkipSplashIsHonouredByTheStart() {
		ActivityViewPrefs settings = start(ActivityViewPrefs.class, null);
		PreferenceScreen root = settings.getPreferenceScreen();
		assertEquals("General", root.getPreference(0).getTitle());
		CheckBoxPreference skip = (CheckBoxPreference) root.getPreference(1);
		assertEquals("Skip the splash screen", skip.getTitle());
		// Clicking position 1 toggles the skip-splash checkbox, which writes the stored flag the
		// splash then reads.
		root.onItemClick(null, null, 1, 0);
		assertTrue(stored.getBoolean("Debug:Misc:SkipSplash", false));
		assertTrue(start(ActivitySplash.class, null).isFinishing());
		assertEquals(".ActivityBrowse", nextActivity());
	}
}
