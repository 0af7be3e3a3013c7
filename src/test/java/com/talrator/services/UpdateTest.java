/*
 * Tests the update flow. AutoUpdate.onCreate decides whether to check, and TalraTorService fetches
 * update.htm and the apk through LocalServer by way of the proxy, then decodes and installs the
 * apk. TalraTorCenterActivity asks the user before any download. setUp stores a 3000-byte apk
 * encoded as the ASCII header IGEP, then KEY, then each apk byte XORed with a KEY byte; the tests
 * expect the installed file to equal the original bytes. update.htm holds version 1.1 and the apk
 * name on CRLF-separated lines. The static Upgrading and Updater are reset first because they
 * outlive each test.
 */
package com.talrator.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import example.LocalServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private static final long HOUR = 3600L * 1000;
	private static final long DAY = 24 * HOUR;
	/**
	 * Written after the header and applied over the apk body, cycling every four bytes.
	 */
	private static final byte[] KEY = { 0x5a, (byte) 0xc3, 0x01, 0x7e };
	private static final int LAYOUT = R.layout.activity_upgrade;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private LocalServer server;
	private Application app;
	private SharedPreferences prefs;
	private final byte[] apk = new byte[3000];
	private File downloaded;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences(utils.TalraTorConfigFile, Context.MODE_PRIVATE);
		// The tests expect the decoded apk at download/Game.apk under external storage, where the
		// last name is the apkName argument.
		downloaded = new File(Environment.getExternalStorageDirectory(), "download/Game.apk");
		AutoUpdate.Upgrading = false;
		TalraTorCenterActivity.Updater = null;
		for (int i = 0; i < apk.length; i++) {
			// i / 256 adds 1 for each block of 256, so the fill does not repeat every 256 bytes;
			// e.g. i = 300 gives 2100 + 1 = 2101, and the cast keeps 2101 mod 256 = 53.
			apk[i] = (byte) (i * 7 + i / 256);
		}
		byte[] encoded = new byte[apk.length + 8];
		System.arraycopy("IGEP".getBytes(StandardCharsets.US_ASCII), 0, encoded, 0, 4);
		System.arraycopy(KEY, 0, encoded, 4, 4);
		for (int i = 0; i < apk.length; i++) {
			// The key index restarts with the body, e.g. apk byte 5 is XORed with KEY[1] and lands
			// at encoded[13].
			encoded[i + 8] = (byte) (apk[i] ^ KEY[i % 4]);
		}
		// LocalServer maps a request path directly under its root, so the service must ask for
		// /IGApps/Game/TalraTor/update.htm and then the apk named in it.
		File dir = new File(folder.getRoot(), "IGApps/Game/TalraTor");
		dir.mkdirs();
		Files.write(new File(dir, "update.htm").toPath(), "1.1\r\nGame-1.1.apk".getBytes(StandardCharsets.US_ASCII));
		Files.write(new File(dir, "Game-1.1.apk").toPath(), encoded);
		server = new LocalServer(folder.getRoot());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void connect(int type) {
		// The network gate in onCreate reads this; in these tests Wi-Fi passes and mobile does
		// not.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Backdates the first-run time FTR, stored as text in milliseconds, then calls onCreate with
	 * the real layout; e.g. 91 * DAY puts FTR 91 days before now.
	 */
	private boolean createAfter(AutoUpdate update, long sinceFirstRun, float version) {
		prefs.edit().putString("FTR", Long.toString(System.currentTimeMillis() - sinceFirstRun)).commit();
		return update.onCreate(app, LAYOUT, "TalraTor", "Game", "Game.apk", version);
	}

	/**
	 * Polls every 50 ms until an activity start is recorded or millis have passed, returning null
	 * if none came; getNextStartedActivity consumes each intent, so every start is seen only once.
	 */
	private Intent startedWithin(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		Intent started;
		while ((started = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		return started;
	}

	/**
	 * The service takes "Game" before "TalraTor", the reverse of the onCreate order, yet both are
	 * served from the same IGApps/Game/TalraTor folder.
	 */
	private TalraTorService service(float version) {
		return new TalraTorService(app, "http://updates.example/", "Game", "TalraTor", "Game.apk", version, LAYOUT);
	}

	/**
	 * Compares the decoded file with the original apk bytes, then expects an install ACTION_VIEW
	 * for that file to start within a second.
	 */
	private void assertInstalled() throws Exception {
		assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
		Intent install = startedWithin(1000);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(downloaded.getAbsolutePath(), install.getData().getPath());
	}

	@Test
	public void autoUpdateRecordsTheFirstRunAndChecksNothingUntilItsGatesPass() {
		AutoUpdate update = new AutoUpdate();
		// A layout id of 0 must make onCreate return false without recording the first run.
		assertFalse(update.onCreate(app, 0, "TalraTor", "Game", "Game.apk", 1.0f));
		assertFalse(prefs.contains("FTR"));
		// With a real layout the first run is recorded and onCreate returns true, which these
		// tests get whenever no check starts.
		assertTrue(update.onCreate(app, LAYOUT, "TalraTor", "Game", "Game.apk", 1.0f));
		assertTrue(prefs.contains("FTR"));

		// Each of the next three calls fails one gate: 89 days since the first run, where 91
		// passes; an update 6 days ago; and a mobile network.
		connect(ConnectivityManager.TYPE_WIFI);
		assertTrue(createAfter(new AutoUpdate(), 89 * DAY, 1.0f));
		prefs.edit().putString("Previous", Long.toString(System.currentTimeMillis() - 6 * DAY)).commit();
		assertTrue(createAfter(new AutoUpdate(), 91 * DAY, 1.0f));
		prefs.edit().remove("Previous").commit();
		connect(ConnectivityManager.TYPE_MOBILE);
		assertTrue(createAfter(new AutoUpdate(), 91 * DAY, 1.0f));
		// No skipped check may leave a service in Updater.
		assertNull(TalraTorCenterActivity.Updater);
	}

	@Test
	public void aWeekSinceTheLastUpdateOrAnHourInDebugModePassesTheGates() {
		connect(ConnectivityManager.TYPE_WIFI);
		// Eight days since the last update, 91 since the first run and Wi-Fi pass every gate, so a
		// check starts and onCreate returns false.
		prefs.edit().putString("Previous", Long.toString(System.currentTimeMillis() - 8 * DAY)).commit();
		AutoUpdate update = new AutoUpdate();
		assertFalse(createAfter(update, 91 * DAY, 1.0f));
		update.onRelease();

		prefs.edit().putString("Previous", Long.toString(System.currentTimeMillis() - HOUR)).commit();
		// With the debug flag, one hour since both the first run and the last update is enough.
		AutoUpdate debug = new AutoUpdate(true);
		assertFalse(createAfter(debug, HOUR, 1.0f));
		debug.onRelease();
	}

	@Test
	public void aNewerVersionStartsTheDialogWhoseYesDownloadsDecodesAndInstalls() throws Exception {
		connect(ConnectivityManager.TYPE_WIFI);
		// The check records Previous, and the newer 1.1 on the server starts
		// TalraTorCenterActivity with the layout id passed as text in VIEWRESID.
		assertFalse(createAfter(new AutoUpdate(), 91 * DAY, 1.0f));
		assertTrue(prefs.contains("Previous"));
		Intent dialog = startedWithin(8000);
		assertEquals(TalraTorCenterActivity.class.getName(), dialog.getComponent().getClassName());
		assertEquals(Integer.toString(LAYOUT), dialog.getStringExtra("VIEWRESID"));

		// Built from that very intent so it gets the same extras; its layout must contain the
		// progress bar.
		ActivityController<TalraTorCenterActivity> controller = Robolectric.buildActivity(TalraTorCenterActivity.class,
				dialog).setup();
		assertNotNull(controller.get().findViewById(R.id.progressbar));
		// Yes must lead to download, decode and install, and then to the activity finishing; the
		// poll allows up to 8 seconds.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (long end = System.currentTimeMillis() + 8000; !controller.get().isFinishing()
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(50);
		}
		assertTrue(controller.get().isFinishing());
		assertInstalled();
		// Pausing and stopping the activity must cancel the Updater task it used.
		controller.pause().stop();
		assertTrue(TalraTorCenterActivity.Updater.isCancelled());
	}

	@Test
	public void theSameVersionStartsNothing() throws Exception {
		connect(ConnectivityManager.TYPE_WIFI);
		// The server's 1.1 equals the running 1.1, so nothing may start within 6 seconds.
		assertFalse(createAfter(new AutoUpdate(), 91 * DAY, 1.1f));
		assertNull(startedWithin(6000));
	}

	@Test
	public void noFinishesTheDialogAndDownloadsNothing() {
		// The activity takes its service from the static Updater, so no check is run first.
		TalraTorCenterActivity.Updater = service(1.0f);
		ActivityController<TalraTorCenterActivity> controller = Robolectric.buildActivity(TalraTorCenterActivity.class,
				new Intent(app, TalraTorCenterActivity.class).putExtra("VIEWRESID", Integer.toString(LAYOUT))).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// No must finish the activity before anything is written to download/Game.apk.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.get().isFinishing());
		controller.pause().stop();
		assertFalse(downloaded.exists());
	}

	@Test
	public void theServiceTaskDownloadsAndInstallsOrChecksFirst() throws Exception {
		// execute returns the task, and get waits up to 8 seconds for it. The "check" command
		// downloads nothing when the service is already at 1.1, but downloads and installs when it
		// is at 1.0.
		service(1.1f).execute("check").get(8, TimeUnit.SECONDS);
		assertFalse(downloaded.exists());
		service(1.0f).execute("check").get(8, TimeUnit.SECONDS);
		assertInstalled();

		// isUpdateAvailable must answer from the server on a fresh service, and "download and
		// install" then fetches the apk again and installs it.
		downloaded.delete();
		TalraTorService checked = service(1.0f);
		assertTrue(checked.isUpdateAvailable());
		checked.execute("download and install").get(8, TimeUnit.SECONDS);
		assertInstalled();
	}
}
