/*
 * Common contract for the billing back ends: CmccBillingProvider and TouchPayBillingProvider
 * implement it, and MyBilling keeps one instance in a static field. MyBilling fills that field in
 * initializeApp(Activity, boolean), using Consts.ACTUAL_BILLING_PROVIDER, and then forwards each
 * of its static calls to it. Payment results come back through the ChinaBillingPayCallback passed
 * to doBilling or the retry methods. Methods that declare NotInChinaBillingSDKException let an
 * implementation refuse an operation; TouchPayBillingProvider does this for initializeWithGameInfo
 * and retryBillingWithOptions.
 */
package com.talrator.billing;

import android.app.Activity;
import android.content.Context;

import com.talrator.exceptions.NotInChinaBillingSDKException;

interface BillingProvider {
	
	void initialize(Activity activity);

	void initializeWithGameInfo (
			Activity activity,
			String appName,
			String provider,
			String sendSMSTelNumber
			) throws NotInChinaBillingSDKException;

	/**
	 * Declares no checked exception, so an implementation cannot refuse a purchase by throwing
	 * one; TouchPayBillingProvider instead makes it a no-op.
	 */
	void doBilling(
			Context context,
			boolean useSMS,
			boolean isRepeated,
			String chineseBillingCode, 
			ChinaBillingPayCallback onResult
			);

	void retryBilling(
			Context context, 
			String chineseBillingCode,
			ChinaBillingPayCallback onResult
			) throws NotInChinaBillingSDKException;

	void retryBillingWithOptions(
			Context context,
			boolean useSMS,
			boolean isRepeated,
			String chineseBillingCode,
			ChinaBillingPayCallback onResult
			) throws NotInChinaBillingSDKException;

	/**
	 * The implementations return Consts.MUSIC_DISABLE, MUSIC_ENABLE or MUSIC_IGNORE rather than a
	 * boolean.
	 */
	int isMusicEnabled();

    void exit(Context context) throws NotInChinaBillingSDKException;

    void exitWithCallback(Context context, IChinaBillingExitCallBack callback) throws NotInChinaBillingSDKException;

    void setLoginListener(Context context, IChinaBillingLoginCallback callback) throws NotInChinaBillingSDKException;

    /**
     * 程序退出
     * @throws NotInChinaBillingSDKException 
     */
    void exitApp() throws NotInChinaBillingSDKException;
    
    /**
     * 显示更多游戏，默认为GameStore.CMCC
     */
    void viewMoreGames(Context context);
    
    /**
     * 显示更多游戏
     */
    void viewMoreGamesInStore(Context context, Consts.GameStore store);
}
