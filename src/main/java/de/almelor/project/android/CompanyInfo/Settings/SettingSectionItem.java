/*
 * Groups settings under one title for the settings screen; the list is null until it is set.
 */
package de.almelor.project.android.CompanyInfo.Settings;

import java.util.List;

/**
 * A titled section of the settings screen with its settings.
 */
public class SettingSectionItem {

	private String mTitle;
	private List<SettingItem> mySettingItemList;

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public List<SettingItem> getMySettingItemList() {
		return mySettingItemList;
	}

	/**
	 * Keeps the caller's list itself, so adding to that list afterwards changes this section.
	 */
	public void setMySettingItemList(List<SettingItem> settingItemList) {
		mySettingItemList = settingItemList;
	}
}
