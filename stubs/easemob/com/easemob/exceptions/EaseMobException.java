// Stand-in for the Easemob 2 chat SDK (in memory): called members only.
package com.easemob.exceptions;

/**
 * A failed chat call. Codes used here: -1001 network, -1005 invalid user or password,
 * -1015 user already exists, -1025 illegal user name, -1100 not logged in.
 */
public class EaseMobException extends Exception {
	private static final long serialVersionUID = 1L;
	private final int errorCode;

	public EaseMobException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
