package com.talrator.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.cmgame.billing.api.GameInterface;

import com.talrator.exceptions.NotInChinaBillingSDKException;

/**
 * Forwards each call to GameInterface. showMessages controls only the info logs in initialize.
 */
class CmccBillingProvider implements BillingProvider 
{
	private boolean showMessages;
	public CmccBillingProvider(boolean showMyBillingMessages)
	{
		showMessages = showMyBillingMessages;
	}
	/**
	 * 
	 * (non-Javadoc)
	 * @see com.talrator.billing.BillingProvider#initialize(Activity)
	 */
	public final void initialize(Activity activity) 
	{
		if (showMessages)
		{
    		Log.i("MySDK Billing Java", "Starting to initialize CMCC SDK.");
		}
        // An initialization failure is logged and swallowed, so the caller gets no exception and
        // later calls still go to GameInterface.
        try {
            GameInterface.initializeApp(activity);
            if (showMessages)
            {
            	Log.i("MySDK Billing Java", "CMCC SDK initialized");
            }
        }
        catch (Exception e) 
        {
    		Log.w("MySDK Billing Java", "CMCC SDK initialization failed.");
	    	e.printStackTrace();
        }
	}
	
   /**
     * 带参数对外暴露短信信息的计费点的初始化
     * @param activity
     * @param appName                                          游戏名称
     * @param provider                                         游戏 提供商名称
     * @param sendSMSTelNumber                游戏客服电话
     * @throws NotInChinaBillingSDKException 
     */
	public final void initializeWithGameInfo(Activity activity, String appName, String provider, String sendSMSTelNumber) throws NotInChinaBillingSDKException
    {
		// Any exception from GameInterface propagates to MyBilling's caller.
		GameInterface.initializeApp(activity, appName, provider, sendSMSTelNumber);
    }

    public final void doBilling(Context context, boolean useSMS, boolean isRepeated, String chineseBillingCode, ChinaBillingPayCallback onResult)
    {
		// The fourth GameInterface argument is always null here. Only useSMS, isRepeated and the
		// billing code come from the caller.
		GameInterface.doBilling(context, useSMS, isRepeated, chineseBillingCode, null, onResult);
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
    	// Defaults match MyBilling.doBilling: useSMS true, isRepeated false.
    	retryBillingWithOptions(context, true, false, chineseBillingCode, onResult);
    }
    
    /**
     * 尝试重新计费
     * @param context                      上下文
     * @param chineseBillingCode        计费点
     * @param onResult                       支付回调
     */
    public final void retryBillingWithOptions(Context context, boolean useSMS, boolean isRepeated, String chineseBillingCode, ChinaBillingPayCallback onResult) throws NotInChinaBillingSDKException
    {
		// Same argument order as doBilling, with null in the fourth position.
		GameInterface.retryBilling(context, useSMS, isRepeated, chineseBillingCode, null, onResult);
    }
    
    /**
     * 查询背景音乐状态，以便做出相应处理
     * @return 返回背景音乐的状态， if result equal Consts.MUSIC_IGNORE, then do nothing
     */
    public final int isMusicEnabled()
    {
    	int result = Consts.MUSIC_DISABLE;
    	// false maps to MUSIC_DISABLE and true maps to MUSIC_ENABLE.
    	boolean musicEnabled = GameInterface.isMusicEnabled();
    	if (!musicEnabled)
    	{   			
    		result = Consts.MUSIC_DISABLE;
    	} 
    	else if(musicEnabled)
    	{
    	    result = Consts.MUSIC_ENABLE;
    	}
    	else 
    	{
    	    result = Consts.MUSIC_IGNORE;
    	}
    	
    	return result;
    }
    
    /**
     * 退出界面,程序主动退出
     * @throws NotInChinaBillingSDKException 
     */
    public final void exit(Context context) throws NotInChinaBillingSDKException
    {
    	GameInterface.exit(context);
    }
    
    /**
     * 退出集成到游戏界面
     * @param context         当前上下文
     * @param exitCallBack    根据退出回调对象，来决策相关动作，是否真正退出游戏
     * @throws NotInChinaBillingSDKException 
     */
    public final void exitWithCallback(Context context, IChinaBillingExitCallBack exitCallBack) throws NotInChinaBillingSDKException
    {
        // exitCallBack extends GameInterface.GameExitCallback, so it is passed to GameInterface
        // unchanged.
        GameInterface.exit(context, exitCallBack);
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
    	// Uses the default store so both overloads share one dispatch.
    	this.viewMoreGamesInStore(context, Consts.GameStore.CMCC);
    }
    
    /**
     * 显示更多游戏
     */
    public final void viewMoreGamesInStore(Context context, Consts.GameStore store)
    {
    	// A null store throws NullPointerException in the switch. Consts.GameStore has only CMCC,
    	// so the default branch only logs a warning.
    	switch (store)
    	{
    	case CMCC:
    		GameInterface.viewMoreGames(context);
    		return;
    	default:
    		Log.w("MySDK Billing Java", "Calling viewMoreGames with unsupported Game Store " + store.toString());
    	}
    }
}
