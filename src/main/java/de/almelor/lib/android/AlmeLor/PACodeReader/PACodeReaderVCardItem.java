/*
 * Holds the contact details read from vCard or MECARD text, which createVCard fills in. That
 * method splits the text into lines, and each line at the colon into a key and a value. The key is
 * split at semicolons into a property name and its parameters, and the value at semicolons, or
 * commas for MECARD, into components. N, FN, ORG and TITLE set the name fields. Each ADR, TEL,
 * EMAIL and URL line appends one new inner item to a list created on first use, with its home or
 * work type and phone type taken from the parameters.
 */
package de.almelor.lib.android.AlmeLor.PACodeReader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PACodeReaderVCardItem {
	
	/**
	 * The type stays null on an item when no parameter of its line set it.
	 */
	public enum DetailsType {
		DetailsType_Work,
		DetailsType_Home
	}
	
	public enum PhoneType {
		PhoneType_Phone,
		PhoneType_Mobile,
		PhoneType_Fax
	}
	
	private String firstName;
	private String lastName;
	private String middleName;
	private String fullName;
	private String organization;
	private String title;
	
	/**
	 * The item classes are inner, not static, so each instance needs an enclosing
	 * PACodeReaderVCardItem, as createVCard provides.
	 */
	public class AddressItem {
		private String street;
		private String zipCode;
		private String city;
		private String state;
		private String country;
		private DetailsType detailsType;
		
		public AddressItem() {
			
		}
		
		public AddressItem(String street, String zipCode, String city, String state, String country, DetailsType detailsType) {
			this.street = street;
			this.zipCode = zipCode;
			this.city = city;
			this.state = state;
			this.country = country;
			this.detailsType = detailsType;
		}

		public String getStreet() {
			return this.street;
		}

		public void setStreet(String street) {
			this.street = street;
		}

		public String getZipCode() {
			return this.zipCode;
		}

		public void setZipCode(String zipCode) {
			this.zipCode = zipCode;
		}

		public String getCity() {
			return this.city;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public String getState() {
			return this.state;
		}

		public void setState(String state) {
			this.state = state;
		}

		public String getCountry() {
			return this.country;
		}

		public void setCountry(String country) {
			this.country = country;
		}

		public DetailsType getDetailsType() {
			return this.detailsType;
		}

		public void setDetailsType(DetailsType detailsType) {
			this.detailsType = detailsType;
		}
		
	}
	
	public class PhoneItem {
		private String phoneNumber;
		private PhoneType phoneType;
		private DetailsType detailsType;
		
		public PhoneItem() {
			
		}
		
		public PhoneItem(String phoneNumber, PhoneType phoneType, DetailsType detailsType) {
			this.phoneNumber = phoneNumber;
			this.phoneType = phoneType;
			this.detailsType = detailsType;
		}

		public String getPhoneNumber() {
			return this.phoneNumber;
		}

		public void setPhoneNumber(String phoneNumber) {
			this.phoneNumber = phoneNumber;
		}

		public PhoneType getPhoneType() {
			return this.phoneType;
		}

		public void setPhoneType(PhoneType phoneType) {
			this.phoneType = phoneType;
		}

		public DetailsType getDetailsType() {
			return this.detailsType;
		}

		public void setDetailsType(DetailsType detailsType) {
			this.detailsType = detailsType;
		}
		
	}
	
	public class EmailItem {
		private String eMailAdress;
		private DetailsType detailsType;
		
		public EmailItem() {
			
		}
		
		public EmailItem(String eMailAdress, DetailsType detailsType) {
			this.eMailAdress = eMailAdress;
			this.detailsType = detailsType;
		}

		public String geteMailAdress() {
			return this.eMailAdress;
		}

		public void seteMailAdress(String eMailAdress) {
			this.eMailAdress = eMailAdress;
		}

		public DetailsType getDetailsType() {
			return this.detailsType;
		}

		public void setDetailsType(DetailsType detailsType) {
			this.detailsType = detailsType;
		}
		
	}
	
	public class WebsiteItem {
		private String websiteAddress;
		private DetailsType detailsType;
		
		public WebsiteItem() {
			
		}
		
		public WebsiteItem(String websiteAddress, DetailsType detailsType) {
			this.websiteAddress = websiteAddress;
			this.detailsType = detailsType;
		}

		public String getWebsiteAddress() {
			return this.websiteAddress;
		}

		public void setWebsiteAddress(String websiteAddress) {
			this.websiteAddress = websiteAddress;
		}

		public DetailsType getDetailsType() {
			return this.detailsType;
		}

		public void setDetailsType(DetailsType detailsType) {
			this.detailsType = detailsType;
		}
		
	}
	
	/**
	 * Each list stays null until the constructor supplies it or createVCard meets the first line
	 * of its kind; the getters return these lists themselves.
	 */
	private List<EmailItem> myEmailItems;
	private List<PhoneItem> myPhoneItems;
	private List<WebsiteItem> myWebsiteItems;
	private List<AddressItem> myAddressItems;
	
	public PACodeReaderVCardItem() {
		
	}
	
	/**
	 * The given lists are kept as they are, so a later createVCard appends to the caller's lists.
	 */
	public PACodeReaderVCardItem(String firstName, String lastName, String middleName, String fullName, String organization, String title, List<EmailItem> myEmailItems, List<PhoneItem> myPhoneItems, List<WebsiteItem> myWebsiteItems, List<AddressItem> myAddressItems) {
		this.firstName = firstName;
		this.lastName = lastName;
		this.middleName = middleName;
		this.fullName = fullName;
		this.organization = organization;
		this.title = title;
		this.myEmailItems = myEmailItems;
		this.myPhoneItems = myPhoneItems;
		this.myWebsiteItems = myWebsiteItems;
		this.myAddressItems = myAddressItems;
	}

	public String getFirstName() {
		return this.firstName;
	}

	public String getLastName() {
		return this.lastName;
	}

	public String getMiddleName() {
		return this.middleName;
	}

	public String getFullName() {
		return this.fullName;
	}

	public String getOrganization() {
		return this.organization;
	}

	public String getTitle() {
		return this.title;
	}

	public List<EmailItem> getMyEmailItems() {
		return this.myEmailItems;
	}

	public List<PhoneItem> getMyPhoneItems() {
		return this.myPhoneItems;
	}

	public List<WebsiteItem> getMyWebsiteItems() {
		return this.myWebsiteItems;
	}

	public List<AddressItem> getMyAddressItems() {
		return this.myAddressItems;
	}
	
	public void createVCard(String myVCardData) {
		// Null or empty input returns at once and leaves every field unchanged. A second call adds
		// to the lists and overwrites those name fields that the new text sets.
		if(myVCardData == null || myVCardData.equalsIgnoreCase("")) {
			return;
		}
		
		boolean isMeCard = false;
		// The MECARD prefix is detected without regard to case; for such text the value components
		// below are split on commas instead of semicolons.
		if(myVCardData.toUpperCase(Locale.getDefault()).startsWith("MECARD:")) {
			isMeCard = true;
			myVCardData = myVCardData.replace("MECARD:", "");
		}
		
		// Lines may end in LF or CRLF.
		String[] myVCardArray = myVCardData.split("\\r?\\n");
		for (String myData : myVCardArray) {
			// Only the exact BEGIN:VCARD and END:VCARD lines are skipped; other lines with no
			// known key, such as VERSION, pass through without effect.
			if(!myData.equalsIgnoreCase("BEGIN:VCARD") && !myData.equalsIgnoreCase("END:VCARD")) {
				
				// "http://" and "https://" are masked so the URL's colon does not split the line
				String[] myDataArray = myData.replace("http://", "http//").replace("https://", "https//").split(":");
				// Lines without a colon are ignored, and only the text up to a second colon is
				// used: "TEL:12:34" keeps 12.
				if(myDataArray != null && myDataArray.length > 1) {
					String myDetailsKey = myDataArray[0];
					String myDetailsData = myDataArray[1];
					
					// The key splits into the property name at index 0 and its parameters, e.g.
					// "TEL;WORK" gives TEL and WORK.
					String[] myDetailsKeyArray = myDetailsKey.split(";");
					String[] myDetailsDataArray = myDetailsData.split(isMeCard == false ? ";" : ",");
					
					if(myDetailsKeyArray.length > 0) {
						if(myDetailsKeyArray[0].equalsIgnoreCase("N")) {
							for(int i=0;i<myDetailsDataArray.length; i++) {
								// Empty components are skipped so they never overwrite a name, and
								// components after the third are ignored: "N:Doe;John;;Dr." sets
								// last name Doe and first name John, and leaves the middle name as
								// it was.
								if(!myDetailsDataArray[i].equalsIgnoreCase("")) {
									switch(i) {
									case 0:
										this.lastName = myDetailsDataArray[i];
										break;
									case 1:
										this.firstName = myDetailsDataArray[i];
										break;
									case 2:
										this.middleName = myDetailsDataArray[i];
										break;
									}
								}
							}
						} else if(myDetailsKeyArray[0].equalsIgnoreCase("FN")) {
							// FN stores its first component even when it is empty, unlike ORG and
							// TITLE below.
							this.fullName = myDetailsDataArray[0];
						} else if(myDetailsKeyArray[0].equalsIgnoreCase("ORG")) {
							// ORG keeps only its first component, so "ORG:Shop;Sales" gives Shop;
							// an empty one leaves the earlier value.
							if(!myDetailsDataArray[0].equalsIgnoreCase("")) {
								this.organization = myDetailsDataArray[0];
							}
						} else if(myDetailsKeyArray[0].equalsIgnoreCase("TITLE")) {
							if(!myDetailsDataArray[0].equalsIgnoreCase("")) {
								this.title = myDetailsDataArray[0];
							}
						} else if(myDetailsKeyArray[0].equalsIgnoreCase("ADR")) {
							if(this.myAddressItems == null) {
								this.myAddressItems = new ArrayList<AddressItem>();
							}
							AddressItem myAddressItem = new AddressItem();
							// Parameters start at index 1. A bare HOME or WORK, or a TYPE=
							// parameter containing it after position 0, sets the type. POSTAL is
							// passed over, and a later match overwrites an earlier one.
							for(int i=1;i<myDetailsKeyArray.length; i++) {
								if(!myDetailsKeyArray[i].equalsIgnoreCase("POSTAL")) {
									if(myDetailsKeyArray[i].equalsIgnoreCase("HOME") || (myDetailsKeyArray[i].toUpperCase(Locale.getDefault()).indexOf("TYPE=") >= 0 && myDetailsKeyArray[i].toUpperCase(Locale.getDefault()).indexOf("HOME") > 0)) {
										myAddressItem.setDetailsType(DetailsType.DetailsType_Home);
									} else if(myDetailsKeyArray[i].equalsIgnoreCase("WORK") || (myDetailsKeyArray[i].toUpperCase(Locale.getDefault()).indexOf("TYPE=") >= 0 && myDetailsKeyArray[i].toUpperCase(Locale.getDefault()).indexOf("WORK") > 0)) {
										myAddressItem.setDetailsType(DetailsType.DetailsType_Work);
									}
								}
							}
							// Components follow the order PO box, extended, street, city, region,
							// postal code, country, and the first two are dropped.
							// "ADR;TYPE=WORK:;;Main St 1;Town;;12345;Land" gives street Main St 1,
							// city Town, zip 12345, country Land, no state and the type Work.
							for(int i=0;i<myDetailsDataArray.length; i++) {
								if(!myDetailsDataArray[i].equalsIgnoreCase("")) {
									switch(i) {
									case 2:
										myAddressItem.setStreet(myDetailsDataArray[i]);
										break;
									case 3:
										myAddressItem.setCity(myDetailsDataArray[i]);
										break;
									case 4:
										myAddressItem.setState(myDetailsDataArray[i]);
										break;
									case 5:
										myAddressItem.setZipCode(myDetailsDataArray[i]);
										break;
									case 6:
										myAddressItem.setCountry(myDetailsDataArray[i]);
										break;
									}
								}
							}
							// The item is added even when every component was empty.
							this.myAddressItems.add(myAddressItem);
						} else if(myDetailsKeyArray[0].equalsIgnoreCase("TEL")) {
							if(this.myPhoneItems == null) {
								this.myPhoneItems = new ArrayList<PhoneItem>();
							}
							PhoneItem myPhoneItem = new PhoneItem();
							// The detail type (home or work) and the phone type are set
							// independently, each parameter by the first branch that fits:
							// "TEL;TYPE=WORK;TYPE=FAX" sets both.
							for(int i=1;i<myDetailsKeyArray.length; i++) {
								// Because the key splits only on semicolons, "TEL;TYPE=HOME,FAX"
								// is one parameter and sets Home alone; VOICE or PREF match
								// nothing.
								if(myDetailsKeyArray[i].equalsIgnoreCase("HOME") || (myDetailsKeyArray[i].toUpperCase(Locale.getDefault()).indexOf("TYPE=") >= 0 && myDetailsKeyArray[i].toUpperCase(Locale.getDefault()).indexOf("HOME") > 0)) {
									myPhoneItem.setDetailsType(DetailsType.DetailsType_Home);
								} else if(myDetailsKeyArray[i].equalsIgnoreCase("WORK") || (myDetailsKeyArray[i].toUpperCase(Locale.getDefault()).indexOf("TYPE=") >= 0 && myDetailsKeyArray[i].toUpperCase(Locale.getDefault()).indexOf("WORK") > 0)) {
									myPhoneItem.setDetailsType(DetailsType.DetailsType_Work);
								} else if(myDetailsKeyArray[i].equalsIgnoreCase("FAX") || (myDetailsKeyArray[i].toUpperCase(Locale.getDefault()).indexOf("TYPE=") >= 0 && myDetailsKeyArray[i].toUpperCase(Locale.getDefault()).indexOf("FAX") > 0)) {
									myPhoneItem.setPhoneType(PhoneType.PhoneType_Fax);
								} else if(myDetailsKeyArray[i].equalsIgnoreCase("CELL") || (myDetailsKeyArray[i].toUpperCase(Locale.getDefault()).indexOf("TYPE=") >= 0 && myDetailsKeyArray[i].toUpperCase(Locale.getDefault()).indexOf("CELL") > 0)) {
									myPhoneItem.setPhoneType(PhoneType.PhoneType_Mobile);
								}
							}
							// Only the first value component becomes the number; the item is added
							// even without one.
							if(!myDetailsDataArray[0].equalsIgnoreCase("")) {
								myPhoneItem.setPhoneNumber(myDetailsDataArray[0]);
							}
							this.myPhoneItems.add(myPhoneItem);
						} else if(myDetailsKeyArray[0].equalsIgnoreCase("EMAIL")) {
							if(this.myEmailItems == null) {
								this.myEmailItems = new ArrayList<EmailItem>();
							}
							EmailItem myEmailItem = new EmailItem();
							// Any parameter that is not HOME sets Work, so "EMAIL;TYPE=INTERNET"
							// becomes Work. With several parameters the last decides:
							// "EMAIL;HOME;INTERNET" is Work. With no parameter the type stays
							// null.
							for(int i=1;i<myDetailsKeyArray.length; i++) {
								if(myDetailsKeyArray[i].equalsIgnoreCase("HOME") || (myDetailsKeyArray[i].toUpperCase(Locale.getDefault()).indexOf("TYPE=") >= 0 && myDetailsKeyArray[i].toUpperCase(Locale.getDefault()).indexOf("HOME") > 0)) {
									myEmailItem.setDetailsType(DetailsType.DetailsType_Home);
								} else {
									myEmailItem.setDetailsType(DetailsType.DetailsType_Work);
								}
							}
							if(!myDetailsDataArray[0].equalsIgnoreCase("")) {
								myEmailItem.seteMailAdress(myDetailsDataArray[0]);
							}
							this.myEmailItems.add(myEmailItem);
						} else if(myDetailsKeyArray[0].equalsIgnoreCase("URL")) {
							if(this.myWebsiteItems == null) {
								this.myWebsiteItems = new ArrayList<WebsiteItem>();
							}
							WebsiteItem myWebsiteItem = new WebsiteItem();
							// URL parameters follow the same rule as EMAIL: anything but HOME sets
							// Work and the last parameter decides.
							for(int i=1;i<myDetailsKeyArray.length; i++) {
								if(myDetailsKeyArray[i].equalsIgnoreCase("HOME") || (myDetailsKeyArray[i].toUpperCase(Locale.getDefault()).indexOf("TYPE=") >= 0 && myDetailsKeyArray[i].toUpperCase(Locale.getDefault()).indexOf("HOME") > 0)) {
									myWebsiteItem.setDetailsType(DetailsType.DetailsType_Home);
								} else {
									myWebsiteItem.setDetailsType(DetailsType.DetailsType_Work);
								}
							}
							if(!myDetailsDataArray[0].equalsIgnoreCase("")) {
								myWebsiteItem.setWebsiteAddress(myDetailsDataArray[0].replace("http//", "http://").replace("https//", "https://"));
							}
							this.myWebsiteItems.add(myWebsiteItem);
						}
					}
				}
				
			}
		}
	}
	
}
