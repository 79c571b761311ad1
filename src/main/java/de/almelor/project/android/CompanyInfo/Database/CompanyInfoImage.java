/*
 * Holds one image entry of a company info item: its URL, sort position, timestamp, owning item id
 * and a delete flag. CompanyInfoImageDBHelper converts these objects to and from table rows.
 */
package de.almelor.project.android.CompanyInfo.Database;

public class CompanyInfoImage {

	private int mImageID;
	private String mImageURL;
	private int mSortID;
	private int mTimestamp;
	private int mCompanyInfoItemID;
	
	/**
	 * Only in memory: the helper neither stores nor loads this flag.
	 */
	private boolean mDelete;

	public int getImageID() {
		return mImageID;
	}

	public void setImageID(int value) {
		if( mImageID != value )
			mImageID = value;
	}

	public String getImageURL() {
		return mImageURL;
	}

	public void setImageURL(String value) {
		// This compares references, so an equal but distinct string is still assigned; the result
		// is the same as a plain assignment.
		if( mImageURL != value )
			mImageURL = value;
	}

	public int getSortID() {
		return mSortID;
	}

	public void setSortID(int value) {
		if( mSortID != value )
			mSortID = value;
	}

	public int getTimestamp() {
		return mTimestamp;
	}

	public void setTimestamp(int value) {
		if( mTimestamp != value )
			mTimestamp = value;
	}

	public int getCompanyInfoItemID() {
		return mCompanyInfoItemID;
	}

	public void setCompanyInfoItemID(int value) {
		if( mCompanyInfoItemID != value )
			mCompanyInfoItemID = value;
	}

	public boolean getDelete() {
		return mDelete;
	}

	public void setDelete(boolean value) {
		if( mDelete != value )
			mDelete = value;
	}
}
