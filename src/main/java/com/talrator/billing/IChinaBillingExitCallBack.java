package com.talrator.billing;

import cn.cmgame.billing.api.GameInterface;

/**
 * 退出界面回调接口
 *
 */
public interface IChinaBillingExitCallBack extends GameInterface.GameExitCallback{
	/**
     * 当用户确认退出游戏时
     */
    void onConfirmExit();

    /**
     * 当用户决定不退出游戏继续游戏时
     */
    void onCancelExit();
}
