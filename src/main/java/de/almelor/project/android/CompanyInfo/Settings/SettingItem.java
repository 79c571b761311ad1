/*
 * Carries one setting from its definition to the settings screen. Every field starts null and is
 * filled through setters, and the choice map matters only for a select type.
 */
package de.almelor.project.android.CompanyInfo.Settings;

import java.util.HashMap;

/**
 * One setting: its title, description, type, preference key, default value and, for a select,
 * its key/value choices.
 */
public class SettingItem {

	private String mTitle;
	private String mDescription;
	private String mType;
	private String mKey;
	private String mValue;
	private HashMap<String, String> mySelectValues;

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		mType = type;
	}

	public String getKey() {
		return mKey;
	}

	public void setKey(String key) {
		mKey = key;
	}

	public String getValue() {
		return mValue;
	}

	public void setValue(String value) {
		mValue = value;
	}

	/**
	 * Keeps the caller's map itself, so later changes to that map show up here too.
	 */
	public void setMySelectValues(HashMap<String, String> selectValues) {
		mySelectValues = selectValues;
	}
}
