package com.talrator.billing;

import android.app.Activity;
import android.content.Context;

import cn.cmgame.billing.api.GameInterface;

import com.talrator.exceptions.NotInChinaBillingSDKException;

/**
 * Provider for the TouchPay setting that makes no TouchPay SDK calls. initialize only logs,
 * doBilling and both exit methods do nothing, and isMusicEnabled always returns MUSIC_IGNORE.
 * initializeWithGameInfo and retryBillingWithOptions always throw NotInChinaBillingSDKException.
 * Login, exitApp and the more-games methods forward to the cmgame GameInterface, just as the CMCC
 * provider does. Logging goes through BillingLogger, whose flag is set by the constructor.
 */
class TouchPayBillingProvider implements BillingProvider 
{
	/**
	 * false, do not show MyBilling messages 
	 * true, show MyBilling messages
	 * @param showMyBillingMessages
	 */
	public TouchPayBillingProvider(boolean showMyBillingMessages)
	{
		// This is a static field, so the value from the most recent constructor call controls
		// logging for all BillingLogger calls.
		BillingLogger.showMessages = showMyBillingMessages;
	}
	/**
	 * 
	 * (non-Javadoc)
	 * @see com.talrator.billing.BillingProvider#initialize(Activity)
	 */
	public final void initialize(Activity activity) 
	{
		BillingLogger.info("MySDK Billing Java", "Starting to initialize TouchPay SDK.");
        // Nothing here calls an SDK; initialization consists only of these log lines.
        try {
            BillingLogger.info("MySDK Billing Java", "TouchPay SDK initialized");
        }
        catch (Exception e) 
        {
    		BillingLogger.warn("MySDK Billing Java", "TouchPay SDK initialization failed.");
	    	e.printStackTrace();
        }
	}
	
   /**
     * 带参数对外暴露短信信息的计费点的初始化
     * 此方法在TouchPay SDK不支持。
     * @throws NotInChinaBillingSDKException 
     */
	public final void initializeWithGameInfo(Activity activity, String appName, String provider, String sendSMSTelNumber) throws NotInChinaBillingSDKException
    {
		// Throws for any arguments, and MyBilling.initializeApp(Activity, String, String, String)
		// passes the exception on to its caller.
		throw new NotInChinaBillingSDKException("TouchPay SDK does not support 'initializeApp (Activity activity, String gameName, String gameProvider, String serviceTel)'. Use 'initializeApp(Activity activity)' instead.");
    }

    /**
     * The callback is never invoked, so listeners never receive a BillingResult for a purchase
     * made through this provider.
     */
    public final void doBilling(Context context, boolean useSMS, boolean isRepeated, String chineseBillingCode, ChinaBillingPayCallback onResult)
    {
    }
    
    /**
     * 
     *尝试重新计费
     * @param context 当前Android上下文
     * @param chineseBillingCode 计费点
     * @param onResult 支付回调
     * @throws NotInChinaBillingSDKException 
     */
    public final void retryBilling(Context context, String chineseBillingCode, ChinaBillingPayCallback onResult) throws NotInChinaBillingSDKException
    {
    	// Uses the same defaults as MyBilling.doBilling (useSMS true, isRepeated false), but the
    	// call always ends in the exception from retryBillingWithOptions.
    	retryBillingWithOptions(context, true, false, chineseBillingCode, onResult);
    }
    
    /**
     * 尝试重新计费
     * 此方法在TouchPay SDK中不支持。
     * @throws NotInChinaBillingSDKException 
     */
    public final void retryBillingWithOptions(Context context, boolean useSMS, boolean isRepeated, String chineseBillingCode, ChinaBillingPayCallback onResult) throws NotInChinaBillingSDKException
    {
		throw new NotInChinaBillingSDKException("TouchPay SDK does not support retryBilling method");
    }
    
    public final int isMusicEnabled()
    {
    	// Fixed value, because this provider has no music setting to query.
    	return Consts.MUSIC_IGNORE;
    }
    
    /**
     * 退出界面，TouchPay SDK不做任何处理
     */
    public final void exit(Context context) throws NotInChinaBillingSDKException
    {
    }
    
    /**
     * 退出回调，TouchPay SDK不做任何处理
     */
    public final void exitWithCallback(Context context, IChinaBillingExitCallBack exitCallBack) throws NotInChinaBillingSDKException
    {
    }
    
    /**
     * 设置登录监听
     * @throws NotInChinaBillingSDKException 
     */
    public final void setLoginListener(Context context, IChinaBillingLoginCallback callback) throws NotInChinaBillingSDKException
    {
    	GameInterface.setLoginListener(context, callback);
    }
    
    /**
     * 程序退出
     * @throws NotInChinaBillingSDKException 
     */
    public final void exitApp() throws NotInChinaBillingSDKException
    {
    	GameInterface.exitApp();
    }
    
    /**
     * 显示更多游戏，默认为GameStore.CMCC
     */
    public final void viewMoreGames(Context context)
    {
    	BillingLogger.info("MySDK Billing Java", "Called viewMoreGames(Context context). Forwarding call to overloaded method viewMoreGames(Context context, GameStore provider) with GameStore.CMCC.");
    	this.viewMoreGamesInStore(context, Consts.GameStore.CMCC);
    }
    
    /**
     * 显示更多游戏
     */
    public final void viewMoreGamesInStore(Context context, Consts.GameStore store)
    {
    	// Only CMCC opens the store screen, and any other value just logs a warning. A null store
    	// throws NullPointerException at the switch.
    	switch (store)
    	{
    	case CMCC:
    		BillingLogger.info("MySDK Billing Java", "Showing more CMCC Games.");
    		GameInterface.viewMoreGames(context);
    		return;
    	default:
    		BillingLogger.warn("MySDK Billing Java", "Calling viewMoreGames with unsupported Game Store " + store.toString());
    	}
    }
}
