/*
 * Carries one named string with its timestamp and its per-language texts. Every field starts null
 * or 0 and is filled through setters.
 */
package de.almelor.project.android.CompanyInfo.StringResources;

import java.util.List;

/**
 * One named string resource with its timestamp and its contents, one per language.
 */
public class StringResourceItem {

	private String mName = null;
	public String getName() {
		return mName;
	}
	public void setName(String name) {
		mName = name;
	}
	
	private int mTimestamp = 0;
	public int getTimestamp() {
		return mTimestamp;
	}
	public void setTimestamp(int timestamp) {
		mTimestamp = timestamp;
	}
	
	private List<StringContentItem> myStringContentItemList = null;
	public List<StringContentItem> getMyStringContentItemList() {
		return myStringContentItemList;
	}
	/**
	 * Keeps the caller's list itself, not a copy.
	 */
	public void setMyStringContentItemList(List<StringContentItem> stringContentItemList) {
		myStringContentItemList = stringContentItemList;
	}
	
}
