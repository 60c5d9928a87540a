package org.melrolin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.hardware.Camera;
import android.media.AudioTrack;
import android.preference.PreferenceManager;
import android.graphics.Canvas;
import android.os.Looper;
import android.net.Uri;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.UpdateServer;

/** Shared by the apps' tests: starts activities as Android does and reads what they hand on. */
public class Helper {

	/** Starts an activity of this app with the given data (or none) up to resumed. */
	public static <T extends Activity> T start(Class<T> cls, String data) {
		Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), cls.getName());
		if (data != null) intent.setData(Uri.parse(data));
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The intent of the MAIN/LAUNCHER activity of the app's manifest, as the launcher sends it. */
	public static Intent launcher() {
		Application app = RuntimeEnvironment.getApplication();
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	/** Starts the activity that an intent names up to resumed. */
	public static Activity start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The next activity start anywhere in the app, or null. */
	public static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The app's default SharedPreferences, where PreferenceHelper keeps its values. */
	public static SharedPreferences stored() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Starts the update-info stand-in on a free port, serving dir, and points the app at it. */
	public static HttpServer serveUpdates(File dir) throws IOException {
		HttpServer server = UpdateServer.start(dir, 0);
		stored().edit().putString("Debug:Misc:UrlPrefix", "http://localhost:" + server.getAddress().getPort()).commit();
		return server;
	}

	/** Writes the app's update info under one of its names: "", ".en", ".3" or ".en.3". */
	public static void updateInfo(File dir, String name, String info) throws IOException {
		String file = RuntimeEnvironment.getApplication().getPackageName() + name + ".v2.html";
		Files.writeString(new File(dir, file).toPath(), info);
	}

	/** Waits (10 s at most) for the update check that a start began in the background. */
	public static void awaitUpdateCheck() throws InterruptedException {
		for (int i = 0; i < 100 && stored().getLong("Debug:Misc:LastCheck", 0) == 0; i++) Thread.sleep(100);
	}

	/** The address of the next VIEW intent sent, such as a browser or mail link. */
	public static String nextView() {
		Intent i = next();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		return i.getDataString();
	}

	/** The short class name of the next activity started. */
	public static String nextActivity() {
		return next().getComponent().getShortClassName();
	}

	private static List<String> sEvents;
	private static final Logger sTracker = Logger.getLogger("tracker"); // held: loggers are weakly kept

	/** Whether a Tracker message logged since events() holds this text. */
	public static boolean tracked(String event) {
		for (String e : sEvents) if (e.contains(event)) return true;
		return false;
	}

	/** Starts recording the Tracker's messages. */
	public static List<String> events() {
		final List<String> events = sEvents = new ArrayList<String>();
		for (Handler h : sTracker.getHandlers()) sTracker.removeHandler(h);
		sTracker.setLevel(Level.INFO);
		sTracker.addHandler(new Handler() {
			public void publish(LogRecord r) { events.add(r.getMessage()); }
			public void flush() {}
			public void close() {}
		});
		return events;
	}

	/** The list position (headers counted) of the row with this tag, or -1. */
	public static int row(ListView list, String tag) {
		ListAdapter a = list.getAdapter();
		for (int i = list.getHeaderViewsCount(); i < a.getCount(); i++)
			if (tag.equals(a.getView(i, null, list).getTag())) return i;
		return -1;
	}

	/** The text a list row shows: a TextView, or a layout whose first child is one. */
	public static CharSequence text(ListView list, int pos) {
		View v = list.getAdapter().getView(pos, null, list);
		return ((TextView) (v instanceof TextView ? v : ((ViewGroup) v).getChildAt(0))).getText();
	}

	/** The texts of the list's rows below its headers. */
	public static List<String> shown(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++)
			rows.add(text(list, i).toString());
		return rows;
	}

	/** Clicks the view showing this label on the activity's screen. */
	public static void press(Activity activity, String label) {
		ArrayList<View> found = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		idle();
	}

	/** Clicks a button (DialogInterface.BUTTON_...) of the dialog shown last. */
	public static void pressDialog(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws the view and returns the translation and scale it drew its content with. */
	public static float[] drawn(View view) {
		final float[] t = new float[3];
		view.draw(new Canvas() {
			public void translate(float dx, float dy) { if (t[2] == 0) { t[0] = dx; t[1] = dy; } }
			public void scale(float sx, float sy) { t[2] = sx; }
		});
		return t;
	}

	public static void click(ListView list, String tag) {
		int pos = row(list, tag);
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
	}

	/** Long-press on the row with this tag and pick "toggle favourite" (item 0). */
	public static void toggleFavorite(Activity activity, ListView list, String tag) {
		int pos = row(list, tag);
		final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(
				list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
		activity.onContextItemSelected(new RoboMenuItem(0) {
			public ContextMenu.ContextMenuInfo getMenuInfo() { return info; }
		});
	}

	/** A two-finger pinch centred on (x, y) that changes the fingers' distance by this factor. */
	public static void pinch(View view, float x, float y, float factor) {
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch(view, 0, MotionEvent.ACTION_DOWN, 1, x - 220, y, 0);
		touch(view, 10, MotionEvent.ACTION_POINTER_DOWN | second, 2, x, y, 440);
		touch(view, 20, MotionEvent.ACTION_MOVE, 2, x, y, 400); // the gesture starts here
		touch(view, 30, MotionEvent.ACTION_MOVE, 2, x, y, 400 * factor);
		touch(view, 40, MotionEvent.ACTION_POINTER_UP | second, 2, x, y, 400 * factor);
		touch(view, 50, MotionEvent.ACTION_UP, 1, x - 200 * factor, y, 0);
	}

	/** Presses a key on the activity. */
	public static boolean key(Activity activity, int code) {
		return activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	/** The browse keys: '-' stores log level OFF, '+' INFO, '@' resets the preferences. */
	public static void assertDebugKeys(Activity browse) {
		key(browse, KeyEvent.KEYCODE_MINUS);
		assertEquals("OFF", stored().getString("Debug:Misc:LogLevel", null));
		key(browse, KeyEvent.KEYCODE_PLUS);
		assertEquals("INFO", stored().getString("Debug:Misc:LogLevel", null));
		stored().edit().putString("Debug:Misc:LatestVersion", "9").commit();
		key(browse, KeyEvent.KEYCODE_AT);
		assertEquals("preference reset", ShadowToast.getTextOfLatestToast());
		assertEquals("0", stored().getString("Debug:Misc:LatestVersion", null));
	}

	/** A one-finger drag by (dx, dy). */
	public static void drag(View view, float dx, float dy) {
		touch(view, 0, MotionEvent.ACTION_DOWN, 1, 100, 100, 0);
		touch(view, 10, MotionEvent.ACTION_MOVE, 1, 100 + dx, 100 + dy, 0);
		touch(view, 20, MotionEvent.ACTION_UP, 1, 100 + dx, 100 + dy, 0);
	}

	private static void touch(View view, long t, int action, int pointers, float x, float y, float span) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
		for (int i = 0; i < pointers; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = pointers == 1 ? x : x + (i == 0 ? -span / 2 : span / 2);
			coords[i].y = y;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		view.onTouchEvent(MotionEvent.obtain(0, t, action, pointers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** Camera.open as Android answers it while another app holds the camera: it throws. */
	@Implements(Camera.class)
	public static class BusyCamera extends ShadowCamera {
		public static boolean busy;

		@Implementation
		protected static Camera open(int id) {
			if (busy) throw new RuntimeException("Fail to connect to camera service");
			return ShadowCamera.open(id);
		}
	}

	/** On a device whose only camera faces the front and is held by another app (BusyCamera), the
	 * mirror says so; once the camera is free, the next resume opens it. */
	public static void assertMirrorWaitsForABusyFrontCamera(Class<? extends Activity> mirror) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, front);
		BusyCamera.busy = true;
		ActivityController<? extends Activity> c = Robolectric.buildActivity(mirror).setup();
		assertEquals("Mirror could not open the front facing camera", ShadowToast.getTextOfLatestToast());
		BusyCamera.busy = false;
		c.pause().resume();
		assertNotNull(ReflectionHelpers.getField(c.get(), "mCam"));
	}

	/** Tells a track, as Android's audio service does, that its playback reached its marker. */
	public static void markerReached(Object track) {
		ReflectionHelpers.callStaticMethod(AudioTrack.class, "postEventFromNative",
				ClassParameter.from(Object.class, new WeakReference<Object>(track)), ClassParameter.from(int.class, 3 /* NATIVE_EVENT_MARKER */),
				ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, null));
		idle();
	}

	/** A 1000x1000 image: larger than a ZoomView of the screen, so each pinch step is boosted. */
	public static Drawable bigImage() {
		ShapeDrawable image = new ShapeDrawable();
		image.setIntrinsicWidth(1000);
		image.setIntrinsicHeight(1000);
		return image;
	}

	/** In a 400x400 ZoomView of bigImage(), a pinch whose fingers keep their span leaves the zoom. */
	public static void assertZoomHoldsWhileTheFingersKeepTheirSpan(View zoom) {
		zoom.layout(0, 0, 400, 400);
		pinch(zoom, 200, 200, 2);
		float scale = drawn(zoom)[2];
		pinch(zoom, 200, 200, 1);
		assertEquals(scale, drawn(zoom)[2], 0.001f);
	}
}
