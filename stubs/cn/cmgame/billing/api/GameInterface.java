/*
 * STAND-IN for the CMCC game billing SDK (cn.cmgame.billing.api.GameInterface), which no registry serves.
 * Billing and sign-in are not rebuilt: only the members that the TalraTor SDK calls, answering unpaid and not
 * logged in. Only a test's own call to setAnswerPaid or setMusicEnabled changes its answers.
 */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.talrator.billing.Consts;

public class GameInterface {
	private static final int PAID = 1;
	private static final int NOT_PAID = 2;

	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object obj);
	}

	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}

	public interface ILoginCallback {
		void onResult(int resultCode, String result, Object extraData);
	}

	private static Activity gameActivity;
	private static boolean answerPaid = false;
	private static boolean musicEnabled = true;

	/** For tests only. */
	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	/** For tests only. */
	public static void setMusicEnabled(boolean enabled) {
		musicEnabled = enabled;
	}

	public static void initializeApp(Activity activity) {
		gameActivity = activity;
	}

	public static void initializeApp(Activity activity, String gameName, String provider, String serviceTel) {
		gameActivity = activity;
	}

	public static void doBilling(Context context, boolean useSms, boolean isRepeated, String billingIndex,
			String cpParam, IPayCallback callback) {
		callback.onResult(answerPaid ? PAID : NOT_PAID, billingIndex, null);
	}

	public static void retryBilling(Context context, boolean useSms, boolean isRepeated, String billingIndex,
			String cpParam, IPayCallback callback) {
		doBilling(context, useSms, isRepeated, billingIndex, cpParam, callback);
	}

	public static boolean isMusicEnabled() {
		return musicEnabled;
	}

	public static void exit(final Context context) {
		exit(context, new GameExitCallback() {
			public void onConfirmExit() {
				if (context instanceof Activity) {
					((Activity) context).finish();
				}
			}

			public void onCancelExit() {
			}
		});
	}

	public static void exit(Context context, final GameExitCallback callback) {
		new AlertDialog.Builder(context).setMessage("Exit the game?")
				.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.onConfirmExit();
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancelExit();
					}
				}).show();
	}

	public static void setLoginListener(Context context, ILoginCallback callback) {
		callback.onResult(Consts.LOGIN_FAILED_IMPLICIT, "not logged in", null);
	}

	public static void exitApp() {
		if (gameActivity != null) {
			gameActivity.finish();
		}
	}

	public static void viewMoreGames(Context context) {
		new AlertDialog.Builder(context).setMessage("More games").setPositiveButton("OK", null).show();
	}
}
