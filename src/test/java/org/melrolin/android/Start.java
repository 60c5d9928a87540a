package org.melrolin.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the module's app under Robolectric as Android does: the MAIN/LAUNCHER activity of its
 * manifest, and on to the activity it hands over to when it finishes at once. Saves the screen as
 * a PNG, with a dialog that shows, and prints its path. -Dstarts=N starts it N times in one run.
 * Not part of the test run; the README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		Activity activity = null;
		for (int i = 0; i < Integer.getInteger("starts", 1); i++) {
			if (i > 0) Helper.awaitUpdateCheck();
			activity = Helper.start(Helper.launcher());
			for (Intent next; activity.isFinishing() && (next = Helper.next()) != null; )
				activity = Helper.start(next);
		}
		Helper.idle();
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			View box = dialog.getWindow().getDecorView();
			canvas.translate((screen.getWidth() - box.getWidth()) / 2, (screen.getHeight() - box.getHeight()) / 2);
			box.draw(canvas);
			System.out.println("dialog shown: " + Shadows.shadowOf(dialog).getMessage());
		}
		File png = new File("target/" + activity.getLocalClassName() + ".png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen of " + activity.getComponentName().flattenToShortString() + " saved: " + png);
	}
}
