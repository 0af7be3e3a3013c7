/*
 * Tests the utils helpers and UpgradeActivity under Robolectric, reading results from the
 * preferences file named by utils.TalraTorConfigFile. Activation runs asynchronously, so its test
 * polls those preferences until an Activated value appears. Network calls go through the JVM HTTP
 * proxy settings, pointed either at a closed port or at LocalServer. The channel id, logo and
 * sharing helpers are checked by their outputs: the returned text, the decoded bitmap size, the
 * file written to the public Pictures folder and the chooser intent started from the activity.
 */
package com.talrator.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import example.LocalServer;

import java.io.File;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GameHelpersTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Polls every 50 ms for up to 8 seconds until Activate has stored its result, then returns it;
	 * -1 means nothing was stored in time.
	 */
	private static int waitForActivated(SharedPreferences prefs) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 8000; !prefs.contains("Activated")
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(50);
		}
		return prefs.getInt("Activated", -1);
	}

	@Test
	public void activateSendsTheGameOnceAndOnlyCountsAnAnswer() throws Exception {
		SharedPreferences prefs = app.getSharedPreferences(utils.TalraTorConfigFile, Context.MODE_PRIVATE);
		// Binding port 0 takes a free port, and closing the socket leaves nothing listening on it,
		// so every request sent through that proxy is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", Integer.toString(closed.getLocalPort()));
		}
		// Even when the request fails, Activate must record Activated as 0.
		utils.Activate(app, "TalraTor", "Game");
		assertEquals(0, waitForActivated(prefs));

		// Clearing the preferences lets Activate send again, and LocalServer's constructor
		// repoints the proxy at itself.
		prefs.edit().clear().commit();
		LocalServer server = new LocalServer(folder.getRoot());
		try {
			utils.Activate(app, "TalraTor", "Game");
			assertEquals(1, waitForActivated(prefs));
			// Once Activated is 1, a further call must send nothing; the sleep gives a wrongly
			// sent request time to arrive before the list is checked.
			utils.Activate(app, "TalraTor", "Game");
			Thread.sleep(500);
			// vid and pid come from the arguments, and cid is the channel id, "0" when there is no
			// excode metadata.
			assertEquals(List.of(Map.of("vid", "TalraTor", "pid", "Game", "cid", "0")), server.activations);
		} finally {
			server.stop();
		}
	}

	@Test
	public void getChannelIdIsTheExcodeMetaDataOrZero() throws Exception {
		// Without metadata the id is "0"; an int excode of 7001 must come back as the text "7001".
		assertEquals("0", utils.GetChannelID(app));
		Bundle metaData = new Bundle();
		metaData.putInt("excode", 7001);
		// Robolectric's mutable package info lets metadata be placed in the app's own
		// ApplicationInfo after startup.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
		assertEquals("7001", utils.GetChannelID(app));
	}

	@Test
	public void getLogoBitmapDecodesTheAsset() {
		Bitmap logo = utils.GetLogoBitmap(app);
		assertEquals(32, logo.getWidth());
		assertEquals(32, logo.getHeight());
	}

	@Test
	public void sharePictureAndTextSavesThePngAndOpensTheChooser() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Bitmap bitmap = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
		// A null file name must fall back to share.png in the public Pictures folder; reading back
		// an 8-pixel width proves that this bitmap was the one written.
		utils.SharePictureAndText(activity, null, "Play with me", bitmap);

		File png = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "share.png");
		assertEquals(8, BitmapFactory.decodeFile(png.getPath()).getWidth());
		// The share must start as a chooser wrapping an ACTION_SEND that carries the file URI and
		// the text.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals(Uri.fromFile(png), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("Play with me", send.getStringExtra(Intent.EXTRA_TEXT));

		// A given name replaces share.png, and empty text is still accepted.
		utils.SharePictureAndText(activity, "level.png", "", bitmap);
		assertTrue(new File(png.getParentFile(), "level.png").isFile());
	}

	@Test
	public void upgradeActivityAnswersYesOrNo() {
		int[] buttons = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE };
		String[] answers = { "y", "n" };
		// Each pass builds a new UpgradeActivity and presses one button of its dialog. It then
		// expects the activity to finish with RESULT_OK and Result "y" for the positive button, or
		// "n" for the negative.
		for (int i = 0; i < 2; i++) {
			UpgradeActivity activity = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
			ShadowAlertDialog.getLatestAlertDialog().getButton(buttons[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(activity.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
			assertEquals(answers[i], shadowOf(activity).getResultIntent().getStringExtra("Result"));
		}
	}
}
