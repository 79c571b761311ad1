/*
 * Holds one enclosure's URL, type and length as plain mutable fields; each setter compares by
 * reference and assigns only when the value differs.
 */
package de.almelor.lib.android.AlmeLor.RSS;

public class PAEnclosureItem {

	private String mURL = null;
	public String getURL() {
		return mURL;
	}
	public void setURL(String URL) {
		if (mURL != URL) {
			mURL = URL;
		}
	}
	
	private String mType = null;
	public String getType() {
		return mType;
	}
	public void setType(String Type) {
		if (mType != Type) {
			mType = Type;
		}
	}
	
	private int mLength = 0;
	public int getLength() {
		return mLength;
	}
	public void setLength(int Length) {
		if (mLength != Length) {
			mLength = Length;
		}
	}
	
}
