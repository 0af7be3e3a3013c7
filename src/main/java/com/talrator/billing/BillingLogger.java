/*
 * Sends billing messages to Android's Log under the caller's tag; showMessages starts false, so
 * info is dropped until it is set.
 */
package com.talrator.billing;

import android.util.Log;

/**
 * MyBilling's log: info only when showMessages is set, warnings always.
 */
class BillingLogger {
	static boolean showMessages = false;

	static void info(String tag, String msg) {
		if (showMessages) {
			Log.i(tag, msg);
		}
	}

	static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}
}
