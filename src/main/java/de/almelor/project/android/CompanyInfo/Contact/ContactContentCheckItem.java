/*
 * Holds one option of a check-type field: key, value, image URL, title, text and a nested list of
 * form fields attached to that option.
 */
package de.almelor.project.android.CompanyInfo.Contact;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

public class ContactContentCheckItem implements Serializable {

    	private static final long serialVersionUID = 1L;

	    private String mKey;
	    private String mValue;
	    private String mImageURL;
	    private String mTitle;
	    private String mText;
	    private List<ContactContent> myContactContentList;
	    
	    public String getKey() {
	        return mKey;
	    }
	    public void setKey(String key) {
	        if (mKey != key) {
	            mKey = key;
	        }
	    }

	    public String getValue() {
	        return mValue;
	    }
	    public void setValue(String value) {
	        if (mValue != value) {
	        	mValue = value;
	        }
	    }
	    
	    public String getImageURL() {
	        return mImageURL;
	    }
	    public void setImageURL(String imageURL) {
	        if (mImageURL != imageURL) {
	        	mImageURL = imageURL;
	        }
	    }

	    public String getTitle() {
	        return mTitle;
	    }
	    public void setTitle(String title) {
	        if (mTitle != title) {
	        	mTitle = title;
	        }
	    }

	    public String getText() {
	        return mText;
	    }
	    public void setText(String text) {
	        if (mText != text) {
	        	mText = text;
	        }
	    }
	    
	    public List<ContactContent> getMyContactContentList() {
			return myContactContentList;
		}
	    
		public void setMyContactContentList(List<ContactContent> myContactContentList) {
			this.myContactContentList = myContactContentList;
		}
		
		public void writeObject(ObjectOutputStream out) throws IOException {
			out.writeObject(myContactContentList);
	    }
	    
		/**
		 * Reads back the single object that writeObject writes. The unchecked cast throws
		 * ClassCastException only when that object is not a List at all.
		 */
		@SuppressWarnings("unchecked")
		public void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			myContactContentList = (List<ContactContent>) in.readObject();
	    }

}
