/*
 * Checks MyBilling against the test GameInterface, which answers every call at once on the calling
 * thread, so each assertion can follow its call directly. Each test drives one MyBilling call and
 * asserts what the answer turns into: listener entries, dialogs or a finishing activity. setUp
 * initializes billing with a fresh activity and builds one ChinaBillingPayCallback. Its
 * constructor listener records each result's JSON in first, and a second listener records code and
 * index in second. tearDown resets GameInterface's static paid and music switches, which outlive a
 * test and would otherwise leak into the next one.
 */
package com.talrator.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import cn.cmgame.billing.api.GameInterface;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MyBillingTest {
	private Activity activity;
	private final List<String> first = new ArrayList<>();
	private final List<String> second = new ArrayList<>();
	private ChinaBillingPayCallback payCallback;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		MyBilling.initializeApp(activity, true);
		payCallback = new ChinaBillingPayCallback(result -> first.add(result.toJSON()));
		IChinaBillingListener other = result -> second.add(result.getResultCode() + " " + result.getBillingIndex());
		// The same listener goes in twice, yet the tests expect one line per result in second, so
		// the callback must hold a listener only once however often it is added.
		payCallback.addListener(other);
		payCallback.addListener(other);
	}

	@After
	public void tearDown() {
		GameInterface.setAnswerPaid(false);
		GameInterface.setMusicEnabled(true);
	}

	/**
	 * Builds the exact text expected from toJSON, with no returning object, operator 0 and null
	 * code and desc; e.g. json(1, "002") starts {"resultCode": "1","billingIndex": "002". The
	 * spaces after each colon matter because the strings are compared whole.
	 */
	private static String json(int code, String index) {
		return "{\"resultCode\": \"" + code + "\",\"billingIndex\": \"" + index + "\",\"returningObject\": \"null\","
				+ "\"operator\": \"0\",\"code\": \"null\",\"desc\": \"null\"}";
	}

	/**
	 * A dialog button delivers its click listener through a message on the main looper, so idle()
	 * must run before the listener's effect can be asserted.
	 */
	private static void clickLatestDialog(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void initializeAppInBothFormsHandsTheGameToTheSdkThatExitAppCloses() throws Exception {
		// GameInterface's exitApp finishes whichever activity the latest initializeApp received,
		// here the one from setUp.
		MyBilling.exitApp();
		assertTrue(activity.isFinishing());

		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// The four-argument form must hand over the new activity too; otherwise exitApp would
		// finish the old one and game would stay open.
		MyBilling.initializeApp(game, "Game", "TalraTor", "10086");
		MyBilling.exitApp();
		assertTrue(game.isFinishing());
	}

	@Test
	public void doBillingReachesEachListenerOnceUnpaidUnlessTheSdkAnswersPaid() {
		// GameInterface answers unpaid by default, so the result must arrive failed, once on each
		// listener.
		MyBilling.doBilling(activity, "001", payCallback);
		assertEquals(List.of(json(BillingResult.BILLING_RESULT_FAILED, "001")), first);
		assertEquals(List.of("2 001"), second);

		// From here the answer is paid; the 1 in second matches GameInterface's PAID code.
		GameInterface.setAnswerPaid(true);
		MyBilling.doBilling(activity, false, true, "002", payCallback);
		assertEquals(json(BillingResult.BILLING_RESULT_SUCCESS, "002"), first.get(1));
		assertEquals(List.of("2 001", "1 002"), second);
	}

	@Test
	public void retryBillingInBothFormsGoesThroughTheSdkRetry() throws Exception {
		// An unpaid and then a paid retry must arrive in call order on both listeners, with their
		// indexes unchanged.
		MyBilling.retryBilling(activity, "003", payCallback);
		GameInterface.setAnswerPaid(true);
		MyBilling.retryBilling(activity, true, true, "004", payCallback);
		assertEquals(List.of(json(BillingResult.BILLING_RESULT_FAILED, "003"), json(BillingResult.BILLING_RESULT_SUCCESS, "004")), first);
		assertEquals(List.of("2 003", "1 004"), second);
	}

	@Test
	public void isMusicEnabledFollowsTheSdkSwitch() {
		// The value must follow GameInterface's switch: MUSIC_ENABLE while it is on, and
		// MUSIC_DISABLE after it is turned off.
		assertEquals(Consts.MUSIC_ENABLE, MyBilling.isMusicEnabled());
		GameInterface.setMusicEnabled(false);
		assertEquals(Consts.MUSIC_DISABLE, MyBilling.isMusicEnabled());
	}

	@Test
	public void exitAsksAndTellsTheCallbackOrClosesTheGame() throws Exception {
		List<String> heard = new ArrayList<>();
		IChinaBillingExitCallBack callback = new IChinaBillingExitCallBack() {
			public void onConfirmExit() {
				heard.add("confirm");
			}

			public void onCancelExit() {
				heard.add("cancel");
			}
		};
		// With a callback, the buttons only reach the callback in click order, and neither of them
		// may finish the activity.
		MyBilling.exit(activity, callback);
		clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
		MyBilling.exit(activity, callback);
		clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(List.of("confirm", "cancel"), heard);
		assertFalse(activity.isFinishing());

		// Without a callback, confirming must finish the activity.
		MyBilling.exit(activity);
		clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void setLoginListenerHearsTheSdkLoginResult() throws Exception {
		List<Integer> codes = new ArrayList<>();
		// The failed implicit login is reported inside setLoginListener itself, so the code is
		// already recorded when the call returns.
		MyBilling.setLoginListener(activity, (code, result, extra) -> codes.add(code));
		assertEquals(List.of(Consts.LOGIN_FAILED_IMPLICIT), codes);
	}

	@Test
	public void viewMoreGamesInBothFormsShowsTheSdkScreen() {
		// Each form must open its own dialog; assertNotSame shows that the store form opened a
		// second dialog rather than reusing the first.
		MyBilling.viewMoreGames(activity);
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shown.isShowing());
		MyBilling.viewMoreGames(activity, Consts.GameStore.CMCC);
		assertNotSame(shown, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}
}
