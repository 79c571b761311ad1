/*
 * Holds one preview entry in two parts: the fields kept in the database (row id, file path,
 * product name, timestamp) and the display fields used by the pager (image URL, asset id,
 * processing flag, bitmap). Constructors without an id set databaseID to -1, which marks an item
 * that has no row yet. The four-argument constructor rebuilds an item from a stored row.
 * Parcelling carries only the four stored fields.
 */
package de.almelor.project.android.CompanyInfo.Preview;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * An implementation for an preview item.
 */
public class PreviewItem implements Parcelable{

	/**
	 * Row id of the stored entry, or -1 when the item was built without one.
	 */
	private int databaseID;

	private long timestamp;
	private int assetID;

	private String path;

	private String productName;

	private String mImageURL;

	public String getmImageURL() {
		return mImageURL;
	}

	public void setmImageURL(String mImageURL) {
		this.mImageURL = mImageURL;
	}

	private boolean mIsImageProcessing;

	public boolean ismIsImageProcessing() {
		return mIsImageProcessing;
	}

	public void setmIsImageProcessing(boolean mIsImageProcessing) {
		this.mIsImageProcessing = mIsImageProcessing;
	}

	private Bitmap mBitmap;

	public Bitmap getmBitmap() {
		return mBitmap;
	}

	public void setmBitmap(Bitmap mBitmap) {
		this.mBitmap = mBitmap;
	}

	public int getAssetID() {
		return assetID;
	}

	public void setAssetID(int assetID) {
		this.assetID = assetID;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getDatabaseID() {
		return databaseID;
	}

	public void setDatabaseID(int databaseID) {
		this.databaseID = databaseID;
	}

	public PreviewItem(){
		this.databaseID = -1;
	}

	/**
	 * Delegates with asset id -1 and a null product name, so a pager page built from this item
	 * gets no title bar.
	 */
	public PreviewItem(String aImageURL) {
		this(aImageURL, -1, null);
	}

	public PreviewItem(String aImageURL, int aAssetID, String aProductName) {
		this.mImageURL = aImageURL;
		this.assetID = aAssetID;
		this.productName = aProductName;
		this.databaseID = -1;
	}


	/**
	 * Fills only the stored fields, as read from a row; image URL, asset id and bitmap stay unset.
	 */
	public PreviewItem(int id, String previewPath, String productName, long timestamp) {
		this.databaseID = id;
		this.path = previewPath;
		this.productName = productName;
		this.timestamp = timestamp;
	}

	public static final Parcelable.Creator<PreviewItem> CREATOR = new Parcelable.Creator<PreviewItem>() {

		@Override
		public PreviewItem createFromParcel(Parcel source) {

			return new PreviewItem(source);
		}

		@Override
		public PreviewItem[] newArray(int size) {
			return new PreviewItem[size];
		}
	};


	// Only the database fields are parcelled; image URL, asset id and bitmap are not.
	public PreviewItem(Parcel source) {
		this.databaseID = source.readInt();
		this.path = source.readString();
		this.productName = source.readString();
		this.timestamp = source.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in the Parcel constructor (int, string,
		// string, long), or the fields are read back into the wrong members.
		dest.writeInt(this.databaseID);
		dest.writeString(this.path);
		dest.writeString(this.productName);
		dest.writeLong(this.timestamp);

	}
}
