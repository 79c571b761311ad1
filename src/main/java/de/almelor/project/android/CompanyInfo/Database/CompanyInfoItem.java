/*
 * Holds the top-level company info record (an id, an HTML content URL and a timestamp) together
 * with its content parts and images. CompanyInfoItemDBHelper fills the two lists by querying the
 * other two helpers for rows that carry this item's id.
 */
package de.almelor.project.android.CompanyInfo.Database;

import java.util.List;

public class CompanyInfoItem {

	private int mCompanyInfoItemID;
	private String mHTMLContentURL;
	private int mTimestamp;
	
	/**
	 * The item helper's upsert does not store these lists. The setters keep the given list itself,
	 * so later changes to that list are seen here.
	 */
	private List<CompanyInfoContent> mContentParts;
	private List<CompanyInfoImage> mImages;

	public int getCompanyInfoItemID() {
		return mCompanyInfoItemID;
	}

	public void setCompanyInfoItemID(int value) {
		if( mCompanyInfoItemID != value )
			mCompanyInfoItemID = value;
	}

	public String getHTMLContentURL() {
		return mHTMLContentURL;
	}

	public void setHTMLContentURL(String value) {
		if( mHTMLContentURL != value )
			mHTMLContentURL = value;
	}

	public int getTimestamp() {
		return mTimestamp;
	}

	public void setTimestamp(int value) {
		if( mTimestamp != value )
			mTimestamp = value;
	}

	public List<CompanyInfoContent> getContentParts() {
		return mContentParts;
	}

	public void setContentParts(List<CompanyInfoContent> value) {
		if( mContentParts != value )
			mContentParts = value;
	}
	
	public List<CompanyInfoImage> getImages() {
		return mImages;
	}

	public void setImages(List<CompanyInfoImage> value) {
		if( mImages != value )
			mImages = value;
	}
}
