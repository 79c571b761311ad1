package de.calmero.project.android.smingo.calmero.c2dm;

import de.almelor.project.android.CompanyInfo.c2dm.CompanyInfoC2DMReceiver;

public class C2DMReceiver extends CompanyInfoC2DMReceiver {

	//this is the senderid to use with the c2dm framework
	private final static String SENDER_ID = "sender@mail.example";
	
	/**
	 * The no-argument constructor hands the fixed sender id to the base receiver.
	 */
	public C2DMReceiver() {
		super(SENDER_ID);
	}

}
