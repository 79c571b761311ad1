/*
 * Routes log messages to the android.util.Log call that matches a numeric level, and LogException
 * also prints the stack trace; any exception raised while logging is swallowed.
 */
package de.almelor.lib.android.AlmeLor.Helper;

import android.util.Log;

public class PALogger {
	/*
	 * Logs the message with the given log level
	 */
	public static void LogMessage(int logLevelCode, String sender, String message) {
		try {
			switch (logLevelCode) {
			case Log.ERROR:
				Log.e(sender, message);
				break;
			case Log.WARN:
				Log.w(sender, message);
				break;
			case Log.INFO:
				Log.i(sender, message);
				break;
			case Log.DEBUG:
				Log.d(sender, message);
				break;
			case Log.VERBOSE:
				Log.v(sender, message);
				break;
			// Unknown level codes, such as Log.ASSERT, fall back to verbose.
			default:
				Log.v(sender, message);
				break;
			}
		} catch (Exception ex) {
		}
	}

	public static void LogException(int logLevelCode, String sender, String message, Exception exception) {
		try {
			LogMessage(logLevelCode, sender, message);
			exception.printStackTrace();
		} catch (Exception ex) {
		}
	}
}
