/*
 * Receives push-messaging callbacks from its base receiver and only logs each one at debug level.
 * Registration strings, message intents and error ids are not stored or passed on anywhere, so
 * nothing outside the log sees them.
 */
package de.almelor.lib.android.AlmeLor.c2dm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import de.almelor.lib.android.AlmeLor.Helper.PALogger;

public class C2DMReceiver extends C2DMBaseReceiver {

	private static final String kLOGTAG = "PAC2DMReceiver";
	
	/**
	 * The no-argument constructor passes a fixed sender string to the base receiver. What that
	 * value means is decided by the base class.
	 */
	public C2DMReceiver() {
		super("push.sender@mail.example");
	}

	//*************************************************************************************
	
	@Override
	public void onRegistrered(Context context, String registration) {
		// The registration string is neither saved nor forwarded, so nothing in this class can use
		// it later.
		PALogger.LogMessage(Log.DEBUG, kLOGTAG, "Registration done");
	}

	//*************************************************************************************
	
	@Override
	public void onUnregistered(Context context) {
		PALogger.LogMessage(Log.DEBUG, kLOGTAG, "Unregistration done");
	}

	//*************************************************************************************
	
	@Override
	protected void onMessage(Context context, Intent intent) {
		// The intent's extras are never read; only the arrival of a message is recorded.
		PALogger.LogMessage(Log.DEBUG, kLOGTAG, "Message received");
	}

	//*************************************************************************************
	
	@Override
	public void onError(Context context, String errorId) {
		// Each known error id is logged at debug level. Any other id matches no branch and is not
		// logged.
		if (errorId.equals("SERVICE_NOT_AVAILABLE")) { 
            // Each branch calls equals on errorId, so a null id throws NullPointerException at the
            // first comparison instead of falling through silently.
            PALogger.LogMessage(Log.DEBUG, kLOGTAG, "Error: Service not available");
        }
        else if (errorId.equals("ACCOUNT_MISSING")) { 
        	PALogger.LogMessage(Log.DEBUG, kLOGTAG, "Error: Account missing");
        }
        else if (errorId.equals("AUTHENTICATION_FAILED")) { 
        	PALogger.LogMessage(Log.DEBUG, kLOGTAG, "Error: Authentication failed");
        }
        else if (errorId.equals("TOO_MANY_REGISTRATIONS")) { 
        	PALogger.LogMessage(Log.DEBUG, kLOGTAG, "Error: Too many registrations");
        }
        else if (errorId.equals("INVALID_SENDER")) { 
        	PALogger.LogMessage(Log.DEBUG, kLOGTAG, "Error: Invalid sender");
        }
        else if (errorId.equals("PHONE_REGISTRATION_ERROR")) { 
        	PALogger.LogMessage(Log.DEBUG, kLOGTAG, "Error: Phone registration error");
        }
        else if (errorId.equals("INVALID_PARAMETERS")) { 
        	PALogger.LogMessage(Log.DEBUG, kLOGTAG, "Error: Invalid parameters");
        }
	}
}
