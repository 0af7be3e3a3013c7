/*
 * Adapts the SDK's IPayCallback to this package's listeners. onResult wraps the three SDK
 * arguments in one new BillingResult and passes that same object to every listener in the order
 * they were added. The constructor registers the first listener. addListener skips a listener
 * already present according to equals.
 */
package com.talrator.billing;

import cn.cmgame.billing.api.GameInterface;

import java.util.ArrayList;

/**
 * 支付回调
 */
public class ChinaBillingPayCallback implements GameInterface.IPayCallback {
	private ArrayList<IChinaBillingListener> listeners = new ArrayList<IChinaBillingListener>();
	
	public ChinaBillingPayCallback(final IChinaBillingListener listener)
	{
		listeners.add(listener);
	}
	
    public void onResult(int resultCode, String billingIndex, Object obj){		
        BillingResult br = new BillingResult();
        br.setResultCode(resultCode);
        br.setBillingIndex(billingIndex);
        br.setReturningObject(obj);
        
        for (final IChinaBillingListener listener: listeners)
        {
        	listener.onChinaBillingResult(br);
        }
    }
    
    public void addListener(final IChinaBillingListener listener)
    {
    	if (!listeners.contains(listener))
    	{
    		listeners.add(listener);
    	}
    }
}
