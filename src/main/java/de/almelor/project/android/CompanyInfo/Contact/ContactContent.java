/*
 * Describes one field of a contact form: label, name, hint, current text, option items, display
 * type, and an optional mapping to a standard contact attribute. It also carries flags for
 * hashing, being required and saving content. The display type and the contact mapping arrive as
 * strings, and the two FromString methods turn them into the integer constants below. The class
 * uses default Java serialization of its instance fields.
 */
package de.almelor.project.android.CompanyInfo.Contact;

import java.io.Serializable;
import java.util.List;

public class ContactContent implements Serializable {

    	private static final long serialVersionUID = 1L;

	    /**
	     * Codes for the standard contact attribute a field maps to. setContactFieldFromString
	     * assigns 100 to 112, while the -1 set by the constructor means no mapping.
	     */
	    public static final int ContactField_Company = 100;
	    public static final int ContactField_FirstName = 101;
	    public static final int ContactField_LastName = 102;
	    public static final int ContactField_Position = 103;
	    public static final int ContactField_Street = 104;
	    public static final int ContactField_Zip = 105;
	    public static final int ContactField_City = 106;
	    public static final int ContactField_Country = 107;
	    public static final int ContactField_Phone = 108;
	    public static final int ContactField_Mobile = 109;
	    public static final int ContactField_Fax = 110;
	    public static final int ContactField_Email = 111;
	    public static final int ContactField_Website = 112;
	    
	    /**
	     * Display types 0 to 6, set through setContentTypeFromString. A type that is never set
	     * stays 0, the same value as Text.
	     */
	    public static final int ContactContentType_Text = 0;
	    public static final int ContactContentType_TextBox = 1;
	    public static final int ContactContentType_Select = 2;
	    public static final int ContactContentType_Check = 3;
	    public static final int ContactContentType_Photo = 4;
	    public static final int ContactContentType_BusinessCard = 5;
	    public static final int ContactContentType_Date = 6;
	    
	    private String mLabelText;
	    private String mName;
	    private String mHintText;
	    private String mContentText;
	    /**
	     * Typed as a list of Object. Under default serialization every element must itself be
	     * Serializable, or writing the object throws NotSerializableException.
	     */
	    private List<Object> mContentItems;
	    private int mContentType;
	    private int mContactField;
	    private boolean mUseForHash;
	    private boolean mRequired;
	    private boolean mSaveContent;
	    
	    public String getLabelText() {
	        return mLabelText;
	    }
	    public void setLabelText(String labelText) {
	        if (mLabelText != labelText) {
	            mLabelText = labelText;
	        }
	    }

	    public String getName() {
	        return mName;
	    }
	    public void setName(String name) {
	        if (mName != name) {
	        	mName = name;
	        }
	    }
	    
	    public String getHintText() {
	        return mHintText;
	    }
	    public void setHintText(String hintText) {
	        if (mHintText != hintText) {
	        	mHintText = hintText;
	        }
	    }
	    
	    public String getContentText() {
	        return mContentText;
	    }
	    public void setContentText(String contentText) {
	        if (mContentText != contentText) {
	        	mContentText = contentText;
	        }
	    }
	    
	    public List<Object> getContentItems() {
	        return mContentItems;
	    }
	    public void setContentItems(List<Object> contentItems) {
	        if (mContentItems != contentItems) {
	        	mContentItems = contentItems;
	        }
	    }
	    
	    public int getContentType() {
	    	return mContentType;
	    }
	    /**
	     * Private, so outside code can set the type only through setContentTypeFromString.
	     */
	    private void setContentType(int contentType) {
	        if (mContentType != contentType) {
	        	mContentType = contentType;
	        }
	    }
	    
	    public boolean getUseForHash() {
	        return mUseForHash;
	    }
	    public void setUseForHash(boolean useForHash) {
	        if (mUseForHash != useForHash) {
	            mUseForHash = useForHash;
	        }
	    }

	    public boolean getRequired() {
	        return mRequired;
	    }
	    public void setRequired(boolean required) {
	        if (mRequired != required) {
	        	mRequired = required;
	        }
	    }
	    
	    public boolean getSaveContent() {
	        return mSaveContent;
	    }
	    public void setSaveContent(boolean saveContent) {
	        if (mSaveContent != saveContent) {
	        	mSaveContent = saveContent;
	        }
	    }
	    
	    public int getmContactField() {
			return mContactField;
		}
		public void setmContactField(int mContactField) {
			this.mContactField = mContactField;
		}
		
		/**
		 * -1 matches none of the ContactField constants, which lets fields without a mapped
		 * attribute be told apart.
		 */
		public ContactContent() {
	    	mContactField = -1;
	    }

		/**
		 * Matching is exact but ignores case, so "textbox" gives 1, while "Text box" matches
		 * nothing and leaves the type unchanged. A null argument throws NullPointerException.
		 */
		public void setContentTypeFromString(String strType) {
	    	if(strType.compareToIgnoreCase("Text") == 0) {
	    		setContentType(ContactContentType_Text);
	    	} else if(strType.compareToIgnoreCase("TextBox") == 0) {
	    		setContentType(ContactContentType_TextBox);
	    	} else if(strType.compareToIgnoreCase("Photo") == 0) {
	    		setContentType(ContactContentType_Photo);
	    	} else if(strType.compareToIgnoreCase("Select") == 0) {
	    		setContentType(ContactContentType_Select);
	    	} else if(strType.compareToIgnoreCase("Check") == 0) {
	    		setContentType(ContactContentType_Check);
	    	} else if(strType.compareToIgnoreCase("Businesscard") == 0) {
	    		setContentType(ContactContentType_BusinessCard);
	    	} else if(strType.compareToIgnoreCase("Date") == 0) {
	    		setContentType(ContactContentType_Date);
	    	}
	    }
	    
	    /**
	     * Follows the same rules as the type parsing. "CONTACT_EMAIL" gives 111, and an unknown
	     * name keeps the previous value, which is -1 on a new instance. The argument must not be
	     * null.
	     */
	    public void setContactFieldFromString(String strContactField) {
	    	if(strContactField.compareToIgnoreCase("contact_company") == 0) {
	    		setmContactField(ContactField_Company);
	    	} else if(strContactField.compareToIgnoreCase("contact_firstname") == 0) {
	    		setmContactField(ContactField_FirstName);
	    	} else if(strContactField.compareToIgnoreCase("contact_lastname") == 0) {
	    		setmContactField(ContactField_LastName);
	    	} else if(strContactField.compareToIgnoreCase("contact_position") == 0) {
	    		setmContactField(ContactField_Position);
	    	} else if(strContactField.compareToIgnoreCase("contact_street") == 0) {
	    		setmContactField(ContactField_Street);
	    	} else if(strContactField.compareToIgnoreCase("contact_zip") == 0) {
	    		setmContactField(ContactField_Zip);
	    	} else if(strContactField.compareToIgnoreCase("contact_city") == 0) {
	    		setmContactField(ContactField_City);
	    	} else if(strContactField.compareToIgnoreCase("contact_country") == 0) {
	    		setmContactField(ContactField_Country);
	    	} else if(strContactField.compareToIgnoreCase("contact_phone") == 0) {
	    		setmContactField(ContactField_Phone);
	    	} else if(strContactField.compareToIgnoreCase("contact_mobile") == 0) {
	    		setmContactField(ContactField_Mobile);
	    	} else if(strContactField.compareToIgnoreCase("contact_fax") == 0) {
	    		setmContactField(ContactField_Fax);
	    	} else if(strContactField.compareToIgnoreCase("contact_email") == 0) {
	    		setmContactField(ContactField_Email);
	    	} else if(strContactField.compareToIgnoreCase("contact_website") == 0) {
	    		setmContactField(ContactField_Website);
	    	}
	    }
	    
}
