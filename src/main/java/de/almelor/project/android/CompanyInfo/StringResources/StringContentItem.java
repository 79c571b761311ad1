/*
 * Carries one language's text of a string resource. stringID links it to its parent row and is 0
 * until set; language and value stay null until set.
 */
package de.almelor.project.android.CompanyInfo.StringResources;

/**
 * The value of a string resource in one language; stringID is the _id of its StringResourceItem row.
 */
public class StringContentItem {

	private int mStringID = 0;
	public int getStringID() {
		return mStringID;
	}
	public void setStringID(int stringID) {
		mStringID = stringID;
	}
	
	private String mLanguage = null;
	public String getLanguage() {
		return mLanguage;
	}
	public void setLanguage(String language) {
		mLanguage = language;
	}
	
	private String mValue = null;
	public String getValue() {
		return mValue;
	}
	public void setValue(String value) {
		mValue = value;
	}
	
}
