/*
 * Checks the shared base library inside a Robolectric activity: PreferenceHelper storage, defaults
 * and time values, HtmlArchive's language lookup, and BaseMenuHelper's dispatch of menu items to
 * activities. Stored preferences persist for the whole of a test. A second call to prefs()
 * therefore builds a new helper over the values already stored, which is how the tests show that
 * defaults are written only where nothing is stored yet.
 */
package org.melrolin.android.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class BaseTest {
	/**
	 * Built and taken through setup once per test instance. It is the Context for every helper
	 * here, and its package name prefixes the class the menu test expects to start.
	 */
	private Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private PreferenceHelper prefs() {
		PreferenceHelper p = new PreferenceHelper(activity);
		// The first three arguments join with colons into the key read later, such as
		// "Quikies:Favs:Starred". An empty default reads back as an empty set.
		p.AddPref("Quikies", "Favs", "Set", "", 5);
		p.AddPref("Quikies", "Favs", "Starred", "true", 3);
		// Runs after the AddPref calls so the added entries get their defaults. The Debug:Misc
		// keys read below are never added here, yet they still have values.
		p.MaybeInitPrefs();
		return p;
	}

	@Test
	public void defaultsAreStoredOnceAndStoredValuesKept() {
		PreferenceHelper p = prefs();
		assertTrue(p.getPreferenceBool("Quikies:Favs:Starred"));
		assertEquals("INFO", p.getStringPreference("Debug:Misc:LogLevel"));
		assertTrue(p.getStringPreference("Debug:Misc:UrlEmail").startsWith("mailto:"));
		assertEquals(0, p.getPreferenceTimeInMSecs("Debug:Misc:InstallDate"));
		p.setBooleanPreference("Quikies:Favs:Starred", false);
		p.setStringPreference("Debug:Misc:LatestVersion", "7");
		PreferenceHelper again = prefs();
		assertFalse(again.getPreferenceBool("Quikies:Favs:Starred"));
		assertEquals("7", again.getStringPreference("Debug:Misc:LatestVersion"));

		// After the reset, the next prefs() writes defaults again, so the flag reads true and the
		// version reads "0".
		again.resetAllPreferences();
		assertTrue(prefs().getPreferenceBool("Quikies:Favs:Starred"));
		assertEquals("0", prefs().getStringPreference("Debug:Misc:LatestVersion"));
	}

	@Test
	public void stringSetIsACopyUntilStored() {
		PreferenceHelper p = prefs();
		Set<String> favs = p.getStringSetPreference("Quikies:Favs:Set");
		assertTrue(favs.isEmpty());
		favs.add("Heart*heart.html");
		// The returned set is a copy, so adding to it changes nothing until setStringSetPreference
		// is called.
		assertTrue(p.getStringSetPreference("Quikies:Favs:Set").isEmpty());
		p.setStringSetPreference("Quikies:Favs:Set", favs);
		favs.add("other");
		assertEquals(Set.of("Heart*heart.html"), prefs().getStringSetPreference("Quikies:Favs:Set"));
	}

	@Test
	public void timeAndAge() {
		PreferenceHelper p = prefs();
		// The default last check is older than one week, 7 × 24 × 3600 × 1000 = 604,800,000 ms.
		assertTrue(p.getPreferenceAgeInMSecs("Debug:Misc:LastCheck") > 7L * 24 * 3600 * 1000);
		long before = System.currentTimeMillis();
		p.setPreferenceTimeNow("Debug:Misc:LastCheck");
		assertTrue(p.getPreferenceTimeInMSecs("Debug:Misc:LastCheck") >= before);
		assertTrue(p.getPreferenceAgeInMSecs("Debug:Misc:LastCheck") < 60000);
	}

	@Test
	public void archivePrefersThePhoneLanguage() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		// Each entry's content is its own name, so the returned bytes show which entry was read.
		for (String name : new String[] {"index.html", "de/index.html", "other.html"}) {
			zip.putNextEntry(new ZipEntry(name));
			zip.write(name.getBytes());
		}
		zip.close();
		HtmlArchive a = new HtmlArchive(new ByteArrayInputStream(bytes.toByteArray()), "de");
		// With language "de" the de/ copy of index.html wins. other.html has no such copy and
		// falls back to the root entry, and a name absent from the archive gives null.
		assertEquals("de/index.html", new String(a.getHtmlData("index.html")));
		assertEquals("other.html", new String(a.getHtmlData("other.html")));
		assertNull(a.getHtmlData("missing.html"));
	}

	@Test
	public void menuSelectionRunsItsAction() {
		BaseMenuHelper helper = new BaseMenuHelper(activity);
		helper.AddAction(new BaseMenuHelper.MenuActionIntend(android.R.string.ok, '1', 'o', "ActivityOne", "", 0));
		helper.AddAction(new BaseMenuHelper.MenuActionIntend(android.R.string.cancel, '2', 'a', "ActivityAbout", "", 0));
		Menu menu = new RoboMenu(activity);
		assertTrue(helper.Register(menu));
		assertEquals(2, menu.size());
		helper.HandleSelection(menu.getItem(1));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(activity.getPackageName() + ".ActivityAbout", started.getComponent().getClassName());
	}
}
