/*
 * Holds one parsed feed channel: text fields, a publication date, an optional channel image and
 * the list of items. The list adapter in PARSSElementBuilder reads the items through getItemList
 * on every count and bind, and uses getImage as the fallback picture for items without their own
 * image.
 */
package de.almelor.lib.android.AlmeLor.RSS;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PARSSChannelItem {
	
	private String mChannelTitle = null;
	public String getChannelTitle() {
		return mChannelTitle;
	}
	public void setChannelTitle(String channelTitle) {
		if (mChannelTitle != channelTitle) {
			mChannelTitle = channelTitle;
		}
	}

	private String mChannelLink = null;
	public String getChannelLink() {
		return mChannelLink;
	}
	public void setChannelLink(String channelLink) {
		if (mChannelLink != channelLink) {
			mChannelLink = channelLink;
		}
	}

	private String mChannelDescription = null;
	public String getChannelDescription() {
		return mChannelDescription;
	}
	public void setChannelDescription(String channelDescription) {
		if (mChannelDescription != channelDescription) {
			mChannelDescription = channelDescription;
		}
	}

	private String mChannelLanguage = null;
	public String getChannelLanguage() {
		return mChannelLanguage;
	}
	public void setChannelLanguage(String channelLanguage) {
		if (mChannelLanguage != channelLanguage) {
			mChannelLanguage = channelLanguage;
		}
	}

	private String mChannelCopyright = null;
	public String getChannelCopyright() {
		return mChannelCopyright;
	}
	public void setChannelCopyright(String channelCopyright) {
		if (mChannelCopyright != channelCopyright) {
			mChannelCopyright = channelCopyright;
		}
	}

	private Date mChannelPubDate = null;
	public Date getChannelPubDate() {
		return mChannelPubDate;
	}
	public void setChannelPubDate(Date channelPubDate) {
		if (mChannelPubDate != channelPubDate) {
			mChannelPubDate = channelPubDate;
		}
	}

	private PARSSImage mImage = null;
	public PARSSImage getImage() {
		return mImage;
	}
	public void setImage(PARSSImage image) {
		if (mImage != image) {
			mImage = image;
		}
	}	

	/**
	 * Starts null; getItemList returns null until a list is set or the first item is added.
	 */
	private List<PARSSItem> mItemList = null;
	public List<PARSSItem> getItemList() {
		return mItemList;
	}
	public void setItemList(List<PARSSItem> itemList) {
		if (mItemList != itemList) {
			// Stores the caller's list reference itself, so later changes to that list show
			// through getItemList.
			mItemList = itemList;
		}
	}
	/**
	 * Creates an ArrayList on first use, so items can be added without setting a list first; null
	 * items are added as they are.
	 */
	public void addRSSItem(PARSSItem item) {
		if (mItemList == null) {
			mItemList = new ArrayList<PARSSItem>();
		}		
		mItemList.add(item);
	}
	
	
	
}
