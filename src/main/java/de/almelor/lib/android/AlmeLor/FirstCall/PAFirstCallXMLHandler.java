/*
 * SAX handler that builds a PAFirstCallItem from the children of data/firstcall and, at the same
 * time, collects their raw text into a check string. The string is the hash phrase, then each of
 * short name, force close, configuration URL and message followed by "_", then the phrase again.
 * At endDocument its md5 is compared with the data/firstcall/hash element, and on any mismatch or
 * a missing hash the item is discarded, so getCurrentFirstCallItem returns null. Paths and text
 * come from the base class's currentPath and currentPropertyContent.
 */
package de.almelor.lib.android.AlmeLor.FirstCall;

import de.almelor.lib.android.AlmeLor.Helper.PAHelper;
import de.almelor.lib.android.AlmeLor.XMLParser.PABaseXMLHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PAFirstCallXMLHandler extends PABaseXMLHandler {

	private PAFirstCallItem mCurrentFirstCallItem;
	private StringBuilder mStringBuilder;
	private String mFirstCallXMLHash;
	
	/* getter methods */
	public PAFirstCallItem getCurrentFirstCallItem(){
		return mCurrentFirstCallItem;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		
	    /* process the XML in order of its structure */
	    if (this.currentPath.equals("data/firstcall") == true) {
		      // Initialize FirstCallItem object
	    		mCurrentFirstCallItem = new PAFirstCallItem();
	    		mStringBuilder = new StringBuilder();
	    		mStringBuilder.append(String.format("%s_", PAHelper.getHashPhrase()));
	  }
	    	    
	}
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// If the currentFirstCallItem object is not null we are in the firstcall tag
	    if (this.mCurrentFirstCallItem != null)
	    {
	    		// Pieces are appended in the order the elements occur in the XML, so the sender
	    		// must hash the fields in that same order. DeviceDBID, StoreLink and hash are not
	    		// part of the check string.
	    		if (this.currentPath.equalsIgnoreCase("data/firstcall/App_ShortName")) {
	    			if (this.currentPropertyContent.length() > 0) {
	    				mStringBuilder.append(String.format("%s_", this.currentPropertyContent.toString()));
		    			mCurrentFirstCallItem.setAppShortName(this.currentPropertyContent.toString());
	    			} else {
	    				// An empty value adds only "_", the same as formatting an empty string
	    				// with "%s_".
	    				mStringBuilder.append("_");
	    			}
	    			
	    		} 
	    		else if (this.currentPath.equalsIgnoreCase("data/firstcall/App_ForceClose")) {
	    			if (this.currentPropertyContent.length() > 0) {
	    				// parseBoolean gives true only for "true" in any letter case; the check
	    				// string gets the raw text, not the parsed value.
	    				mCurrentFirstCallItem.setForceClose(Boolean.parseBoolean(this.currentPropertyContent.toString()));
	    				mStringBuilder.append(String.format("%s_", this.currentPropertyContent.toString()));
	    			} else {
	    				mStringBuilder.append("_");
	    			}
	    		} 
	    		else if (this.currentPath.equalsIgnoreCase("data/firstcall/App_ConfigurationURL")) {
	    			if (this.currentPropertyContent.length() > 0) {
	    				mCurrentFirstCallItem.setAppConfigurationURL(this.currentPropertyContent.toString());
	    				mStringBuilder.append(String.format("%s_", this.currentPropertyContent.toString()));
	    			} else {
	    				mStringBuilder.append("_");
	    			}	    			
	    		} 
	    		else if (this.currentPath.equalsIgnoreCase("data/firstcall/App_Message")) {
	    			if (this.currentPropertyContent.length() > 0) {
	    				mCurrentFirstCallItem.setMessage(this.currentPropertyContent.toString());
	    				mStringBuilder.append(String.format("%s_", this.currentPropertyContent.toString()));
	    			} else {
	    				mStringBuilder.append("_");
	    			}
	    		} 
	    		else if (this.currentPath.equalsIgnoreCase("data/firstcall/App_DeviceDBID")) {
	    	        if (this.currentPropertyContent.length() > 0) {
	    	        		// Text that is not a valid int makes parseInt throw
	    	        		// NumberFormatException here.
	    	        		mCurrentFirstCallItem.setDeviceDBID(Integer.parseInt(this.currentPropertyContent.toString()));
	    	        }
	    		} 
	    		else if (this.currentPath.equalsIgnoreCase("data/firstcall/App_StoreLink")) {
	    			if (this.currentPropertyContent.length() > 0) {
	            		mCurrentFirstCallItem.setStoreLink(this.currentPropertyContent.toString());
	    			}
	    		}
	    		else if (this.currentPath.equalsIgnoreCase("data/firstcall/hash")) {
	    			if (this.currentPropertyContent.length() > 0) {
	            		mFirstCallXMLHash = this.currentPropertyContent.toString();
	    			}
	    		}
	      
	    }
	        // The checks above read currentPath and currentPropertyContent before the base handler
	        // gets the closing tag.
	        super.endElement(uri, localName, qName);
	}
	
	// drops the parsed item unless its hash matches the hash sent in the XML
	@Override
	public void endDocument() throws SAXException {
		// Example: with phrase P, short name abc, force close true, URL x and message m, the
		// string hashed is "P_abc_true_x_m_P".
		String myFirstCallString = null; 
		String myFirstCallHash = null;
		
	    if(mStringBuilder != null) {
	    		mStringBuilder.append(PAHelper.getHashPhrase());
	    		myFirstCallString = mStringBuilder.toString();
	    		myFirstCallHash = PAHelper.md5(myFirstCallString);
	    }
	    
		// Without a firstcall element the string stays null and the item is already null. If the
		// hash element is missing or differs, the parsed item is dropped.
		if (myFirstCallString != null && (mFirstCallXMLHash == null || !myFirstCallHash.equals(mFirstCallXMLHash))) {
			mCurrentFirstCallItem = null;
		}
		super.endDocument();
	}
	
}
