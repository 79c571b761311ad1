/*
 * Holds one content part of a company info item: HTML and text bodies, a sort position, a
 * timestamp, the id of the owning item and a delete flag. CompanyInfoContentDBHelper fills these
 * objects from table rows and writes them back. The resolved getters pass a stored body and a
 * Context to StringResource before the value is used.
 */
package de.almelor.project.android.CompanyInfo.Database;

import android.content.Context;

import de.almelor.project.android.CompanyInfo.StringResources.StringResource;

public class CompanyInfoContent {

	private int mContentID;
	private String mHTMLContent;
	private String mTextContent;
	private int mSortID;
	private int mTimestamp;
	private int mCompanyInfoItemID;
	
	/**
	 * Kept only in memory: the helper's upsert and query neither write nor read this flag.
	 */
	private boolean mDelete;

	public int getContentID() {
		return mContentID;
	}

	public void setContentID(int value) {
		if( mContentID != value )
			mContentID = value;
	}

	/**
	 * Returns what StringResource makes of the raw HTML body for the given Context; the stored
	 * field itself is left unchanged.
	 */
	public String getHTMLContentResolved(Context myContext) {
		return(StringResource.getStringValue(mHTMLContent, myContext));
	}

	public String getHTMLContent() {
		return mHTMLContent;
	}

	public void setHTMLContent(String value) {
		if( mHTMLContent != value )
			mHTMLContent = value;
	}

	public String getTextContentResolved(Context myContext) {
		return(StringResource.getStringValue(mTextContent, myContext));
	}

	public String getTextContent() {
		return mTextContent;
	}

	public void setTextContent(String value) {
		if( mTextContent != value )
			mTextContent = value;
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
