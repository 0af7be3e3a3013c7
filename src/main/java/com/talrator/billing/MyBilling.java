package com.talrator.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.talrator.exceptions.NotInChinaBillingSDKException;

/**
 * MyBilling class provides access to the billing and payment functionality.  
 */
public class MyBilling {
	
	/**
	 * Set only by initializeApp(Activity, boolean). Every other method calls through it, so that
	 * overload must run first.
	 */
	private static BillingProvider provider;

    /**
     * 根据Consts.ACTUAL_BILLING_PROVIDER创建计费提供者并初始化
     * @param activity 当前Activity
     * @param showMyBillingMessages 是否输出MyBilling日志
     */
    public static void initializeApp(Activity activity, boolean showMyBillingMessages) {
    	// The provider is chosen from the compile-time constant, not at runtime from the device.
    	switch(Consts.ACTUAL_BILLING_PROVIDER) { 
    	case CMCC: 
    		provider = new CmccBillingProvider(showMyBillingMessages); 
    		break; 
    	case TouchPay:
    		provider = new TouchPayBillingProvider(showMyBillingMessages);
    		break;
    	case None:
    		Log.e("MySDK Billing Java", "Actual Billing Provider is set to None. Please contact TalraTor support!");
    		break;
    	default:
    		Log.e("MySDK Billing Java", "Consts.ACTUAL_BILLING_PROVIDER has unknown value. Please contact TalraTor support!");
    		break; 
    	}
    	provider.initialize(activity);
    }

    /**
     * 带参数对外暴露短信信息的计费点的初始化
     * @param activity
     * @param gameName          游戏名称
     * @param gameProvider         游戏 提供商名称
     * @param serviceTel  游戏客服电话
     * @throws NotInChinaBillingSDKException 
     */
    public static void initializeApp(Activity activity, String gameName, String gameProvider, String serviceTel) throws NotInChinaBillingSDKException {
    	// A provider that cannot take game info throws NotInChinaBillingSDKException here, as
    	// TouchPayBillingProvider always does.
    	provider.initializeWithGameInfo(activity, gameName, gameProvider, serviceTel);
    }
    
    /**
     * 
     * 开始计费
     * @param context 当前Android上下文
     * @param billingIndex 计费点
     * @param payCallback 支付回调
     */
    public static void doBilling(Context context, String billingIndex, ChinaBillingPayCallback payCallback)
    {
        // Defaults are useSMS true and isRepeated false.
        doBilling(context, true, false, billingIndex, payCallback);
    }

    /**
     * 
     * 开始计费
     * @param context 当前Android上下文
     * @param useSMS 是否使用短信
     * @param isRepeated 是否可重复计费
     * @param billingIndex 计费点
     * @param payCallback 支付回调
     */
    public static void doBilling(Context context, boolean useSMS, boolean isRepeated, String billingIndex, ChinaBillingPayCallback payCallback)
    {
    	provider.doBilling(context, useSMS, isRepeated, billingIndex, payCallback);
    }

    /**
     * 
     *尝试重新计费
     * @param context 当前Android上下文
     * @param billingIndex 计费点
     * @param payCallback 支付回调
     * @throws NotInChinaBillingSDKException 
     */
    public static void retryBilling(Context context, String billingIndex, ChinaBillingPayCallback payCallback) throws NotInChinaBillingSDKException
    {
    	// The provider applies the same defaults as doBilling, useSMS true and isRepeated false.
    	provider.retryBilling(context, billingIndex, payCallback);
    }
    
    /**
     * 尝试重新计费
     * @param useSMS 是否使用短信
     * @param isRepeated 是否可重复计费
     */
    public static void retryBilling(Context context, boolean useSMS, boolean isRepeated, String billingIndex, ChinaBillingPayCallback payCallback) throws NotInChinaBillingSDKException
    {
    	provider.retryBillingWithOptions(context, useSMS, isRepeated, billingIndex, payCallback);
    }

    /**
     * 查询背景音乐状态，以便做出相应处理
     * @return Consts.MUSIC_DISABLE, Consts.MUSIC_ENABLE 或 Consts.MUSIC_IGNORE
     */
    public static int isMusicEnabled()
    {
    	// Returns one of the Consts.MUSIC_* values.
    	return provider.isMusicEnabled();
    }
    
    /**
     * 退出界面,程序主动退出
     */
    public static void exit(Context context) throws NotInChinaBillingSDKException
    {
    	provider.exit(context);
    }
    
    /**
     * 退出集成到游戏界面
     * @param context         当前上下文
     * @param callback    根据退出回调对象，来决策相关动作，是否真正退出游戏
     * @throws NotInChinaBillingSDKException 
     */
    public static void exit(Context context, IChinaBillingExitCallBack callback) throws NotInChinaBillingSDKException
    {
    	provider.exitWithCallback(context, callback);
    }
    
    /**
     * 设置登录监听
     */
    public static void setLoginListener(Context context, IChinaBillingLoginCallback callback) throws NotInChinaBillingSDKException
    {
    	provider.setLoginListener(context, callback);
    }
    
    /**
     * 程序退出
     */
    public static void exitApp() throws NotInChinaBillingSDKException
    {
    	provider.exitApp();
    }
    
    /**
     * 查看更多游戏，默认为GameStore.CMCC
     * @param context
     */
    public static void viewMoreGames(Context context)
    {
    	// The provider forwards this with Consts.GameStore.CMCC.
    	provider.viewMoreGames(context);
    }
    
    public static void viewMoreGames(Context context, Consts.GameStore store)
    {
    	provider.viewMoreGamesInStore(context, store);
    }
}
