/*
 * Checked exception that carries an integer code alongside the usual message or cause. The
 * constants name known codes, and a constructor without a code leaves it at 0.
 */
package com.bradetor.sdk.bl.network.error;

public class ApplicationError extends Exception {
	public static final int NO_NETWORK = 1;
	public static final int AUTHORIZATION_CANCELED = 2;

	public static final int REAUTHORIZATION_NEEDED = 190;

	private int code;

	public ApplicationError() {
		super();
	}

	/**
	 * Code 0 matches none of the named constants.
	 */
	public ApplicationError(String detailMessage) {
		this(0, detailMessage);
	}

	public ApplicationError(Throwable throwable) {
		this(0, throwable);
	}

	public ApplicationError(int code, String detailMessage) {
		super(detailMessage);
		this.code = code;
	}

	public ApplicationError(int code, Throwable throwable) {
		super(throwable);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
