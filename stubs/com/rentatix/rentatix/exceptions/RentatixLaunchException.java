// Stand-in for the Rentatix SDK, which cannot be had: only what SplashActivity uses.
package com.rentatix.rentatix.exceptions;

/**
 * Thrown when the Rentatix SDK's launch intent cannot be made.
 */
public class RentatixLaunchException extends Exception {
	private static final long serialVersionUID = 1L;

	public RentatixLaunchException(String message) {
		super(message);
	}
}
