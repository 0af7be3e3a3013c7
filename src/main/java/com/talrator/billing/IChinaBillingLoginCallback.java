/*
 * The login callback type that setLoginListener passes straight to GameInterface.setLoginListener.
 */
package com.talrator.billing;

import cn.cmgame.billing.api.GameInterface;

public interface IChinaBillingLoginCallback extends GameInterface.ILoginCallback {
	void onResult(int resultCode, String result, Object extraData);    
}
