/*
 * Checked exception with a message only; a fixed serialVersionUID keeps its serialized form
 * stable.
 */
package com.talrator.exceptions;

/**
 * Thrown by a billing provider for an operation that its SDK does not support.
 */
public class NotInChinaBillingSDKException extends Exception {
	private static final long serialVersionUID = 1L;

	public NotInChinaBillingSDKException(String message) {
		super(message);
	}
}
