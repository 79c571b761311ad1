package de.almelor.project.android.CompanyInfo.Contact;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.lib.android.AlmeLor.Helper.PAReachabilityHelper;
import de.almelor.lib.android.AlmeLor.XMLParser.PABaseXMLParser;
import de.almelor.project.android.CompanyInfo.BaseDialogFragment;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.Helper.LayoutHelper;
import de.almelor.project.android.CompanyInfo.R;
import de.almelor.project.android.CompanyInfo.ReportListDatabase.ReportlistItem;
import de.almelor.project.android.CompanyInfo.StringResources.StringResource;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Contact form dialog. Its configuration is cached in a private file, and it builds helper dialogs
 * for photo actions, image size and date/time entry.
 */
public class ContactDialogFragment extends BaseDialogFragment
{	
	/**
	 * Interface for ContactFragment
	 */
	public interface ContactFragmentListener
	{
		/**
		 * Called if contact request should dismiss
		 * @param theFragment the fragment to dismiss
		 */
		public abstract void onContactRequestDismiss(Fragment theFragment);
	}

	/** 
	 * Interface for ReportList
	 */
	public interface ContactDialogFragmentReportListListener
	{
		/**
		 * Called if loading has finished
		 */
		public abstract void onLoadingFinished();

		/**
		 * Called if Business Card Scanner was pressed
		 */
		public abstract void onBusinessCardScannerPressed();

		/**
		 * Called if QR-Code Scanner was pressed
		 */
		public abstract void onQRScannerPressed();
	}


	private String mFileName;
	private int mAppConfigurationID;
	protected int mLastXMLTimestamp;
	/**
	 * Photo bytes keyed by slot 1 to 4; only these slots are sent.
	 */
	private SparseArray<byte[]> myByteArraySparseArray;
	private boolean fotoChanged = false;
	private Button btnOriginal, btnBig, btnMedium, btnSmall;

	private TextView mNoInternetConnectionTextView;
	private boolean mInitialProcessDone;

	private LinearLayout mContentView;

	private Dialog mDialog;
	private Button mDialogRemoveBtn;
	private Dialog mSelectSizeDialog;
	private Button mDialogTakePhotoBtn;

	private ReportlistItem myActualReportlistItem;

	private ContactConfiguration mContactConfiguration;
	private String mContactConfigurationURL;
	private String mContactType;
	private String mContactURL;
	private String mSaveURL;

	private File myFile;
	/**
	 * Running byte total of the file parts added to the multipart message.
	 */
	private int fileSizeSum;
	/**
	 * Set while the minute is changed from code, so the change listener ignores that event.
	 */
	private boolean myIgnoreEvent = false;
	private Calendar myCalendar;
	private int myHour;
	private int myMinute;
	private int myYear;
	private int myMonth;
	private int myDay;
	private TimePicker myTimePicker;
	private DatePicker myDatePicker;
	private Dialog myDateTimePickerDialog;
	private Button btnDateTimeCancel;
	private Button btnDateTimeSwitch;
	private Button btnDateTimeOK;

	/**
	 * Tag of the EditText that receives the picked date and time.
	 */
	private int myActualDateTextTag;

	private int mXMLTimestamp;
	private LinearLayout myButtonContainer;

	/**
	 * Creates the dialog for selecting or removing or making photo of contact
	 */
	private void createDialog()
	{
		// This builds the photo, size and date/time dialogs but shows none of them. Any button
		// missing from a layout is skipped.
		mDialog = new Dialog(getActivity(), R.style.PhotoDialog);
		// Set the content view
		mDialog.setContentView(R.layout.dialog_contact_photooperation);

		mDialogTakePhotoBtn = (Button) mDialog.findViewById(R.id.dialog_takePhoto);

		if(mDialogTakePhotoBtn != null)
		{
			LayoutHelper.setStateSelectorOldChooserButtonDrawable(mDialogTakePhotoBtn, getActivity());
			mDialogTakePhotoBtn.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					takeFoto(v);				
				}
			});
		}


		Button btnPickPhoto = (Button) mDialog.findViewById(R.id.dialog_pickPhoto);

		if(btnPickPhoto != null)
		{
			LayoutHelper.setStateSelectorOldChooserButtonDrawable(btnPickPhoto, getActivity());
			btnPickPhoto.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					pickFoto(v);
				}
			});
		}

		Button btnRemovePhoto = (Button) mDialog.findViewById(R.id.dialog_removePhoto);
		// Kept in a field and may be null if the layout lacks the button.
		mDialogRemoveBtn = btnRemovePhoto;

		if(btnRemovePhoto != null)
		{
			LayoutHelper.setStateSelectorOldChooserButtonDrawable(btnRemovePhoto, getActivity());
			btnRemovePhoto.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					removePhoto(v);
				}
			});
		}

		mDialog.setTitle(StringResource.getStringValue("str_photoOperation",
				getActivity().getApplicationContext()));
		mDialog.setOwnerActivity(getActivity());

		mSelectSizeDialog = new Dialog(getActivity(), R.style.PhotoDialog);
		// Set the content view
		mSelectSizeDialog.setContentView(R.layout.dialog_contact_sizeoperation);

		btnOriginal = (Button) mSelectSizeDialog.findViewById(R.id.dialog_fullQuality);
		if(btnOriginal != null)
		{
			LayoutHelper.setStateSelectorOldChooserButtonDrawable(btnOriginal, getActivity());
			// All four size buttons share one listener, which must tell them apart by view.
			btnOriginal.setOnClickListener(saveImageSizeOnClickListener);
		}


		btnBig = (Button) mSelectSizeDialog.findViewById(R.id.dialog_threeQuarterQuality);
		if(btnBig != null)
		{
			LayoutHelper.setStateSelectorOldChooserButtonDrawable(btnBig, getActivity());
			btnBig.setOnClickListener(saveImageSizeOnClickListener);
		}

		btnMedium = (Button) mSelectSizeDialog.findViewById(R.id.dialog_halfQuality);
		if(btnMedium != null)
		{
			LayoutHelper.setStateSelectorOldChooserButtonDrawable(btnMedium, getActivity());
			btnMedium.setOnClickListener(saveImageSizeOnClickListener);
		}

		btnSmall = (Button) mSelectSizeDialog.findViewById(R.id.dialog_quarterQuality);
		if(btnSmall != null)
		{
			LayoutHelper.setStateSelectorOldChooserButtonDrawable(btnSmall, getActivity());
			btnSmall.setOnClickListener(saveImageSizeOnClickListener);
		}

		mSelectSizeDialog.setTitle(StringResource.getStringValue("STR_SizeOperation",
				getActivity().getApplicationContext()));
		mSelectSizeDialog.setOwnerActivity(getActivity());


		// Set OnClickListener for "Cancel"-Button 
		myDateTimePickerDialog = new Dialog(getActivity(), R.style.PhotoDialog);
		// Set the content view
		myDateTimePickerDialog.setContentView(R.layout.dialog_datetimepicker);

		btnDateTimeCancel = (Button) myDateTimePickerDialog.findViewById(R.id.datetimepicker_cancel);
		if(btnDateTimeCancel != null)
		{
			btnDateTimeCancel.setText(StringResource
					.getStringValue("STR_Cancel", getActivity()));
			btnDateTimeCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(myDateTimePickerDialog != null)
						myDateTimePickerDialog.dismiss();					
				}
			});
		}

		myDatePicker = (DatePicker) myDateTimePickerDialog.findViewById(R.id.datetimepicker_datepicker);
		myTimePicker = (TimePicker) myDateTimePickerDialog.findViewById(R.id.datetimepicker_timepicker);

		if(myTimePicker != null)
		{
			myTimePicker.setIs24HourView(true);
			myTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

				@Override
				public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
				{
					if(myIgnoreEvent)
						return;
					// Snap the minute to a quarter hour: one step up jumps to the next quarter,
					// any other change falls back to the quarter below
					if(minute%15 != 0)
					{
						// Worked numbers: stepping up from 15 gives 16, so 15 + 1 becomes 30.
						// Stepping down from 15 gives 14, which falls to 0. Typing 37 gives 30.
						int displayedMinute = minute - (minute%15);
						if(minute == displayedMinute + 1)
							displayedMinute += 15;

						// Stepping up from 45 gives 46, which becomes 60 and wraps to 0. Only the
						// minute wraps; the hour is left unchanged.
						if(displayedMinute == 60)
							displayedMinute = 0;
						// setCurrentMinute fires onTimeChanged again. The flag makes that nested
						// call return at once, so the snap never recurses.
						myIgnoreEvent = true;
						myTimePicker.setCurrentMinute(displayedMinute);
						myIgnoreEvent = false;
					}
				}
			});

		}

		myDateTimePickerDialog.setOnShowListener(new DialogInterface.OnShowListener() {			
			@Override
			public void onShow(DialogInterface dialog) {
				// Each time the dialog is shown, both pickers reset to the current time. The date
				// page is visible and the time page is hidden until the switch button is pressed.
				myCalendar = Calendar.getInstance();
				myHour = myCalendar.get(Calendar.HOUR_OF_DAY);
				myMinute = myCalendar.get(Calendar.MINUTE);

				myYear = myCalendar.get(Calendar.YEAR);
				myMonth = myCalendar.get(Calendar.MONTH);
				myDay = myCalendar.get(Calendar.DAY_OF_MONTH);

				if(myDatePicker != null)
				{
					myDatePicker.updateDate(myYear, myMonth, myDay);
					myDatePicker.setVisibility(View.VISIBLE);
				}
				if(myTimePicker != null)
				{
					myTimePicker.setCurrentHour(myHour);
					myTimePicker.setCurrentMinute(myMinute);
					myTimePicker.setVisibility(View.GONE);
				}
				// This button is assigned further down in createDialog. That is fine because
				// onShow runs only after the dialog is shown.
				if(btnDateTimeSwitch != null)
				{
					btnDateTimeSwitch.setVisibility(View.VISIBLE);
				}
			}
		});

		btnDateTimeOK = (Button) myDateTimePickerDialog.findViewById(R.id.datetimepicker_ok);
		if(btnDateTimeOK != null)
		{
			btnDateTimeOK.setText(StringResource
					.getStringValue("STR_OK", getActivity()));
			btnDateTimeOK.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if(myDatePicker != null && myTimePicker != null)
					{
						EditText myActualDateTextField;


						// The int tag is boxed to an Integer and matched with equals, so the
						// target field must carry an Integer tag of the same value. If nothing
						// matches, the dialog only closes.
						if((myActualDateTextField = (EditText) mContentView.findViewWithTag(myActualDateTextTag)) != null)
						{
							// Clearing focus makes a value typed into the time picker's text field
							// commit before the hour and minute are read.
							myTimePicker.clearFocus();
							Date myOldDate = new Date();
							final String myDateString = "dd.MM.yyyy HH:mm";
							SimpleDateFormat myDateFormat = new SimpleDateFormat(myDateString, Locale.getDefault());

							try {
								// The picker's month is zero-based, hence the + 1. The built
								// string is not zero-padded, e.g. day 5, month index 2, hour 9,
								// minute 5 gives "5.3.<year> 9:5". The parser accepts this, and
								// format writes it back padded as "05.03.<year> 09:05".
								myOldDate = myDateFormat.parse(
										String.valueOf(myDatePicker.getDayOfMonth())
										+ "." + String.valueOf(myDatePicker.getMonth() + 1)
										+ "." + String.valueOf(myDatePicker.getYear())
										+ " " + String.valueOf(myTimePicker.getCurrentHour())
										+ ":" + String.valueOf(myTimePicker.getCurrentMinute()));
								myActualDateTextField.setText(myDateFormat.format(myOldDate).toString());
								
							} catch (ParseException e) {
								Log.e("ContactDialogDateTimePicker", "An error occured try to get date from string.");
							}
						}
					}

					if(myDateTimePickerDialog != null)
						myDateTimePickerDialog.dismiss();					
				}
			});
		}

		btnDateTimeSwitch = (Button) myDateTimePickerDialog.findViewById(R.id.datetimepicker_switch);
		if(btnDateTimeSwitch != null)
		{
			btnDateTimeSwitch.setText(StringResource
					.getStringValue("STR_SetTime", getActivity()));
			btnDateTimeSwitch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(myDatePicker != null && myTimePicker != null)
					{
						myDatePicker.setVisibility(View.GONE);
						myTimePicker.setVisibility(View.VISIBLE);
						btnDateTimeSwitch.setVisibility(View.GONE);
					}					
				}
			});
		}


		myDateTimePickerDialog.setTitle(StringResource.getStringValue("STR_SizeOperation",
				getActivity().getApplicationContext()));
		myDateTimePickerDialog.setOwnerActivity(getActivity());
	}

	/**
	 * Save contact configuration into file
	 * @param newFileName the file name
	 */
	private void saveContactConfiguration(final String newFileName)
	{
		// With an ID of zero or less, nothing is written. Write failures are only printed, so the
		// cache may simply be missing on the next load.
		if(mAppConfigurationID > 0)
		{
			FileOutputStream fos;
			try
			{
				fos = getActivity().openFileOutput(newFileName, Context.MODE_PRIVATE);
				ObjectOutputStream oos;
				oos = new ObjectOutputStream(fos);
				// The file layout is the int timestamp followed by the configuration. A reader
				// must take them in this order.
				oos.writeInt(mXMLTimestamp);
				mContactConfiguration.writeObject(oos);
				oos.close();
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

	}

	/**
	 * Loads the saved contact configuration. If not exist loads it from website
	 */
	private void loadConfiguration()
	{
		boolean ensureToDownload = true;

		ContactConfiguration configuration = loadContactConfiguration(mFileName);

		// The cached file is used only on the first load and only when its stored timestamp is at
		// least the current one. Every later call, and any stale or missing cache, goes to the
		// network.
		if (configuration != null
				&& mInitialProcessDone == false
				&& mLastXMLTimestamp >= mXMLTimestamp)
		{
			ensureToDownload = false;

			setContactConfiguration(configuration);

			mContactURL = mContactConfiguration.getContactURL();
			mContactType = mContactConfiguration.getContactType();
			mSaveURL = mContactConfiguration.getmSaveURL();

			mInitialProcessDone = true;
			hideProcessing();
			if(mNoInternetConnectionTextView != null)
			{
				mNoInternetConnectionTextView.setVisibility(View.GONE);
			}
		}

		// Else if configuration not saved on disk or an error occurs,
		// try to load from website. If an error occurs the configuration
		// could not be loaded, so try later.
		if(ensureToDownload)
		{
			// When offline, nothing is loaded. The processing indicator stays up,
			// mInitialProcessDone stays false, and a later call tries again.
			if (PAReachabilityHelper.isConnected(getActivity().getApplicationContext()))
			{
				// Load configuration from xml
				PABaseXMLParser parser = new PABaseXMLParser(mContactConfigurationURL, getActivity());
				parser.setConnectionType(0);
				ContactXMLHandler contactXMLHandler = new ContactXMLHandler();
				parser.setXMLHandler(contactXMLHandler);
				parser.setOnBaseXMLParserStateChangedListener(new PABaseXMLParser.OnBaseXMLParserStateChangedListener(){

					@Override
					public void onBaseXMLParserDidFinish(PABaseXMLParser parser) {
						PALogger.LogMessage(Log.DEBUG,
								"CompanyInfoStartActivity",
								"CompanyInfoXMLParser didFinish");

						// Get the handled object
						ContactXMLHandler contactXMLHandler = ((ContactXMLHandler)parser.getXMLHandler());

						if(contactXMLHandler != null)
						{
							// Set Configuration
							setContactConfiguration(contactXMLHandler.getCurrentContactConfiguration());

							mContactURL = mContactConfiguration.getContactURL();
							mContactType = mContactConfiguration.getContactType();
							mSaveURL = mContactConfiguration.getmSaveURL();
						}

						// The downloaded configuration is written to disk only while the fragment
						// is active. Otherwise the next start downloads again.
						if(mIsActive)
						{
							// Save configuration to fragments file
							saveContactConfiguration(mFileName);
						}

						// This is set even when the handler is null, so a download that produced
						// no handler still ends the processing state.
						mInitialProcessDone = true;
						hideProcessing();

						if(mNoInternetConnectionTextView != null)
						{
							mNoInternetConnectionTextView.setVisibility(View.GONE);
						}
					}

					@Override
					public void onBaseXMLParserDidFail(PABaseXMLParser parser) {
						PALogger.LogMessage(Log.DEBUG,
								"CompanyInfoStartActivity",
								"CompanyInfoXMLParser didFail");
					}
				});
				parser.parse();
			}
		}
	}

	/**
	 * Hides the tab bar
	 */
	private void hideTabBar()
	{
		// The shared button container is hidden together with the tab widget.
		CompanyInfoApplication.getMyTabHost().getTabWidget().setVisibility(View.GONE);
		if(myButtonContainer != null)
			myButtonContainer.setVisibility(View.GONE);
	}

	/**
	 * Shows the tab bar
	 */
	private void showTabBar()
	{
		CompanyInfoApplication.getMyTabHost().getTabWidget().setVisibility(View.VISIBLE);
		if(myButtonContainer != null)
			myButtonContainer.setVisibility(View.VISIBLE);
	}


	/**
	 * Creates a multipart message for saving a report
	 * @param myItemsToSave the serialized items to save
	 * @param myMultipartEntitiy the multipart to append the items
	 * @throws UnsupportedEncodingException is thrown when it is not suppored to encode the message
	 */
	@SuppressWarnings("deprecation")
	private void createSaveReportMultipartMessage(HashMap<String, Object> myItemsToSave,
			CustomMultipartEntity myMultipartEntitiy) throws UnsupportedEncodingException
			{
		// If the map is null, no part at all is added, not even UserID or title.
		if(myItemsToSave != null)
		{
			// An ID of -1 sends no ReportID part. Likewise, an AssignedFromUserID of zero or less
			// is left out.
			if(myActualReportlistItem.getId() != -1)
				myMultipartEntitiy.addPart("ReportID", new StringBody(Integer.
						toString(myActualReportlistItem.getId()), Charset.forName("UTF-8")));
			myMultipartEntitiy.addPart("UserID", new StringBody(Integer.
					toString(myActualReportlistItem.getUserID()), Charset.forName("UTF-8")));
			if(myActualReportlistItem.getAssignedFromUserID() > 0)
			{
				myMultipartEntitiy.addPart("AssignedFromUserID", new StringBody(
						Integer.toString(myActualReportlistItem.getAssignedFromUserID()),
						Charset.forName("UTF-8")));
			}
			myMultipartEntitiy.addPart("title", new StringBody(myActualReportlistItem.
					getTitle(), Charset.forName("UTF-8")));

			if(myItemsToSave!=null)
				if(myItemsToSave.containsKey("serializedAttributes[]"))
				{
					// The size is counted in UTF-8 bytes, not characters, so "ä" adds 2.
					// fileSizeSum is only ever added to here, so the caller must reset it between
					// messages.
					fileSizeSum += ((String)myItemsToSave.get(
							"serializedAttributes[]")).getBytes("UTF-8").length;
					myMultipartEntitiy.addPart("serializedAttributes[]",
							new ByteArrayBody(((String)myItemsToSave.get(
									"serializedAttributes[]")).getBytes("UTF-8"), "" + myActualReportlistItem.
									getDatabaseID() + "_attributes" + ".dat"));
				}

			// Photos are sent only when fotoChanged is set. Slots 1 to 4 are checked in order, and
			// each filled slot adds another part under the same name "serializedPhotos[]". The
			// slot number picks the temp file's name.
			if(fotoChanged)
			{
				if(myByteArraySparseArray.get(1) != null)
				{
					fileSizeSum += myByteArraySparseArray.get(1).length;
					myMultipartEntitiy.addPart("serializedPhotos[]",
							new ByteArrayBody(myByteArraySparseArray.get(1), getTempFile(
									getActivity(), 1).getName()));
				}
				if(myByteArraySparseArray.get(2) != null)
				{
					fileSizeSum += myByteArraySparseArray.get(2).length;
					myMultipartEntitiy.addPart("serializedPhotos[]",
							new ByteArrayBody(myByteArraySparseArray.get(2), getTempFile(
									getActivity(), 2).getName()));
				}
				if(myByteArraySparseArray.get(3) != null)
				{
					fileSizeSum += myByteArraySparseArray.get(3).length;
					myMultipartEntitiy.addPart("serializedPhotos[]",
							new ByteArrayBody(myByteArraySparseArray.get(3), getTempFile(
									getActivity(), 3).getName()));
				}
				if(myByteArraySparseArray.get(4) != null)
				{
					fileSizeSum += myByteArraySparseArray.get(4).length;
					myMultipartEntitiy.addPart("serializedPhotos[]",
							new ByteArrayBody(myByteArraySparseArray.get(4), getTempFile(
									getActivity(), 4).getName()));
				}				
			}
			if(myItemsToSave!=null)
				if(myItemsToSave.containsKey("serializedBusinesscard[]"))
				{
					// This value must be a byte[], while the attributes value must be a String. A
					// different type fails at the cast.
					fileSizeSum += ((byte[])myItemsToSave.get(
							"serializedBusinesscard[]")).length;
					myMultipartEntitiy.addPart("serializedBusinesscard[]",
							new ByteArrayBody((byte[])myItemsToSave.get(
									"serializedBusinesscard[]"), "" + myActualReportlistItem.
									getDatabaseID() + "_businesscard" + ".dat"));
				}		
		}
			}

	/**
	 * Creates a multipart message for sending a OCR image
	 * @param imageToSend the image that should be send
	 * @param myMultipartEntitiy the multipart to append the image
	 * @throws UnsupportedEncodingException is thrown when it is not suppored to encode the message
	 */
	private void createSendOCRImageMultipartMessage(byte[] imageToSend, CustomMultipartEntity myMultipartEntitiy) throws UnsupportedEncodingException
	{
		// A null or empty image adds no part. A non-empty one takes its file name from myFile, so
		// myFile must be set first.
		if(imageToSend != null && imageToSend.length > 0)
		{
			myMultipartEntitiy.addPart("Businesscard", new ByteArrayBody(imageToSend, myFile.getName()));
		}
	}
}
