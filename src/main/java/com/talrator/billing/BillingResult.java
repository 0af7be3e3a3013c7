/*
 * Carries one payment outcome to IChinaBillingListener instances. Its setters are protected, so
 * outside the package only subclasses can fill it. ChinaBillingPayCallback.onResult sets only
 * resultCode, billingIndex and returningObject. In that path operator therefore stays 0, and code
 * and desc stay null.
 */
package com.talrator.billing;

public class BillingResult {
    /**
     * resultCode is copied unchanged from the SDK callback, so these constants are compared
     * against the SDK's own codes.
     */
    public static final int BILLING_RESULT_NONE = 0;
    public static final int BILLING_RESULT_SUCCESS = 1;
    public static final int BILLING_RESULT_FAILED = 2;
    public static final int BILLING_RESULT_CANCELLED = 3;
    private int resultCode;
    private String billingIndex;						//反馈计费点
    private Object returningObject;						//反馈数据
    private int operator;
    private String code;							//计费点的信息编码
    private String desc;							//计费点信息的描述

	public int getResultCode() {
		return resultCode;
	}

	public String getBillingIndex() {
		return billingIndex;
	}

	public Object getReturningObject() {
		return returningObject;
	}

	public int getOperator() {
		return operator;
	}

	public String getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}

	protected void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	protected void setBillingIndex(String billingIndex) {
		this.billingIndex = billingIndex;
	}

	protected void setReturningObject(Object returningObject) {
		this.returningObject = returningObject;
	}

	protected void setOperator(int operator) {
		this.operator = operator;
	}

	protected void setCode(String code) {
		this.code = code;
	}

	protected void setDesc(String desc) {
		this.desc = desc;
	}

    @Override
	public String toString() {
		return "BillingResult [resultCode=" + resultCode + ", billingIndex="
				+ billingIndex + ", returningObject=" + returningObject
				+ ", operator=" + operator + ", code=" + code + ", desc="
				+ desc + "]";
	}

	/**
	 * Each value, numbers included, is written as a quoted string; a null field becomes the text
	 * null inside quotes. For example, resultCode 1 and billingIndex "001" produce {"resultCode":
	 * "1","billingIndex": "001", and then the remaining fields.
	 */
	public String toJSON() {
		return "{\"resultCode\": \"" + resultCode + "\"," 
				+ "\"billingIndex\": \"" + billingIndex + "\"," 
				+ "\"returningObject\": \"" + returningObject + "\","
				+ "\"operator\": \"" + operator + "\"," 
				+ "\"code\": \"" + code + "\"," 
				+ "\"desc\": \"" + desc + "\"}";
	}
    
}
