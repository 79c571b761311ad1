package de.almelor.lib.android.AlmeLor.PACodeReader;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import de.almelor.lib.android.AlmeLor.R;
import de.almelor.lib.android.AlmeLor.PACodeReader.PACodeReaderVCardItem.AddressItem;
import de.almelor.lib.android.AlmeLor.PACodeReader.PACodeReaderVCardItem.DetailsType;
import de.almelor.lib.android.AlmeLor.PACodeReader.PACodeReaderVCardItem.EmailItem;
import de.almelor.lib.android.AlmeLor.PACodeReader.PACodeReaderVCardItem.PhoneItem;
import de.almelor.lib.android.AlmeLor.PACodeReader.PACodeReaderVCardItem.PhoneType;
import de.almelor.lib.android.AlmeLor.PACodeReader.PACodeReaderVCardItem.WebsiteItem;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * This helper class converts a given {@link String} from the QR-Code to
 * {@link Intent}s that can be executed by the caller.
 */
public class PACodeReaderDetailsViewController {
	/**
	 * One label-to-value map per parsed item. It is rebuilt on every createItem call and holds at
	 * most one map, since each branch calls fillArrayFromItem at most once.
	 */
	private ArrayList<HashMap<String, String>> myDataList;
	/**
	 * The most recently parsed object, which also selects the branch in executeAction. Its type is
	 * only ever one of the vCard, calendar or message items, a URL or a String.
	 */
	private Object myItem;

	protected Context myContext;
	private String myData;

	/**
	 * Instantiates with a {@link Context}.
	 * 
	 * @param context
	 *            the {@link Context} this class is created from
	 */
	public PACodeReaderDetailsViewController(Context context) {
		myContext = context;
	}

	/**
	 * Instantiates with a {@link Context}, passing the data to create the
	 * item from.
	 * 
	 * @param context
	 *            the {@link Context} this class is created from
	 * @param data
	 *            a {@link String} that should represent the given QR-Code
	 */
	public PACodeReaderDetailsViewController(Context context, String data) {
		myContext = context;
		myData = data;
	}

	/**
	 * Sets the data for the item you need.
	 * 
	 * @param data
	 *            a {@link String} that should represent the given QR-Code
	 */
	public void setData(String data) {
		myData = data;
	}

	/**
	 * Get the created item.
	 * 
	 * @return an object representing the contact, appointment, message, URL
	 *         or text you tried to create, or null if none was created
	 */
	public Object getMyItem() {
		return myItem;
	}

	/**
	 * Parses the given data and creates an item, e.g. a
	 * {@link PACodeReaderVCardItem} for a contact type or a
	 * {@link PACodeReaderCallItem} for a calendar dataset, and get the
	 * object from {@link #getMyItem()}. This object should be used with
	 * {@link #executeAction()} to quickly add this information to the users
	 * phone.
	 */
	public void createItem() {
		// The list and myItem are reset on every call, so when nothing is parsed (null data,
		// MEBKM, a malformed URL) myItem stays null.
		myDataList = new ArrayList<HashMap<String, String>>();
		myItem = null;
		if (myData != null) {
			// The prefix checks are case-insensitive because the data is upper-cased first. The
			// first matching branch wins, so anything that fits no prefix falls through to plain
			// text.
			if ((myData.toUpperCase().startsWith("BEGIN:VCARD")
					&& myData.toUpperCase().endsWith("END:VCARD"))) {

				PACodeReaderVCardItem myVCardItem = new PACodeReaderVCardItem();
				myVCardItem.createVCard(myData);
				fillArrayFromItem(myVCardItem);
			} else if ((myData.toUpperCase().startsWith("MECARD:"))) {
				PACodeReaderVCardItem myVCardItem = new PACodeReaderVCardItem();
				// A MECARD separates fields with ';', so they are turned into line breaks before
				// the same vCard parser handles them, e.g. "MECARD:N:Doe;TEL:1" becomes
				// "MECARD:N:Doe\nTEL:1".
				myVCardItem.createVCard(myData.replace(";", "\n"));
				fillArrayFromItem(myVCardItem);
			} else if ((myData.toUpperCase().startsWith("BEGIN:VEVENT") && myData
					.toUpperCase().endsWith("END:VEVENT"))
					|| (myData.toUpperCase().startsWith("BEGIN:VCALENDAR") && myData
							.toUpperCase().endsWith("END:VCALENDAR"))) {
				PACodeReaderCallItem myCallItem = new PACodeReaderCallItem();
				myCallItem.createCallItem(myData);
				fillArrayFromItem(myCallItem);
			} else if ((myData.toUpperCase().startsWith("HTTP://") || myData
					.toUpperCase().startsWith("HTTPS://"))) {
				// A malformed address is dropped silently. No item is stored and no map is added,
				// so it is not shown as text either.
				URL myURL = null;
				try {
					myURL = new URL(myData);
				} catch (MalformedURLException e) {
				}
				if (myURL != null) {
					fillArrayFromItem(myURL);
				}
			} else if ((myData.toUpperCase().startsWith("MEBKM:"))) {
				// MEBKM bookmarks are ignored
			} else if ((myData.toUpperCase().startsWith("MATMSG:"))) {
				PACodeReaderMessageItem myMessageItem = new PACodeReaderMessageItem();
				myMessageItem.createMessageItem(myData);
				fillArrayFromItem(myMessageItem);
			} else {
				fillArrayFromItem(myData);
			}
		}
	}

	/**
	 * Fills the arrays containing the details of the given {@link Object} to
	 * display or to use in other ways.
	 * 
	 * @param myObject
	 *            a {@link Object} representing a
	 *            {@link PACodeReaderVCardItem}, a
	 *            {@link PACodeReaderCallItem}, a
	 *            {@link PACodeReaderMessageItem}, a {@link URL} or the raw
	 *            {@link String} that should be displayed as it is
	 */
	private void fillArrayFromItem(Object myObject) {
		myItem = myObject;

		// Keys are the localized labels. A later entry with the same label, such as a second home
		// phone, replaces the earlier one, and HashMap keeps no insertion order.
		HashMap<String, String> myItemInfo = new HashMap<String, String>();
		// The exact class is compared, so a subclass matches no branch and an empty map is still
		// added to the list.
		if (myItem.getClass() == PACodeReaderVCardItem.class) {
			PACodeReaderVCardItem myVCardItem = (PACodeReaderVCardItem) myItem;

			if (myVCardItem.getFirstName() != null) {
				myItemInfo.put(
						myContext
								.getString(R.string.pastr_firstname),
						myVCardItem.getFirstName());
			}
			if (myVCardItem.getMiddleName() != null) {
				myItemInfo.put(
						myContext
								.getString(R.string.pastr_middlename),
						myVCardItem.getMiddleName());
			}
			if (myVCardItem.getLastName() != null) {
				myItemInfo
						.put(myContext
								.getString(R.string.pastr_lastname),
								myVCardItem.getLastName());
			}
			if (myVCardItem.getFullName() != null) {
				myItemInfo
						.put(myContext
								.getString(R.string.pastr_fullname),
								myVCardItem.getFullName());
			}
			if (myVCardItem.getOrganization() != null) {
				myItemInfo
						.put(myContext
								.getString(R.string.pastr_organisation),
								myVCardItem.getOrganization());
			}
			if (myVCardItem.getTitle() != null) {
				myItemInfo
						.put(myContext
								.getString(R.string.pastr_title),
								myVCardItem.getTitle());
			}

			if (myVCardItem.getMyPhoneItems() != null) {
				for (PhoneItem myPhoneItem : myVCardItem.getMyPhoneItems()) {

					// The key is the type label followed directly by the work or home label, with
					// no separator.
					String concatKeyString = "";
					if (myPhoneItem.getPhoneType() == PhoneType.PhoneType_Fax) {
						concatKeyString = concatKeyString
								.concat(myContext
										.getString(R.string.pastr_fax));
					} else if (myPhoneItem.getPhoneType() == PhoneType.PhoneType_Mobile) {
						concatKeyString = concatKeyString
								.concat(myContext
										.getString(R.string.pastr_mobile));
					} else {
						// Any type other than fax or mobile is shown with the phone label.
						concatKeyString = concatKeyString
								.concat(myContext
										.getString(R.string.pastr_phone));
					}
					// PACodeReaderVCardItem.PhoneType.PhoneType_Phone
					// is just the default if no other is set.
					if (myPhoneItem.getDetailsType() == DetailsType.DetailsType_Work) {
						concatKeyString = concatKeyString.concat(myContext
								.getString(R.string.pastr_work));
					} else {
						concatKeyString = concatKeyString.concat(myContext
								.getString(R.string.pastr_home));
					}

					myItemInfo.put(concatKeyString,
							myPhoneItem.getPhoneNumber());
				}
			}

			if (myVCardItem.getMyEmailItems() != null) {
				for (EmailItem myEmailItem : myVCardItem.getMyEmailItems()) {

					String concatKeyString = myContext
							.getString(R.string.pastr_email);
					if (myEmailItem.getDetailsType() == DetailsType.DetailsType_Work) {
						concatKeyString = concatKeyString.concat(myContext
								.getString(R.string.pastr_work));
					} else {
						concatKeyString = concatKeyString.concat(myContext
								.getString(R.string.pastr_home));
					}

					myItemInfo.put(concatKeyString,
							myEmailItem.geteMailAdress());
				}
			}

			if (myVCardItem.getMyAddressItems() != null) {
				for (AddressItem myAddressItem : myVCardItem.getMyAddressItems()) {

					String concatKeyString = myContext
							.getString(R.string.pastr_address);
					// The address parts that are present are joined with ", ", e.g. street "Main
					// St 1", zip "12345" and city "Town" give "Main St 1, 12345, Town". If every
					// part is null, the value is "".
					String concatValueString = "";
					if (myAddressItem.getDetailsType() == DetailsType.DetailsType_Work) {
						concatKeyString = concatKeyString.concat(myContext
								.getString(R.string.pastr_work));
					} else {
						concatKeyString = concatKeyString.concat(myContext
								.getString(R.string.pastr_home));
					}

					if (myAddressItem.getStreet() != null) {
						concatValueString = concatValueString
								.concat(myAddressItem.getStreet());
					}
					if (myAddressItem.getZipCode() != null) {
						if (concatValueString.length() > 0) {
							concatValueString = concatValueString.concat(", ");
						}
						concatValueString = concatValueString
								.concat(myAddressItem.getZipCode());
					}
					if (myAddressItem.getCity() != null) {
						if (concatValueString.length() > 0) {
							concatValueString = concatValueString.concat(", ");
						}
						concatValueString = concatValueString
								.concat(myAddressItem.getCity());
					}
					if (myAddressItem.getState() != null) {
						if (concatValueString.length() > 0) {
							concatValueString = concatValueString.concat(", ");
						}
						concatValueString = concatValueString
								.concat(myAddressItem.getState());
					}
					if (myAddressItem.getCountry() != null) {
						if (concatValueString.length() > 0) {
							concatValueString = concatValueString.concat(", ");
						}
						concatValueString = concatValueString
								.concat(myAddressItem.getCountry());
					}

					myItemInfo.put(concatKeyString, concatValueString);
				}
			}

			if (myVCardItem.getMyWebsiteItems() != null) {
				for (WebsiteItem myWebsiteItem : myVCardItem
						.getMyWebsiteItems()) {

					String concatKeyString = myContext
							.getString(R.string.pastr_url);
					if (myWebsiteItem.getDetailsType() == DetailsType.DetailsType_Work) {
						concatKeyString = concatKeyString.concat(myContext
								.getString(R.string.pastr_work));
					} else {
						concatKeyString = concatKeyString.concat(myContext
								.getString(R.string.pastr_home));
					}

					myItemInfo.put(concatKeyString,
							myWebsiteItem.getWebsiteAddress());
				}
			}
		} else if (myItem.getClass() == PACodeReaderCallItem.class) {
			PACodeReaderCallItem myCallItem = (PACodeReaderCallItem) myItem;

			if (myCallItem.getTitle() != null) {
				myItemInfo.put(
						myContext
								.getString(R.string.pastr_appointmenttitle),
						myCallItem.getTitle());
			}
			if (myCallItem.getLocation() != null) {
				myItemInfo.put(
						myContext
								.getString(R.string.pastr_appointmentlocation),
						myCallItem.getLocation());
			}
			if (myCallItem.getStartDate() != null) {
				// A new locale-default date-time formatter is created for each date.
				DateFormat myFormat = SimpleDateFormat
						.getDateTimeInstance();
				myItemInfo.put(
						myContext
								.getString(R.string.pastr_appointmentstartdate),
						myFormat.format(myCallItem.getStartDate()));
			}
			if (myCallItem.getEndDate() != null) {
				DateFormat myFormat = SimpleDateFormat
						.getDateTimeInstance();
				myItemInfo.put(
						myContext.getString(R.string.pastr_appointmentenddate),
						myFormat.format(myCallItem.getEndDate()));
			}
			if (myCallItem.getDescription() != null) {
				myItemInfo
						.put(myContext
								.getString(R.string.pastr_appointmentdescription),
								myCallItem.getDescription());
			}
		} else if (myItem.getClass() == PACodeReaderMessageItem.class) {
			PACodeReaderMessageItem myMessageItem = (PACodeReaderMessageItem) myItem;

			if (myMessageItem.getTo() != null) {
				myItemInfo.put(myContext.getString(R.string.pastr_sendto),
						myMessageItem.getTo());
			}
			if (myMessageItem.getSubject() != null) {
				myItemInfo.put(
						myContext.getString(R.string.pastr_sendsubject),
						myMessageItem.getSubject());
			}
			if (myMessageItem.getText() != null) {
				myItemInfo.put(
						myContext.getString(R.string.pastr_sendmessage),
						myMessageItem.getText());
			}

		} else if (myItem.getClass() == URL.class) {
			// An empty string is never stored, so the map for such an item stays empty.
			if (myItem.toString() != null
					&& !myItem.toString().equalsIgnoreCase("")) {
				myItemInfo.put(myContext.getString(R.string.pastr_url),
						myItem.toString());
			}

		} else if (myItem.getClass() == String.class) {
			if (myItem.toString() != null
					&& !myItem.toString().equalsIgnoreCase("")) {
				myItemInfo.put(myContext.getString(R.string.pastr_text),
						myItem.toString());
			}
		}
		// The map is added even when it is empty.
		myDataList.add(myItemInfo);
	}

	/**
	 * Creates the action you assume for the data you have by default i.e.
	 * store contact to contacts, save appointment to calendar, send a message
	 * or open a website in the default browser
	 * 
	 * @return the {@link Intent} to do this action or null if there is none
	 */
	public Intent executeAction() {
		Intent myIntent = null;
		if (myItem != null) {
			if (myItem.getClass() == PACodeReaderVCardItem.class) {
				PACodeReaderVCardItem myVCardItem = (PACodeReaderVCardItem) myItem ;
				myIntent = addToContacts(myVCardItem);
			} else if (myItem.getClass() == PACodeReaderCallItem.class) {
				PACodeReaderCallItem myCallItem = (PACodeReaderCallItem) myItem ;
				// CalendarContract exists only from API level 14 onward. Older devices get the
				// generic event intent with plain string extras.
				if(Build.VERSION.SDK_INT < 14){
					myIntent = addToCalendarOld(myCallItem);
				} else {
					myIntent = addToCalendarNew(myCallItem);
				}
			} else if (myItem.getClass() == URL.class) {
				myIntent = openInBrowser(myItem.toString());
			} else if (myItem.getClass() == PACodeReaderMessageItem.class) {
				PACodeReaderMessageItem myMessageItem = (PACodeReaderMessageItem) myItem ;
				myIntent = sendMessage(myMessageItem);
			}
		} 
		return myIntent;
	}

	/**
	 * Add the given {@link PACodeReaderVCardItem} to the users contacts
	 * 
	 * @param myVCardItem
	 *            a {@link PACodeReaderVCardItem} the object to add
	 * @return the {@link Intent} to add the contact
	 */
	private Intent addToContacts(PACodeReaderVCardItem myVCardItem) {
		// Every field below is optional; a vCard with no data still yields an intent that opens
		// the contact editor empty.
		Intent myIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT,
				ContactsContract.Contacts.CONTENT_URI);
		myIntent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
		// The separate name parts take precedence over the full name. The parts are joined with ",
		// ", e.g. first "Anna", middle "B" and last "Smith" give "Anna, B, Smith". The full name
		// is used only when all three parts are null.
		if (myVCardItem.getFirstName() != null
				|| myVCardItem.getMiddleName() != null
				|| myVCardItem.getLastName() != null) {
			String fullName = "";
			if (myVCardItem.getFirstName() != null) {
				fullName = fullName.concat(myVCardItem.getFirstName());
			}
			if (myVCardItem.getMiddleName() != null) {
				if (fullName.length() > 0) {
					fullName = fullName.concat(", ");
				}
				fullName = fullName.concat(myVCardItem.getMiddleName());
			}
			if (myVCardItem.getLastName() != null) {
				if (fullName.length() > 0) {
					fullName = fullName.concat(", ");
				}
				fullName = fullName.concat(myVCardItem.getLastName());
			}
			myIntent.putExtra("name", fullName);
		} else if (myVCardItem.getFullName() != null) {
			myIntent.putExtra("name",
					myVCardItem.getFullName());
		}
		if (myVCardItem.getOrganization() != null) {
			myIntent.putExtra("company",
					myVCardItem.getOrganization());
		}
		if (myVCardItem.getTitle() != null) {
			myIntent.putExtra("job_title",
					myVCardItem.getTitle());
		}

		if (myVCardItem.getMyPhoneItems() != null) {
			// The intent offers three phone slots (primary, secondary, tertiary), so only the
			// first three phone items are passed on and the rest are skipped.
			int counter = 1;
			String phoneType = null;
			String phone = null;
			for (PhoneItem myPhoneItem : myVCardItem.getMyPhoneItems()) {
				if (counter > 3) {
					break;
				}

				switch (counter) {
				case 1:
					phoneType = "phone_type";
					phone = "phone";
					break;
				case 2:
					phoneType = "secondary_phone_type";
					phone = "secondary_phone";
					break;
				case 3:
					phoneType = "tertiary_phone_type";
					phone = "tertiary_phone";
					break;
				}

				// The numeric type code depends on both the phone type and work versus home. The
				// codes must stay paired with the same slot as the number written below.
				if (myPhoneItem.getPhoneType() == PhoneType.PhoneType_Fax) {
					if (myPhoneItem.getDetailsType() == DetailsType.DetailsType_Work) {
						myIntent.putExtra(phoneType,
								4);
					} else {
						myIntent.putExtra(phoneType,
								5);
					}
				} else if (myPhoneItem.getPhoneType() == PhoneType.PhoneType_Mobile) {
					if (myPhoneItem.getDetailsType() == DetailsType.DetailsType_Work) {
						myIntent.putExtra(phoneType,
								17);
					} else {
						myIntent.putExtra(phoneType,
								2);
					}

				} else {
					// PACodeReaderVCardItem.PhoneType.PhoneType_Phone
					// is just the default if no other is set.
					if (myPhoneItem.getDetailsType() == DetailsType.DetailsType_Work) {
						myIntent.putExtra(phoneType,
								3);
					} else {
						myIntent.putExtra(phoneType,
								1);
					}
				}
				myIntent.putExtra(phone, myPhoneItem.getPhoneNumber());
				counter++;
			}
		}
		if (myVCardItem.getMyEmailItems() != null) {
			// As with phones, only the first three email items fill the three email slots.
			int counter = 1;
			String emailType = null;
			String email = null;
			for (EmailItem myEmailItem : myVCardItem.getMyEmailItems()) {
				if (counter > 3) {
					break;
				}
				switch (counter) {
				case 1:
					emailType = "email_type";
					email = "email";
					break;
				case 2:
					emailType = "secondary_email_type";
					email = "secondary_email";
					break;
				case 3:
					emailType = "tertiary_email_type";
					email = "tertiary_email";
					break;
				}

				if (myEmailItem.getDetailsType() == DetailsType.DetailsType_Work) {
					myIntent.putExtra(emailType, 2);
				} else {
					myIntent.putExtra(emailType, 1);
				}
				myIntent.putExtra(email, myEmailItem.geteMailAdress());
				counter++;
			}
		}
		if (myVCardItem.getMyAddressItems() != null) {
			// The intent takes a single postal address, so only the first address item is used.
			int counter = 1;
			for (AddressItem myAddressItem : myVCardItem.getMyAddressItems()) {
				if (counter > 1) {
					break;
				}

				// This is joined the same way as the displayed address, with ", " between the
				// parts that are present.
				String address = "";
				if (myAddressItem.getDetailsType() == DetailsType.DetailsType_Work) {
					myIntent.putExtra("postal_type",
							2);
				} else {
					myIntent.putExtra("postal_type",
							1);
				}

				if (myAddressItem.getStreet() != null) {
					address = address.concat(myAddressItem.getStreet());
				}
				if (myAddressItem.getZipCode() != null) {
					if (address.length() > 0) {
						address = address.concat(", ");
					}
					address = address.concat(myAddressItem.getZipCode());
				}
				if (myAddressItem.getCity() != null) {
					if (address.length() > 0) {
						address = address.concat(", ");
					}
					address = address.concat(myAddressItem.getCity());
				}
				if (myAddressItem.getState() != null) {
					if (address.length() > 0) {
						address = address.concat(", ");
					}
					address = address.concat(myAddressItem.getState());
				}
				if (myAddressItem.getCountry() != null) {
					if (address.length() > 0) {
						address = address.concat(", ");
					}
					address = address.concat(myAddressItem.getCountry());
				}

				myIntent.putExtra("postal", address);
				counter++;
			}
		}
		if (myVCardItem.getMyWebsiteItems() != null) {
			// There is no website slot, so all addresses go into the notes joined with ", ", e.g.
			// "a.org, b.org". An empty list still puts "" as the notes.
			String notes = "";
			for (WebsiteItem myWebsiteItem : myVCardItem.getMyWebsiteItems()) {
				if (notes.length() > 0) {
					notes = notes.concat(", ");
				}
				notes = notes.concat(myWebsiteItem.getWebsiteAddress());

			}
			myIntent.putExtra("notes", notes);
			
		}
		return myIntent;
	}

	/**
	 * Add the given {@link PACodeReaderCallItem} to the users calendar.
	 * 
	 * @param myCallItem
	 *            a {@link PACodeReaderCallItem} the object to add
	 * @return the {@link Intent} to execute
	 */
	private Intent addToCalendarOld(PACodeReaderCallItem myCallItem) {
		// One Calendar is reused for start and end. Each setTime replaces the previous value, so
		// the start millis are read before the end is set.
		Calendar myTime = Calendar.getInstance();
		Intent myIntent = new Intent(Intent.ACTION_EDIT);
		myIntent.setType("vnd.android.cursor.item/event");
		if (myCallItem.getTitle() != null) {
			myIntent.putExtra("title", myCallItem.getTitle());
		}
		if (myCallItem.getDescription() != null) {
			myIntent.putExtra("description", myCallItem.getDescription());
		}
		if (myCallItem.getLocation() != null) {
			myIntent.putExtra("eventLocation", myCallItem.getLocation());
		}
		if (myCallItem.getStartDate() != null) {
			// A null start or end date leaves that extra out, and the calendar app picks its own
			// default.
			myTime.setTime(myCallItem.getStartDate());
			myIntent.putExtra("beginTime", myTime.getTimeInMillis());
		}
		if (myCallItem.getEndDate() != null) {
			myTime.setTime(myCallItem.getEndDate());
			myIntent.putExtra("endTime", myTime.getTimeInMillis());
		}

		return myIntent;
	}

	/**
	 * Add the given {@link PACodeReaderCallItem} to the users calendar.
	 * 
	 * @param myCallItem
	 *            a {@link PACodeReaderCallItem} the object to add
	 * @return the {@link Intent} to execute
	 */
	@TargetApi(14)
	private Intent addToCalendarNew(PACodeReaderCallItem myCallItem) {
		Calendar myTime = Calendar.getInstance();
		Intent myIntent = new Intent(Intent.ACTION_INSERT);
		myIntent.setData(CalendarContract.Events.CONTENT_URI);
		if (myCallItem.getTitle() != null) {
			myIntent.putExtra(CalendarContract.Events.TITLE, myCallItem.getTitle());
		}
		if (myCallItem.getDescription() != null) {
			myIntent.putExtra(CalendarContract.Events.DESCRIPTION, myCallItem.getDescription());
		}
		if (myCallItem.getLocation() != null) {
			myIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, myCallItem.getLocation());
		}
		if (myCallItem.getStartDate() != null) {
			myTime.setTime(myCallItem.getStartDate());
			myIntent.putExtra("beginTime", myTime.getTimeInMillis());
		}
		if (myCallItem.getEndDate() != null) {
			myTime.setTime(myCallItem.getEndDate());
			myIntent.putExtra("endTime", myTime.getTimeInMillis());
		}
		return myIntent;
	}
	/**
	 * Open the given website in the default browser.
	 * 
	 * @param myData
	 *            a {@link String} representing the url to call
	 * @return the {@link Intent} to execute
	 */
	private Intent openInBrowser(String myData) {
		Intent myIntent = new Intent(Intent.ACTION_VIEW);
		myIntent.setData(Uri.parse(!myData.startsWith("http://") && !myData.startsWith("https://") ? "http://" + myData : myData));
		return myIntent;
	}
	
	/**
	 * Send the given message to the given address.
	 * 
	 * @param myMessageItem
	 *            a {@link PACodeReaderMessageItem} the message to send
	 * @return the {@link Intent} to execute
	 */
	private Intent sendMessage(PACodeReaderMessageItem myMessageItem){
		Intent myIntent = new Intent(Intent.ACTION_SEND);
		myIntent.setType("text/plain");
		if(myMessageItem.getTo() != null){
			// EXTRA_EMAIL expects an array of addresses, so the single recipient is wrapped.
			myIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{myMessageItem.getTo()});
		}
		if(myMessageItem.getSubject() != null){
			myIntent.putExtra(Intent.EXTRA_SUBJECT, myMessageItem.getSubject());
		}
		if(myMessageItem.getText() != null){
			myIntent.putExtra(Intent.EXTRA_TEXT, myMessageItem.getText());
		}
		return myIntent;
	}
}
