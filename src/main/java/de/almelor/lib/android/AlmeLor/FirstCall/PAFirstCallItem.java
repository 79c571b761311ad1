/*
 * Parcelable value object for the first call reply: force-close flag, app short name,
 * configuration URL, message, store link and device DB id. writeToParcel writes message,
 * force-close flag, configuration URL, device DB id, short name and store link, in that order. The
 * Parcel constructor reads them back in the same order, so a change to one needs the same change
 * to the other. CREATOR is the entry point Android uses to rebuild instances.
 */
package de.almelor.lib.android.AlmeLor.FirstCall;

import android.os.Parcel;
import android.os.Parcelable;

public class PAFirstCallItem implements Parcelable
{
	// member variables
	private boolean mForceClose;
	private String mAppShortName;
	private String mAppConfigurationURL;
	private String mMessage;
	private String mStoreLink;
	private int mDeviceDBID;

	// getter and setter methods
	public String getMessage() {
		return this.mMessage;
	}

	public void setMessage(String message) {
		// The String setters compare references, so a different String with equal text is still
		// assigned, which has the same effect.
		if (this.mMessage != message) {
			this.mMessage = message;
		}
	}

	public boolean getForceClose() {
		return this.mForceClose;
	}

	public void setForceClose(boolean forceClose) {
		if (this.mForceClose != forceClose) {
			this.mForceClose = forceClose;
		}
	}

	public String getAppConfigurationURL() {
		return this.mAppConfigurationURL;
	}

	public void setAppConfigurationURL(String appConfigurationURL) {
		if (this.mAppConfigurationURL != appConfigurationURL) {
			this.mAppConfigurationURL = appConfigurationURL;
		}
	}

	public int getDeviceDBID() {
		return this.mDeviceDBID;
	}

	public void setDeviceDBID(int deviceDBID) {
		if (this.mDeviceDBID != deviceDBID) {
			this.mDeviceDBID = deviceDBID;
		}
	}

	public String getAppShortName() {
		return this.mAppShortName;
	}

	public void setAppShortName(String appShortName) {
		if (this.mAppShortName != appShortName) {
			this.mAppShortName = appShortName;
		}
	}

	public String getStoreLink() {
		return this.mStoreLink;
	}

	public void setStoreLink(String storeLink) {
		if (this.mStoreLink != storeLink) {
			this.mStoreLink = storeLink;
		}
	}

	public PAFirstCallItem() {
		super();
	}

	// implement the Parcelable
	public PAFirstCallItem(Parcel source)
	{
		this.mMessage = source.readString();
		// The boolean travels as an int: writeToParcel writes 1 or 0, and any value other than 1
		// reads back as false.
		this.mForceClose = source.readInt() == 1 ? true : false;
		this.mAppConfigurationURL = source.readString();
		this.mDeviceDBID = source.readInt();
		this.mAppShortName = source.readString();
		this.mStoreLink = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		/*
		 * we have to write the values to the parcel in the same order!
		 */
		dest.writeString(this.mMessage);
		dest.writeInt(this.mForceClose ? 1 : 0);
		dest.writeString(this.mAppConfigurationURL);
		dest.writeInt(this.mDeviceDBID);
		dest.writeString(this.mAppShortName);
		dest.writeString(this.mStoreLink);
	}

	/**
	 * Parcelable requires a public static field with exactly this name for unparcelling.
	 */
	public static final Creator<PAFirstCallItem> CREATOR = 

			new Creator<PAFirstCallItem>() {

		@Override
		public PAFirstCallItem[] newArray(int size) {
			return new PAFirstCallItem[size];
		}

		@Override
		public PAFirstCallItem createFromParcel(Parcel source) {
			return new PAFirstCallItem(source);
		}
	};

}
