/*
 * Holds the fields of one parsed feed entry, plus image state used while that entry is shown in a
 * list. Most members are plain getters and setters, but two getters derive values: the description
 * falls back to the summary, and the image URL is taken lazily from the first image-typed
 * enclosure and then cached. Enclosures are collected through addEnlosure, which creates the list
 * on first use, so getItemEnclosures returns null until one is added.
 */
package de.almelor.lib.android.AlmeLor.RSS;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PARSSItem {
	private String mItemTitle = null;
	private String mItemDescription = null;
	private String mItemLink = null;
	private String mItemAuthor = null;
	private String mItemID = null;
	private Date mItemPubDate = null;
	private Date mItemUpdateDate = null;
	private String mItemSummary = null;
	private String mItemContent = null;
	
	private String mImageURL = null;
	private Bitmap mImage = null;
	/**
	 * Flag for marking that the bitmap of this entry is being loaded; this class only stores it.
	 */
	private boolean mIsImageProcessing = false;
	
	private List <PAEnclosureItem> mItemEnclosures = null;
	
	private String contentEncoded = null;
	
	public String getItemTitle() {
		return mItemTitle;
	}
	public void setItemTitle(String mItemTitle) {
		// Like the other setters, this compares references only, so the field always ends up
		// holding the argument; the check just skips reassigning the same object.
		if(this.mItemTitle != mItemTitle)
			this.mItemTitle = mItemTitle;
	}
	
	public String getItemDescription() {
		// An entry that has only a summary still yields text here: with summary "abc" and no
		// description this returns "abc", while getItemSummary is unaffected.
		if(mItemDescription == null && mItemSummary != null)
			return mItemSummary;
		return mItemDescription;
	}
	public void setItemDescription(String mItemDescription) {
		if(this.mItemDescription != mItemDescription)
			this.mItemDescription = mItemDescription;
	}
	
	public String getItemLink() {
		return mItemLink;
	}
	public void setItemLink(String mItemLink) {
		if(this.mItemLink != mItemLink)
			this.mItemLink = mItemLink;
	}
	
	public String getItemAuthor() {
		return mItemAuthor;
	}
	public void setItemAuthor(String mItemAuthor) {
		if(this.mItemAuthor != mItemAuthor)
			this.mItemAuthor = mItemAuthor;
	}
	
	public String getItemID() {
		return mItemID;
	}
	public void setItemID(String mItemID) {
		if(this.mItemID != mItemID)
			this.mItemID = mItemID;
	}
	
	public Date getItemPubDate() {
		return mItemPubDate;
	}
	public void setItemPubDate(Date mItemPubDate) {
		if(this.mItemPubDate != mItemPubDate)
			this.mItemPubDate = mItemPubDate;
	}
	
	public Date getItemUpdateDate() {
		return mItemUpdateDate;
	}
	public void setItemUpdateDate(Date mItemUpdateDate) {
		if(this.mItemUpdateDate != mItemUpdateDate)
			this.mItemUpdateDate = mItemUpdateDate;
	}
	
	public String getItemSummary() {
		return mItemSummary;
	}
	public void setItemSummary(String mItemSummary) {
		if(this.mItemSummary != mItemSummary)
			this.mItemSummary = mItemSummary;
	}
	
	public String getItemContent() {
		return mItemContent;
	}
	public void setItemContent(String mItemContent) {
		if(this.mItemContent != mItemContent)
			this.mItemContent = mItemContent;
	}
	
	public String getImageURL() {
		// An explicitly set URL wins; otherwise only the first enclosure whose type starts with
		// "image" is examined. If its URL is null the loop still stops, null is returned, and the
		// scan repeats on the next call because nothing was cached.
		if(mImageURL == null && mItemEnclosures != null) {
			// use the first image enclosure
			for(PAEnclosureItem itm : mItemEnclosures) {
				if(itm.getType().startsWith("image")) {
					String url = itm.getURL();
					if(url != null)
						mImageURL = url;
					
					break;
				}
			}
		}
		return mImageURL;
	}
	public void setImageURL(String mImageURL) {
		if(this.mImageURL != mImageURL)
			this.mImageURL = mImageURL;
	}
	
	public Bitmap getImage() {
		return this.mImage;
	}
	public void setImage(Bitmap mImage) {
		if(this.mImage != mImage)
			this.mImage = mImage;
	}
	
	public boolean getIsImageProcessing() {
		return mIsImageProcessing;
	}
	public void setIsImageProcessing(boolean mIsImageProcessing) {
		if(this.mIsImageProcessing != mIsImageProcessing)
			this.mIsImageProcessing = mIsImageProcessing;
	}
	
	public List <PAEnclosureItem> getItemEnclosures() {
		return this.mItemEnclosures;
	}
	
	public void addEnlosure(PAEnclosureItem enclosure) {
		if(this.mItemEnclosures == null)
			this.mItemEnclosures = new ArrayList <PAEnclosureItem>();
		this.mItemEnclosures.add(enclosure);
	}
	
	public String getContentEncoded() {
		return contentEncoded;
	}
	public void setContentEncoded(String contentEncoded) {
		this.contentEncoded = contentEncoded;
	}
}
