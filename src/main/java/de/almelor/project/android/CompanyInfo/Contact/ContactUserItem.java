/*
 * Serializable holder of a user's id and name, so it can be passed between components and listed
 * in adapters.
 */
package de.almelor.project.android.CompanyInfo.Contact;

import java.io.Serializable;

/**
 * A user a report can be assigned to.
 */
public class ContactUserItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private int mUserID;
	private String mUserName;

	/**
	 * This constructor leaves the name null and the id 0, so toString returns null until a name is
	 * set.
	 */
	public ContactUserItem() {
	}

	public ContactUserItem(String userName, int userID) {
		mUserName = userName;
		mUserID = userID;
	}

	public int getUserID() {
		return mUserID;
	}

	public void setUserID(int userID) {
		mUserID = userID;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String userName) {
		mUserName = userName;
	}

	/**
	 * Returns the user name, so an ArrayAdapter shows the name.
	 */
	@Override
	public String toString() {
		return mUserName;
	}
}
