/*
 * Compile-time settings and result codes shared by the billing classes. ACTUAL_BILLING_PROVIDER
 * selects the provider that MyBilling creates.
 */
package com.talrator.billing;

public class Consts {
	public enum ActualBillingProviders {
		CMCC,
		TouchPay,
		None
	}
	/**
	 * Changing this value switches MyBilling.initializeApp to the other provider class.
	 */
	public static final ActualBillingProviders ACTUAL_BILLING_PROVIDER  = ActualBillingProviders.CMCC;

    
    public static final int LOGIN_SUCCESS_EXPLICIT = 2;
    public static final int LOGIN_SUCCESS_IMPLICIT = 1;
    public static final int LOGIN_FAILED_EXPLICIT = 22;
    public static final int LOGIN_FAILED_IMPLICIT = 11;
    public static final int LOGIN_UNKOWN = 0;

    /**
     * Codes returned by the isMusicEnabled methods.
     */
    public static final int MUSIC_DISABLE = 0;
    public static final int MUSIC_ENABLE = 1;
    public static final int MUSIC_IGNORE = 2;
        
    public enum GameStore {
    	CMCC(0);

    	/**
    	 * The id argument is not stored.
    	 */
    	GameStore(int id) {
    	}
    }
}
