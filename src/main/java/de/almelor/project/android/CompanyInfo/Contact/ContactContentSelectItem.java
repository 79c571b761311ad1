/*
 * A key and value pair making up one option of a select field.
 */
package de.almelor.project.android.CompanyInfo.Contact;

import java.io.Serializable;

public class ContactContentSelectItem implements Serializable {

    	private static final long serialVersionUID = 1L;

    	private String mKey;
	    private String mValue;

		public ContactContentSelectItem() {
		}
		
		public ContactContentSelectItem(String key, String value) {
		    mKey = key;
		    mValue = value;
		}
	    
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
	    
	    /**
	     * The value, not the key, is the text form, so anything that renders the item through
	     * toString shows the value. A null value returns null.
	     */
	    @Override
		public String toString() {
			return getValue();
		}
}
