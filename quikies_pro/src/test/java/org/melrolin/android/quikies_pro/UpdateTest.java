/*
 * Robolectric tests of how UpdateHelper fetches update info over HTTP into the preferences, and of
 * when it raises the update dialog. Each test writes answers into a temporary folder with serve,
 * which starts one local server for that folder on first use; stop shuts that server down after
 * the test. Fetching is driven either directly, through refreshUpdateInfo and checkForUpdates, or
 * by starting an activity and waiting with awaitUpdateCheck. Results are read back through a
 * PreferenceHelper built on the same screen, or through stored() for raw values.
 */
package org.melrolin.android.quikies_pro;

import static org.junit.Assert.*;
import static org.melrolin.android.Helper.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;


import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.melrolin.android.base.PreferenceHelper;
import org.melrolin.android.base.UpdateHelper;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	private HttpServer server;

	/**
	 * Later calls only add answers to the folder; the server started by the first call keeps
	 * serving all of them.
	 */
	private void serve(String name, String info) throws Exception {
		updateInfo(dir.getRoot(), name, info);
		if (server == null) server = serveUpdates(dir.getRoot());
	}

	@After
	public void stop() {
		if (server != null) server.stop(0);
	}

	// a screen that starts no update check of its own
	private ActivityBrowse screen = start(ActivityBrowse.class, null);
	/**
	 * Built through ActivityViewPrefs, so the declared defaults, such as LatestVersion "0", are
	 * stored before each test.
	 */
	private PreferenceHelper prefs = ActivityViewPrefs.GetPreferences(screen);

	@Test
	public void fetchTakesTheFirstNameAnsweredAndParsesItsLines() throws Exception {
		// Three names are answered, but only the ".3" answer's values end up stored. The two
		// spaces before false still read as false, and the line without a value stores nothing.
		serve(".3", "Debug:Misc:LatestVersion 5\nDebug:Misc:Expired  false\nAd:Misc:Url http://a.example.com/@Two words\nnoValue\n");
		serve(".en", "Debug:Misc:LatestVersion 6\n");
		serve("", "Debug:Misc:LatestVersion 7\n");
		UpdateHelper.refreshUpdateInfo(screen, prefs, true);
		assertEquals("5", prefs.getStringPreference("Debug:Misc:LatestVersion"));
		assertFalse(stored().getBoolean("Debug:Misc:Expired", true));
		assertEquals("http://a.example.com/@Two words", prefs.getStringPreference("Ad:Misc:Url"));
		assertFalse(stored().contains("noValue"));

		serve(".en.3", "Debug:Misc:Expired true\n");
		// The refresh is not forced and the last check is recent, so the new ".en.3" answer is not
		// fetched.
		UpdateHelper.refreshUpdateInfo(screen, prefs, false); // checked less than a week ago
		assertFalse(prefs.getPreferenceBool("Debug:Misc:Expired"));
		// Forced, the ".en.3" answer now wins; it has no LatestVersion line, so 5 stays.
		UpdateHelper.refreshUpdateInfo(screen, prefs, true);
		assertTrue(prefs.getPreferenceBool("Debug:Misc:Expired"));
		assertEquals("5", prefs.getStringPreference("Debug:Misc:LatestVersion"));
	}

	@Test
	public void noAnswerLeavesThePreferences() throws Exception {
		serve(".de", "Debug:Misc:LatestVersion 9\n"); // a name this phone never asks for
		UpdateHelper.refreshUpdateInfo(screen, prefs, true);
		// A second refresh with no server at all must also leave the defaults in place.
		server.stop(0);
		UpdateHelper.refreshUpdateInfo(screen, prefs, true);
		assertEquals("0", prefs.getStringPreference("Debug:Misc:LatestVersion"));
		assertFalse(prefs.getPreferenceBool("Debug:Misc:Expired"));
	}

	@Test
	public void updateDialogShowsForANewerVersionAtMostEveryTwoDays() {
		// Version 3 raises no dialog and 4 does; a repeat right after shows no new one until
		// LastWarning is moved three days back.
		prefs.setStringPreference("Debug:Misc:LatestVersion", "3");
		UpdateHelper.checkForUpdates(screen, prefs, "newer");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		prefs.setStringPreference("Debug:Misc:LatestVersion", "4");
		UpdateHelper.checkForUpdates(screen, prefs, "newer");
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("newer", shadowOf(shown).getMessage());
		UpdateHelper.checkForUpdates(screen, prefs, "newer");
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
		stored().edit().putLong("Debug:Misc:LastWarning", System.currentTimeMillis() - 3L * 24 * 3600 * 1000).commit();
		UpdateHelper.checkForUpdates(screen, prefs, "newer");
		assertNotSame(shown, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aboutRefreshesTheUpdateInfo() throws Exception {
		serve(".en", "Debug:Misc:LatestVersion 8\n");
		start(ActivityAbout.class, null);
		awaitUpdateCheck();
		assertEquals("8", prefs.getStringPreference("Debug:Misc:LatestVersion"));
	}

	@Test
	public void aSecondStartShowsTheUpdateTheFirstFetched() throws Exception {
		serve("", "Debug:Misc:LatestVersion 4\n");
		// The first launch only fetches, so there is no dialog yet; the version it stores shows on
		// the second launch.
		start(launcher());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		awaitUpdateCheck();
		start(launcher());
		assertEquals("A newer version is available.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
