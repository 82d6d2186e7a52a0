/*
 * Checked exception carrying only a message; constructing one also writes a debug log entry.
 */
package com.tordaro.SmartQuickSettings.classes;

import com.tordaro.SmartQuickSettings.util.Logger;

public class ApplicationsException extends Exception {

	private static final long serialVersionUID = 4675527342079391938L;

	private static final String LOG_TAG1 = "ApplicationsException";
	private static final String LOG_TAG2 = "QuickSettings";

	public ApplicationsException(String message) {
		super(message);
		Logger.d(LOG_TAG1, LOG_TAG2, "ApplicationsException()");
	}
}
