/*
 * Holds one contact form configuration: enabled flag, sort order, contact type and the URLs for
 * the form, saving, listing and OCR. It also holds the plain field list, its tabbed variant with a
 * tab flag, user items, a list refresh interval and options for local saving and deletion. Getters
 * and setters expose each value one by one. writeObject and readObject write and read all fifteen
 * fields in one fixed order.
 */
package de.almelor.project.android.CompanyInfo.Contact;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

public class ContactConfiguration implements Serializable {

    	private static final long serialVersionUID = 1L;

	    private boolean mEnabled;
	    private int mSortID;
	    private String mContactURL;
	    private String mContactType;
	    private List<ContactContent> mContactContents;
	    private long mTimestamp;	    
	    private List<ContactContentTabItem> myContactContentTabItemList;
	    private List<ContactUserItem> myContactUserItemList;
	    private boolean usingTabs;
	    private String mSaveURL;
	    private String mListURL;
	    private boolean saveOwnReportsLocal;
	    private int myListRefreshInterval;
	    private boolean allowDelete;
	    private String mOCRUrl;
	    
	    /**
	     * Only enabled and allowDelete start true. usingTabs, saveOwnReportsLocal and the refresh
	     * interval keep the Java defaults false and 0, and the lists and remaining strings start
	     * null.
	     */
	    public ContactConfiguration() {
	    	mEnabled = true;
	    	mSortID = 0;
	    	mContactURL = null;
	    	mTimestamp = 0;
	    	allowDelete = true;
	    	mOCRUrl = null;
	    }
	    	    
	    public boolean getEnabled() {
	        return mEnabled;
	    }
	    public void setEnabled(boolean enabled) {
	        if (mEnabled != enabled) {
	            mEnabled = enabled;
	        }
	    }
	    
	    public int getSortID() {
	    	return mSortID;
	    }
	    public void setSortID(int sortID) {
	        if (mSortID != sortID) {
	        	mSortID = sortID;
	        }
	    }

	    public String getContactURL() {
	    	return mContactURL;
	    }
	    public void setContactURL(String contactURL) {
	        // The inequality guard does not change the outcome, since after the call the field
	        // equals the argument either way. For String and List values it compares references,
	        // not contents.
	        if (mContactURL != contactURL) {
	        	mContactURL = contactURL;
	        }
	    }

	    public String getContactType() {
	        return mContactType;
	    }
	    public void setContactType(String contactType) {
	        if (mContactType != contactType) {
	        	mContactType = contactType;
	        }
	    }
	    
	    public List<ContactContent> getContactContents() {
	        return mContactContents;
	    }
	    public void setContactContents(List<ContactContent> contactContents) {
	        if (mContactContents != contactContents) {
	        	mContactContents = contactContents;
	        }
	    }

		public long getTimestamp() {
			return mTimestamp;
		}
		/**
		 * Takes an int that is widened into the long field, so a timestamp above 2147483647 cannot
		 * be set through this method.
		 */
		public void setTimestamp(int timestamp) {
	        if (mTimestamp != timestamp) {
	            mTimestamp = timestamp;
	        }
		}

		public List<ContactContentTabItem> getMyContactContentTabItemList() {
			return myContactContentTabItemList;
		}

		public void setMyContactContentTabItemList(
				List<ContactContentTabItem> myContactContentTabItemList) {
			this.myContactContentTabItemList = myContactContentTabItemList;
		}

		public List<ContactUserItem> getMyContactUserItemList() {
			return myContactUserItemList;
		}

		public void setMyContactUserItemList(List<ContactUserItem> myContactUserItemList) {
			this.myContactUserItemList = myContactUserItemList;
		}

		public boolean isUsingTabs() {
			return usingTabs;
		}

		public void setUsingTabs(boolean usingTabs) {
			this.usingTabs = usingTabs;
		}

		public String getmSaveURL() {
			return mSaveURL;
		}

		public void setmSaveURL(String mSaveURL) {
			this.mSaveURL = mSaveURL;
		}

		public String getmListURL() {
			return mListURL;
		}

		public void setmListURL(String mListURL) {
			this.mListURL = mListURL;
		}

		public boolean isSaveOwnReportsLocal() {
			return saveOwnReportsLocal;
		}

		public void setSaveOwnReportsLocal(boolean saveOwnReportsLocal) {
			this.saveOwnReportsLocal = saveOwnReportsLocal;
		}

		public int getMyListRefreshInterval() {
			return myListRefreshInterval;
		}

		public void setMyListRefreshInterval(int myListRefreshInterval) {
			this.myListRefreshInterval = myListRefreshInterval;
		}

		public boolean isAllowDelete() {
			return allowDelete;
		}

		public void setAllowDelete(boolean allowDelete) {
			this.allowDelete = allowDelete;
		}

		public String getmOCRUrl() {
			return mOCRUrl;
		}

		public void setmOCRUrl(String mOCRUrl) {
			this.mOCRUrl = mOCRUrl;
		}

		/**
		 * Order and types here must match readObject exactly. The tab item list is written before
		 * usingTabs and the user item list after it, which differs from the field declaration
		 * order. A field added to one method must go into the other at the same position, or every
		 * later read picks up the wrong value.
		 */
		public void writeObject(ObjectOutputStream out) throws IOException {
			out.writeBoolean(mEnabled);
			out.writeInt(mSortID);
			out.writeObject(mContactURL);
			out.writeObject(mContactType);
			out.writeObject(mContactContents);
			out.writeLong(mTimestamp);
			out.writeObject(myContactContentTabItemList);
			out.writeBoolean(usingTabs);
			out.writeObject(myContactUserItemList);
			out.writeObject(mSaveURL);
			out.writeObject(mListURL);
			out.writeBoolean(saveOwnReportsLocal);
			out.writeInt(myListRefreshInterval);
			out.writeBoolean(allowDelete);
			out.writeObject(mOCRUrl);
	    }
	    
	    /**
	     * Reads back in the order writeObject writes. A stream written in any other order either
	     * throws or leaves values in the wrong fields.
	     */
	    @SuppressWarnings("unchecked")
		public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
	    	mEnabled = in.readBoolean();
	    	mSortID = in.readInt();
	    	mContactURL = (String)in.readObject();
	    	mContactType = (String)in.readObject();
	    	mContactContents = (List<ContactContent>) in.readObject();
	    	mTimestamp = in.readLong();
	    	myContactContentTabItemList = (List<ContactContentTabItem>) in.readObject();
	    	usingTabs = in.readBoolean();
	    	myContactUserItemList = (List<ContactUserItem>) in.readObject();
			mSaveURL = (String) in.readObject();
			mListURL = (String) in.readObject();
			saveOwnReportsLocal = in.readBoolean();
			myListRefreshInterval = in.readInt();
			allowDelete = in.readBoolean();
			mOCRUrl = (String) in.readObject();
	    }
	    
}
