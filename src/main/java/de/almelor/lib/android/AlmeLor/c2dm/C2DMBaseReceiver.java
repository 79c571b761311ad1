/*
 * Turns push service intents into calls on abstract methods that a subclass implements.
 * C2DMBroadcastReceiver forwards each broadcast to this service. onHandleIntent sorts the intents
 * by action. For registration results, handleRegistration first updates the id kept by
 * C2DMessaging and then calls the matching method, so that method already sees the new stored
 * state.
 */
package de.almelor.lib.android.AlmeLor.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Service that gets the push service's intents from C2DMBroadcastReceiver. A REGISTRATION result
 * stores or clears the registration id and calls onRegistrered, onUnregistered or onError; a
 * RECEIVE message goes to onMessage.
 */
public abstract class C2DMBaseReceiver extends IntentService {
	
	protected String mSenderId;

	public C2DMBaseReceiver(String senderId) {
		// The sender id also names the worker thread.
		super(senderId);
		mSenderId = senderId;
	}

	public abstract void onRegistrered(Context context, String registrationId);
	
	public abstract void onUnregistered(Context context);
	
	protected abstract void onMessage(Context context, Intent intent);
	
	public abstract void onError(Context context, String errorId);

	@Override
	protected void onHandleIntent(Intent intent) {
		// The callbacks get the application context, not the service instance.
		Context context = getApplicationContext();
		// Putting the constant first keeps a null action from throwing. Intents with any other
		// action, or none, are dropped without any callback.
		if (C2DMessaging.kREGISTRATION.equals(intent.getAction())) {
			handleRegistration(context, intent);
		} else if (C2DMessaging.kRECEIVE.equals(intent.getAction())) {
			onMessage(context, intent);
		}
	}

	private void handleRegistration(Context context, Intent intent) {
		String registrationId = intent.getStringExtra("registration_id");
		String error = intent.getStringExtra("error");
		String unregistered = intent.getStringExtra("unregistered");

		// Precedence is error, then unregistered, then registration_id. An intent with none of the
		// three extras does nothing, and an error leaves the stored id as it was.
		if (error != null) {
			onError(context, error);
		} else if (unregistered != null) {
			// The id is cleared before onUnregistered runs, so the callback already sees the
			// cleared state.
			C2DMessaging.clearRegistrationId(context);
			onUnregistered(context);
		} else if (registrationId != null) {
			C2DMessaging.setRegistrationId(context, registrationId);
			onRegistrered(context, registrationId);
		}
	}
}
