/*
 * Callback that receives the BillingResult of each finished billing request.
 */
package com.talrator.billing;

/**
 * 计费结果监听, added to a ChinaBillingPayCallback.
 */
public interface IChinaBillingListener {
	void onChinaBillingResult(BillingResult result);
}
