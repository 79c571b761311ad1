package de.almelor.project.android.CompanyInfo.Contact;

import android.app.AlertDialog;
import android.os.Handler;
import android.util.SparseIntArray;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.lib.android.AlmeLor.PACodeReader.PACodeReaderVCardItem;
import de.almelor.lib.android.AlmeLor.PACodeReader.PACodeReaderVCardItem.AddressItem;
import de.almelor.lib.android.AlmeLor.PACodeReader.PACodeReaderVCardItem.DetailsType;
import de.almelor.lib.android.AlmeLor.PACodeReader.PACodeReaderVCardItem.EmailItem;
import de.almelor.lib.android.AlmeLor.PACodeReader.PACodeReaderVCardItem.PhoneItem;
import de.almelor.lib.android.AlmeLor.PACodeReader.PACodeReaderVCardItem.PhoneType;
import de.almelor.lib.android.AlmeLor.PACodeReader.PACodeReaderVCardItem.WebsiteItem;
import de.almelor.lib.android.AlmeLor.PADownloader.PADownloadParser;
import de.almelor.lib.android.AlmeLor.PADownloader.PADownloadParser.PADownloadParserListener;
import de.almelor.lib.android.AlmeLor.XMLParser.PABaseXMLParser;
import de.almelor.lib.android.AlmeLor.XMLParser.PABaseXMLParser.OnBaseXMLParserStateChangedListener;
import de.almelor.project.android.CompanyInfo.BaseDialogFragment;
import de.almelor.project.android.CompanyInfo.OCR.OCRItem;
import de.almelor.project.android.CompanyInfo.OCR.OCRXMLHandler;
import de.almelor.project.android.CompanyInfo.ReportListDatabase.ReportlistItem;
import java.io.UnsupportedEncodingException;

/**
 * Contact form dialog. It can be filled from a vCard, from OCR results, or from a stored report
 * whose attribute, photo and business card data are downloaded first.
 */
public class ContactDialogFragment extends BaseDialogFragment {

	private LinearLayout mContentView;
	
	private ScrollView mScrollView;
	
	private Button mBtnSend, mBtnSave;
	
	private final Handler mHandler = new Handler();
	private SmoothScrollRunnable mSmoothScrollRunnable;
	
	private boolean mUserActionAllowed = true;
	
	/**
	 * Maps field codes to view tags: 100 organization, 101 first name, 102 last name, 103 title,
	 * 104 street, 105 zip, 106 city, 107 country, 108 phone, 109 mobile, 110 fax, 111 email, 112
	 * website. SparseIntArray.get returns 0 for a missing key, so 0 means the form has no such
	 * field.
	 */
	private SparseIntArray myCodeReaderTags;
	
	private ReportlistItem myActualReportlistItem;
	
	private boolean attributesDone = false;
	private boolean fotosDone = false;
	private boolean businesscardDone = false;
	
	private void scrollTo(int y) {
        // Does nothing while there is no scroll view.
        if (mScrollView != null) {
        	mScrollView.scrollTo(0, y);
        }
    }

    private void smoothScrollTo(int y) {

        // Stops a running scroll first, so two runnables never move the view at the same time.
        if (mSmoothScrollRunnable != null) {
            mSmoothScrollRunnable.stop();
        }

        // No runnable is posted when the view is already at the target position.
        if (mScrollView.getScrollY() != y) {
            mSmoothScrollRunnable = new SmoothScrollRunnable(mHandler, mScrollView.getScrollY(), y);
            mHandler.post(mSmoothScrollRunnable);
        }
    }
	
    // Work entries take precedence; home entries are used only when no work entry exists.
    public void fillFromVCard(PACodeReaderVCardItem myVCardItem) {
    	
    	if (myVCardItem.getFirstName() != null) {    	
    		String temp = myVCardItem.getFirstName();
    		// The middle name is joined with no separator, so "Anna" and "Maria" give "AnnaMaria".
    		if (myVCardItem.getMiddleName() != null)
    			temp += myVCardItem.getMiddleName();
    		
    		// findViewWithTag compares tags with equals, so the field's tag must have been set as
    		// an Integer for the autoboxed value to match.
    		if (myCodeReaderTags.get(101) != 0 && mContentView.findViewWithTag(myCodeReaderTags.get(101)) != null)
    			((EditText)mContentView.findViewWithTag(myCodeReaderTags.get(101))).setText(temp);
    	}
    	
    	if (myVCardItem.getLastName() != null && myCodeReaderTags.get(102) != 0 && mContentView.findViewWithTag(myCodeReaderTags.get(102)) != null)
			((EditText)mContentView.findViewWithTag(myCodeReaderTags.get(102))).setText(myVCardItem.getLastName());										

    	if (myVCardItem.getTitle() != null && myCodeReaderTags.get(103) != 0 && mContentView.findViewWithTag(myCodeReaderTags.get(103)) != null)
			((EditText)mContentView.findViewWithTag(myCodeReaderTags.get(103))).setText(myVCardItem.getTitle());

    	if (myVCardItem.getOrganization() != null && myCodeReaderTags.get(100) != 0 && mContentView.findViewWithTag(myCodeReaderTags.get(100)) != null)
			((EditText)mContentView.findViewWithTag(myCodeReaderTags.get(100))).setText(myVCardItem.getOrganization());
    	
    	boolean somethingFound = false;    	
    	if (myVCardItem.getMyAddressItems() != null) {
	    	// If several work entries exist, each one overwrites the fields in turn, so the last
	    	// one wins; a null part of a later entry leaves the earlier value in place.
	    	for (AddressItem myAddressItem : myVCardItem.getMyAddressItems()) {
	    		if (myAddressItem.getDetailsType() == DetailsType.DetailsType_Work) {
	    			// This flag is set for any work entry, even one with no street or city, so
	    			// such an entry still blocks the home fallback for the whole address.
	    			somethingFound = true;
	    			if (myAddressItem.getStreet() != null && myCodeReaderTags.get(104) != 0 && mContentView.findViewWithTag(myCodeReaderTags.get(104)) != null)
	    				((EditText)mContentView.findViewWithTag(myCodeReaderTags.get(104))).setText(myAddressItem.getStreet());
	    			
	    			if (myAddressItem.getCity() != null && myCodeReaderTags.get(106) != 0 && mContentView.findViewWithTag(myCodeReaderTags.get(106)) != null)
	    				((EditText)mContentView.findViewWithTag(myCodeReaderTags.get(106))).setText(myAddressItem.getCity());
	    			    			
	        		if (myAddressItem.getZipCode() != null && myCodeReaderTags.get(105) != 0 && mContentView.findViewWithTag(myCodeReaderTags.get(105)) != null)
	        			((EditText)mContentView.findViewWithTag(myCodeReaderTags.get(105))).setText(myAddressItem.getZipCode());
	

	    			if (myAddressItem.getCountry() != null && myCodeReaderTags.get(107) != 0 && mContentView.findViewWithTag(myCodeReaderTags.get(107)) != null)
	    				((EditText)mContentView.findViewWithTag(myCodeReaderTags.get(107))).setText(myAddressItem.getCountry());
	    		}
	    	}
	    	
	    	if (!somethingFound) {
		    	for (AddressItem myAddressItem : myVCardItem.getMyAddressItems()) {
		    		if (myAddressItem.getDetailsType() == DetailsType.DetailsType_Home) {

		    			
		    			if (myAddressItem.getStreet() != null && myCodeReaderTags.get(104) != 0 && mContentView.findViewWithTag(myCodeReaderTags.get(104)) != null)
		    				((EditText)mContentView.findViewWithTag(myCodeReaderTags.get(104))).setText(myAddressItem.getStreet());
		    			
		    			if (myAddressItem.getCity() != null && myCodeReaderTags.get(106) != 0 && mContentView.findViewWithTag(myCodeReaderTags.get(106)) != null)
		    				((EditText)mContentView.findViewWithTag(myCodeReaderTags.get(106))).setText(myAddressItem.getCity());
		    			    			
		        		if (myAddressItem.getZipCode() != null && myCodeReaderTags.get(105) != 0 && mContentView.findViewWithTag(myCodeReaderTags.get(105)) != null)
		        			((EditText)mContentView.findViewWithTag(myCodeReaderTags.get(105))).setText(myAddressItem.getZipCode());
		

		    			if (myAddressItem.getCountry() != null && myCodeReaderTags.get(107) != 0 && mContentView.findViewWithTag(myCodeReaderTags.get(107)) != null)
		    				((EditText)mContentView.findViewWithTag(myCodeReaderTags.get(107))).setText(myAddressItem.getCountry());		    			
		    		}		    		
		    	}
	    	}
    	}
    	
    	if (myVCardItem.getMyPhoneItems() != null) {
	    	
	    	// The flag is reset for each category, so phone, email and website each fall back to
	    	// home entries on their own, whatever the address did.
	    	somethingFound = false;
	    	for (PhoneItem myPhoneItem : myVCardItem.getMyPhoneItems()) {
	    		if (myPhoneItem.getDetailsType() == DetailsType.DetailsType_Work) {
	    			somethingFound = true;
	    			if (myPhoneItem.getPhoneNumber() != null) {
	    				// Mobile goes to 109 and fax to 110. Any other phone type, including none,
	    				// goes to the general phone field 108.
	    				if (myPhoneItem.getPhoneType() == PhoneType.PhoneType_Mobile) {
	    					if (myCodeReaderTags.get(109) != 0 && mContentView.findViewWithTag(myCodeReaderTags.get(109)) != null)
	        					((EditText)mContentView.findViewWithTag(myCodeReaderTags.get(109))).setText(myPhoneItem.getPhoneNumber());	    					
	    				} else if (myPhoneItem.getPhoneType() == PhoneType.PhoneType_Fax) {
	    					if (myCodeReaderTags.get(110) != 0 && mContentView.findViewWithTag(myCodeReaderTags.get(110)) != null)
	        					((EditText)mContentView.findViewWithTag(myCodeReaderTags.get(110))).setText(myPhoneItem.getPhoneNumber());	   
	    				} else {
	    					if (myCodeReaderTags.get(108) != 0 && mContentView.findViewWithTag(myCodeReaderTags.get(108)) != null)
	        					((EditText)mContentView.findViewWithTag(myCodeReaderTags.get(108))).setText(myPhoneItem.getPhoneNumber());						
	    				}
	    			}
	    		}
	    	}
	    	
	    	if (!somethingFound) {
	    		for (PhoneItem myPhoneItem : myVCardItem.getMyPhoneItems()) {
		    		if (myPhoneItem.getDetailsType() == DetailsType.DetailsType_Home) {
		    			if (myPhoneItem.getPhoneNumber() != null) {
		    				if (myPhoneItem.getPhoneType() == PhoneType.PhoneType_Mobile) {
		    					if (myCodeReaderTags.get(109) != 0 && mContentView.findViewWithTag(myCodeReaderTags.get(109)) != null)
		        					((EditText)mContentView.findViewWithTag(myCodeReaderTags.get(109))).setText(myPhoneItem.getPhoneNumber());	    					
		    				} else if (myPhoneItem.getPhoneType() == PhoneType.PhoneType_Fax) {
		    					if (myCodeReaderTags.get(110) != 0 && mContentView.findViewWithTag(myCodeReaderTags.get(110)) != null)
		        					((EditText)mContentView.findViewWithTag(myCodeReaderTags.get(110))).setText(myPhoneItem.getPhoneNumber());	   
		    				} else {
		    					if (myCodeReaderTags.get(108) != 0 && mContentView.findViewWithTag(myCodeReaderTags.get(108)) != null)
		        					((EditText)mContentView.findViewWithTag(myCodeReaderTags.get(108))).setText(myPhoneItem.getPhoneNumber());						
		    				}
		    			}
		    		}		    		
		    	}	    		
	    	}    	
    	}
    	
    	if (myVCardItem.getMyEmailItems() != null) {
	    	somethingFound = false;
	    	for (EmailItem myEmailItem : myVCardItem.getMyEmailItems()) {
	    		if (myEmailItem.getDetailsType() == DetailsType.DetailsType_Work) {
	    			somethingFound = true;
	    			
	    			if (myEmailItem.geteMailAdress() != null && myCodeReaderTags.get(111) != 0 && mContentView.findViewWithTag(myCodeReaderTags.get(111)) != null)
	        			((EditText)mContentView.findViewWithTag(myCodeReaderTags.get(111))).setText(myEmailItem.geteMailAdress());	    				    				
	    		}
	    	}
	    	
	    	if (!somethingFound) {
	    		for (EmailItem myEmailItem : myVCardItem.getMyEmailItems()) {
		    		if (myEmailItem.getDetailsType() == DetailsType.DetailsType_Home) {
		    			if (myEmailItem.geteMailAdress() != null && myCodeReaderTags.get(111) != 0 && mContentView.findViewWithTag(myCodeReaderTags.get(111)) != null)
		        			((EditText)mContentView.findViewWithTag(myCodeReaderTags.get(111))).setText(myEmailItem.geteMailAdress());	    				    				
		    		}
		    	}
	    	}
    	}
    	
    	if (myVCardItem.getMyWebsiteItems() != null) {
	    	
	    	somethingFound = false;
	    	for (WebsiteItem myWebsiteItem : myVCardItem.getMyWebsiteItems()) {
	    		if (myWebsiteItem.getDetailsType() == DetailsType.DetailsType_Work) {
	    			somethingFound = true;
	    			
	    			if (myWebsiteItem.getWebsiteAddress() != null && myCodeReaderTags.get(112) != 0 && mContentView.findViewWithTag(myCodeReaderTags.get(112)) != null)
	        			((EditText)mContentView.findViewWithTag(myCodeReaderTags.get(112))).setText(myWebsiteItem.getWebsiteAddress());	    				    				
	    		}
	    	}
	    	
	    	if (!somethingFound) {
	    		for (WebsiteItem myWebsiteItem : myVCardItem.getMyWebsiteItems()) {
		    		if (myWebsiteItem.getDetailsType() == DetailsType.DetailsType_Home && myWebsiteItem.getWebsiteAddress() != null) {
		    			if (myWebsiteItem.getWebsiteAddress() != null && myCodeReaderTags.get(112) != 0 && mContentView.findViewWithTag(myCodeReaderTags.get(112)) != null)
		        			((EditText)mContentView.findViewWithTag(myCodeReaderTags.get(112))).setText(myWebsiteItem.getWebsiteAddress());	    				    				
		    		}		    		
		    	}	
	    	}    	
    	}
    }
    
    private void ParseOCRData(byte[] dataToParse, final AlertDialog myDialog) {
		
		PABaseXMLParser mParser = new PABaseXMLParser(dataToParse, getActivity());
		mParser.setConnectionType(1);
		
		OCRXMLHandler myHandler = new OCRXMLHandler();
	    mParser.setXMLHandler(myHandler); 
	    mParser.setOnBaseXMLParserStateChangedListener(new OnBaseXMLParserStateChangedListener() {
			
			@Override
			public void onBaseXMLParserDidFinish(PABaseXMLParser parser) {
				OCRXMLHandler handler = (OCRXMLHandler) parser.getXMLHandler();
				OCRItem myOCRResult = handler.getMyOCRItem();
				
				// The fields are filled and the dialog dismissed before the processing state is
				// cleared and user actions are allowed again.
				fillFromOCR(myOCRResult, myDialog);

				hideProcessing();
				mUserActionAllowed = true;
			}
			
			@Override
			public void onBaseXMLParserDidFail(PABaseXMLParser parser) {
				// On failure only a log entry is written. The processing state and
				// mUserActionAllowed are left as they are.
				PALogger.LogMessage(3, "PortalActivity", "PortalXMLParser didFail");
			}
		});
	    
	    mParser.parse();
	}
    
    /**
     * Copies each non-null OCR value into its mapped field. Fields whose value is null or whose
     * code is unmapped keep their current text.
     */
    public void fillFromOCR(OCRItem myOCRItem, AlertDialog myDialog) {
    	
    	// OCR gives a single name, which goes whole into the first-name field 101. The last-name
    	// field is left untouched.
    	if (myOCRItem.getName() != null && myCodeReaderTags.get(101) != 0 && mContentView.findViewWithTag(myCodeReaderTags.get(101)) != null)
    		((EditText)mContentView.findViewWithTag(myCodeReaderTags.get(101))).setText(myOCRItem.getName());
    	
	
		if (myOCRItem.getJob() != null && myCodeReaderTags.get(103) != 0 && mContentView.findViewWithTag(myCodeReaderTags.get(103)) != null)
			((EditText)mContentView.findViewWithTag(myCodeReaderTags.get(103))).setText(myOCRItem.getJob());		
	
		if (myOCRItem.getCompany() != null && myCodeReaderTags.get(100) != 0 && mContentView.findViewWithTag(myCodeReaderTags.get(100)) != null)
			((EditText)mContentView.findViewWithTag(myCodeReaderTags.get(100))).setText(myOCRItem.getCompany());					
	
		// The whole OCR address goes into the street field 104. Zip, city and country are not set
		// from OCR.
		if (myOCRItem.getAddress() != null && myCodeReaderTags.get(104) != 0 && mContentView.findViewWithTag(myCodeReaderTags.get(104)) != null)
			((EditText)mContentView.findViewWithTag(myCodeReaderTags.get(104))).setText(myOCRItem.getAddress());		
	
		if (myOCRItem.getPhone() != null && myCodeReaderTags.get(108) != 0 && mContentView.findViewWithTag(myCodeReaderTags.get(108)) != null)
			((EditText)mContentView.findViewWithTag(myCodeReaderTags.get(108))).setText(myOCRItem.getPhone());		
		
		if (myOCRItem.getFax() != null && myCodeReaderTags.get(110) != 0 && mContentView.findViewWithTag(myCodeReaderTags.get(110)) != null)
			((EditText)mContentView.findViewWithTag(myCodeReaderTags.get(110))).setText(myOCRItem.getFax());		
	
		if (myOCRItem.getEmail() != null && myCodeReaderTags.get(111) != 0 && mContentView.findViewWithTag(myCodeReaderTags.get(111)) != null)
			((EditText)mContentView.findViewWithTag(myCodeReaderTags.get(111))).setText(myOCRItem.getEmail());	
		
		// The dialog may be null, in which case only the fields are filled.
		if (myDialog != null)
			myDialog.dismiss();
    }    
    
    public void downloadReportData(final ReportlistItem myReportlistItem) {
    	
    	myActualReportlistItem = myReportlistItem;
    	
    	// Resets the flags before starting, so completions still counted from an earlier report
    	// cannot trigger the fill for this one.
    	attributesDone = false; fotosDone = false; businesscardDone = false;

    	// A report with a send timestamp other than -1 opens with save and send disabled.
    	if (myReportlistItem.getSendTimestamp() != -1) {
    		if (mBtnSave != null)
    			mBtnSave.setEnabled(false);
    		if (mBtnSend != null)
    			mBtnSend.setEnabled(false);
    	}

		// An ID of -1 skips all downloads and fills directly from the stored report, without
		// showing the processing state.
		if (myReportlistItem.getId() != -1) {

	    	// User actions stay blocked until checkExecute sees every download settle.
	    	showProcessing();
	    	mUserActionAllowed = false;
	    	
	    	// A missing URL counts as already done. If all three are missing, the fill runs at
	    	// once instead of waiting for a callback.
	    	if (myReportlistItem.getSerializedAttributeURL() == null)
	    		attributesDone = true;
	    	if (myReportlistItem.getSerializedFotoURL() == null)
	    		fotosDone = true;
	    	if (myReportlistItem.getSerializedBusinessCardURL() == null)
	    		businesscardDone = true;
	    	
	    	if (attributesDone && fotosDone && businesscardDone) {
	    		checkExecute(myReportlistItem.getDatabaseID());
	    	} else {
	    		if (!attributesDone && myReportlistItem.getSerializedAttributeURL() != null) {
			      PADownloadParser myDP = new PADownloadParser(getActivity(), myReportlistItem.getSerializedAttributeURL());
			      myDP.setConnectionType(0);
			      myDP.setPADownloadParserListener(new PADownloadParserListener() {
					
					@Override
					public void onPADownloadParserDidFinish(PADownloadParser parser, byte[] responseData) {
				        
						String jsonString;
						try {
							jsonString = new String(responseData, "UTF-8");
							saveToFile(jsonString, myReportlistItem.getDatabaseID(), "_attributes.dat");	
							attributesDone = true;
							checkExecute(myReportlistItem.getDatabaseID());
							
						} catch (UnsupportedEncodingException e) {

							// An encoding failure still marks the download done, so the wait
							// cannot stall. The fill then runs without a saved attributes file.
							attributesDone = true;
							checkExecute(myReportlistItem.getDatabaseID());
						}    
					}
					
					@Override
					public void onPADownloadParserDidFail(PADownloadParser parser, byte[] responseData) {
						// Failure and success both set the flag and call checkExecute. The fill
						// waits until all three downloads have settled, not until all have
						// succeeded.
						attributesDone = true;
						checkExecute(myReportlistItem.getDatabaseID());
					}
				});
				myDP.parse();   	    		
	    	}
	    	if (!fotosDone && myReportlistItem.getSerializedFotoURL() != null) {
		      // The photo and business card parsers get a file name derived from the database ID.
		      // The attributes response is decoded as UTF-8 and saved here by saveToFile instead.
		      PADownloadParser myDP = new PADownloadParser(getActivity(), myReportlistItem.getSerializedFotoURL(), myReportlistItem.getDatabaseID() + "_photo.dat");
		      myDP.setConnectionType(0);
		      myDP.setPADownloadParserListener(new PADownloadParserListener() {
				
				@Override
				public void onPADownloadParserDidFinish(PADownloadParser parser, byte[] responseData) {
			        
					fotosDone = true;
					checkExecute(myReportlistItem.getDatabaseID());
				}
				
				@Override
				public void onPADownloadParserDidFail(PADownloadParser parser, byte[] responseData) {
					fotosDone = true;
					checkExecute(myReportlistItem.getDatabaseID());
				}
			});
			myDP.parse();

	    	}
	    	if (!businesscardDone && myReportlistItem.getSerializedBusinessCardURL() != null) {
		      PADownloadParser myDP = new PADownloadParser(getActivity(), myReportlistItem.getSerializedBusinessCardURL(), myReportlistItem.getDatabaseID() + "_businesscard.dat");
		      myDP.setConnectionType(0);
		      myDP.setPADownloadParserListener(new PADownloadParserListener() {
				
				@Override
				public void onPADownloadParserDidFinish(PADownloadParser parser, byte[] responseData) {
			        
					businesscardDone = true;
					checkExecute(myReportlistItem.getDatabaseID());
				}
				
				@Override
				public void onPADownloadParserDidFail(PADownloadParser parser, byte[] responseData) {
					businesscardDone = true;
					checkExecute(myReportlistItem.getDatabaseID());
				}
			});
			myDP.parse();

	    	}	    		
	    	}
		} else {
			fillFromReport(myReportlistItem.getDatabaseID());
		}	    	

    }
    
    /**
     * Only the call that finds all three flags set fills the form and ends the processing state.
     * Earlier callbacks return without effect.
     */
    private void checkExecute(long databaseID) {
    	if (attributesDone && fotosDone && businesscardDone) {
    		fillFromReport(databaseID);
			hideProcessing();
			mUserActionAllowed = true;    		
    	}
    }
}
