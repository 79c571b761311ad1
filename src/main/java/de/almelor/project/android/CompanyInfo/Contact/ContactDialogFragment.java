/*
 * Builds a contact or report form at run time from a ContactConfiguration taken from the
 * arguments, a private cache file or downloaded XML, and posts the entries as a hashed multipart
 * request. createLayout tags each control with a counter starting at 10000, and the validation,
 * save, load and send walks restart their own counters there and step through the configuration in
 * the same order. Photo and business card images are kept per slot in two SparseArrays. In report
 * list mode, stored reports are downloaded, loaded into the form and saved locally or to a server,
 * and business card OCR or vCard results fill mapped fields.
 */
package de.almelor.project.android.CompanyInfo.Contact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import de.almelor.lib.android.AlmeLor.Helper.PAHelper;
import de.almelor.lib.android.AlmeLor.Helper.PAHttpHelper;
import de.almelor.lib.android.AlmeLor.Helper.PAImageHelper;
import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.lib.android.AlmeLor.Helper.PAReachabilityHelper;
import de.almelor.lib.android.AlmeLor.Helper.PAURLHelper;
import de.almelor.lib.android.AlmeLor.ImageLoader.PAImageLoader;
import de.almelor.lib.android.AlmeLor.ImageLoader.PAImageQueueItem;
import de.almelor.lib.android.AlmeLor.PACodeReader.PACodeReaderVCardItem;
import de.almelor.lib.android.AlmeLor.PACodeReader.PACodeReaderVCardItem.AddressItem;
import de.almelor.lib.android.AlmeLor.PACodeReader.PACodeReaderVCardItem.DetailsType;
import de.almelor.lib.android.AlmeLor.PACodeReader.PACodeReaderVCardItem.EmailItem;
import de.almelor.lib.android.AlmeLor.PACodeReader.PACodeReaderVCardItem.PhoneItem;
import de.almelor.lib.android.AlmeLor.PACodeReader.PACodeReaderVCardItem.PhoneType;
import de.almelor.lib.android.AlmeLor.PACodeReader.PACodeReaderVCardItem.WebsiteItem;
import de.almelor.lib.android.AlmeLor.PADownloader.PADownloadParser;
import de.almelor.lib.android.AlmeLor.PADownloader.PADownloadParser.PADownloadParserListener;
import de.almelor.lib.android.AlmeLor.PAViewPager.PAViewPager;
import de.almelor.lib.android.AlmeLor.WebDAV.PAOutputStreamProgress;
import de.almelor.lib.android.AlmeLor.WebDAV.PAOutputStreamProgress.OnProgressChangedListener;
import de.almelor.lib.android.AlmeLor.XMLParser.PABaseXMLParser;
import de.almelor.lib.android.AlmeLor.XMLParser.PABaseXMLParser.OnBaseXMLParserStateChangedListener;
import de.almelor.project.android.CompanyInfo.BaseDialogFragment;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.CompanyInfoStartActivity;
import de.almelor.project.android.CompanyInfo.Configuration.AppConfigurationItem;
import de.almelor.project.android.CompanyInfo.Events.EventItem;
import de.almelor.project.android.CompanyInfo.Header.AppConfigurationHeader;
import de.almelor.project.android.CompanyInfo.Helper.ImageFileSizeAsync;
import de.almelor.project.android.CompanyInfo.Helper.LayoutHelper;
import de.almelor.project.android.CompanyInfo.OCR.OCRItem;
import de.almelor.project.android.CompanyInfo.OCR.OCRXMLHandler;
import de.almelor.project.android.CompanyInfo.R;
import de.almelor.project.android.CompanyInfo.ReportListDatabase.ReportlistItem;
import de.almelor.project.android.CompanyInfo.ReportListDatabase.ReportlistItemDBHelper;
import de.almelor.project.android.CompanyInfo.StringResources.StringResource;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog fragment showing a contact form built from a ContactConfiguration. Options come from the
 * arguments bundle, e.g. "DBID", "isXLarge", "AppConfigurationID", "ContactConfiguration" and
 * "ReportList".
 * <p>
 * Contact form dialog. It can be filled from a vCard, from OCR results, or from a stored report
 * whose attribute, photo and business card data are downloaded first.
 * <p>
 * Contact form dialog. Its configuration is cached in a private file, and it builds helper dialogs
 * for photo actions, image size and date/time entry.
 */
public class ContactDialogFragment extends BaseDialogFragment {

	public static final String kDialogFragmentTag = "ContactDialogFragment";
	/**
	 * Part of the cache file name built in onCreate. loadContactConfiguration and
	 * saveContactConfiguration do nothing unless it is above 0, so a missing argument, read as 0,
	 * turns the configuration cache off.
	 */
	private int mAppConfigurationID;
	
	// Attributes
	public static final String kAttributes = "serializedAttributes[]";
	/**
	 * Suffix of the private file holding a report's attributes, prefixed with the report's
	 * database id, e.g. 42_attributes.dat. The download, save, load and upload code write the same
	 * suffix as a literal rather than reading this constant.
	 */
	public static final String kAttributesuffix = "_attributes.dat";
	
	// Businesscard
	public static final String kBusinesscard = "serializedBusinesscard[]";
	/**
	 * Suffix of a report's business card file. saveBusinesscardByteArraySparseArrayToFile writes
	 * it, loadBusinesscardFromFile reads it and downloadReportData names its download after it.
	 */
	public static final String kBusinesscardSuffix = "_businesscard.dat";
	// Foto
	public static final String kFotos = "serializedPhotos[]";
	/**
	 * Suffix of the file that holds all report photos back to back. The offset and length of each
	 * photo inside it are recorded in the PhotoMetaInfo array of the attributes.
	 */
	public static final String kFotoSuffix = "_photo.dat";
	/**
	 * Argument key read in onCreate into allowChanges, which createLayout and addSendButton apply
	 * to every control they create.
	 */
	public static final String kChangesAllowed = "ChangesAllowed";
	/** The fragment tag, used to mark the dialog. */
	public static final String kFragmentTag = "Fragment_ContactDialog";
	public static final String kIsFromReportList = "IsFromReportList";
	/**
	 * Bundle key for the id of the button that launched a camera or gallery request.
	 * onSaveInstanceState writes the same text as a literal, and onActivityResult uses the
	 * restored id when the fragment was recreated meanwhile.
	 */
	public static final String kCurrentPhotoButtonID = "CurrentPhotoButtonID";
	/**
	 * Same values as the request codes 10, 20 and 30 that takeFoto, pickFoto and onActivityResult
	 * use.
	 */
	public static final int kTakeFoto = 10;
	public static final int kPickFoto = 20;
	public static final int kTakeFotoBusinessCard = 30;
	/**
	 * Photo slots 1 to 4. A slot number keys both image SparseArrays and names the temp file; slot
	 * 3, for example, uses photo3.jpg.
	 */
	public static final int kFOTO_1 = 1;
	public static final int kFOTO_2 = 2;
	public static final int kFOTO_3 = 3;
	public static final int kFOTO_4 = 4;

	/**
	 * When set, its title is sent as the event part of the contact request.
	 */
	private EventItem mEventItem;
	/**
	 * Sent as the DBID part when nonzero. onCreate falls back to the start activity's device DBID
	 * when the argument is absent or 0.
	 */
	private int mDBID;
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
	 * Taken from the activity in setListener. After a successful send, sendDone calls it to close
	 * the form when the fragment is not shown as a dialog.
	 */
	protected ContactFragmentListener mContactFragmentListener;
	/**
	 * Timestamp read from the head of the cached configuration file. loadConfiguration uses the
	 * cache only while this is at least mXMLTimestamp.
	 */
	protected int mLastXMLTimestamp;
	// Tabs
	private static final String kTab = "TabButton_%d";
	private static final String kTabFormular = "TabFormular_%d";
	/**
	 * First tag value. createLayout hands out tags upward from here in layout order, and each walk
	 * that later finds controls by tag restarts its own counter at this value and advances it in
	 * the same order. Starting high keeps every tag away from 0, which SparseIntArray.get returns
	 * for a missing key.
	 */
	private static final int kStartCounter = 10000;
	/**
	 * The time picker listener in createDialog snaps minutes with the literal 15 rather than this
	 * constant.
	 */
	private static final int TIME_PICKER_INTERVAL = 15;
	private PAViewPager myViewPager;
	/**
	 * Number of tabs once refreshContent has built them, and the bound that changeVisibility loops
	 * to. resetContent sets it to 0 first, so tab tags and pager pages are numbered from 0.
	 */
	private int myTabID = 1;
	/**
	 * Prefix of every preference key, also sent as the contacttype part. Type Lead and field
	 * Email, for example, are stored under Lead_Email.
	 */
	private String mContactType;
	/**
	 * Target of the contact request. The send button does nothing while it is null.
	 */
	private String mContactURL;
	/**
	 * Target of SaveToServerTask for report uploads.
	 */
	private String mSaveURL;
	/**
	 * Where loadConfiguration downloads the configuration XML when the cache is missing or too
	 * old.
	 */
	private String mContactConfigurationURL;
	/**
	 * Timestamp the configuration must reach, taken from the arguments. A cache with a smaller
	 * stored timestamp is downloaded again.
	 */
	private int mXMLTimestamp;
	/**
	 * Set once a configuration is applied from the arguments, the cache or a download. Until then
	 * the connection checks show either the progress bar or the no-connection text, and a cached
	 * configuration is still accepted.
	 */
	private boolean mInitialProcessDone;
	private TextView mNoInternetConnectionTextView;
	private ScrollView mScrollView;
	private LinearLayout mContentView;
	/**
	 * Scroll animation last posted, kept so smoothScrollTo can stop it before starting another.
	 */
	private SmoothScrollRunnable mSmoothScrollRunnable;
	private final Handler mHandler = new Handler();
	/**
	 * Copied from the configuration in setContactConfiguration before each rebuild. It picks the
	 * tab layout in refreshContent, and changeVisibility does nothing unless it is set.
	 */
	private boolean usingTabs = false;
	private String mHeaderTitle;
	private String mHeaderText;
	private String mHeaderImageName;
	private Button mBtnSave;
	private Button mBtnSend;
	/**
	 * Main configuration object
	 */
	private ContactConfiguration mContactConfiguration;
	/**
	 * Cache file of the configuration, e.g. Contact_12.ser for configuration id 12.
	 */
	private String mFileName;
	private boolean mIsXLarge;
	/**
	 * Report being edited. refreshContent clears it, downloadReportData sets it, and
	 * saveReportData creates an empty one when none is set.
	 */
	private ReportlistItem myActualReportlistItem;
	/**
	 * User picked in the assignment spinner. The spinner's first entry yields -1 or -2, which
	 * saveReportData ignores because it only reassigns for values above 0.
	 */
	private int assignedUser;
	/**
	 * Bytes of the business card image to recognize. saveImage sets it only in report list mode
	 * with an OCR URL, and clears it at the start of every call.
	 */
	private byte[] myOCRImage;
	/**
	 * Set by onActivityResult for a new business card image. Without it, saveReportData reuses the
	 * earlier business card meta info and the upload carries no business card bytes.
	 */
	private boolean businesscardChanged = false;
	/**
	 * Set by onActivityResult for a new image in slots 1 to 4. The report upload attaches photo
	 * bytes only while it is set; otherwise saveReportData keeps the earlier PhotoMetaInfo.
	 */
	private boolean fotoChanged = false;

	private boolean allowChanges = true;

	/**
	 * Cleared by onConfigurationChanged on short landscape screens, so the keyboard listener stops
	 * hiding and showing the tab bar and button container.
	 */
	private boolean allowGlobalChangeListener = true;
	/**
	 * One ScrollView per tab, in tab order; these are the pages of the pager adapter.
	 */
	private List<ScrollView> myLayoutList;
	/**
	 * Tag of the date field that opened the date and time dialog. The OK button writes its result
	 * to the control with this tag.
	 */
	private int myActualDateTextTag;
	/**
	 * Upload parts built by saveReportData: the attribute JSON text under the attributes key and,
	 * if changed, the business card bytes.
	 */
	private HashMap<String, Object> mySaveItems;
	/**
	 * Request of the upload task that ran last. Each task's cancel button aborts whatever request
	 * this field holds.
	 */
	private HttpPost mHttpPost;
	/**
	 * Response body and status code of the last contact or save request; sendDone judges the
	 * contact request by them.
	 */
	private String mResponseString;
	private int mStatusCode;
	/**
	 * Attributes of the loaded report. saveReportData copies its meta info arrays when no new
	 * images were taken, so existing images stay referenced.
	 */
	private JSONObject myActualAttributes;
	/**
	 * Next tag that createLayout hands out.
	 */
	private int counter = kStartCounter;
	/**
	 * Tag cursor of the send walk in createMultipartMessage, reset by the send button before each
	 * request.
	 */
	private int recounter = kStartCounter;
	/**
	 * Tag cursor of checkReadyToSend.
	 */
	private int checkCounter = kStartCounter;
	/**
	 * Tag cursor shared by the save and load walks, reset at the start of savePreferences and
	 * loadPreferences.
	 */
	private int saveCounter = kStartCounter;
	/**
	 * Marks which report downloads have finished, successfully or not. checkExecute fills the form
	 * only when all three are set.
	 */
	private boolean attributesDone = false;
	private boolean fotosDone = false;
	private boolean businesscardDone = false;
	// Fotos
	private int mCurrentPhotoButtonID = -1;

	/** Context dependent stuff: Report list */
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
	};

	private ViewGroup mViewGroup;
	/**
	 * Host activity, when it implements the report list interface. It is told when the first
	 * layout pass is done and when the QR button is pressed.
	 */
	private ContactDialogFragmentReportListListener myContactDialogFragmentReportListListener;

	public void setAppConfigurationID(int appConfigurationID) {
		if (mAppConfigurationID != appConfigurationID) {
			mAppConfigurationID = appConfigurationID;
		}
	}

	/**
	 * Compares references, not text. Whenever the fragment is active it reloads, even for the same
	 * URL, so each call re-checks the cache and may download again.
	 */
	public void setContactConfigurationURL(String contactConfigurationURL) {
		if (mContactConfigurationURL != contactConfigurationURL) {
			mContactConfigurationURL = contactConfigurationURL;
		}

		if (mIsActive) {
			loadConfiguration();
		}
	}

	/**
	 * Only a different reference rebuilds the form: the same object passed twice is ignored, and
	 * null is stored but builds nothing. usingTabs must be copied before refreshContent, which
	 * picks the layout from it.
	 */
	public void setContactConfiguration(ContactConfiguration contactConfiguration) {
		if (mContactConfiguration != contactConfiguration) {
			mContactConfiguration = contactConfiguration;

			if (mContactConfiguration != null) {
				usingTabs = mContactConfiguration.isUsingTabs();
				refreshContent();
			}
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

	public void setHeaderTitle(String headerTitle) {
		if (mHeaderTitle != headerTitle) {
			mHeaderTitle = headerTitle;
		}
	}

	public void setHeaderText(String headerText) {
		if (mHeaderText != headerText) {
			mHeaderText = headerText;
		}
	}

	public void setHeaderImageName(String headerImageName) {
		if (mHeaderImageName != headerImageName) {
			mHeaderImageName = headerImageName;
		}
	}

	public EventItem getEventItem() {
		return mEventItem;
	}

	public void setEventItem(EventItem eventItem) {
		if (mEventItem != eventItem) {
			mEventItem = eventItem;
		}
	}

	/**
	 * Affects only controls created afterwards; existing controls keep their state until the next
	 * rebuild.
	 */
	public void setAllowChanges(boolean allowChanges) {
		this.allowChanges = allowChanges;
	}

	private PAImageLoader mImageLoader = null;

	/**
	 * Creates the loader on first use. Its callback writes a loaded bitmap into the ImageView
	 * stored as the queue item's container, and drops results that have no bitmap or no container
	 * or that arrive while mIsActive is false.
	 */
	private PAImageLoader getImageLoader() {
		if (mImageLoader == null) {

			mImageLoader = new PAImageLoader(getActivity());
			mImageLoader.setSaveImagesToFilesystem(true);
			mImageLoader.setOnImageLoaderListener(new PAImageLoader.OnImageLoaderListener() {

				@Override
				public void didFinishLoadingFromQueue(Bitmap bitmap, PAImageQueueItem queueItem) {
					if ((bitmap == null) || (queueItem.getImageContainer() == null) || !mIsActive) {
						return;
					}
					ImageView imgView = ((ImageView) queueItem.getImageContainer());

					if (imgView != null) {
						imgView.setImageBitmap(bitmap);
					}
				}
			});
		}
		return mImageLoader;
	}

	/** Foto */
	private Dialog mDialog;
	/**
	 * Photo dialog buttons; the click listeners set their enabled state each time the dialog is
	 * shown.
	 */
	private Button mDialogTakePhotoBtn;
	private Button mDialogRemoveBtn;
	/**
	 * Dialog that offers sample sizes for images over 1000 pixels on a side; its buttons go to
	 * saveImageSizeOnClickListener.
	 */
	private Dialog mSelectSizeDialog;
	/**
	 * Button the photo dialog acts on. The click listeners set it, onActivityResult finds it again
	 * by id after recreation, and removePhoto clears it.
	 */
	private ImageButton mCurrentPhotoButton;
	// Persistence
	public static final String kMetaFilename = "filename";
	/**
	 * Together with filename, mimetype and offset, these are the keys of each entry in the
	 * PhotoMetaInfo and BusinesscardMetaInfo arrays; offset and length locate an image inside its
	 * .dat file. The code writes the same keys as literals.
	 */
	public static final String kMetaLength = "length";
	public static final String kMetaMimetype = "mimetype";
	public static final String kMetaOffset = "offset";
	public static final String kJSONFotoMetaInfo = "PhotoMetaInfo";
	public static final String kJSONBusinessCardMetaInfo = "BusinesscardMetaInfo";
	/**
	 * Part name of the image in the OCR upload, written as a literal in
	 * createSendOCRImageMultipartMessage.
	 */
	public static final String kOCRBusinesscard = "Businesscard";
	public static final String kOCRBusinesscard_Addition = "_ocr_";

	/**
	 * Byte count of all attached files and serialized parts of the current upload. It is reset
	 * before each request and goes into the hash string, so the hash also covers the upload size.
	 */
	private int fileSizeSum;
	/**
	 * Image file being processed; saveImage replaces it with the slot's temp file when it writes a
	 * scaled copy.
	 */
	private File myFile;
	/**
	 * Screen size in pixels, refreshed on rotation. It drives keyboard detection, small-screen
	 * button sizes and tab centering.
	 */
	private Point myScreenResolution;

	/**
	 * Opens the photo dialog for a photo slot. Nothing happens while a download or OCR run has
	 * cleared mUserActionAllowed, or before createDialog has built mDialog.
	 */
	public View.OnClickListener showPhotoOperationDialogOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mUserActionAllowed) {
				actualActionIsBusinessCard = false;
				mCurrentPhotoButton = (ImageButton) v;

				if (mDialog !=null) {


					PackageManager packageManager = getActivity().getApplicationContext().getPackageManager();

					// Show button for taking photos only if the device is able to
					if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
						mDialogTakePhotoBtn.setEnabled(false);
					} else {
						mDialogTakePhotoBtn.setEnabled(true);

					}
					// A button's tag is true once an image was put on it and false or null
					// otherwise, so Remove is offered only for a slot that holds an image.
					Boolean state = (Boolean) mCurrentPhotoButton.getTag();
					if ((state != null) && state && (mDialogRemoveBtn != null)) {
						mDialogRemoveBtn.setEnabled(true);
					} else if (((state == null) || !state) && (mDialogRemoveBtn != null)) {
						mDialogRemoveBtn.setEnabled(false);
					}

					mDialog.show();
				}

			}
		}
	};

	/**
	 * Slot buttons 1 to 4, created by createLayout. sendDone, loadFotosFromFile and the send walk
	 * address them directly.
	 */
	private ImageButton mBtnPhoto1;

	private ImageButton mBtnPhoto2;

	private ImageButton mBtnPhoto3;

	private ImageButton mBtnPhoto4;

	// Businesscard
	private ImageButton myBusinesscardButton;

	/**
	 * Pixel size of the image being handled, read with inJustDecodeBounds. Above 1000 on either
	 * side, the size dialog is offered.
	 */
	private int myFileWidth;

	private int myFileHeight;

	// OCR
	private int myButtonID;

	/**
	 * Button container of the tab layout, hidden together with the app tab bar while the keyboard
	 * is up.
	 */
	private LinearLayout myButtonContainer;

	/**
	 * Text of the field named by kFieldForTitle, as captured by the last save walk; used as the
	 * report title.
	 */
	private String reportTitle;

	/**
	 * View id and SparseArray key of the business card button. It is the tag counter value the
	 * button was built with, so it never collides with slots 1 to 4.
	 */
	private int mBusinesscardButtonID;

	// Date + time
	private Calendar myCalendar;

	/**
	 * Date and time dialog shared by all date fields, built in createDialog.
	 */
	private Dialog myDateTimePickerDialog;

	private DatePicker myDatePicker;

	private TimePicker myTimePicker;

	/**
	 * With the fields below, today's date and time, copied into the pickers each time the dialog
	 * opens.
	 */
	private int myYear;

	private int myMonth;

	private int myDay;

	private int myHour;

	private int myMinute;

	/**
	 * Maps a text entry's contact field number to the tag of its control. createLayout fills it
	 * for type 0 entries whose field number is not -1; fillFromVCard and fillFromOCR read it,
	 * where a result of 0 means no such field.
	 */
	private SparseIntArray myCodeReaderTags = new SparseIntArray();

	/**
	 * Slot to image file; outside the report list, the send walk attaches these files.
	 */
	private SparseArray<File> myFileSparseArray;

	/**
	 * Slot to image bytes, filled by saveImage in report list mode and by loadImage. It is the
	 * source of report uploads and of local photo files.
	 */
	private SparseArray<byte[]> myByteArraySparseArray;

	/**
	 * True while the photo dialog serves the business card button. It decides OCR in saveImage and
	 * the progress display in chooseFileSize.
	 */
	private boolean actualActionIsBusinessCard = false;

	/**
	 * Set while the time listener moves the minute itself, so that change is not snapped again.
	 */
	private boolean myIgnoreEvent = false;

	/**
	 * Set from the ReportList argument. It switches on the save button, user spinner, byte
	 * buffering, OCR and report uploads, and switches off restoring preferences and sending photos
	 * as file parts.
	 */
	private boolean isReportlist = false;

	/**
	 * The save walk compares field names with the same literal to find the report title.
	 */
	private static final String kFieldForTitle = "Firmenname";

	/**
	 * Set by photo, business card and date entries so refreshContent builds the helper dialogs.
	 */
	private boolean mPhotoEnabled;

	/**
	 * Cleared while a report download or OCR run is in progress; the photo, business card and send
	 * listeners ignore clicks meanwhile.
	 */
	private boolean mUserActionAllowed = true;

	/**
	 * Works like the photo listener but marks the action as a business card, which drops the
	 * progress bar from the size check and lets saveImage start OCR.
	 */
	public View.OnClickListener showBusinessCardOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mUserActionAllowed) {
				actualActionIsBusinessCard = true;
				mCurrentPhotoButton = (ImageButton) v;


				if (mDialog != null) {
					PackageManager packageManager = getActivity().getApplicationContext().getPackageManager();

					if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
						mDialogTakePhotoBtn.setEnabled(false);
					} else {
						mDialogTakePhotoBtn.setEnabled(true);
					}

					Boolean state = (Boolean) mCurrentPhotoButton.getTag();
					if ((state != null) && state && (mDialogRemoveBtn != null)) {
						mDialogRemoveBtn.setEnabled(true);
					} else if ((state == null || !state) && (mDialogRemoveBtn != null)) {
						mDialogRemoveBtn.setEnabled(false);
					}

					mDialog.show();
				}

			}
		}
	};

	/**
	 * Size dialog buttons, bound to saveImageSizeOnClickListener in createDialog.
	 */
	private Button btnSmall;

	private Button btnOriginal;

	private Button btnMedium;

	private Button btnBig;

	/**
	 * Decodes the pending image with a power-of-two sample size. For a 4000 by 3000 image,
	 * inSampleSize 8 gives 500 by 375, 4 gives 1000 by 750 and 2 gives 2000 by 1500. The full
	 * quality button keeps the file unscaled.
	 */
	public View.OnClickListener saveImageSizeOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			BitmapFactory.Options myOptions = new BitmapFactory.Options();
			if (v.getId() == R.id.dialog_quarterQuality) {
				myOptions.inSampleSize = 8;
				saveImage(myOptions, false);
			} else if (v.getId() == R.id.dialog_halfQuality) {
				myOptions.inSampleSize = 4;
				saveImage(myOptions, false);
			} else if (v.getId() == R.id.dialog_threeQuarterQuality) {
				myOptions.inSampleSize = 2;
				saveImage(myOptions, false);
			} else if (v.getId() == R.id.dialog_fullQuality) {
				saveImage(myOptions, true);
			}
			mSelectSizeDialog.dismiss();
		}
	};

	/**
	 * Validates required fields and, if a contact URL is known, clears the last status and
	 * response and starts the upload. recounter is reset first because createMultipartMessage
	 * walks the tags again from kStartCounter.
	 */
	public View.OnClickListener sendContactOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mUserActionAllowed) {
				recounter = kStartCounter;

				if (checkReadyToSend()) {

					if (mContactURL != null) {
						mStatusCode = 0;
						mResponseString = "";
						new HttpMultipartPostTask().execute();
					}
				}
			}

		}
	};

	private Button btnDateTimeOK;

	private Button btnDateTimeCancel;

	private Button btnDateTimeSwitch;

	/**
	 * A swipe restyles the tabs without moving the pager, so setCurrentItem is not called from
	 * inside the pager's own callback.
	 */
	public ViewPager.OnPageChangeListener myOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int page) {
			changeVisibility(page, myTabID, false);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the button id saved in onSaveInstanceState, so a camera or gallery result can
		// still find its button after the fragment was recreated.
		if (savedInstanceState != null) {
			mCurrentPhotoButtonID = savedInstanceState.getInt(kCurrentPhotoButtonID, -1);
		}

		setStyle(STYLE_NORMAL, R.style.Theme_Light_Custom_Dialog);
		Bundle extras = getArguments();
		if (extras != null) {
			mDBID = extras.getInt("DBID", 0);
			mIsXLarge = extras.getBoolean("isXLarge", false);
			setAppConfigurationID(extras.getInt("AppConfigurationID"));
			mXMLTimestamp = extras.getInt("XMLTimestamp");
			mEventItem = extras.getParcelable("EventItem");
			allowChanges = extras.getBoolean(kChangesAllowed, true);

		}

		// Without a DBID argument, the start activity's device DBID is used if it has one.
		if ((mDBID == 0) && (CompanyInfoStartActivity.sFirstCallItem.getDeviceDBID() != 0)) {
			mDBID = CompanyInfoStartActivity.sFirstCallItem.getDeviceDBID();


		}

		// Cache file name per configuration, e.g. Contact_12.ser for id 12. It stays fixed for the
		// fragment's lifetime.
		mFileName = String.format("Contact_%d.ser", mAppConfigurationID);

		// Fresh slot maps; resetContent replaces them again on every rebuild.
		myFileSparseArray = new SparseArray<File>();
		myByteArraySparseArray = new SparseArray<byte[]>();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mViewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_contact, container, false);

		LayoutHelper.setGradientBackDrawable(mViewGroup);

		// When shown as a dialog, the system title is removed and the layout's own title bar shows
		// myTitle, or nothing when it is null.
		if (getDialog() != null) {
			changeTitleAllowed = false;
			getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
			RelativeLayout mDialogTitle = (RelativeLayout) mViewGroup.findViewById(R.id.dialog_contact_title);
			if (mDialogTitle != null) {
				LayoutHelper.setGradientMainDrawable(mDialogTitle);
				mDialogTitle.setVisibility(View.VISIBLE);
			}
			TextView myDialogTitleText = (TextView) mViewGroup.findViewById(R.id.dialog_title);
			if (myDialogTitleText != null) {
				if (myTitle != null) {
					myDialogTitleText.setText(myTitle);
				} else {
					myDialogTitleText.setText("");
				}
			}
		}

		myScreenResolution = PAHelper.getScreenSize(getActivity().getWindowManager());


		// The first layout pass removes this listener, tells a report list host that loading
		// finished, and only then installs the lasting keyboard listener, so measurements start
		// from a laid-out view.
		ViewTreeObserver myViewTreeObserver = mViewGroup.getViewTreeObserver();
		myViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT < 16) {
					mViewGroup.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					mViewGroup.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}

				if (myContactDialogFragmentReportListListener != null) {
					myContactDialogFragmentReportListListener.onLoadingFinished();
				}

				// Hide the tab bar while the soft keyboard takes up the screen
				mViewGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (allowGlobalChangeListener) {
							// Root view height minus form height estimates the keyboard's height.
							// On a large screen 1280 pixels tall, the bar hides once the
							// difference tops 320. Screens up to 320 tall need more than half
							// their height, others more than a third.
							int rootViewHeight = mViewGroup.getRootView().getHeight();
							int myViewGroupHeight = mViewGroup.getHeight();
							int heightDiff = rootViewHeight - myViewGroupHeight;

							if (mIsXLarge) {
								if (heightDiff > myScreenResolution.y / 4) {
									hideTabBar();
								} else {
									showTabBar();
								}
							} else {
								if (myScreenResolution.y <= 320) {
									if (heightDiff > myScreenResolution.y / 2) {
										hideTabBar();
									} else {
										showTabBar();
									}
								} else {
									if (heightDiff > myScreenResolution.y / 3) {
										hideTabBar();
									} else {
										showTabBar();
									}
								}
							}
						}

					}
				});
			}

		});

		mScrollView = (ScrollView) mViewGroup.findViewById(R.id.contact_scrollView);

		PAHelper.disableOverscroll(mScrollView);
		mContentView = (LinearLayout) mScrollView.findViewById(R.id.contact_content);
		mNoInternetConnectionTextView = (TextView) mViewGroup.findViewById(R.id.contact_noConnectionText);
		// Before a configuration exists, the screen shows the progress bar when online and the
		// no-connection text when offline.
		checkConnectionLayout();

		Bundle extras = getArguments();
		if (extras != null) {
			mEventItem = extras.getParcelable("EventItem");
			setAppConfigurationID(extras.getInt("AppConfigurationID"));
			setHeaderTitle(extras.getString("HeaderTitle"));
			setHeaderText(extras.getString("HeaderText"));
			setHeaderImageName(extras.getString("HeaderImageName"));
			isReportlist = extras.getBoolean("ReportList", false);


			// A configuration passed in the arguments is used as is: the form is built and its
			// URLs and type are read, with no cache or download involved.
			if (extras.getSerializable("ContactConfiguration") != null) {
				setContactConfiguration((ContactConfiguration) extras.getSerializable("ContactConfiguration"));
				mContactURL = mContactConfiguration.getContactURL();
				mContactType = mContactConfiguration.getContactType();
				mSaveURL = mContactConfiguration.getmSaveURL();
				mInitialProcessDone = true;
				hideProcessing();
				if (mNoInternetConnectionTextView != null) {
					mNoInternetConnectionTextView.setVisibility(View.GONE);
				}
			} else {
				// Otherwise the configuration is loaded from the URL, which happens only while the
				// fragment is active.
				setContactConfigurationURL(extras.getString("ContactConfigurationURL"));
			}
		}


		// Saved preferences are restored only outside the report list, and only after
		// setContactConfiguration has built the form, since loading finds controls by tag.
		if (!isReportlist) {
			loadPreferences(null);
		}
		checkConnection();

		// On large screens without a container, the form is wrapped at a fixed 600 pixels wide. It
		// is 350 high in landscape, wraps its content for a report list in portrait, and is 500
		// high otherwise.
		if ((container == null) && mIsXLarge) {
			LinearLayout xlargeLayout = new LinearLayout(getActivity());
			android.widget.LinearLayout.LayoutParams tmpParams = null;
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				tmpParams = new LinearLayout.LayoutParams(600, 350);
			} else if (isReportlist) {
				tmpParams = new LinearLayout.LayoutParams(600, LinearLayout.LayoutParams.WRAP_CONTENT);
			} else {
				tmpParams = new LinearLayout.LayoutParams(600, 500);
			}

			xlargeLayout.addView(mViewGroup, tmpParams);
			return xlargeLayout;
		}

		return mViewGroup;
	}

    /**
     * Applies a refreshed app configuration item: new header texts and a configuration URL, which
     * reloads when active. Any other object only reaches the base class.
     */
    @Override
    public void onNeedsRefresh(Object mObject) {
        super.onNeedsRefresh(mObject);
        if (mObject != null && mObject.getClass().equals(AppConfigurationItem.class)) {
            setHeaderTitle(((AppConfigurationItem) mObject).getHeaderTitle());
            setHeaderText(((AppConfigurationItem) mObject).getHeaderText());
            setHeaderImageName(((AppConfigurationItem) mObject).getHeaderImageName());
            setContactConfigurationURL(((AppConfigurationItem) mObject).getURL());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Width and height swap on rotation, so the size is read again before the checks below use
        // it.
        myScreenResolution = PAHelper.getScreenSize(getActivity().getWindowManager());

        // Outside the report list, large screens are resized to 600 by 400 pixels in landscape and
        // to 600 wide with wrapped height in portrait.
        if(mIsXLarge && !isReportlist){
            Configuration config = getResources().getConfiguration();

            if(config.orientation == Configuration.ORIENTATION_LANDSCAPE){
                mViewGroup.setLayoutParams(new ViewGroup.LayoutParams(600,400));
            }else{
                mViewGroup.setLayoutParams(new ViewGroup.LayoutParams(600,ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        // On phones in the report list, the business card button is 260dp wide in landscape and
        // fills the width in portrait.
        if(!mIsXLarge && isReportlist && myBusinesscardButton != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                 LinearLayout.LayoutParams myBusinesscardParams = (LinearLayout.LayoutParams)myBusinesscardButton.getLayoutParams();
                 myBusinesscardParams.width = PAHelper.dpToPx(260, getActivity());
                 myBusinesscardButton.setLayoutParams(myBusinesscardParams);
        }else if(!mIsXLarge && isReportlist && myBusinesscardButton != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                        LinearLayout.LayoutParams myBusinesscardParams = (LinearLayout.LayoutParams)myBusinesscardButton.getLayoutParams();
                        myBusinesscardParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                        myBusinesscardButton.setLayoutParams(myBusinesscardParams);
        }

        // On short screens, e.g. 240 by 320 turned to landscape so the height is 240, the keyboard
        // listener is switched off and the button container hidden. Back in portrait with a width
        // up to 320, both return.
        if(myScreenResolution.y <= 320 && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
               allowGlobalChangeListener = false;

                if(myButtonContainer != null){
                    myButtonContainer.setVisibility(View.GONE);
                }
        }else if(myScreenResolution.x <= 320 && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                allowGlobalChangeListener = true;

                if(myButtonContainer != null){
                    myButtonContainer.setVisibility(View.VISIBLE);
                }
        }
    }
    /**
     * Request codes: camera photo for slots 1 to 4, gallery pick, and camera image for the
     * business card.
     */
    private static final int REQUEST_TAKE_PHOTO = 10;
    private static final int REQUEST_TAKE_GALLERY = 20;
    private static final int REQUEST_TAKE_USE = 30;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, such as a cancelled camera, leaves everything unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // After recreation the button reference is gone, so it is found again by the saved id.
            if(mCurrentPhotoButton == null && mCurrentPhotoButtonID >= 0){
                mCurrentPhotoButton = (ImageButton)mContentView.findViewById(mCurrentPhotoButtonID);
            }

            // Slots 1 to 4 mark the photos as changed. Any other button is the business card,
            // whose view id serves as its slot (10004 if it was the fifth tagged control) and
            // marks the business card as changed.
            myButtonID = 0;

            if(mCurrentPhotoButton.getId() == R.id.contact_btnPhoto1){
                myButtonID = 1;
                fotoChanged = true;
            }else
            if(mCurrentPhotoButton.getId() == R.id.contact_btnPhoto2){
                myButtonID = 2;
                fotoChanged = true;

            }else if(mCurrentPhotoButton.getId() == R.id.contact_btnPhoto3){
                myButtonID = 3;
                fotoChanged = true;

            }else if(mCurrentPhotoButton.getId() == R.id.contact_btnPhoto4){
                myButtonID = 4;
                fotoChanged = true;

            }else{
                myButtonID = mCurrentPhotoButton.getId();
                businesscardChanged = true;
            }

            // The camera has already written the image to the slot's temp file given in takeFoto.
            if (requestCode == REQUEST_TAKE_PHOTO) {
                prepareSaveImage();
            } else if (requestCode == REQUEST_TAKE_GALLERY) {
                try{
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = { MediaStore.Images.Media.DATA };

                    Cursor cursor = getActivity().getContentResolver().query(selectedImage,
                            filePathColumn, null, null, null);
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String filePath = cursor.getString(columnIndex);
                    cursor.close();

                    if(filePath != null){
                        myFile = new File(filePath);

                        BitmapFactory.Options myOptions = new BitmapFactory.Options();
                        myOptions.inJustDecodeBounds = true;

                        BitmapFactory.decodeFile(myFile.toString(), myOptions);

                        myFileWidth = myOptions.outWidth;
                        myFileHeight = myOptions.outHeight;

                        if(myFileHeight <= 1000 && myFileWidth <= 1000){
                            saveImage(myOptions, true);
                        }else{
                            chooseFileSize(myFile);
                        }
                    }
                }catch(Exception e){
                    PALogger.LogException(Log.ERROR, "ContactActivity", e.getLocalizedMessage(), e);
                }
            }else if(requestCode == REQUEST_TAKE_USE){
                try
                {
                    prepareSaveImage();
                }catch(Exception e){
                    PALogger.LogException(Log.ERROR, "ContactActivity", e.getLocalizedMessage(), e);
                }
            }

            // Sets the flag back to true after takeFoto and pickFoto set it to false before
            // leaving for the other app.
            if(getActivity() instanceof ContactActivity) {
                ((ContactActivity) getActivity()).setDeleteSentOnExit(true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onBackPressed(){
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the button id under the same key that onCreate reads back.
        if (mCurrentPhotoButton != null) {
            outState.putInt("CurrentPhotoButtonID", mCurrentPhotoButton.getId());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void setListener() {
        // Hosts are optional: each interface is picked up only if the activity implements it.
        if (getActivity() instanceof ContactFragmentListener){
            mContactFragmentListener = (ContactFragmentListener) getActivity();
        }

        if(getActivity() instanceof  ContactDialogFragmentReportListListener){
            myContactDialogFragmentReportListListener = (ContactDialogFragmentReportListListener) getActivity();
        }

        super.setListener();
    }

    /**
     * Acts only before a configuration is applied; afterwards the progress bar and no-connection
     * text are left alone.
     */
    private void checkConnectionLayout(){
        if (!mInitialProcessDone) {
            if (PAReachabilityHelper.isConnected(getActivity().getApplicationContext())) {
                showProcessing();
                if (mNoInternetConnectionTextView != null) {
                    mNoInternetConnectionTextView.setVisibility(View.GONE);
                }
            } else {
                hideProcessing();

                if (mNoInternetConnectionTextView != null) {
                    mNoInternetConnectionTextView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * When the device is online again before the first configuration arrives, swaps the
     * no-connection text for the progress bar. It starts no download itself.
     */
    public void checkInternetConnectionChanged() {
        if (!mInitialProcessDone) {
            if (PAReachabilityHelper.isConnected(getActivity().getApplicationContext())) {
                checkConnectionLayout();
            }
        }
    }

    /**
     * Reads the cache written by saveContactConfiguration in the same order: an int timestamp into
     * mLastXMLTimestamp, then the configuration. A missing or unreadable file, or an id of 0 or
     * below, returns null, and loadConfiguration then downloads.
     */
    private ContactConfiguration loadContactConfiguration(String mConfigurationFileName) {
        ContactConfiguration mContactConfiguration = null;

        if (mAppConfigurationID > 0) {
            try {
                FileInputStream fis = getActivity().openFileInput(mConfigurationFileName);

                ObjectInputStream ois = new ObjectInputStream(fis);

                mLastXMLTimestamp = ois.readInt();

                mContactConfiguration = new ContactConfiguration();
                mContactConfiguration.readObject(ois);
            } catch (FileNotFoundException e) {
                mContactConfiguration = null;
                e.printStackTrace();

            } catch (IOException e) {
                mContactConfiguration = null;
                e.printStackTrace();

            } catch (ClassNotFoundException e) {
                mContactConfiguration = null;
                e.printStackTrace();
            }
        }

        return mContactConfiguration;
    }

    /**
     * Clears what a rebuild replaces: slot maps, the tab strip and button container in tab mode,
     * the content in plain mode, and the change flags and save items in report list mode. counter
     * and myTabID restart so that tags and tab numbers match a fresh build.
     */
    private void resetContent() {
        myFileSparseArray = new SparseArray<File>();
        myByteArraySparseArray = new SparseArray<byte[]>();

        if (usingTabs) {

            if (mViewGroup.findViewById(R.id.contact_tabscrollView) != null && ((LinearLayout) mViewGroup.findViewById(R.id.contact_tabscrollView)).getChildCount() > 0) {
                ((LinearLayout) mViewGroup.findViewById(R.id.contact_tabscrollView)).removeAllViews();
            }

            if (mViewGroup.findViewById(R.id.contact_sendButton) != null && ((LinearLayout) mViewGroup.findViewById(R.id.contact_sendButton)).getChildCount() > 0) {
                ((LinearLayout) mViewGroup.findViewById(R.id.contact_sendButton)).removeAllViews();
            }

        }


        if (mContentView != null && mContentView.getChildCount() > 0 && !usingTabs) {
            mContentView.removeAllViews();
        }

        if(isReportlist){
            fotoChanged = false;
            businesscardChanged = false;

            mySaveItems = null;
        }

        // Same value as kStartCounter; createLayout hands out tags from here.
        counter = 10000;
        myTabID = 0;
    }

    @SuppressLint("NewApi")
    public void refreshContent() {
        // Any report loaded before is forgotten, so a later save creates a new ReportlistItem
        // unless downloadReportData runs again.
        myActualReportlistItem = null;

        // In tab mode, the tab content area becomes mContentView, so all tag lookups search there.
        if (usingTabs) {
            mContentView = (LinearLayout) mViewGroup.findViewById(R.id.contact_tabContentView);
        }

        resetContent();

        // Because && binds before ||, usingTabs only suppresses a header that has nothing but an
        // image name. A title or text adds the header in tab mode as well.
        if (mHeaderTitle != null || mHeaderText != null || mHeaderImageName != null && !usingTabs) {
            AppConfigurationHeader mHeader = new AppConfigurationHeader();
            mHeader.setHeaderTitle(mHeaderTitle);
            mHeader.setHeaderText(mHeaderText);
            mHeader.setHeaderImageName(mHeaderImageName);

            RelativeLayout headerView = mHeader.getHeaderView(getActivity());

            LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            headerParams.setMargins(0, 0, 0, 10);

            if(headerView != null) {
                mContentView.addView(headerView, headerParams);
            }

            // Only http and https names are fetched through the image loader; others are left to
            // AppConfigurationHeader.
            if (mHeaderImageName != null && (mHeaderImageName.startsWith("http://") || mHeaderImageName.startsWith("https://"))) {
                PAImageQueueItem mImage = new PAImageQueueItem();
                mImage.setImageURL(mHeaderImageName);
                mImage.setImageContainer(mHeader.getHeaderImageView());

                getImageLoader().addImageQueueItemToQueue(mImage);
            }

        }

        // Tabs are built only while the fragment is active. When the configuration has no tab
        // items, the plain branch below runs instead.
        if (mContactConfiguration.getMyContactContentTabItemList() != null && mContactConfiguration.getMyContactContentTabItemList().size() > 0 && mIsActive) {
            myLayoutList = new ArrayList<ScrollView>();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                ((LinearLayout) mViewGroup.findViewById(R.id.contact_tabContentView)).setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_roundedrect_tabform_form));
            } else {
                ((LinearLayout) mViewGroup.findViewById(R.id.contact_tabContentView)).setBackground(getResources().getDrawable(R.drawable.shape_roundedrect_tabform_form));
            }

            ((LinearLayout) mViewGroup.findViewById(R.id.contact_tabContentView)).setVisibility(View.VISIBLE);
            ((LinearLayout) mViewGroup.findViewById(R.id.contact_tabContentView)).setPadding(PAHelper.dpToPx(2, getActivity()), PAHelper.dpToPx(2, getActivity()), PAHelper.dpToPx(2, getActivity()), PAHelper.dpToPx(2, getActivity()));

            // The plain scroll view is hidden and dropped once tabs replace it; a later refresh
            // finds it dropped already.
            if (mScrollView != null && mScrollView.getId() == R.id.contact_scrollView) {
                mScrollView.setVisibility(View.GONE);
                mScrollView = null;
            }

            // Page changes report back through myOnPageChangeListener, so swiping restyles the
            // tabs.
            myViewPager = (PAViewPager) mViewGroup.findViewById(R.id.contact_contentPager);
            myViewPager.setOnPageChangeListener(myOnPageChangeListener);

            PAHelper.disableOverscroll(myViewPager);

            LinearLayout myTabbar = (LinearLayout) mViewGroup.findViewById(R.id.contact_tabscrollView);
            final HorizontalScrollView myHorizontalScrollView = (HorizontalScrollView) myTabbar.getParent();
            myHorizontalScrollView.setHorizontalScrollBarEnabled(false);

            PAHelper.disableOverscroll(myHorizontalScrollView);

            // Each tab item gets a clickable title in the strip, tagged TabButton_n, and a
            // vertical form, tagged TabFormular_n, inside its own ScrollView page; n counts up
            // from 0.
            for (ContactContentTabItem myItem : mContactConfiguration.getMyContactContentTabItemList()) {

                final TextView myTab = new TextView(getActivity());
                myTab.setClickable(true);
                myTab.setTag(String.format("TabButton_%d", myTabID));
                myTab.setOnClickListener(new View.OnClickListener() {

                    // myTabID is read at click time, when it holds the final tab count that bounds
                    // the restyling. For tag TabButton_3 the prefix is 10 characters long, so
                    // substring(10) yields 3.
                    public void onClick(View v) {
                        // The tab index follows the "TabButton_" prefix of the tag
                        changeVisibility(Integer.parseInt(myTab.getTag().toString().substring("TabButton_%d".substring(0, "TabButton_%d".indexOf("%")).length())), myTabID, true);
                    }
                });

                myTab.setText(myItem.getTitle());
                myTab.setPadding(PAHelper.dpToPx(10, getActivity()), PAHelper.dpToPx(20, getActivity()), PAHelper.dpToPx(10, getActivity()), PAHelper.dpToPx(10, getActivity()));
                LinearLayout.LayoutParams myTabParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                myTabbar.addView(myTab, myTabParams);

                LinearLayout myTabContent = new LinearLayout(getActivity());
                myTabContent.setOrientation(LinearLayout.VERTICAL);
                myTabContent.setTag(String.format("TabFormular_%d", myTabID));
                myTabContent.setFocusable(true);
                myTabContent.setFocusableInTouchMode(true);
                // Controls of all tabs take tags from one running counter in tab order, which is
                // why the walks loop over the tabs in the same order.
                createLayout(myItem.getMyContactContent(), myTabContent, null);

                LinearLayout.LayoutParams myTabContentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                myTabContentParams.setMargins(0, -PAHelper.dpToPx(2, getActivity()), 0, 0);
                myTabContent.setLayoutParams(myTabContentParams);

                ScrollView myTabContentScrollView = new ScrollView(getActivity());
                ViewGroup.LayoutParams myScrollViewParams = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                myTabContentScrollView.setLayoutParams(myScrollViewParams);

                PAHelper.disableOverscroll(myTabContentScrollView);

                myTabContentScrollView.addView(myTabContent, myTabContentParams);
                myLayoutList.add(myTabContentScrollView);

                myTabID++;
            }

            mContentView.setPadding(PAHelper.dpToPx(10, getActivity()), PAHelper.dpToPx(5, getActivity()), PAHelper.dpToPx(10, getActivity()), PAHelper.dpToPx(10, getActivity()));

            // Keeps every page alive, not just the default neighbours, so controls on tabs out of
            // view remain available to tag lookups.
            myViewPager.setOffscreenPageLimit(myTabID);
            ContactSharedMethods.ContactViewPagerAdapter myAdapter = new ContactSharedMethods.ContactViewPagerAdapter(myLayoutList);
            myViewPager.setAdapter(myAdapter);

            myButtonContainer = (LinearLayout) mViewGroup.findViewById(R.id.contact_sendButton);
            // In tab mode the buttons go into a separate container outside the pages, the one the
            // keyboard listener hides.
            addSendButton(myButtonContainer);

            // Selects the first tab and moves the pager to it.
            changeVisibility(0, myTabID, true);

        } else if (mContactConfiguration.getContactContents() != null && mContentView != null && mIsActive) {
            // Without tabs, the form and the buttons go into the same content layout.
            createLayout(mContactConfiguration.getContactContents(), mContentView, null);
            addSendButton((LinearLayout) mViewGroup.findViewById(R.id.contact_content));
        }

        if (mPhotoEnabled && mIsActive) {
            // The dialogs are rebuilt on every refresh that contains a photo, business card or
            // date entry.
            createDialog();
        }
    }

	/**
	 * Appends one control per ContactContent to viewToAdd in list order, tagging each with the
	 * next counter value. This order is the contract the other walks follow: types 0, 1, 2, 3, 5
	 * and 6 take one tag each, type 4 takes none, and a check row's nested list is laid out right
	 * after that row. myElementToCheck is the parent check box of nested content, ticked when a
	 * nested control gets input; it is null at the top level.
	 */
	private void createLayout(
			List<ContactContent> myContactContentList,
			final LinearLayout viewToAdd, final CheckBox myElementToCheck) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// Photo and small QR buttons are 60dp, or 40dp on non-large screens at most 480 pixels
		// wide.
		int buttonHeight = 60;

		if (!mIsXLarge) {
			if (myScreenResolution.x <= 480) {
				buttonHeight = 40;
			}
		}

		for (int i = 0; i < myContactContentList.size(); i++) {
			final ContactContent c = myContactContentList.get(i);

			if (c != null) {
				// *** ADD THE NAME
				if (c.getLabelText() != null) {
					TextView lbl = new TextView(getActivity());
					lbl.setText(StringResource.getStringValue(c.getLabelText(),
							getActivity()));
					viewToAdd.addView(lbl, params);
				}

				// **** THE CONTENT *****//
				switch (c.getContentType()) {
				// Type 0: a single-line text field.
				case 0:
					final EditText txt = new EditText(getActivity());

					txt.setTag(counter);

					// A field number other than -1 registers the field for vCard and OCR filling;
					// only type 0 entries register.
					if (c.getmContactField() != -1) {
						if (myCodeReaderTags == null) {
							myCodeReaderTags = new SparseIntArray();
						}

						myCodeReaderTags.append(c.getmContactField(), counter);
					}

					counter++;
					txt.setSingleLine(true);
					txt.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
							// Typing into a nested field ticks its parent box. Clearing the text
							// never unticks it, because the parent is only touched while it is
							// unchecked.
							if (myElementToCheck != null) {
								if (!myElementToCheck.isChecked()) {
									myElementToCheck.setChecked(!s.toString()
											.equals(""));
								}
							}

						}
					});

					if (c.getHintText() != null) {
						txt.setHint(StringResource.getStringValue(
								c.getHintText(), getActivity()));
					}

					// The input type follows the lowercased name. phone, telefon or fax give a
					// phone keyboard. zip, plz, anzahl or count give digits unless the name
					// contains an underscore, so contact_count stays plain text. email gives the
					// email variation.
					if (c.getName().toLowerCase(Locale.getDefault())
							.contains("phone")
							|| c.getName().toLowerCase(Locale.getDefault())
									.contains("telefon")
							|| c.getName().toLowerCase(Locale.getDefault())
									.contains("fax")) {
						txt.setInputType(InputType.TYPE_CLASS_PHONE);
					} else if (c.getName().toLowerCase(Locale.getDefault())
							.contains("zip")
							|| c.getName().toLowerCase(Locale.getDefault())
									.contains("plz")
							|| c.getName().toLowerCase(Locale.getDefault())
									.contains("anzahl")
							|| c.getName().toLowerCase(Locale.getDefault())
									.contains("count")) {
						if (!c.getName().toLowerCase(Locale.getDefault())
								.contains("_")) {
							txt.setInputType(InputType.TYPE_CLASS_NUMBER);
						}
					} else if (c.getName().toLowerCase(Locale.getDefault())
							.contains("email")) {
						txt.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
					}

					txt.setEnabled(allowChanges);
					viewToAdd.addView(txt, params);
					break;

				// Type 1: a multi-line area of at least five lines, with text starting at the top
				// left.
				case 1:
					final EditText txtArea = new EditText(getActivity());
					txtArea.setTag(counter);
					counter++;

					txtArea.setSingleLine(false);
					txtArea.setMinLines(5);
					txtArea.setGravity(Gravity.TOP | Gravity.LEFT);

					if (c.getHintText() != null) {
						txtArea.setHint(StringResource.getStringValue(
								c.getHintText(), getActivity()));
					}

					txtArea.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
							if (myElementToCheck != null) {
								if (!myElementToCheck.isChecked()) {
									myElementToCheck.setChecked(!s.toString()
											.equals(""));
								}
							}
						}
					});

					txtArea.setEnabled(allowChanges);
					viewToAdd.addView(txtArea, params);

					break;

				// Type 2: a spinner. Without an item list, no control is added.
				case 2:
					if (c.getContentItems() != null) {
						final Spinner spinner = new Spinner(getActivity());
						spinner.setTag(counter);

						counter++;

						if (c.getHintText() != null) {
							spinner.setPrompt(StringResource.getStringValue(
									c.getHintText(), getActivity()));
						}

						List<ContactContentSelectItem> items = new ArrayList<ContactContentSelectItem>();

						// An empty first entry with key "" is the placeholder: validation treats
						// it as no choice, and the save walk never stores it.
						if (c.getContentItems().size() > 0) {
							items.add(new ContactContentSelectItem("", ""));
						}

						for (int s = 0; s < c.getContentItems().size(); s++) {
							ContactContentSelectItem itm = (ContactContentSelectItem) c
									.getContentItems().get(s);

							if (itm != null) {
								items.add(itm);
							}
						}

						ArrayAdapter<ContactContentSelectItem> adapter = new ArrayAdapter<ContactContentSelectItem>(
								getActivity(), android.R.layout.simple_spinner_item,
								items);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spinner.setAdapter(adapter);

						// Any selection in a nested spinner ticks its parent box.
						spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								if (myElementToCheck != null) {
									if (!myElementToCheck.isChecked()) {
										myElementToCheck.setChecked(true);
									}
								}

							}

							@Override
							public void onNothingSelected(AdapterView<?> arg0) {
							}
						});

						spinner.setEnabled(allowChanges);
						viewToAdd.addView(spinner, params);
					}

					break;

				// Type 3: a check group, a vertical container tagged with the counter that holds
				// one child per item.
				case 3:
					if (c.getContentItems() != null) {
						final LinearLayout checkContent = new LinearLayout(
								getActivity());
						checkContent.setTag(counter);
						counter++;
						checkContent.setOrientation(LinearLayout.VERTICAL);

						LinearLayout.LayoutParams cntParams = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						cntParams.setMargins(5, 0, 5, 5);
						viewToAdd.addView(checkContent, cntParams);

						LinearLayout.LayoutParams checkParams = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT, 1f);

						for (int b = 0; b < c.getContentItems().size(); b++) {
							final ContactContentCheckItem checkItm = (ContactContentCheckItem) c
									.getContentItems().get(b);

							if (checkItm != null) {
								// An item with a value becomes a plain CheckBox tagged with the
								// item, read by its key in the save and send walks.
								if (checkItm.getValue() != null) {
									CheckBox check = new CheckBox(getActivity());
									check.setTag(checkItm);
									check.setText(checkItm.getValue());
									checkContent.addView(check, checkParams);
									
									check.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											InputMethodManager imm = (InputMethodManager) getActivity()
													.getSystemService(
															Context.INPUT_METHOD_SERVICE);
											imm.hideSoftInputFromWindow(
													getActivity()
															.getCurrentFocus()
															.getWindowToken(), 0);
										}
									});
									
									check.setEnabled(allowChanges);
								} else if (checkItm.getTitle() != null 
										|| checkItm.getText() != null) {
									// An item with a title or text becomes a row tagged with the
									// item, holding a box plus an optional title, image and text.
									RelativeLayout checkLayout = new RelativeLayout(
											getActivity());
									checkLayout.setTag(checkItm);
									RelativeLayout.LayoutParams checkBoxParams = new RelativeLayout.LayoutParams(
											LayoutParams.WRAP_CONTENT,
											LayoutParams.WRAP_CONTENT);
									checkBoxParams.addRule(
											RelativeLayout.ALIGN_PARENT_LEFT,
											RelativeLayout.TRUE);
									checkBoxParams.addRule(
											RelativeLayout.ALIGN_PARENT_TOP,
											RelativeLayout.TRUE);
									
									final CheckBox check = new CheckBox(
											getActivity());
									// Every row's box has this id. Lookups go through the row with
									// findViewById, so the id only needs to be unique within one
									// row.
									check.setId(R.id.contact_checkBox);
									check.setEnabled(allowChanges);
									
									checkLayout.addView(check,
											checkBoxParams);
									
									// Tapping anywhere on the row flips its box and hides the
									// keyboard.
									checkLayout.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											InputMethodManager imm = (InputMethodManager) getActivity()
													.getSystemService(
															Context.INPUT_METHOD_SERVICE);
											imm.hideSoftInputFromWindow(
													getActivity()
															.getCurrentFocus()
															.getWindowToken(), 0);		
											CheckBox cb = (CheckBox) v.findViewById(R.id.contact_checkBox);
											if (cb != null) {
												cb.setChecked(cb.isChecked() ? false : true);
											}
										}
									});
									
									TextView txtTitle = null;
									ImageView checkImage = null;
									
									if (checkItm.getTitle() != null) {
										RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
												LayoutParams.MATCH_PARENT,
												LayoutParams.WRAP_CONTENT);
										titleParams
												.setMargins(
														PAHelper.dpToPx(2,
																getActivity()),
														PAHelper.dpToPx(15,
																getActivity()),
														PAHelper.dpToPx(2,
																getActivity()),
														PAHelper.dpToPx(2,
																getActivity()));
										titleParams
												.addRule(
														RelativeLayout.RIGHT_OF,
														check.getId());
										titleParams
												.addRule(
														RelativeLayout.ALIGN_PARENT_TOP,
														RelativeLayout.TRUE);
										txtTitle = new TextView(getActivity());
										txtTitle.setId(R.id.contact_checkTitle);
										txtTitle.setText(checkItm.getTitle());
										txtTitle.setTextSize(14f);
										if (usingTabs) {
											txtTitle.setTextAppearance(getActivity(), R.style.boldText);
										}
										checkLayout.addView(txtTitle,
												titleParams);
									}
									
									// A 50 by 50 pixel image next to the box, below the title if
									// there is one; only http and https addresses are loaded.
									if (checkItm.getImageURL() != null) {
										checkImage = new ImageView(getActivity());
										checkImage.setId(R.id.contact_checkImage);
										checkImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
										checkImage.setAdjustViewBounds(true);

										RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(50, 50);
										imgParams.setMargins(5, 2, 5, 5);
										imgParams.addRule(RelativeLayout.RIGHT_OF, check.getId());
										if (txtTitle != null) {
											imgParams
											.addRule(
													RelativeLayout.BELOW,
													txtTitle.getId());
										}
										
										if (checkItm.getImageURL().startsWith("http://")
												|| checkItm.getImageURL().startsWith("https://")) {
											PAImageQueueItem queueItem = new PAImageQueueItem();
											queueItem.setImageURL(checkItm
													.getImageURL());
											queueItem.setImageContainer(checkImage);
											
											getImageLoader()
												.addImageQueueItemToQueue(
														queueItem);
										}
										
										checkLayout.addView(checkImage, imgParams);
									}

									// Smaller description text, placed right of the image (or the
									// box) and below the title (or at the top).
									if (checkItm.getText() != null) {
										RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
												LayoutParams.MATCH_PARENT,
												LayoutParams.WRAP_CONTENT);
										textParams
												.setMargins(
														5,
														2,
														5,
														5);
										
										if (checkImage != null) {
											textParams
											.addRule(
													RelativeLayout.RIGHT_OF,
													checkImage.getId());
										} else {
											textParams
											.addRule(
													RelativeLayout.RIGHT_OF,
													check.getId());
										}
										
										
										if (txtTitle != null) {
											textParams
											.addRule(
													RelativeLayout.BELOW,
													txtTitle.getId());
										} else {
											textParams
											.addRule(
													RelativeLayout.ALIGN_PARENT_TOP,
													RelativeLayout.TRUE);
										}
										
										TextView txtText = new TextView(getActivity());
										txtText.setTextSize(11f);
										txtText.setId(R.id.contact_checkText);
										txtText.setText(checkItm.getText());
										checkLayout.addView(txtText,
												textParams);
									}

									checkContent.addView(checkLayout);
									
									// Nested content sits in the row, right of the box and below
									// the title or the box. Its controls take the next tags before
									// the group's following items.
									if (checkItm.getMyContactContentList() != null
											&& checkItm
													.getMyContactContentList()
													.size() > 0) {
										LinearLayout myRecursiveLayout = new LinearLayout(
												getActivity());
										myRecursiveLayout
												.setOrientation(LinearLayout.VERTICAL);
										RelativeLayout.LayoutParams recursiveParams = new RelativeLayout.LayoutParams(
												LayoutParams.MATCH_PARENT,
												LayoutParams.WRAP_CONTENT);
										recursiveParams
												.addRule(
														RelativeLayout.RIGHT_OF,
														check.getId());
										recursiveParams
												.addRule(
														RelativeLayout.BELOW,
														txtTitle == null ? check.getId() : txtTitle.getId());
										recursiveParams
												.setMargins(
														PAHelper.dpToPx(5,
																getActivity()),
														PAHelper.dpToPx(5,
																getActivity()),
														PAHelper.dpToPx(2,
																getActivity()),
														PAHelper.dpToPx(2,
																getActivity()));
										checkLayout
												.addView(myRecursiveLayout);
										myRecursiveLayout
												.setLayoutParams(recursiveParams);

										// The row's box is passed down so that input in nested
										// controls ticks it.
										if (mIsActive) {
											createLayout(
												checkItm.getMyContactContentList(),
												myRecursiveLayout, check);
										}
									}
								}
							}
						}
					}
					break;

				// Type 4: four photo buttons in a row for slots 1 to 4. They take no tag, and the
				// other walks skip this type without advancing.
				case 4: {
					mPhotoEnabled = true;
					LinearLayout photoContainer = new LinearLayout(getActivity());
					photoContainer.setOrientation(LinearLayout.HORIZONTAL);
					LayoutParams myPhotoContainerParams = new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
							PAHelper.dpToPx(buttonHeight, getActivity()),
							PAHelper.dpToPx(buttonHeight, getActivity()));

					for (int b = 1; b <= 4; b++) {
						LinearLayout myButtonContainer = new LinearLayout(getActivity());
						myButtonContainer.setGravity(Gravity.CENTER);
						
						LinearLayout.LayoutParams myButtonContainerParams = new LinearLayout.LayoutParams(
								0, LayoutParams.WRAP_CONTENT, 1f);
						
						ImageButton btn = new ImageButton(getActivity());
						btn.setImageDrawable(getResources()
								.getDrawable(R.drawable.ic_imgbtn_photo));
						btn.setAdjustViewBounds(true);
						btn.setScaleType(ImageView.ScaleType.FIT_CENTER);
						btn.setOnClickListener(showPhotoOperationDialogOnClickListener);
						LayoutHelper
								.setStateSelectorOldChooserButtonDrawable(btn,
										getActivity());

						switch (b) {
						case 1:
							mBtnPhoto1 = btn;
							btn.setId(R.id.contact_btnPhoto1);
							break;
						case 2:
							mBtnPhoto2 = btn;
							btn.setId(R.id.contact_btnPhoto2);
							break;
						case 3:
							mBtnPhoto3 = btn;
							btn.setId(R.id.contact_btnPhoto3);
							break;
						case 4:
							mBtnPhoto4 = btn;
							btn.setId(R.id.contact_btnPhoto4);
							break;
						}

						btn.setEnabled(allowChanges);
						myButtonContainer.addView(btn, btnParams);
						photoContainer.addView(myButtonContainer, myButtonContainerParams);
					}

					viewToAdd.addView(photoContainer, myPhotoContainerParams);

					break;
				}

				// Type 5: the business card button and the QR button. Both take the same counter
				// value, one as view id and one as tag, and the counter advances once.
				case 5:
					mPhotoEnabled = true;
					myBusinesscardButton = new ImageButton(getActivity());
					myBusinesscardButton.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_imgbtn_businesscard));
					myBusinesscardButton.setAdjustViewBounds(true);
					myBusinesscardButton.setScaleType(ScaleType.CENTER);
					myBusinesscardButton
							.setOnClickListener(showBusinessCardOnClickListener);
					// A false tag means no image yet, which disables Remove in the photo dialog.
					myBusinesscardButton.setTag(false);
					myBusinesscardButton.setId(counter);
					myBusinesscardButton.setEnabled(allowChanges);
					mBusinesscardButtonID = counter;

					LayoutHelper.setStateSelectorOldChooserButtonDrawable(
							myBusinesscardButton, getActivity());

					ImageButton myQRScanButton = new ImageButton(getActivity());
					myQRScanButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (myContactDialogFragmentReportListListener != null) {
								myContactDialogFragmentReportListListener
										.onQRScannerPressed();
							}
						}
					});
					// The QR button carries the tag, so a tag lookup for this entry finds it
					// rather than the business card button.
					myQRScanButton.setTag(counter);
					counter++;
					myQRScanButton.setEnabled(allowChanges);
					myQRScanButton.setImageDrawable(getResources()
							.getDrawable(R.drawable.ic_imgbtn_qrcode));
					LayoutHelper.setStateSelectorOldChooserButtonDrawable(
							myQRScanButton, getActivity());

					// Large screens put a 240 by 140dp card button and a 140dp QR button side by
					// side. Other screens add a full-width 160dp card button followed by the
					// smaller QR button.
					if (mIsXLarge) {
						LinearLayout.LayoutParams myQRCodeParams = new LinearLayout.LayoutParams(
								PAHelper.dpToPx(140, getActivity()),
								PAHelper.dpToPx(140, getActivity()));
						myQRCodeParams
								.setMargins(PAHelper.dpToPx(15, getActivity()),
										0, 0, 0);

						LinearLayout myBusinesscardContainer = new LinearLayout(
								getActivity());
						myBusinesscardContainer
								.setOrientation(LinearLayout.HORIZONTAL);
						myBusinesscardContainer.setPadding(0, 0, 0, PAHelper
								.convertToDip(5.0, getResources()));
						LinearLayout.LayoutParams myBusinesscardContainerParams = new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						myBusinesscardContainer
								.setLayoutParams(myBusinesscardContainerParams);

						LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
								PAHelper.dpToPx(240, getActivity()),
								PAHelper.dpToPx(140, getActivity()));

						myBusinesscardContainer.addView(myBusinesscardButton,
								btnParams);
						myBusinesscardContainer.addView(myQRScanButton,
								myQRCodeParams);

						viewToAdd.addView(myBusinesscardContainer);
					} else {
						LinearLayout.LayoutParams myQRCodeParams = new LinearLayout.LayoutParams(
								PAHelper.dpToPx(buttonHeight, getActivity()),
								PAHelper.dpToPx(buttonHeight, getActivity()));
						myQRCodeParams.setMargins(0,
								PAHelper.dpToPx(5, getActivity()), 0,
								PAHelper.dpToPx(5, getActivity()));

						LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								PAHelper.dpToPx(160, getActivity()));
						
						myQRScanButton.setScaleType(ScaleType.CENTER_INSIDE);

						viewToAdd.addView(myBusinesscardButton, btnParams);
						viewToAdd.addView(myQRScanButton, myQRCodeParams);
					}

					break;

				// Type 6: a date field.
				case 6:
					// createDialog builds the date and time picker along with the photo dialogs.
					mPhotoEnabled = true;
					final EditText dateTxt = new EditText(getActivity());

					dateTxt.setTag(counter);
					counter++;
					// Not focusable and with input type none, so no keyboard opens. A tap shows
					// the date and time dialog and remembers this field's tag.
					dateTxt.setFocusable(false);
					dateTxt.setSingleLine(true);

					dateTxt.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (myDateTimePickerDialog != null) {
								myActualDateTextTag = (Integer) dateTxt.getTag();
								myDateTimePickerDialog.show();
							}
						}
					});

					dateTxt.setInputType(InputType.TYPE_NULL);

					dateTxt.setEnabled(allowChanges);
					viewToAdd.addView(dateTxt, params);
					break;
				}
			}
		}
	}

	/**
	 * Restyles tabs 0 to max-1: the selected one gets bold text, the tab background and slightly
	 * negative side margins, and the rest are plain. The strip scrolls the first tab to its left
	 * edge, the last to its right edge, and centres any other; with a screen 720 wide and a tab
	 * spanning 900 to 1020, it scrolls to 900 - (720 - 120) / 2 = 600. Without tabs nothing
	 * happens.
	 */
	@SuppressLint("NewApi")
	private void changeVisibility(int id, int max, boolean changeViewPager) {

		if (usingTabs) {
			for (int x = 0; x < max; x++) {
				TextView myTabToCheck = (TextView) mViewGroup.findViewWithTag(String.format("TabButton_%d", x));
				LinearLayout.LayoutParams myTabToCheckParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				if (myTabToCheck != null) {

					if (x == id) {
						myTabToCheck.setTextAppearance(getActivity(), R.style.boldText);
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							myTabToCheck.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.shape_roundedrect_tabform));
						} else {
							myTabToCheck.setBackground(getResources()
									.getDrawable(R.drawable.shape_roundedrect_tabform));
						}
						myTabToCheck.setPadding(PAHelper.dpToPx(10, getActivity()),
								PAHelper.dpToPx(20, getActivity()),
								PAHelper.dpToPx(10, getActivity()),
								PAHelper.dpToPx(10, getActivity()));

						
						myTabToCheckParams.setMargins(-PAHelper.dpToPx(1, getActivity()), 0, -PAHelper.dpToPx(1, getActivity()), 0);

						LinearLayout myTabbar = (LinearLayout) mViewGroup.findViewById(R.id.contact_tabscrollView);
						if (myTabbar != null) {

							if (x == 0) {
								((HorizontalScrollView) myTabbar.getParent()).scrollTo(myTabToCheck.getLeft(), 0);
							} else if (x == max - 1)
							{
								((HorizontalScrollView) myTabbar.getParent()).scrollTo(myTabToCheck.getRight(), 0);
							} else {
								// center the selected tab on screen
								((HorizontalScrollView) myTabbar.getParent()).scrollTo(
									myTabToCheck.getLeft() - ((myScreenResolution.x - (myTabToCheck.getRight() - myTabToCheck.getLeft()))/2), 0);
							}
						}

					} else {
						myTabToCheck.setTextAppearance(getActivity(), R.style.normalText);
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							myTabToCheck.setBackgroundDrawable(null);
						} else {
							myTabToCheck.setBackground(null);
						}
						myTabToCheckParams.setMargins(0, 0, 0, 0);
					}

					myTabToCheck.setLayoutParams(myTabToCheckParams);

				}
			}

			// The listener is detached while the page is set, so the page change does not call
			// back into this method.
			if (myViewPager != null && changeViewPager) {
				myViewPager.setOnPageChangeListener(null);
				myViewPager.setCurrentItem(id);
				myViewPager.setOnPageChangeListener(myOnPageChangeListener);
			}

		}

	}

	/**
	 * Adds the send button to vg, and in the report list also the save button and an optional user
	 * assignment spinner.
	 */
	private void addSendButton(ViewGroup vg) {
		if (vg != null) {

			LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			btnParams.setMargins(PAHelper.dpToPx(5, getActivity()), 0, PAHelper.dpToPx(5, getActivity()), 0);

			mBtnSend = new Button(getActivity());
			mBtnSend.setText(StringResource.getStringValue("str_send", getActivity().getApplicationContext()));													
			LayoutHelper.setStateSelectorOldChooserButtonDrawable(mBtnSend, getActivity());
			mBtnSend.setOnClickListener(sendContactOnClickListener);

			if (isReportlist) {
				if (mIsXLarge) {

					// Orientation 0 is horizontal, so on large screens the spinner and buttons
					// share one row.
					if (vg instanceof LinearLayout) {
						
						((LinearLayout) vg).setOrientation(0);
						((LinearLayout) vg).setGravity(Gravity.CENTER_VERTICAL);
					}
				}
	
				// The assignment spinner appears only when the configuration lists users; with an
				// empty list it is added with no adapter.
				if (mContactConfiguration.getMyContactUserItemList() != null) {	
					final Spinner spinner = new Spinner(getActivity());
					final List<ContactUserItem> myUserItems = new ArrayList<ContactUserItem>();
	
					if (mContactConfiguration.getMyContactUserItemList().size() > 0) {
	
						// The first entry is an assign prompt with id -1, followed by the
						// configured users, skipping null entries.
						myUserItems.add(new ContactUserItem(StringResource.getStringValue("STR_AssignTo", getActivity()), -1));
	
						for (int x = 0; x < mContactConfiguration.getMyContactUserItemList().size(); x++) {
	
							ContactUserItem myUserItem = mContactConfiguration.getMyContactUserItemList().get(x);
	
							if (myUserItem != null) {
								myUserItems.add(myUserItem);
							}
						}
	
						ArrayAdapter<ContactUserItem> adapter = new ArrayAdapter<ContactUserItem>(getActivity(), android.R.layout.simple_spinner_item, myUserItems);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spinner.setAdapter(adapter);
	
						spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	
							@Override
							public void onItemSelected(AdapterView<?> parent, View view, int position, long arg3) {
								// Picking a user while the first entry is the prompt turns that
								// entry into a clear-selection entry with id -2 and rebuilds the
								// adapter so the label shows; send stays enabled only if the
								// picked user is the app user. Picking the -2 entry turns it back
								// into the prompt. Switching from one user to another leaves the
								// first entry and the send button as they are.
								if (position != 0 && ((ContactUserItem) ((Adapter) parent.getAdapter()).getItem(0)).getUserID() == -1) {
	
									myUserItems.get(0)
											.setUserName(StringResource.getStringValue("STR_ClearSelection", getActivity()));
									myUserItems.get(0).setUserID(-2);
	
									ArrayAdapter<ContactUserItem> myNewAdapter = new ArrayAdapter<ContactUserItem>(getActivity(),
											android.R.layout.simple_spinner_item, myUserItems);
									myNewAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
									spinner.setAdapter(myNewAdapter);
									spinner.setSelection(position);
	
									if (myUserItems.get(position).getUserID() != CompanyInfoApplication.getAppUserItem().getUserID()) {										
										mBtnSend.setEnabled(false);										
									} else {										
										mBtnSend.setEnabled(true);																				
									}
	
								} else if (position == 0 && ((ContactUserItem) ((Adapter) parent.getAdapter()).getItem(0)).getUserID() == -2) {
	
									myUserItems.get(0).setUserName(StringResource.getStringValue("STR_AssignTo", getActivity()));
									myUserItems.get(0).setUserID(-1);
	
									ArrayAdapter<ContactUserItem> myNewAdapter = new ArrayAdapter<ContactUserItem>(getActivity(),
											android.R.layout.simple_spinner_item, myUserItems);
									myNewAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
									spinner.setAdapter(myNewAdapter);
									spinner.setSelection(position);
	
								} else if (position == 0) {
									
									mBtnSend.setEnabled(true);								
								}
								// Read after the first entry may have changed, so it holds -1 or
								// -2 for the first position and the user id otherwise.
								assignedUser = myUserItems.get(position).getUserID();
							}
	
							@Override
							public void onNothingSelected(AdapterView<?> arg0) {
							}
	
						});
					}
					
					spinner.setEnabled(allowChanges);
					vg.addView(spinner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				}
	
	
				LinearLayout myButtonContainer = new LinearLayout(getActivity());
				myButtonContainer.setOrientation(LinearLayout.HORIZONTAL);
				vg.addView(myButtonContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				
				mBtnSave = new Button(getActivity());
				mBtnSave.setText(StringResource.getStringValue("STR_Save", getActivity()));
				mBtnSave.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Saves without the upload of the send path; saveReportData decides
						// between local storage and the save URL.
						saveReportData(false);
					}
				});	
				
				LayoutHelper.setStateSelectorOldChooserButtonDrawable(mBtnSave, getActivity());										
				myButtonContainer.addView(mBtnSave, btnParams);
				myButtonContainer.addView(mBtnSend, btnParams);
			} else {
				// Outside the report list, only the send button is added.
				vg.addView(mBtnSend, btnParams);
				
			}
		}
	}

	/**
	 * A null file does nothing. Otherwise the button is disabled and ImageFileSizeAsync runs on
	 * the file with the size dialog; business card runs with an OCR URL get no progress bar.
	 */
	protected void chooseFileSize(File pFileToChoose) {
		if (pFileToChoose == null) {

		} else {

			mCurrentPhotoButton.setEnabled(false);

			ImageFileSizeAsync isfsa = null;

			if (actualActionIsBusinessCard && mContactConfiguration.getmOCRUrl() != null) {

				isfsa = new ImageFileSizeAsync(mSelectSizeDialog, getActivity(), mCurrentPhotoButton, null, false);
			} else {

				isfsa = new ImageFileSizeAsync(mSelectSizeDialog, getActivity(), mCurrentPhotoButton, (ProgressBar) mViewGroup.findViewById(R.id.contact_progress), false);
			}

			isfsa.execute(pFileToChoose);
		}
	}

	/**
	 * Enables or disables send to match connectivity, and shows a toast when offline. Called once
	 * while the view is created.
	 */
	private void checkConnection() {

		if (PAReachabilityHelper.isConnected(getActivity().getApplicationContext())) {
			if (mBtnSend != null)
				mBtnSend.setEnabled(true);
		} else {
			if (mBtnSend != null)
				mBtnSend.setEnabled(false);
			Toast.makeText(getActivity(), StringResource.getStringValue("noInternetConnectionToast", getActivity().getApplicationContext()), Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Reads the size of the camera image that takeFoto wrote to the slot's temp file. Over 1000
	 * pixels on either side goes to the size dialog; anything else is kept unscaled. Errors are
	 * only logged.
	 */
	private void prepareSaveImage() {

		try {
			myFile = getTempFile(getActivity(), myButtonID);
			BitmapFactory.Options myOptions = new BitmapFactory.Options();

			myOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(myFile.toString(), myOptions);

			myFileWidth = myOptions.outWidth;
			myFileHeight = myOptions.outHeight;

			if (myFileHeight > 1000 || myFileWidth > 1000) {
				chooseFileSize(myFile);
			} else {
				saveImage(myOptions, true);
			}
		} catch (Exception ex) {
			PALogger.LogException(Log.ERROR, "ContactActivity", ex.getLocalizedMessage(), ex);
		}
	}

	/**
	 * With pOriginalSize false, the file is decoded with the caller's options and written as JPEG
	 * at quality 100 to the button's temp file, which then stands in for it; a picked gallery file
	 * stays as it is. This happens before the file is registered or read into bytes, so both see
	 * the smaller image.
	 */
	protected void saveImage(BitmapFactory.Options myOptions, boolean pOriginalSize) {

		// Cleared first so that only a business card saved in this call can trigger OCR.
		myOCRImage = null;

		try {

			if (!pOriginalSize) {
				Bitmap myBitmapToSend = BitmapFactory.decodeFile(myFile.toString(), myOptions);
				myFile = getTempFile(getActivity(), myButtonID);
				FileOutputStream o = new FileOutputStream(myFile);

				myBitmapToSend.compress(Bitmap.CompressFormat.JPEG, 100, o);
				myBitmapToSend.recycle();
			}

			// File to SparseArray
			myFileSparseArray.append(myButtonID, myFile);

			// File to byte array
			if (isReportlist) {
				// In the report list, the whole file is read into bytes for uploads and local
				// report files, one byte at a time through a buffer. A failure is ignored and
				// stores no new bytes for this slot.
				try {
					FileInputStream fis = new FileInputStream(myFileSparseArray.get(myButtonID));
					BufferedInputStream bis = new BufferedInputStream(fis);
					ByteArrayBuffer baf = new ByteArrayBuffer(500);
					int current = 0;
					while ((current = bis.read()) != -1) {
						baf.append((byte) current);
					}
					fis.close();
					bis.close();					
					myByteArraySparseArray.append(myButtonID, baf.toByteArray());
					
					// Business card bytes are also kept for OCR when an OCR URL is configured.
					if (mContactConfiguration.getmOCRUrl() != null && actualActionIsBusinessCard) {
						myOCRImage = baf.toByteArray();
					}
					
					
				} catch (Exception ex) {
					
				}
				
			}

			// Handle and set bitmap
			myOptions.inSampleSize = PAImageHelper.checkSize(myFileWidth, myFileHeight, mCurrentPhotoButton.getWidth(), mCurrentPhotoButton.getHeight());
			// The preview decode uses a sample size from PAImageHelper.checkSize, based on the
			// file and button sizes.
			myOptions.inJustDecodeBounds = false;
			Bitmap captureBmp = BitmapFactory.decodeFile(myFile.toString(), myOptions);

			// The EXIF orientation tag becomes a rotation of 90, 180 or 270 degrees; any other
			// value leaves the bitmap unrotated.
			int rotationDeg = PAHelper.getExifOrientation(myFile.toString());
			Matrix myMatrix = new Matrix();

			switch (rotationDeg) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				myMatrix.postRotate(90);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				myMatrix.postRotate(180);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				myMatrix.postRotate(270);
				break;

			}

			captureBmp = Bitmap.createBitmap(captureBmp, 0, 0, captureBmp.getWidth(), captureBmp.getHeight(), myMatrix, true);

			// The button shows the image cropped to fill on a transparent background, and its tag
			// becomes true, which enables Remove and marks the slot as holding an image.
			if (mCurrentPhotoButton != null) {

				mCurrentPhotoButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
				mCurrentPhotoButton.setBackgroundColor(Color.parseColor("#00000000"));
				Drawable drawable = new BitmapDrawable(getResources(), captureBmp);
				mCurrentPhotoButton.setImageDrawable(drawable);
				mCurrentPhotoButton.setTag(true);
			}

			// OCR
			if (isReportlist && mContactConfiguration.getmOCRUrl() != null && myOCRImage != null && myOCRImage.length > 0) {

				// User actions stay blocked until the OCR result is parsed or the task ends
				// without one.
				mUserActionAllowed = false;

				new SendOCRTask().execute();

			}
		} catch (FileNotFoundException ex) {
			PALogger.LogException(Log.ERROR, "ContactActivity", ex.getLocalizedMessage(), ex);
		}

	}

	/**
	 * Launches the camera with the slot's temp file as output. onActivityResult finds the image by
	 * working out the same slot from the button.
	 */
	public void takeFoto(View pClicked) {
		boolean isJPEG = false;

		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// Take Photo
		int buttonID = 0;

		if (mCurrentPhotoButton.getId() == R.id.contact_btnPhoto1) {
			buttonID = 1;
		} else if (mCurrentPhotoButton.getId() == R.id.contact_btnPhoto2) {
			buttonID = 2;
		} else if (mCurrentPhotoButton.getId() == R.id.contact_btnPhoto3) {
			buttonID = 3;
		} else if (mCurrentPhotoButton.getId() == R.id.contact_btnPhoto4) {
			buttonID = 4;
		} else {
			buttonID = mCurrentPhotoButton.getId();
			isJPEG = true;
		}

		// The same file that prepareSaveImage reads.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile(getActivity(), buttonID)));

		if (getActivity() instanceof ContactActivity) {
			((ContactActivity) getActivity()).setDeleteSentOnExit(false);
		}

		// Business card images use request 30 and photos use 10; both end in prepareSaveImage.
		if (isJPEG) {
			startActivityForResult(intent, 30);
		} else {
			startActivityForResult(intent, 10);
		}

	}
	
	/**
	 * Opens the image picker on internal media; the result arrives as request 20.
	 */
	public void pickFoto(View pClicked) {

		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}

		if (getActivity() instanceof ContactActivity) {
			((ContactActivity) getActivity()).setDeleteSentOnExit(false);
		}

		
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
		intent.setType("image/*");
			
		startActivityForResult(intent, 20);

	}

	/**
	 * Puts the placeholder back on the current button, clears its tag and drops its file and
	 * bytes. With no current button, the only effect is clearing the reference, which happens on
	 * every call.
	 */
	public void removePhoto(View pClicked) {

		boolean isJPEG = false;

		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}

		int buttonID = 0;

		if (mCurrentPhotoButton != null) {
			if (mCurrentPhotoButton.getId() == R.id.contact_btnPhoto1) {
				buttonID = 1;
			} else if (mCurrentPhotoButton.getId() == R.id.contact_btnPhoto2) {
				buttonID = 2;
			} else if (mCurrentPhotoButton.getId() == R.id.contact_btnPhoto3) {
				buttonID = 3;
			} else if (mCurrentPhotoButton.getId() == R.id.contact_btnPhoto4) {
				buttonID = 4;
			} else {
				isJPEG = true;
				buttonID = mCurrentPhotoButton.getId();
			}

			if (isJPEG) {
				mCurrentPhotoButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_imgbtn_businesscard));
				mCurrentPhotoButton.setScaleType(ImageView.ScaleType.CENTER);
				
			} else {
				mCurrentPhotoButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_imgbtn_photo));
				mCurrentPhotoButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}	
			
			LayoutHelper.setStateSelectorOldChooserButtonDrawable(mCurrentPhotoButton, getActivity());			
			mCurrentPhotoButton.setTag(false);

			// Only slots above 0 are removed, which includes the business card id.
			if (buttonID > 0 && myFileSparseArray != null) {
				myFileSparseArray.delete(buttonID);
			}

			if (buttonID > 0 && myByteArraySparseArray != null) {
				myByteArraySparseArray.delete(buttonID);
			}

		}

		mCurrentPhotoButton = null;
	}

	/**
	 * Returns external storage/app name/photo<slot>.jpg, creating the folder if it is missing. One
	 * slot always maps to one file, so a new image overwrites the old one; slot 2, for example,
	 * gives photo2.jpg.
	 */
	public static File getTempFile(Context context, int pButtonID) {
		final File path = new File(Environment.getExternalStorageDirectory(), StringResource.getStringValue("app_name", context));
		if (!path.exists()) {
			path.mkdir();
		}

		return new File(path, "photo" + pButtonID + ".jpg");
	}

	/**
	 * Validates the plain list, or each tab in order with its index so that a failure can switch
	 * to that tab. Returns false when there is no configuration or no contents, and stops at the
	 * first failing tab.
	 */
	private boolean checkReadyToSend() {
		

		// Check if all required data is provided
		boolean readyToSend = false;

		// Same value as kStartCounter, so every control is visited again in layout order.
		checkCounter = 10000;
		if (mContactConfiguration == null
				|| (mContactConfiguration.getContactContents() == null && mContactConfiguration.getMyContactContentTabItemList() == null)) {
			return false;
		} else if (mContactConfiguration.getContactContents() == null) {

			for (int x = 0; x < mContactConfiguration.getMyContactContentTabItemList().size(); x++) {

				readyToSend = processCheckReadyToSend(mContactConfiguration.getMyContactContentTabItemList().get(x).getMyContactContent(), x);

				if (readyToSend == false) {
					return false;
				}
			}
		} else {
			readyToSend = processCheckReadyToSend(mContactConfiguration.getContactContents(), 0);

		}

		return readyToSend;

	}
	
	/**
	 * Checks, if contact formular is ready to send.
	 * 
	 * @param myContactContentList
	 *            A list (of type List<ContactContent>) with content to check
	 * @param tabNumber
	 *            Tab id to change to (if a mandatory field is missing)
	 * @return Returns true, if contact formular is ready to send
	 */
	private boolean processCheckReadyToSend(List<ContactContent> myContactContentList, int tabNumber) {
		// checkCounter must advance exactly as createLayout's counter did, including for controls
		// that are missing or not required, so that later lookups keep landing on their own
		// controls.
		for (int i = 0; i < myContactContentList.size(); i++) {
			// Get ContactContent from list
			ContactContent c = myContactContentList.get(i);

			if (c != null) {
				// Check content type
				if (c.getContentType() == 0
						|| c.getContentType() == 1) {
					// Get control of ContactContent
					EditText txt = (EditText) ((LinearLayout) mContentView).findViewWithTag(checkCounter);
					checkCounter++;
					if (txt != null) {
						if (c.getRequired()) {
							if (txt.getText().toString().trim().compareToIgnoreCase("") == 0) {
								showMandatoryTab(tabNumber, c.getName());
								txt.requestFocus();
								return false;
							}
						}
					}
				} else if (c.getContentType() == 2) {
					// Get control of ContactContent
					Spinner spinner = (Spinner) ((LinearLayout) mContentView).findViewWithTag(checkCounter);
					checkCounter++;
					if (spinner != null) {
						if (c.getRequired()) {
							// Key "" is the placeholder first entry, so a required spinner left on
							// it fails and opens its list.
							if (((ContactContentSelectItem) spinner.getSelectedItem()).getKey().equals("")) {
								showMandatoryTab(tabNumber, c.getName());
								spinner.performClick();
								return false;
							}
						}
					}
				} else if (c.getContentType() == 3) {
					// Get control of ContactContent
					LinearLayout checkContent = (LinearLayout) mContentView.findViewWithTag(checkCounter);
					checkCounter++;
					if (checkContent != null) {
						boolean isChecked = false;
						// Check all child elements of the checkbox content
						for (int v = 0; v < checkContent.getChildCount(); v++) {
							// simple checkbox without more options
							if (checkContent.getChildAt(v).getClass().equals(CheckBox.class)) {
								// Check against mandatory fields
								CheckBox check = (CheckBox) checkContent.getChildAt(v);
								if (check != null) {
									if (check.isChecked()) {
										isChecked = true;
									}
								}
							}
							// checkbox with more options
							else if (checkContent.getChildAt(v).getClass().equals(RelativeLayout.class)) {
								// Check against mandatory fields
								RelativeLayout checkLayout = (RelativeLayout) checkContent.getChildAt(v);
								if (checkLayout != null) {
									// Check mandatory
									CheckBox check = (CheckBox) checkLayout.findViewById(R.id.contact_checkBox);
									if (check != null) {
										if (check.isChecked()) {
											isChecked = true;
										}
									}
									// If there are more options, call
									// recursivly
									if (((ContactContentCheckItem) checkLayout.getTag()).getMyContactContentList() != null) {
										// Nested content is checked whether or not its row is
										// ticked, and a nested failure is reported with the
										// group's name.
										if (((ContactContentCheckItem) checkLayout.getTag()).getMyContactContentList().size() > 0) {
											boolean myResult;
											myResult = processCheckReadyToSend(((ContactContentCheckItem) checkLayout.getTag())
													.getMyContactContentList(), tabNumber);
											if (!myResult) {
												showMandatoryTab(tabNumber, c.getName());
												return myResult;
											}
										}
									}
								}
							}
						}
						// A required group needs at least one ticked box among its direct items.
						if (c.getRequired()) {
							if (!isChecked) {
								showMandatoryTab(tabNumber, c.getName());
								checkContent.requestFocus();
								return false;
							}
						}
					}
				}
				// There is no need to check this content type
				else if (c.getContentType() == 5) {
					// The business card entry holds a tag but is never required; the counter only
					// steps over it.
					checkCounter++;
				} else if (c.getContentType() == 6) {
					// Get control of ContactContent
					EditText txt = (EditText) mContentView.findViewWithTag(checkCounter);
					checkCounter++;
					if (txt != null) {
						if (c.getRequired()) {
							if (txt.getText().toString().trim().compareToIgnoreCase("") == 0) {
								showMandatoryTab(tabNumber, c.getName());
								txt.requestFocus();
								return false;
							}
						}
					}
				}
			}
		}
		return true;
	}
	/**
	 * Switches to the failing tab unless it is tab 0, which is also the value used for forms
	 * without tabs, then shows a toast of STR_CheckMandatory with the field name formatted in.
	 */
	private void showMandatoryTab(int mandatoryTabId, String mandatoryField) {
		if (mandatoryTabId > 0) {
			changeVisibility(mandatoryTabId, myTabID, true);
		}
		String message = StringResource.getStringValue("STR_CheckMandatory", getActivity().getApplicationContext());
		Toast.makeText(getActivity(), String.format(message, mandatoryField), Toast.LENGTH_SHORT).show();
	}


	private void sendDone(Exception ex) {
		// A 200 counts as success, and so does a 423 with an empty body. A 423 with a body shows
		// that body as an error and keeps the form.
		if (ex == null && (mStatusCode == 200 || mStatusCode == 423)) {
			if (mStatusCode == 423 && !"".equals(mResponseString)) {
				AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
				alert.setTitle(StringResource.getStringValue("str_errorOccuredTitle", getActivity().getApplicationContext()));
				alert.setMessage(mResponseString);
				alert.setButton(DialogInterface.BUTTON_NEUTRAL,
						StringResource.getStringValue("str_ok", getActivity().getApplicationContext()),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				alert.show();
			} else {
				Toast.makeText(getActivity(), StringResource.getStringValue("STR_SendRequestSuccess", getActivity().getApplicationContext()),
						Toast.LENGTH_SHORT).show();
				// With the editor, the save walk also resets the form: values marked saveContent
				// are stored, other fields are cleared, spinners go back to the placeholder, and
				// every box is unticked.
				savePreferences(null);
				if (usingTabs) {
					changeVisibility(0, myTabID, true);
				}
				// mScrollView is null in tab mode, so only the plain form scrolls back up.
				if (mScrollView != null) {
					smoothScrollTo(0);
				}
				// Each slot holding an image is cleared through removePhoto, which needs
				// mCurrentPhotoButton set first.
				if (mBtnPhoto1 != null && mBtnPhoto1.getTag() != null && (Boolean) mBtnPhoto1.getTag()) {
					mCurrentPhotoButton = mBtnPhoto1;
					removePhoto(null);
				}
				if (mBtnPhoto2 != null && mBtnPhoto2.getTag() != null && (Boolean) mBtnPhoto2.getTag()) {
					mCurrentPhotoButton = mBtnPhoto2;
					removePhoto(null);
				}
				if (mBtnPhoto3 != null && mBtnPhoto3.getTag() != null && (Boolean) mBtnPhoto3.getTag()) {
					mCurrentPhotoButton = mBtnPhoto3;
					removePhoto(null);
				}
				if (mBtnPhoto4 != null && mBtnPhoto4.getTag() != null && (Boolean) mBtnPhoto4.getTag()) {
					mCurrentPhotoButton = mBtnPhoto4;
					removePhoto(null);
				}
				// Shown as a dialog, it dismisses itself; embedded, it asks the host to remove it.
				if (getDialog() != null) {
					dismiss();
				} else {
					if (mContactFragmentListener != null) {
						mContactFragmentListener.onContactRequestDismiss(this);
					}
				}
			}
		} else {
			AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
			alert.setTitle(StringResource.getStringValue("str_errorOccuredTitle", getActivity().getApplicationContext()));
			alert.setMessage(StringResource.getStringValue("str_errorOccuredMessage", getActivity().getApplicationContext()));
			alert.setButton(DialogInterface.BUTTON_NEUTRAL, StringResource.getStringValue("str_ok", getActivity().getApplicationContext()),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			alert.show();
		}
	}
	
	/**
	 * Saves preferences or adds them to the given JSON object.
	 */
	private void savePreferences(JSONObject myAttributes) {
		SharedPreferences.Editor editor = null;
		// Cleared so the walk below captures the title afresh; saveReportData reads it afterwards.
		reportTitle = null;
		if (myAttributes == null) {
			SharedPreferences preferences = getActivity().getSharedPreferences(CompanyInfoApplication.kPREF_FILE, Context.MODE_PRIVATE);
			editor = preferences.edit();
		}

		// Same value as kStartCounter, so the walk finds controls in layout order.
		saveCounter = 10000;
		// If needed objects are initialized, save them
		if (editor != null || myAttributes != null) {
			if (mContactConfiguration != null) {
				if (mContactConfiguration.getContactContents() != null || mContactConfiguration.getMyContactContentTabItemList() != null) {
					if (mContactConfiguration.getContactContents() != null) {
						doSavePreferences(mContactConfiguration.getContactContents(), editor, myAttributes);
					} else {
						for (int x = 0; x < mContactConfiguration.getMyContactContentTabItemList().size(); x++) {
							doSavePreferences(((ContactContentTabItem) mContactConfiguration.getMyContactContentTabItemList().get(x))
									.getMyContactContent(), editor, myAttributes);
						}
					}
				}
			}
		}
		// We are done - commit our preferences!
		if (editor != null && myAttributes == null) {
			// Committed only when saving to preferences; the JSON path changes only the object
			// that was passed in.
			editor.commit();
		}
	}

	/**
	 * Function to do the saved preferences
	 * 
	 * @param myContactContentList
	 *            A list of type List<ContactContent> used to save (the main
	 *            list or a sublist of recursive calls)
	 * @param myEditor
	 *            The editor to store that preferences
	 * @param myAttributes
	 *            An additional JSON object to add your preferences to instead
	 *            of using the editor
	 */
	private void doSavePreferences(List<ContactContent> myContactContentList, SharedPreferences.Editor myEditor, JSONObject myAttributes) {
		// Add every ContentControl given  
		for (int i = 0; i < myContactContentList.size(); i++) {
			// Each branch must step saveCounter the way createLayout's counter stepped, for
			// missing controls too.
			ContactContent c = myContactContentList.get(i);
			if (c != null) {
				if (c.getContentType() == 0
						|| c.getContentType() == 1) {
					// Get control of ContactContent
					EditText txt = (EditText) mContentView.findViewWithTag(saveCounter);
					if (txt != null) {
						// The field named by kFieldForTitle supplies the report title in both
						// modes.
						if (c.getName().equals("Firmenname")) {
							reportTitle = txt.getText().toString();
						}
						// If attributes are null, use preferences
						if (myAttributes == null) {
							// Stored under type_name, e.g. Lead_Email; fields not marked
							// saveContent are emptied instead.
							if (c.getSaveContent() == true) {
								myEditor.putString(getContactType() + "_" + c.getName(), txt.getText().toString());
							} else {
								txt.setText("");
							}
						}
						// Otherwise add the control to the JSON object given
						else {
							// In JSON mode empty texts are left out, so loading leaves those
							// fields untouched.
							if (myAttributes != null) {
								if (txt.getText().toString() != null) {
									if (!txt.getText().toString().equals("")) {
										try {
											myAttributes.put(c.getName(), txt.getText().toString());
										} catch (JSONException e) {
											// noting to be done here
										}
									}
								}
							}
						}
					}
					saveCounter++;
				} else if (c.getContentType() == 2) {
					// Get control of ContactContent
					Spinner spinner = (Spinner) ((LinearLayout) mContentView).findViewWithTag(saveCounter);
					if (spinner != null) {
						// If attributes are null, use preferences
						if (myAttributes == null) {
							if (c.getSaveContent() == true) {
								// Just make sure to not save the selection
								// "Please select"
								if (!(((ContactContentSelectItem) spinner.getSelectedItem()).getKey().equals(""))) {
									myEditor.putString(getContactType() + "_" + c.getName(),
											((ContactContentSelectItem) spinner.getItemAtPosition(spinner.getSelectedItemPosition())).getKey());
								}
							} else {
								// Spinners not marked saveContent go back to the placeholder.
								spinner.setSelection(0);
							}
						}
						// Otherwise add the control to the JSON object given
						else {
							if (myAttributes != null) {
								// Just make sure to not save the selection
								// "Please select"
								if (!(((ContactContentSelectItem) spinner.getSelectedItem()).getKey().equals(""))) {
									try {
										myAttributes.put(c.getName(),
												((ContactContentSelectItem) spinner.getItemAtPosition(spinner.getSelectedItemPosition())).getKey());
									} catch (JSONException e) {
										// noting to be done here
									}
								}
							}
						}
					}
					saveCounter++;
				} else if (c.getContentType() == 3) {
					// Get control of ContactContent
					LinearLayout checkContent = (LinearLayout) mContentView.findViewWithTag(saveCounter);
					// Set mKey to content name to add it to the attributes
					String mKey = c.getName();
					saveCounter++;
					// Check groups are saved only as JSON, where each box's key maps to an object
					// of its nested values; with a and b ticked and b holding a field Note with
					// text x, the result is {"a":{},"b":{"Note":"x"}}. With the editor, every box
					// is unticked instead.
					if (checkContent != null) {
						// Create JSON object so save the options
						JSONObject myCheckboxObject = new JSONObject();
						for (int v = 0; v < checkContent.getChildCount(); v++) {
							// simple checkbox without more options
							if (checkContent.getChildAt(v).getClass().equals(CheckBox.class)) {
								CheckBox check = (CheckBox) checkContent.getChildAt(v);
								if (check != null) {
									// If attributes are null, use preferences
									if (myAttributes == null) {
										if (check.isChecked()) {
											check.setChecked(false);
										}
									}
									// Otherwise add the control to the JSON
									// object given
									else if (myAttributes != null) {
										if (check.isChecked()) {
											try {
												// A plain checked box is stored as its key with an
												// empty object.
												myCheckboxObject.put(((ContactContentCheckItem) check.getTag()).getKey(), new JSONObject());
											} catch (JSONException e) {
												// noting to be done here
											}
										}
									}
								}
							}
							// checkbox with more options
							else if (checkContent.getChildAt(v).getClass().equals(RelativeLayout.class)) {
								RelativeLayout checkLayout = (RelativeLayout) checkContent.getChildAt(v);
								if (checkLayout != null) {
									CheckBox check = (CheckBox) checkLayout.findViewById(R.id.contact_checkBox);
									if (check != null) {
										// If attributes are null, use
										// preferences
										if (myAttributes == null) {
											if (check.isChecked()) {
												check.setChecked(false);
											}
										}
									}
									// If there are more options, call
									// recursivly
									if (((ContactContentCheckItem) checkLayout.getTag()).getMyContactContentList() != null) {
										if (((ContactContentCheckItem) checkLayout.getTag()).getMyContactContentList().size() > 0) {
											// The recursion always gets a fresh JSONObject, so
											// nested controls take the JSON branch even when the
											// outer call writes preferences. Their values are
											// attached only when the row's box is ticked.
											JSONObject myRecursionObject = new JSONObject();
											doSavePreferences(((ContactContentCheckItem) checkLayout.getTag()).getMyContactContentList(),
													myEditor, myRecursionObject);
											// If main checkbox was checked, add
											// the options to the content
											if (check.isChecked()) {
												try {
													myCheckboxObject.put(((ContactContentCheckItem) checkLayout.getTag()).getKey(),
															myRecursionObject);
												} catch (JSONException e) {
													// noting to be done here
												}
											}
										} else {
											if (check.isChecked()) {
												try {
													myCheckboxObject.put(((ContactContentCheckItem) checkLayout.getTag()).getKey(),
															new JSONObject());
												} catch (JSONException e) {
													// noting to be done here
												}
											}
										}
									} else {
										if (check.isChecked()) {
											try {
												myCheckboxObject.put(((ContactContentCheckItem) checkLayout.getTag()).getKey(),
														new JSONObject());
											} catch (JSONException e) {
												// noting to be done here
											}
										}
									}
								}
							}
						}
						// Only save the checkbox configuration, if there was
						// one selected
						if (myAttributes != null) {
							// A group with nothing ticked is left out of the attributes.
							if (myCheckboxObject.length() != 0) {
								try {
									myAttributes.put(mKey, myCheckboxObject);
								} catch (JSONException e) {
									// noting to be done here
								}
							}
						}
					}
				}
				// There is no need to save this content type
				else if (c.getContentType() == 5) {
					saveCounter++;
				} else if (c.getContentType() == 6) {
					// Get control of ContactContent
					EditText txt = (EditText) mContentView.findViewWithTag(saveCounter);
					if (txt != null) {
						// If attributes are null, use preferences
						if (myAttributes == null) {
							if (c.getSaveContent() == true) {
								myEditor.putString(getContactType() + "_" + c.getName(), txt.getText().toString());
							} else {
								txt.setText("");
							}
						}
						// Otherwise add the control to the JSON object given
						else {
							if (myAttributes != null) {
								if (txt.getText().toString() != null) {
									if (!txt.getText().toString().equals("")) {
										try {
											myAttributes.put(c.getName(), txt.getText().toString());
										} catch (JSONException e) {
											// noting to be done here
										}
									}
								}
							}
						}
					}
					saveCounter++;
				}
			}
		}
	}

	/**
	 * Loads the saved preferences. If there is a JSONObject attached, the
	 * attributes are loaded instead of the preferences.
	 */
	private void loadPreferences(JSONObject myObjectToLoad) {
		// Without a JSON object, values come from the preferences; with one, they come from its
		// keys, as when a report is loaded.
		SharedPreferences preferences = null;
		if (myObjectToLoad == null) {
			preferences = getActivity().getSharedPreferences(CompanyInfoApplication.kPREF_FILE, Context.MODE_PRIVATE);
		}

		// Same value as kStartCounter; this walk must mirror the save walk's steps.
		saveCounter = 10000;
		if (mContactConfiguration != null) {
			if (mContactConfiguration.getContactContents() != null || mContactConfiguration.getMyContactContentTabItemList() != null) {
				if (mContactConfiguration.getContactContents() != null) {
					doLoadPreferences(mContactConfiguration.getContactContents(), preferences, myObjectToLoad);
				} else {
					for (int x = 0; x < mContactConfiguration.getMyContactContentTabItemList().size(); x++) {
						doLoadPreferences(((ContactContentTabItem) mContactConfiguration.getMyContactContentTabItemList().get(x))
								.getMyContactContent(), preferences, myObjectToLoad);
					}
				}
			}
		}
	}

	/**
	 * Function to do the loading of saved preferences
	 * 
	 * @param myContactContentList
	 *            A list of type List<ContactContent> used for loading (the main
	 *            list or a sublist of recursive calls)
	 * @param myPreferences
	 *            The preferences to load the data from (may be null, if
	 *            myObjectToLoad is set)
	 * @param myObjectToLoad
	 *            An additional JSON object to load data to your preferences
	 *            from instead of using the preferences (may be null, if
	 *            myPreferences is set)
	 */
	@SuppressLint("UseSparseArrays")
	private void doLoadPreferences(List<ContactContent> myContactContentList, SharedPreferences myPreferences, JSONObject myObjectToLoad) {
		for (int i = 0; i < myContactContentList.size(); i++) {
			String str = null;
			JSONObject myTempObject = null;
			// Get ContactContent from list
			ContactContent c = myContactContentList.get(i);
			if (c != null) {
				// Get string we want to load
				if (myPreferences != null) {
					// Missing preference keys read as an empty string.
					str = myPreferences.getString(getContactType() + "_" + c.getName(), "");
				} else {
					if (myObjectToLoad.has(c.getName())) {
						try {
							str = myObjectToLoad.getString(c.getName());
							// If it's a JSON object, make it one to find the
							// options contained and their values
							if (str.startsWith("{") && !str.equalsIgnoreCase("{}")) {
								myTempObject = new JSONObject(str);
							}
						} catch (JSONException e) {
							// noting to be done here
						}
					} else {
						str = null;
					}
				}

				// Check content type
				if (c.getContentType() == 0
						|| c.getContentType() == 1) {
					// Preferences should be saved or we are loading
					// from JSON object
					if (c.getSaveContent() == true || (myObjectToLoad != null && str != null)) {
						// Get control of ContactContent
						EditText txt = (EditText) mContentView.findViewWithTag(saveCounter);
						// In JSON mode, a name missing from the object leaves the field as it is,
						// unless the entry is marked saveContent.
						if (txt != null) {
							txt.setText(str);
						}
					}
					saveCounter++;
				} else if (c.getContentType() == 2) {
					// Preferences should be saved or we are loading
					// from JSON object
					if (c.getSaveContent() == true || (myObjectToLoad != null && str != null)) {
						// Get control of ContactContent
						Spinner spinner = (Spinner) mContentView.findViewWithTag(saveCounter);
						if (spinner != null) {
							// We want to find the position of the object in the
							// spinner adapter
							int myPosition = 0;
							// Selects the item whose key matches, or the placeholder at position 0
							// when none does.
							for (int j = 0; j < ((ArrayAdapter) spinner.getAdapter()).getCount(); j++) {
								if (((ContactContentSelectItem) ((ArrayAdapter) spinner.getAdapter()).getItem(j)).getKey().equals(str)) {
									myPosition = j;
									break;
								}
							}
							spinner.setSelection(myPosition);
						}
					}
					saveCounter++;
				} else if (c.getContentType() == 3) {
					// Get control of ContactContent
					LinearLayout checkContent = (LinearLayout) mContentView.findViewWithTag(saveCounter);
					saveCounter++;
					if (checkContent != null) {
						// With preferences, only the options of the
						// checkboxes are loaded
						if (myPreferences != null) {
							// From preferences, only nested content is loaded; the boxes
							// themselves are never restored.
							for (int v = 0; v < checkContent.getChildCount(); v++) {
								// checkbox with more options
								if (checkContent.getChildAt(v).getClass().equals(RelativeLayout.class)) {
									// Check control
									RelativeLayout checkLayout = (RelativeLayout) checkContent.getChildAt(v);
									if (checkLayout != null) {
										// If there are more options, call
										// recursivly
										if (((ContactContentCheckItem) checkLayout.getTag()).getMyContactContentList() != null) {
											if (((ContactContentCheckItem) checkLayout.getTag()).getMyContactContentList().size() > 0) {
												doLoadPreferences(((ContactContentCheckItem) checkLayout.getTag()).getMyContactContentList(),
														myPreferences, null);
											}
										}
									}
								}
							}
						} else {
							// From JSON, a box is ticked exactly when its key is in the group's
							// object; with no object, every box is unticked.
							for (int v = 0; v < checkContent.getChildCount(); v++) {
								// simple checkbox without more options
								if (checkContent.getChildAt(v).getClass().equals(CheckBox.class)) {
									// Check checkbox
									CheckBox check = (CheckBox) checkContent.getChildAt(v);
									if (check != null) {
										// An existing key means the control was
										// checked
										if (myTempObject != null) {
											if (myTempObject.has(((ContactContentCheckItem) check.getTag()).getKey())) {
												check.setChecked(true);
											} else {
												check.setChecked(false);
											}
										}
										// Without saved options nothing is
										// checked
										else {
											check.setChecked(false);
										}
									}
								}
								// checkbox with more options
								else if (checkContent.getChildAt(v).getClass().equals(RelativeLayout.class)) {
									// Check control
									RelativeLayout checkLayout = (RelativeLayout) checkContent.getChildAt(v);
									if (checkLayout != null) {
										CheckBox check = (CheckBox) checkLayout.findViewById(R.id.contact_checkBox);
										if (check != null) {
											// An existing key means the control
											// was checked
											if (myTempObject != null) {
												if (myTempObject.has(((ContactContentCheckItem) checkLayout.getTag()).getKey())) {
													check.setChecked(true);
												} else {
													check.setChecked(false);
												}
											}
											// Without saved options nothing is
											// checked
											else {
												check.setChecked(false);
											}
										}
										// If there are more options, call
										// recursivly
										if (((ContactContentCheckItem) checkLayout.getTag()).getMyContactContentList() != null) {
											if (((ContactContentCheckItem) checkLayout.getTag()).getMyContactContentList().size() > 0) {
												try {
													// A ticked row's nested values come from its
													// sub-object. For an unticked row, the counter
													// instead skips one tag per nested entry.
													if (myTempObject != null
															&& myTempObject.has(((ContactContentCheckItem) checkLayout.getTag()).getKey())) {
														doLoadPreferences(
																((ContactContentCheckItem) checkLayout.getTag())
																		.getMyContactContentList(),
																myPreferences,
																myTempObject.getJSONObject(((ContactContentCheckItem) checkLayout
																		.getTag()).getKey()));
													} else {
														// Skip the controls of the options
														for (int j = 0; j < ((ContactContentCheckItem) checkLayout.getTag())
																.getMyContactContentList().size(); j++) {
															saveCounter++;
														}
													}
												} catch (JSONException e) {
												}
											}
										}
									}
								}
							}
						}
					}
				}
				// There is no need to load this content type
				else if (c.getContentType() == 5) {
					saveCounter++;
				}
				else if (c.getContentType() == 6) {
					// Preferences should be saved or we are loading
					// from JSON object
					if (c.getSaveContent() == true || (myObjectToLoad != null && str != null)) {
						// Get control of ContactContent
						EditText txt = (EditText) mContentView.findViewWithTag(saveCounter);
						if (txt != null) {
							txt.setText(str);
						}
					}
					saveCounter++;
				}
			}
		}
	}
	
	/**
	 * Jumps instantly; SmoothScrollRunnable calls this for each frame.
	 */
	private void scrollTo(int y) {
        if (mScrollView != null) {
        	mScrollView.scrollTo(0, y);
        }
    }

    /**
     * Stops a running animation, then animates only when the view is not already at y. Callers
     * check mScrollView first, since tab mode sets it to null.
     */
    private void smoothScrollTo(int y) {

        if (mSmoothScrollRunnable != null) {
            mSmoothScrollRunnable.stop();
        }

        if (mScrollView.getScrollY() != y) {
            mSmoothScrollRunnable = new SmoothScrollRunnable(mHandler, mScrollView.getScrollY(), y);
            mHandler.post(mSmoothScrollRunnable);
        }
    }
	
    // Work entries take precedence; home entries are used only when no work entry exists.
    public void fillFromVCard(PACodeReaderVCardItem myVCardItem) {
    	
    	// First and middle names are joined without a separator, so A and B give AB, and the
    	// result goes to field 101.
    	if (myVCardItem.getFirstName() != null) {    	
    		String temp = myVCardItem.getFirstName();
    		if (myVCardItem.getMiddleName() != null)
    			temp += myVCardItem.getMiddleName();
    		
    		// A field is filled only if a control registered for that number and is found under
    		// its tag; myCodeReaderTags returns 0 for unregistered numbers.
    		if (myCodeReaderTags.get(101) != 0 && mContentView.findViewWithTag(myCodeReaderTags.get(101)) != null)
    			((EditText)mContentView.findViewWithTag(myCodeReaderTags.get(101))).setText(temp);
    	}
    	
    	if (myVCardItem.getLastName() != null && myCodeReaderTags.get(102) != 0 && mContentView.findViewWithTag(myCodeReaderTags.get(102)) != null)
			((EditText)mContentView.findViewWithTag(myCodeReaderTags.get(102))).setText(myVCardItem.getLastName());										

    	if (myVCardItem.getTitle() != null && myCodeReaderTags.get(103) != 0 && mContentView.findViewWithTag(myCodeReaderTags.get(103)) != null)
			((EditText)mContentView.findViewWithTag(myCodeReaderTags.get(103))).setText(myVCardItem.getTitle());

    	if (myVCardItem.getOrganization() != null && myCodeReaderTags.get(100) != 0 && mContentView.findViewWithTag(myCodeReaderTags.get(100)) != null)
			((EditText)mContentView.findViewWithTag(myCodeReaderTags.get(100))).setText(myVCardItem.getOrganization());
    	
    	// Work addresses fill the address fields; home addresses are used only when no work
    	// address exists. With several work entries, the last one wins field by field.
    	boolean somethingFound = false;    	
    	if (myVCardItem.getMyAddressItems() != null) {
	    	for (AddressItem myAddressItem : myVCardItem.getMyAddressItems()) {
	    		if (myAddressItem.getDetailsType() == DetailsType.DetailsType_Work) {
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
	    	
	    	somethingFound = false;
	    	// Work numbers are sorted by type: mobile to 109, fax to 110, anything else to 108.
	    	// Home numbers are used only when no work number exists.
	    	for (PhoneItem myPhoneItem : myVCardItem.getMyPhoneItems()) {
	    		if (myPhoneItem.getDetailsType() == DetailsType.DetailsType_Work) {
	    			somethingFound = true;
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
	    	// Email and website follow the same work-first rule as addresses and phones.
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
    
    /**
     * Parses the OCR server's XML bytes with OCRXMLHandler. Success fills the fields and closes
     * the passed dialog; failure only closes it. Both hide the progress bar and allow user actions
     * again.
     */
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
				
				fillFromOCR(myOCRResult, myDialog);

				hideProcessing();
				mUserActionAllowed = true;
			}
			
			@Override
			public void onBaseXMLParserDidFail(PABaseXMLParser parser) {
				// On failure the dialog is dismissed and user actions are allowed again.
				PALogger.LogMessage(Log.DEBUG, "PortalActivity", "PortalXMLParser didFail");
				if (myDialog != null)
					myDialog.dismiss();
				hideProcessing();
				mUserActionAllowed = true;
			}
		});
	    
	    mParser.parse();
	}
    
    /**
     * The recognized name goes whole into field 101; unlike vCards, there are no separate last
     * name, city or zip values. Each value needs a registered field, as in fillFromVCard.
     */
    public void fillFromOCR(OCRItem myOCRItem, AlertDialog myDialog) {
    	
    	if (myOCRItem.getName() != null && myCodeReaderTags.get(101) != 0 && mContentView.findViewWithTag(myCodeReaderTags.get(101)) != null)
    		((EditText)mContentView.findViewWithTag(myCodeReaderTags.get(101))).setText(myOCRItem.getName());
    	
	
		if (myOCRItem.getJob() != null && myCodeReaderTags.get(103) != 0 && mContentView.findViewWithTag(myCodeReaderTags.get(103)) != null)
			((EditText)mContentView.findViewWithTag(myCodeReaderTags.get(103))).setText(myOCRItem.getJob());		
	
		if (myOCRItem.getCompany() != null && myCodeReaderTags.get(100) != 0 && mContentView.findViewWithTag(myCodeReaderTags.get(100)) != null)
			((EditText)mContentView.findViewWithTag(myCodeReaderTags.get(100))).setText(myOCRItem.getCompany());					
	
		if (myOCRItem.getAddress() != null && myCodeReaderTags.get(104) != 0 && mContentView.findViewWithTag(myCodeReaderTags.get(104)) != null)
			((EditText)mContentView.findViewWithTag(myCodeReaderTags.get(104))).setText(myOCRItem.getAddress());		
	
		if (myOCRItem.getPhone() != null && myCodeReaderTags.get(108) != 0 && mContentView.findViewWithTag(myCodeReaderTags.get(108)) != null)
			((EditText)mContentView.findViewWithTag(myCodeReaderTags.get(108))).setText(myOCRItem.getPhone());		
		
		if (myOCRItem.getFax() != null && myCodeReaderTags.get(110) != 0 && mContentView.findViewWithTag(myCodeReaderTags.get(110)) != null)
			((EditText)mContentView.findViewWithTag(myCodeReaderTags.get(110))).setText(myOCRItem.getFax());		
	
		if (myOCRItem.getEmail() != null && myCodeReaderTags.get(111) != 0 && mContentView.findViewWithTag(myCodeReaderTags.get(111)) != null)
			((EditText)mContentView.findViewWithTag(myCodeReaderTags.get(111))).setText(myOCRItem.getEmail());	
		
		// The OCR progress dialog is closed once the fields are filled.
		if (myDialog != null)
			myDialog.dismiss();
    }    
    
    /**
     * Loads a report into the form, and locks save and send for reports already sent. Reports with
     * a server id download their attributes, photos and business card in parallel; each flag is
     * set when its download ends, successfully or not, or when it has no URL, and checkExecute
     * fills the form once all are set. Reports without a server id are filled from local files at
     * once.
     */
    public void downloadReportData(final ReportlistItem myReportlistItem) {
    	
    	myActualReportlistItem = myReportlistItem;
    	
    	attributesDone = false; fotosDone = false; businesscardDone = false;

    	if (myReportlistItem.getSendTimestamp() != -1) {
    		if (mBtnSave != null)
    			mBtnSave.setEnabled(false);
    		if (mBtnSend != null)
    			mBtnSend.setEnabled(false);
    	}

		// An id of -1 marks a report that exists only locally.
		if (myReportlistItem.getId() != -1) {

	    	showProcessing();
	    	mUserActionAllowed = false;
	    	
	    	if (myReportlistItem.getSerializedAttributeURL() == null)
	    		attributesDone = true;
	    	if (myReportlistItem.getSerializedFotoURL() == null)
	    		fotosDone = true;
	    	if (myReportlistItem.getSerializedBusinessCardURL() == null)
	    		businesscardDone = true;
	    	
	    	// With nothing to download, the form is filled right away and the progress bar and
	    	// action lock are released.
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
							// The attributes arrive as UTF-8 JSON text and are stored through
							// saveToFile, in the format fillFromReport reads back.
							jsonString = new String(responseData, "UTF-8");
							saveToFile(jsonString, myReportlistItem.getDatabaseID(), "_attributes.dat");	
							attributesDone = true;
							checkExecute(myReportlistItem.getDatabaseID());
							
						} catch (UnsupportedEncodingException e) {

							attributesDone = true;
							checkExecute(myReportlistItem.getDatabaseID());
						}    
					}
					
					@Override
					public void onPADownloadParserDidFail(PADownloadParser parser, byte[] responseData) {
						attributesDone = true;
						checkExecute(myReportlistItem.getDatabaseID());
					}
				});
				myDP.parse();   	    		
	    	}
	    	if (!fotosDone && myReportlistItem.getSerializedFotoURL() != null) {
		      // Photo and business card downloads are named after the same files that
		      // loadFotosFromFile and loadBusinesscardFromFile open.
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
     * Runs after each download; only the call that sees all three flags set fills the form and
     * unlocks it.
     */
    private void checkExecute(long databaseID) {
    	if (attributesDone && fotosDone && businesscardDone) {
    		fillFromReport(databaseID);
			hideProcessing();
			mUserActionAllowed = true;    		
    	}
    }

	/**
	 * Reads the attribute JSON, stored as a serialized String, restores the controls through
	 * loadPreferences, then shows the business card and photos its meta info points to. An id of
	 * -2, or a missing or unreadable attribute file, loads nothing.
	 */
	private void fillFromReport(long theReportID) {
		if (theReportID != -2) {
			try {
				myActualAttributes = new JSONObject(
						(String) loadFromFile(theReportID, "_attributes.dat"));
			} catch (Exception ex) {
				myActualAttributes = null;
			}
			if (myActualAttributes != null) {
				loadPreferences(myActualAttributes);
				if (myActualAttributes.has("BusinesscardMetaInfo")) {
					try {
						loadBusinesscardFromFile(theReportID, myActualAttributes.getJSONArray("BusinesscardMetaInfo"));
					} catch (JSONException jEx) {
					}
				}

				if (myActualAttributes.has("PhotoMetaInfo")) {
					try {
						loadFotosFromFile(theReportID, myActualAttributes.getJSONArray("PhotoMetaInfo"));
					} catch (JSONException jEx) {
					}
				}
			}
		}
	}


	/**
	 * Collects the form into attribute JSON plus image meta info and assigns owner and title. With
	 * false, it stores the report locally when the configuration keeps own reports local and
	 * nobody assigned this one, and otherwise uploads it. With true, called by the send task, it
	 * only prepares mySaveItems.
	 */
	private void saveReportData(boolean saveIntoFotosCollection) {
		if (myActualReportlistItem == null) {
			myActualReportlistItem = new ReportlistItem();
		}

		JSONObject myAttributes = new JSONObject();

		// Fills the JSON and sets reportTitle.
		savePreferences(myAttributes);

		byte[] myBusinesscard = myByteArraySparseArray.get(mBusinesscardButtonID);
		// New business card bytes add one meta entry with offset 0 and the file's length.
		if (myBusinesscard != null && myBusinesscard.length > 0 && businesscardChanged) {
			JSONArray myBusinesscardArray = new JSONArray();
			JSONObject myBusinesscardObject = new JSONObject();

			try {
				myBusinesscardObject.put("filename", myFileSparseArray.get(mBusinesscardButtonID).getName());
				myBusinesscardObject.put("mimetype", MimeTypeMap.getSingleton().getMimeTypeFromExtension(
						myFileSparseArray.get(
								mBusinesscardButtonID).getName().substring(
										myFileSparseArray.get(
												mBusinesscardButtonID).getName().lastIndexOf(".") + 1)));
				myBusinesscardObject.put("offset", 0);
				myBusinesscardObject.put("length", myFileSparseArray.get(mBusinesscardButtonID).length());

				myBusinesscardArray.put(myBusinesscardObject);
			} catch (JSONException ex) {
			}
			if (myBusinesscardArray.length() > 0) {
				try {
					myAttributes.put("BusinesscardMetaInfo", myBusinesscardArray);
				} catch (JSONException e) {

				}
			}
			/* Check if there is already a businesscard*/
		} else if(myActualAttributes != null && myActualAttributes.has("BusinesscardMetaInfo")){
			try {
				// Unchanged images keep the loaded report's meta info, so their stored files stay
				// referenced.
				myAttributes.put("BusinesscardMetaInfo", myActualAttributes.getJSONArray("BusinesscardMetaInfo"));
			} catch (JSONException jE) {

			}
		}

		if (myByteArraySparseArray != null && fotoChanged) {
			JSONArray myFotoArray = new JSONArray();
			JSONObject myFotoObject;
			// Photos are stored back to back in slot order, so offsets accumulate: 120000 bytes in
			// slot 1 and 80000 in slot 3 give offsets 0 and 120000, and slots without bytes get no
			// entry. saveFotoByteArraySparseArrayToFile writes in the same order.
			long myLengthOfValues = 0;

			if (myByteArraySparseArray.get(1) != null) {
				myFotoObject = new JSONObject();
				try {
					File myTempFile = getTempFile(getActivity(), 1);
					myFotoObject.put("filename", myTempFile.getName());
					myFotoObject.put("mimetype", MimeTypeMap.getSingleton().getMimeTypeFromExtension(
							myTempFile.getName().substring(
									myTempFile.getName().lastIndexOf(".") + 1)));
					myFotoObject.put("offset", myLengthOfValues);
					myFotoObject.put("length", myByteArraySparseArray.get(1).length);
					myLengthOfValues += myByteArraySparseArray.get(1).length;

					myFotoArray.put(myFotoObject);
				} catch (JSONException ex) {
				}
			}

			if (myByteArraySparseArray.get(2) != null) {
				myFotoObject = new JSONObject();
				try {
					File myTempFile = getTempFile(getActivity(), 2);
					myFotoObject.put("filename", myTempFile.getName());
					myFotoObject.put("mimetype", MimeTypeMap.getSingleton().getMimeTypeFromExtension(
							myTempFile.getName().substring(
									myTempFile.getName().lastIndexOf(".") + 1)));
					myFotoObject.put("offset", myLengthOfValues);
					myFotoObject.put("length", myByteArraySparseArray.get(2).length);
					myLengthOfValues += myByteArraySparseArray.get(2).length;

					myFotoArray.put(myFotoObject);
				} catch (JSONException ex) {
				}
			}

			if (myByteArraySparseArray.get(3) != null) {
				myFotoObject = new JSONObject();
				try {
					File myTempFile = getTempFile(getActivity(), 3);
					myFotoObject.put("filename", myTempFile.getName());
					myFotoObject.put("mimetype", MimeTypeMap.getSingleton().getMimeTypeFromExtension(
							myTempFile.getName().substring(
									myTempFile.getName().lastIndexOf(".") + 1)));
					myFotoObject.put("offset", myLengthOfValues);
					myFotoObject.put("length", myByteArraySparseArray.get(3).length);
					myLengthOfValues += myByteArraySparseArray.get(3).length;

					myFotoArray.put(myFotoObject);
				} catch (JSONException ex) {
				}
			}

			if (myByteArraySparseArray.get(4) != null) {
				myFotoObject = new JSONObject();
				try {
					File myTempFile = getTempFile(getActivity(), 4);
					myFotoObject.put("filename", myTempFile.getName());
					myFotoObject.put("mimetype", MimeTypeMap.getSingleton().getMimeTypeFromExtension(
							myTempFile.getName().substring(
									myTempFile.getName().lastIndexOf(".") + 1)));
					myFotoObject.put("offset", myLengthOfValues);
					myFotoObject.put("length", myByteArraySparseArray.get(4).length);
					myLengthOfValues += myByteArraySparseArray.get(4).length;

					myFotoArray.put(myFotoObject);
				} catch (JSONException ex) {
				}
			}

			if (myFotoArray.length() > 0) {
				try {
					myAttributes.put("PhotoMetaInfo", myFotoArray);
				} catch (JSONException e) {

				}
			}
		}else if(myActualAttributes != null && myActualAttributes.has("PhotoMetaInfo")){
			try {
				myAttributes.put("PhotoMetaInfo", myActualAttributes.getJSONArray("PhotoMetaInfo"));
			} catch (JSONException jE) {

			}
		}

		// If a user other than the app user was picked in the spinner, that user becomes the owner
		// and the app user is recorded as the assigner.
		myActualReportlistItem.setUserID(CompanyInfoApplication.getAppUserItem().getUserID());
		if (assignedUser > 0 && assignedUser != CompanyInfoApplication.getAppUserItem().getUserID()) {
			myActualReportlistItem.setUserID(assignedUser);
			myActualReportlistItem.setAssignedFromUserID(CompanyInfoApplication.getAppUserItem().getUserID());
		}

		// Without a captured title, the report gets an empty one.
		if (reportTitle != null) {
			myActualReportlistItem.setTitle(reportTitle);
		} else {
			myActualReportlistItem.setTitle("");
		}

		mySaveItems = new HashMap<String, Object>();
		if (myAttributes != null) {
			mySaveItems.put("serializedAttributes[]", myAttributes.toString());
		}
		if (myBusinesscard != null && myBusinesscard.length > 0 && businesscardChanged) {
			mySaveItems.put("serializedBusinesscard[]", myBusinesscard);
		}

		if (saveIntoFotosCollection == false) {
			// Reports assigned to another user always go to the server.
			if (mContactConfiguration.isSaveOwnReportsLocal() && myActualReportlistItem.getAssignedFromUserID() <= 0) {
				// A failed insert, -1, skips writing the files.
				long myInsertID = ReportlistItemDBHelper.upsertReportlistItem(myActualReportlistItem);
				if (myInsertID != -1) {
					if (myAttributes != null) {
						saveToFile(myAttributes.toString(), myInsertID, "_attributes.dat");
					}
					saveBusinesscardByteArraySparseArrayToFile(myByteArraySparseArray, myInsertID);
					saveFotoByteArraySparseArrayToFile(myByteArraySparseArray, myInsertID);
				}
			} else {
				// The upload reads its parts from mySaveItems as just built.
				new SaveToServerTask().execute(mySaveItems);
			}
		}
	}

	/**
	 * Writes the object with Java serialization into a private file named id plus suffix, e.g.
	 * 42_attributes.dat, so strings must be read back with readObject. Errors are ignored.
	 */
	private void saveToFile(Object myObjectToSave, long myInsertID, String myFileNameEnding) {
		try {
			FileOutputStream fos = getActivity().openFileOutput(myInsertID + myFileNameEnding, Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(myObjectToSave);
			oos.close();
		} catch (FileNotFoundException e) {

		} catch (IOException e) {

		}
	}

	/**
	 * Concatenates the bytes of slots 1 to 4 in slot order, matching the offsets saveReportData
	 * recorded. An error leaves a partial or empty file.
	 */
	private void saveFotoByteArraySparseArrayToFile(SparseArray<byte[]> myArrayToSave, long myInsertID) {
		try {
			FileOutputStream fos = getActivity().openFileOutput(myInsertID + "_photo.dat", Context.MODE_PRIVATE);
			BufferedOutputStream bos = new BufferedOutputStream(fos);

			if (myArrayToSave.get(1) != null) {
				bos.write(myArrayToSave.get(1));
			}
			if (myArrayToSave.get(2) != null) {
				bos.write(myArrayToSave.get(2));
			}
			if (myArrayToSave.get(3) != null) {
				bos.write(myArrayToSave.get(3));
			}
			if (myArrayToSave.get(4) != null) {
				bos.write(myArrayToSave.get(4));
			}

			bos.close();
		} catch (Exception jEx) {

		}
	}

	/**
	 * Writes only the business card bytes, which saveReportData records at offset 0.
	 */
	private void saveBusinesscardByteArraySparseArrayToFile(SparseArray<byte[]> myArrayToSave, long myInsertID) {
		try {
			FileOutputStream fos = getActivity().openFileOutput(myInsertID + "_businesscard.dat", Context.MODE_PRIVATE);
			BufferedOutputStream bos = new BufferedOutputStream(fos);

			if (myArrayToSave.get(mBusinesscardButtonID) != null) {
				bos.write(myArrayToSave.get(mBusinesscardButtonID));
			}

			bos.close();
		} catch (Exception jEx) {

		}
	}

	/**
	 * For each meta entry, reopens the photo file, skips to the offset and reads length bytes,
	 * then matches the file name suffix photo1.jpg to photo4.jpg to its slot button. Entries for
	 * missing buttons or unknown names are read but not shown, and errors per entry are ignored.
	 */
	private void loadFotosFromFile(long myLoadID, JSONArray myMetaInfos) {
		try {
			InputStream fis = null;

			for (int i = 0; i < myMetaInfos.length(); i++) {
				JSONObject myTempObject = myMetaInfos.getJSONObject(i);
				byte[] myImage = new byte[(int) myTempObject.getLong("length")];
				try {
					fis = getActivity().openFileInput(myLoadID + "_photo.dat");
					fis.skip((int) myTempObject.getLong("offset"));
					fis.read(myImage, 0, (int) myTempObject.getLong("length"));
					if (myTempObject.getString("filename").endsWith("photo1.jpg") && mBtnPhoto1 != null) {
						setImageToButton(mBtnPhoto1, 1, myImage);
					} else if (myTempObject.getString("filename").endsWith("photo2.jpg") && mBtnPhoto2 != null) {
						setImageToButton(mBtnPhoto2, 2, myImage);
					} else if (myTempObject.getString("filename").endsWith("photo3.jpg") && mBtnPhoto3 != null) {
						setImageToButton(mBtnPhoto3, 3, myImage);
					} else if (myTempObject.getString("filename").endsWith("photo4.jpg") && mBtnPhoto4 != null) {
						setImageToButton(mBtnPhoto4, 4, myImage);
					}
				} catch (Exception ex) {

				} finally {
					if (fis != null) {
						fis.close();
					}
				}
			}
		} catch (Exception ex) {
			PALogger.LogException(
					Log.ERROR,
					"ContactDialogFragment - fillSparseByteArrayFromFile",
					"An error occured while filling the SparseArrays for the fotos", ex);
		}
	}

	/**
	 * Same procedure for the business card file. Every entry goes to the business card button, so
	 * with several entries the last one shows.
	 */
	private void loadBusinesscardFromFile(long myLoadID, JSONArray myMetaInfos) {
		try {
			InputStream fis = null;
			for (int i = 0; i < myMetaInfos.length(); i++) {
				JSONObject myTempObject = myMetaInfos.getJSONObject(i);
				byte[] myImage = new byte[(int) myTempObject.getLong("length")];
				try {
					fis = getActivity().openFileInput(myLoadID + "_businesscard.dat");
					fis.skip((int) myTempObject.getLong("offset"));
					fis.read(myImage, 0, (int) myTempObject.getLong("length"));

					ImageButton myBusinesscardButton = (ImageButton) mContentView.findViewById(mBusinesscardButtonID);
					if (myBusinesscardButton != null) {
						setImageToButton(myBusinesscardButton, mBusinesscardButtonID, myImage);
					}
				} catch (Exception ex) {

				} finally {
					if (fis != null) {
						fis.close();
					}
				}
			}
		} catch (Exception ex) {
			PALogger.LogException(
					Log.ERROR,
					"ContactDialogFragment - fillSparseByteArrayFromFile",
					"An error occured while filling the SparseArrays for the fotos", ex);
		}

	}

	/**
	 * Reads one Java-serialized object from the private file named id plus suffix; any error
	 * returns null.
	 */
	private Object loadFromFile(long myLoadID, String myFileNameEnding) {
		Object myObject = null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;

		try {
			fis = getActivity().openFileInput(myLoadID + myFileNameEnding);
			ois = new ObjectInputStream(fis);

			myObject = ois.readObject();
		} catch (Exception e) {

		} finally {
			try {
				if (ois != null) {
					ois.close();
				}
				if (fis != null) {
					fis.close();
				}
			} catch (IOException ioEx) {
			}
		}
		return myObject;
	}

	/**
	 * Shows the image like a freshly taken one: cropped, on a transparent background, with the tag
	 * set to true. Through loadImage the bytes also land in the slot's byte map, so the next save
	 * or upload includes them.
	 */
	private void setImageToButton(ImageButton myButtonToSet, int ID, byte[] myImage) {
		myButtonToSet.setScaleType(ImageView.ScaleType.CENTER_CROP);
		myButtonToSet.setBackgroundColor(Color.parseColor("#00000000"));
		myButtonToSet.setImageDrawable(loadImage(myImage, ID, myButtonToSet.getWidth(),
				myButtonToSet.getHeight()));
		myButtonToSet.setTag(true);
	}

	/**
	 * Toggles only the layout's progress bar; calling either method twice does nothing more.
	 */
	private void showProcessing() {
		ProgressBar mProgressBar = (ProgressBar) mViewGroup.findViewById(R.id.contact_progress);
		if (mProgressBar != null) {
			if (mProgressBar.getVisibility() == View.GONE) {
				mProgressBar.setVisibility(View.VISIBLE);
			}
		}
	}

	private void hideProcessing() {
		ProgressBar mProgressBar = (ProgressBar) mViewGroup.findViewById(R.id.contact_progress);
		if (mProgressBar != null) {
			if (mProgressBar.getVisibility() == View.VISIBLE) {
				mProgressBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Stores the bytes under the slot, then decodes the bounds first and picks a sample size for
	 * the requested button size. A button not yet laid out reports 0 by 0, and that is what
	 * checkSize then receives.
	 */
	private Drawable loadImage(byte[] myImage, int myID, int reqWidth, int reqHeight) {
		myByteArraySparseArray.append(myID, myImage);

		BitmapFactory.Options myOptions = new BitmapFactory.Options();
		myOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(myImage, 0, myImage.length, myOptions);
		myFileWidth = myOptions.outWidth;
		myFileHeight = myOptions.outHeight;

		// Calculate inSampleSize
		myOptions.inSampleSize = PAImageHelper.checkSize(myFileWidth, myFileHeight, reqWidth, reqHeight);

		// Decode bitmap with inSampleSize set
		myOptions.inJustDecodeBounds = false;

		Bitmap captureBmp = BitmapFactory.decodeByteArray(myImage, 0, myImage.length, myOptions);

		return new BitmapDrawable(getResources(), captureBmp);
	}

	/**
	 * Creates the dialog for selecting or removing or making photo of contact
	 */
	private void createDialog()
	{
		// Builds the photo, size, and date and time dialogs; each button is wired only if the
		// layout contains it.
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
		// Kept so the click listeners can enable Remove only for slots that hold an image.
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

		// Size choices reach saveImageSizeOnClickListener, which dismisses this dialog.
		mSelectSizeDialog = new Dialog(getActivity(), R.style.PhotoDialog);
		// Set the content view
		mSelectSizeDialog.setContentView(R.layout.dialog_contact_sizeoperation);

		btnOriginal = (Button) mSelectSizeDialog.findViewById(R.id.dialog_fullQuality);
		if(btnOriginal != null)
		{
			LayoutHelper.setStateSelectorOldChooserButtonDrawable(btnOriginal, getActivity());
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

		// Cancel closes the dialog without touching the field.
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
			// Uses a 24-hour display.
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
						// Minutes snap to quarter hours. One step up from a quarter goes to the
						// next quarter: 16 gives 30, and 46 gives 60, which wraps to 0. Any other
						// off-quarter value falls to the quarter below: 14, one step down from 15,
						// gives 0, and 59 gives 45.
						int displayedMinute = minute - (minute%15);
						if(minute == displayedMinute + 1)
							displayedMinute += 15;

						if(displayedMinute == 60)
							displayedMinute = 0;
						// The flag keeps the listener from reacting to its own setCurrentMinute.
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
				// Each opening starts at the current date and time, with the date picker visible,
				// the time picker hidden and the switch button shown.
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


						if((myActualDateTextField = (EditText) mContentView.findViewWithTag(myActualDateTextTag)) != null)
						{
							myTimePicker.clearFocus();
							Date myOldDate = new Date();
							final String myDateString = "dd.MM.yyyy HH:mm";
							SimpleDateFormat myDateFormat = new SimpleDateFormat(myDateString, Locale.getDefault());

							try {
								// The pickers' values are joined as d.M.yyyy H:m, with the month
								// index raised by one, then parsed and reformatted with dd.MM.yyyy
								// HH:mm, which pads them; day 5 and hour 9 become 05 and 09.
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

		// Switches from date to time; there is no way back until the dialog opens again.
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
		// Writes the timestamp int and then the configuration, the order loadContactConfiguration
		// reads them in. Ids of 0 or below write nothing, and errors are only printed.
		if(mAppConfigurationID > 0)
		{
			FileOutputStream fos;
			try
			{
				fos = getActivity().openFileOutput(newFileName, Context.MODE_PRIVATE);
				ObjectOutputStream oos;
				oos = new ObjectOutputStream(fos);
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
		// Uses the cache when it exists, no configuration has been applied yet and its timestamp
		// is current; otherwise it downloads if online.
		boolean ensureToDownload = true;

		ContactConfiguration configuration = loadContactConfiguration(mFileName);

		// A cached timestamp of 7 with 7 required uses the cache; a cached 5 with 7 required
		// downloads. Once a configuration has been applied, every call downloads.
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
			// Offline, nothing happens and mInitialProcessDone stays false.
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

						// The downloaded configuration replaces the form, and its URLs and type
						// are taken from it.
						if(contactXMLHandler != null)
						{
							// Set Configuration
							setContactConfiguration(contactXMLHandler.getCurrentContactConfiguration());

							mContactURL = mContactConfiguration.getContactURL();
							mContactType = mContactConfiguration.getContactType();
							mSaveURL = mContactConfiguration.getmSaveURL();
						}

						// Cached only while active, together with mXMLTimestamp, so the next start
						// can skip the download.
						if(mIsActive)
						{
							// Save configuration to fragments file
							saveContactConfiguration(mFileName);
						}

						mInitialProcessDone = true;
						hideProcessing();

						if(mNoInternetConnectionTextView != null)
						{
							mNoInternetConnectionTextView.setVisibility(View.GONE);
						}
					}

					// A failed download is only logged; the progress bar stays and
					// mInitialProcessDone stays false.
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
		// Hides the tab widget of the application's tab host and, in tab mode, the button
		// container.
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
		// Adds the report parts to an upload: ReportID when the report has a server id, UserID,
		// AssignedFromUserID when set, the title, the attribute JSON as a UTF-8 file, the photos
		// when fotoChanged, and the business card when present. Each file part's size is added to
		// fileSizeSum for the hash.
		if(myItemsToSave != null)
		{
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
					// The hash counts UTF-8 bytes, not characters.
					fileSizeSum += ((String)myItemsToSave.get(
							"serializedAttributes[]")).getBytes("UTF-8").length;
					myMultipartEntitiy.addPart("serializedAttributes[]",
							new ByteArrayBody(((String)myItemsToSave.get(
									"serializedAttributes[]")).getBytes("UTF-8"), "" + myActualReportlistItem.
									getDatabaseID() + "_attributes" + ".dat"));
				}

			// Photos go in slot order under one repeated part name.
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
		// Nothing is added for empty bytes; the file name is taken from myFile.
		if(imageToSend != null && imageToSend.length > 0)
		{
			myMultipartEntitiy.addPart("Businesscard", new ByteArrayBody(imageToSend, myFile.getName()));
		}
	}

    /**
     * Multipart entity that reports write progress through PAOutputStreamProgress and builds its
     * own Content-Type header.
     */
    public static class CustomMultipartEntity extends MultipartEntity {

        private final OnProgressChangedListener mOnProgressChangedListener;
        final private char[] MULTIPART_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray(); //$NON-NLS-1$

        public CustomMultipartEntity(final OnProgressChangedListener listener) {
            super();
            mOnProgressChangedListener = listener;
        }

        public CustomMultipartEntity(final HttpMultipartMode mode, final OnProgressChangedListener listener) {
            super(mode);
            mOnProgressChangedListener = listener;
        }

        public CustomMultipartEntity(final HttpMultipartMode mode, final String boundary, final Charset charset, final OnProgressChangedListener listener) {
            super(mode, boundary, charset);
            mOnProgressChangedListener = listener;
        }

        public void writeTo(final OutputStream outstream) throws IOException {
            // Wraps the output stream so the listener hears about bytes as they are written; the
            // tasks turn this into percentages.
            super.writeTo(new PAOutputStreamProgress(outstream, mOnProgressChangedListener));
        }


        /**
         * Builds multipart/form-data with the lowercased charset and the boundary, e.g.
         * multipart/form-data; charset=utf-8; boundary=xyz. Without a boundary it makes a random
         * one of 30 to 40 characters from MULTIPART_CHARS.
         */
        @Override
        protected String generateContentType(String boundary, Charset charset) {
            StringBuilder buffer = new StringBuilder();
            buffer.append("multipart/form-data;");
            if (charset != null) {
                buffer.append(" charset=");
                buffer.append(charset.name().toLowerCase(Locale.getDefault()));
            }
            buffer.append("; boundary=");
            if (boundary != null) {
                buffer.append(boundary);
            } else {
                Random rand = new Random();
                int count = rand.nextInt(11) + 30; // a random size from 30 to
                // 40
                for (int i = 0; i < count; i++) {
                    buffer.append(MULTIPART_CHARS[rand.nextInt(MULTIPART_CHARS.length)]);
                }
            }
            return buffer.toString();
        }
    }

    /**
     * Sends the contact form. It builds a multipart request from all filled controls, attached
     * files and, in the report list, report parts, signs it with an md5 hash and posts it to
     * mContactURL; sendDone then judges the result on the UI thread.
     */
    private class HttpMultipartPostTask extends AsyncTask<Void, Integer, Void> {
        Exception mException = null;
        ProgressDialog pd;
        long totalSize;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(getActivity());
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setMessage(StringResource.getStringValue("STR_SendRequest", getActivity().getApplicationContext()));
            pd.setCancelable(true);

            // Cancel aborts the running request, which then ends in the exception path.
            pd.setButton(DialogInterface.BUTTON_NEGATIVE, StringResource.getStringValue("STR_Cancel", getActivity().getApplicationContext()), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mHttpPost != null)
                        mHttpPost.abort();
                    dialog.dismiss();
                }
            });
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... args) {

            final HttpParams params = new BasicHttpParams();
            params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            final HttpClient httpClient = PAHttpHelper.getNewHttpClient();
            final HttpContext httpContext = new BasicHttpContext();

            mHttpPost = new HttpPost(mContactURL);
            if (mHttpPost != null)
                mHttpPost.setHeader("Authorization", PAURLHelper.getB64Auth(getActivity()));

            try {
                // Percent is bytes written over total length; 1024 of 4096 gives 25.
                final CustomMultipartEntity multipartEntity = new CustomMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"), new OnProgressChangedListener() {
                    @Override
                    public void onProgressChanged(long num) {
                        publishProgress((int) (((float) num / (float) totalSize) * 100));

                    }
                });

                // Fixed parts: the app identifier, DBID when nonzero, and the contact type and
                // event title when present.
                multipartEntity.addPart("App_ShortName", new StringBody(StringResource.getStringValue("firstCallAppIdentifier", getActivity().getApplicationContext()), Charset.forName("UTF-8")));
                if (mDBID != 0)
                    multipartEntity.addPart("DBID", new StringBody(String.valueOf(mDBID)));
                if (getContactType() != null)
                    multipartEntity.addPart("contacttype", new StringBody(getContactType(), Charset.forName("UTF-8")));
                if (mEventItem != null)
                    multipartEntity.addPart("event", new StringBody(mEventItem.getEventTitle(),
                            Charset.forName("UTF-8")));

                // The hash input is the phrase and a |, then each hashed value followed by |, then
                // the byte total and the phrase again. With phrase P, values A and B and 2048
                // bytes, the md5 covers P|A|B|2048|P.
                StringBuilder hashString = new StringBuilder();
                hashString.append(String.format("%s|", PAHelper.getHashPhrase()));
                fileSizeSum = 0;

                if (mContactConfiguration != null && (mContactConfiguration.getContactContents() != null || mContactConfiguration.getMyContactContentTabItemList() != null)) {
                    if (mContactConfiguration.getContactContents() != null) {
                        createMultipartMessage(mContactConfiguration.getContactContents(), multipartEntity, hashString, "", true);
                    } else {
                        for (int x = 0; x < mContactConfiguration.getMyContactContentTabItemList().size(); x++) {
                            createMultipartMessage(mContactConfiguration.getMyContactContentTabItemList().get(x).getMyContactContent(), multipartEntity, hashString, "", true);
                        }
                    }
                }

                // Report mode prepares the report parts and adds them, so their sizes enter the
                // hash too.
                if (isReportlist) {
                    saveReportData(true);
                    createSaveReportMultipartMessage(mySaveItems, multipartEntity);
                }

                hashString.append(String.format(Locale.US, "%d|%s", fileSizeSum, PAHelper.getHashPhrase()));
                multipartEntity.addPart("hash", new StringBody(PAHelper.md5(hashString.toString())));

                // Total length is read after every part is added, so progress is measured against
                // the full body.
                totalSize = multipartEntity.getContentLength();

                // Send it
                mHttpPost.setEntity(multipartEntity);
                HttpResponse response = httpClient.execute(mHttpPost, httpContext);
                HttpEntity r_entity = response.getEntity();
                // Response body and status are left in the fragment fields for sendDone; any
                // exception is kept and logged instead.
                mResponseString = EntityUtils.toString(r_entity);
                mStatusCode = response.getStatusLine().getStatusCode();
            } catch (Exception e) {
                mException = e;
                PALogger.LogException(Log.ERROR, "ContactActivity", "Error while sending request: " + e.getLocalizedMessage(), e);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            pd.setProgress((int) (progress[0]));
        }

        @Override
        protected void onPostExecute(Void result) {
            if (pd != null)
                pd.dismiss();
            // sendDone treats any exception as failure.
            sendDone(mException);
        }

        /**
         * Walks the controls in createLayout order, advancing recounter once per tagged control,
         * and adds non-empty values as parts named after the entry, or after key plus space plus
         * name for nested content. When showInMessage is false, as for an unticked row's nested
         * content, recounter still advances but nothing is added.
         */
        private void createMultipartMessage(List<ContactContent> myContactContentList, CustomMultipartEntity myMultipartEntitiy, StringBuilder myHashString, String additionalPartname, boolean showInMessage) throws UnsupportedEncodingException {
            for (int i = 0; i < myContactContentList.size(); i++) {
                ContactContent c = myContactContentList.get(i);
                if (c != null) {
                    switch (c.getContentType()) {
                        case 0:
                        case 1:
                            EditText txt = (EditText) mContentView.findViewWithTag(recounter++);
                            if (txt != null && !txt.getText().toString().equals("") && c.getName() != null && showInMessage) {
                                if (additionalPartname.equals("")) {
                                    myMultipartEntitiy.addPart(c.getName(), new StringBody(txt.getText().toString(), Charset
                                            .forName("UTF-8")));
                                } else {
                                    myMultipartEntitiy.addPart(additionalPartname + " " + c.getName(), new StringBody(txt.getText().toString(), Charset
                                            .forName("UTF-8")));
                                }
                                // Only entries marked useForHash with non-blank text extend the
                                // hash.
                                if (c.getUseForHash() && txt.getText().toString().trim().compareToIgnoreCase("") != 0)
                                    myHashString.append(String.format("%s|", txt.getText().toString()));
                            }
                            break;
                        case 2:
                            Spinner spinner = (Spinner) mContentView.findViewWithTag(recounter++);
                            if (spinner != null && c.getName() != null) {
                                ContactContentSelectItem itm = (ContactContentSelectItem) spinner.getSelectedItem();
                                if (itm != null && itm.getKey() != null && !itm.getKey().equals("") && showInMessage) {
                                    if (additionalPartname.equals("")) {
                                        myMultipartEntitiy.addPart(c.getName(), new StringBody(itm.getKey(),
                                                Charset.forName("UTF-8")));
                                    } else {
                                        myMultipartEntitiy.addPart(additionalPartname + " " + c.getName(), new StringBody(itm.getKey(), Charset
                                                .forName("UTF-8")));
                                    }
                                    // The part carries the item's key, while the hash takes its
                                    // value.
                                    if (c.getUseForHash() && itm.getValue().trim().compareToIgnoreCase("") != 0)
                                        myHashString.append(String.format("%s|", itm.getValue()));
                                }
                            }
                            break;
                        // The ticked keys of a group are joined with a comma and space, e.g. a, c,
                        // and sent as one part.
                        case 3:
                            LinearLayout checkContent = (LinearLayout) mContentView.findViewWithTag(recounter++);
                            if (checkContent != null) {
                                StringBuilder checkString = new StringBuilder();
                                for (int v = 0; v < checkContent.getChildCount(); v++) {
                                    if (checkContent.getChildAt(v).getClass().equals(CheckBox.class)) {

                                        CheckBox check = (CheckBox) checkContent.getChildAt(v);
                                        if (check != null && check.isChecked() && showInMessage) {
                                            ContactContentCheckItem itm = (ContactContentCheckItem) check.getTag();
                                            if (itm != null && itm.getKey() != null) {
                                                if (checkString.length() > 0) {
                                                    checkString.append(String.format(", %s", itm.getKey()));
                                                } else {
                                                    checkString.append(itm.getKey());
                                                }
                                            }
                                        }
                                    } else if (checkContent.getChildAt(v).getClass().equals(RelativeLayout.class)) {
                                        RelativeLayout checkLayout = (RelativeLayout) checkContent.getChildAt(v);
                                        if (checkLayout != null) {

                                            CheckBox check = (CheckBox) checkLayout.findViewById(R.id.contact_checkBox);
                                            if (check != null) {
                                                ContactContentCheckItem itm = (ContactContentCheckItem) checkLayout.getTag();

                                                if (check.isChecked() && showInMessage && itm != null && itm.getKey() != null) {
                                                    if (checkString.length() > 0) {
                                                        checkString.append(String.format(", %s", itm.getKey()));
                                                    } else {
                                                        checkString.append(itm.getKey());
                                                    }

                                                }

                                                // Nested content is walked even for unticked rows so
                                                // that recounter stays in step.
                                                if (itm.getMyContactContentList() != null && itm.getMyContactContentList().size() > 0)
                                                    createMultipartMessage(((ContactContentCheckItem) checkLayout.getTag()).getMyContactContentList(), myMultipartEntitiy, myHashString, ((ContactContentCheckItem) checkLayout.getTag()).getKey(), check.isChecked());
                                            }
                                        }
                                    }
                                }
                                if (c.getName() != null && checkString.length() > 0) {
                                    myMultipartEntitiy.addPart(c.getName(), new StringBody(checkString.toString(), Charset
                                            .forName("UTF-8")));
                                    if (c.getUseForHash())
                                        myHashString.append(String.format("%s|", checkString.toString()));
                                }
                            }
                            break;
                        // Outside the report list, each slot whose button shows an image and has a
                        // file is attached as fileupload[]. In the report list, photos travel as
                        // bytes in the report parts.
                        case 4:
                            if (!isReportlist && mBtnPhoto1 != null && mBtnPhoto1.getTag() != null && (Boolean) mBtnPhoto1.getTag()) {
                                if (myFileSparseArray.get(1) != null) {
                                    File file = myFileSparseArray.get(1);
                                    if (file != null && showInMessage) {
                                        fileSizeSum += file.length();
                                        myMultipartEntitiy.addPart("fileupload[]", new FileBody(file));
                                    }
                                }
                            }
                            if (!isReportlist && mBtnPhoto2 != null && mBtnPhoto2.getTag() != null && (Boolean) mBtnPhoto2.getTag()) {
                                if (myFileSparseArray.get(2) != null) {
                                    File file = myFileSparseArray.get(2);
                                    if (file != null && showInMessage) {
                                        fileSizeSum += file.length();
                                        myMultipartEntitiy.addPart("fileupload[]", new FileBody(file));
                                    }
                                }
                            }
                            if (!isReportlist && mBtnPhoto3 != null && mBtnPhoto3.getTag() != null && (Boolean) mBtnPhoto3.getTag()) {
                                if (myFileSparseArray.get(3) != null) {
                                    File file = myFileSparseArray.get(3);
                                    if (file != null && showInMessage) {
                                        fileSizeSum += file.length();
                                        myMultipartEntitiy.addPart("fileupload[]", new FileBody(file));
                                    }
                                }
                            }
                            if (!isReportlist && mBtnPhoto4 != null && mBtnPhoto4.getTag() != null && (Boolean) mBtnPhoto4.getTag()) {
                                if (myFileSparseArray.get(4) != null) {
                                    File file = myFileSparseArray.get(4);
                                    if (file != null && showInMessage) {
                                        fileSizeSum += file.length();
                                        myMultipartEntitiy.addPart("fileupload[]", new FileBody(file));
                                    }
                                }
                            }
                            break;
                        // The business card step takes one tag, as in createLayout; its file is
                        // attached only outside the report list.
                        case 5:
                            recounter++;
                            if (!isReportlist && myFileSparseArray.get(mBusinesscardButtonID) != null) {
                                File file = myFileSparseArray.get(mBusinesscardButtonID);
                                if (file != null && showInMessage) {
                                    fileSizeSum += file.length();
                                    myMultipartEntitiy.addPart("fileupload[]", new FileBody(file));
                                }
                            }
                            break;
                        case 6:
                            EditText editTxt = (EditText) mContentView.findViewWithTag(recounter++);
                            if (editTxt != null && !editTxt.getText().toString().equals("") && c.getName() != null && showInMessage) {
                                if (additionalPartname.equals("")) {
                                    myMultipartEntitiy.addPart(c.getName(), new StringBody(editTxt.getText().toString(), Charset
                                            .forName("UTF-8")));
                                } else {
                                    myMultipartEntitiy.addPart(additionalPartname + " " + c.getName(), new StringBody(editTxt.getText().toString(),
                                            Charset
                                                    .forName("UTF-8")));
                                }
                                if (c.getUseForHash() && editTxt.getText().toString().trim().compareToIgnoreCase("") != 0)
                                    myHashString.append(String.format("%s|", editTxt.getText().toString()));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
	
	/** This class does the saving jobs in background */
	private class SaveToServerTask extends AsyncTask<HashMap<String, Object>, Integer, Void>{
		/**
		 * Uploads a report to mSaveURL with the same fixed parts and hash scheme as the contact
		 * task, but without form fields. On success, a report with an assigner id is deleted
		 * locally together with its files, and the activity goes back.
		 */
		Exception mException = null;
		ProgressDialog pd;
		long totalSize;
		
        @Override
        protected void onPreExecute() {        	      
        	pd = new ProgressDialog(getActivity());
        	pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        	pd.setMessage(StringResource.getStringValue("STR_SaveReport", getActivity().getApplicationContext()));
        	pd.setCancelable(true);  
        	pd.setButton(AlertDialog.BUTTON_NEGATIVE, StringResource.getStringValue("STR_Cancel", getActivity().getApplicationContext()), new DialogInterface.OnClickListener(){
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				if(mHttpPost != null){
    					mHttpPost.abort();
    				}
    				dialog.dismiss();
    			}
        	});
        	pd.show();
        }
		
		@Override
		protected Void doInBackground(HashMap<String, Object>... myItemsToSaveObject) {
			// set the http protocol version
			HttpParams params = new BasicHttpParams();
			params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			HttpClient httpClient = PAHttpHelper.getNewHttpClient();
			HttpContext localContext = new BasicHttpContext();
			mHttpPost = new HttpPost(mSaveURL);
			if(mHttpPost != null)
				mHttpPost.setHeader("Authorization", PAURLHelper.getB64Auth(getActivity()));
			try{
				// Progress is reported the same way as in the contact task.
				CustomMultipartEntity myMultipartEntitiy = new CustomMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName(HTTP.UTF_8), 
				new OnProgressChangedListener() {
					@Override
					public void onProgressChanged(long num) {
						publishProgress((int)((num / (float) totalSize) * 100));
					}
				});
				myMultipartEntitiy.addPart("App_ShortName", new StringBody(StringResource.getStringValue("firstCallAppIdentifier", getActivity().getApplicationContext()), Charset.forName(HTTP.UTF_8)));				
				if(mDBID != 0)myMultipartEntitiy.addPart("DBID", new StringBody(String.valueOf(mDBID)));
				if(getContactType() != null)myMultipartEntitiy.addPart("contacttype", new StringBody(getContactType(), Charset.forName(HTTP.UTF_8)));
				String hashstring = String.format("%s|", PAHelper.getHashPhrase());
				fileSizeSum = 0;
				// The single map passed to execute holds the parts built by saveReportData.
				createSaveReportMultipartMessage(myItemsToSaveObject[0], myMultipartEntitiy);
				hashstring += String.format(Locale.US, "%d|%s", fileSizeSum, PAHelper.getHashPhrase());
				myMultipartEntitiy.addPart("hash", new StringBody(PAHelper.md5(hashstring)));				
				totalSize = myMultipartEntitiy.getContentLength();
				mHttpPost.setEntity(myMultipartEntitiy);
				HttpResponse response = httpClient.execute(mHttpPost, localContext);
				HttpEntity resEntity = response.getEntity();
				mResponseString = EntityUtils.toString(resEntity);
				mStatusCode = response.getStatusLine().getStatusCode();
			} catch(Exception e){
				mException = e;
				PALogger.LogException(Log.ERROR, "ContactActivity", "Error while sending request: " + e.getLocalizedMessage(), e);
				// toasts have to be shown on the ui thread
				ContactDialogFragment.this.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ContactDialogFragment.this.getActivity(), StringResource.getStringValueForErrorCode("STR_SaveNotSuccessful", getActivity()), Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
		protected void onProgressUpdate(Integer... progress) {
			pd.setProgress((int)(progress[0]));
		}

		@Override
		protected void onPostExecute(Void result) {
			// Nothing is shown once mIsActive is false.
			if(mIsActive){
				// if the pd exists dismiss it
				if(pd != null)
				pd.dismiss();
				// A failed request has shown its toast already; an error status shows the same
				// one. Either way the report and its files stay and the form stays open.
				if(mException != null || mStatusCode != 200){
					if(mException == null)
						Toast.makeText(ContactDialogFragment.this.getActivity(), StringResource.getStringValueForErrorCode("STR_SaveNotSuccessful", getActivity()), Toast.LENGTH_SHORT).show();
					return;
				}
				// if the actual item was assigned from a user delete it from the
				// database.
	    		if(myActualReportlistItem.getAssignedFromUserID() > 0){
	    			// The database row goes first, then the three files named by database id.
	    			ReportlistItemDBHelper.deleteProductItem(myActualReportlistItem);
	    			// delete the files
	    			ContactDialogFragment.this.getActivity().deleteFile(myActualReportlistItem.getDatabaseID() + "_attributes.dat");
	    			ContactDialogFragment.this.getActivity().deleteFile(myActualReportlistItem.getDatabaseID() + "_photo.dat");
	    			ContactDialogFragment.this.getActivity().deleteFile(myActualReportlistItem.getDatabaseID() + "_businesscard.dat");
	    		}
				Toast.makeText(ContactDialogFragment.this.getActivity(), StringResource.getStringValueForErrorCode("STR_SaveSuccessful", getActivity()), Toast.LENGTH_SHORT).show();
				// Leaves the form through the activity's back handling.
				getActivity().onBackPressed();
			}
		}		
	}
	
	/** This class sends the images to the OCR-server */
	private class SendOCRTask extends AsyncTask<Void, Integer, byte[]>{
		/**
		 * Uploads myOCRImage to the OCR URL and parses the XML reply into the form fields.
		 */
		ProgressDialog pd;
        AlertDialog myDialog;
        boolean spinnerCreated = false;
        long totalSize;
        
        @Override
        protected void onPreExecute() {        	      
        	pd = new ProgressDialog(getActivity());
        	pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        	pd.setMessage(StringResource.getStringValue("STR_SendOCR", getActivity().getApplicationContext()));
        	pd.setCancelable(true);  
        	pd.setButton(AlertDialog.BUTTON_NEGATIVE, StringResource.getStringValue("STR_Cancel", getActivity().getApplicationContext()), new DialogInterface.OnClickListener(){
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				if(mHttpPost != null){
    					mHttpPost.abort();
    				}
    				dialog.dismiss();
    			}
        	});
        	pd.show();
        }
		
		@Override
		protected byte[] doInBackground(Void... args) {
			byte[] myData = null;
			// Without bytes, no request is made and null is returned.
			if(myOCRImage != null && myOCRImage.length > 0){
				// set the http protocol version
				HttpParams params = new BasicHttpParams();
				params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
				HttpClient httpClient = PAHttpHelper.getNewHttpClient(20000);
				HttpContext localContext = new BasicHttpContext();
				mHttpPost = new HttpPost(mContactConfiguration.getmOCRUrl());
				if(mHttpPost != null)
					mHttpPost.setHeader("Authorization", PAURLHelper.getB64Auth(getActivity()));
				try{
					CustomMultipartEntity myMultipartEntitiy = new CustomMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName(HTTP.UTF_8), 
					new OnProgressChangedListener() {
						@Override
						public void onProgressChanged(long num) {
							publishProgress((int)((num / (float) totalSize) * 100));
						}
					});
					// The image is the only part; there is none of the hash the other uploads use.
					createSendOCRImageMultipartMessage(myOCRImage, myMultipartEntitiy);			
					totalSize = myMultipartEntitiy.getContentLength();
					mHttpPost.setEntity(myMultipartEntitiy);
					HttpResponse response = httpClient.execute(mHttpPost, localContext);
					HttpEntity resEntity = response.getEntity();
					myData = EntityUtils.toByteArray(resEntity);
				} catch(Exception e){
					try{
						PALogger.LogException(Log.ERROR, "ContactActivity", "Error while sending request: ", e);
					} catch(Exception ex){}
				}
			}
			return myData;
		}
		
		protected void onProgressUpdate(Integer... progress) {
			// Below 100 the bar moves. An update at 100 closes the bar and shows a non-cancelable
			// spinner dialog titled from STR_AnalyzeOCR while the server works; fillFromOCR or a
			// failed parse closes that dialog later.
			if(progress[0] < 100){
				pd.setProgress((int)(progress[0]));
			} else {
				if(!spinnerCreated){
					pd.dismiss();
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					LinearLayout myProgressContainer = new LinearLayout(getActivity());
					myProgressContainer.setOrientation(LinearLayout.VERTICAL);
					myProgressContainer.setGravity(Gravity.CENTER_HORIZONTAL);
					ProgressBar myProgressBar = new ProgressBar(getActivity());
					myProgressBar.setPadding(PAHelper.dpToPx(5, getActivity()), PAHelper.dpToPx(5, getActivity()), PAHelper.dpToPx(5, getActivity()), PAHelper.dpToPx(5, getActivity()));
					LinearLayout.LayoutParams myProgressParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					myProgressContainer.addView(myProgressBar, myProgressParams);					
					builder.setView(myProgressContainer);
					myDialog = builder.create();
					myDialog.setCancelable(false);
					myDialog.setTitle(StringResource.getStringValue("STR_AnalyzeOCR", getActivity()));
					myDialog.show();
				}
			}
		}

		@Override
		protected void onPostExecute(byte[] result) {
			// Results that arrive while mIsActive is false are dropped.
			if(mIsActive){
				// A null result comes from an empty or missing image or a failed request, and then
				// nothing is parsed: the dialogs close and user actions are allowed again.
				if(result != null)
					ParseOCRData(result, myDialog);
				else {
					pd.dismiss();
					if(myDialog != null)
						myDialog.dismiss();
					mUserActionAllowed = true;
				}
			}
		}		
	}
	
	/**
	 * This class creates a smooth scrollto messeage. It creates
	 * 60 scrolltos per second for 190 ms with a accelerator / deaccelerator
	 *
	 */
	final class SmoothScrollRunnable implements Runnable {
		/**
		 * 190 ms of animation.
		 */
		static final int ANIMATION_DURATION_MS = 180 + 10;
		/**
		 * Delay between frames: 1000 / 60 = 16 ms by integer division.
		 */
		static final int ANIMATION_FPS = 1000 / 60;

		private final Interpolator mInterpolator;
		private final int mScrollToY;
		private final int mScrollFromY;
		private final Handler mHandler;

		private boolean mContinueRunning = true;
		private long mStartTime = -1;
		/**
		 * Starts at -1 so that the first run, which only records the start time, schedules another
		 * frame for any target of 0 or more.
		 */
		private int mCurrentY = -1;

		public SmoothScrollRunnable(Handler handler, int fromY, int toY) {
			mHandler = handler;
			mScrollFromY = fromY;
			mScrollToY = toY;
			mInterpolator = new AccelerateDecelerateInterpolator();
		}

		/**
		 * Removes pending frames and stops rescheduling; smoothScrollTo calls it before starting a
		 * new animation.
		 */
		public void stop() {
			mContinueRunning = false;
			mHandler.removeCallbacks(this);
		}

		@Override
		public void run() {
			/**
			 * Only set mStartTime if this is the first time we're starting,
			 * else actually calculate the Y delta
			 */
			if (mStartTime == -1) {
				mStartTime = System.currentTimeMillis();
			} else {
				/**
				 * We do do all calculations in long to reduce software float
				 * calculations. We use 1000 as it gives us good accuracy and
				 * small rounding errors
				 */
				long normalizedTime = (1000 * (System.currentTimeMillis() - mStartTime)) / ANIMATION_DURATION_MS;
				// Elapsed time is scaled to 0..1000 and clamped. Halfway, at 95 ms, this gives
				// 500, the accelerate-decelerate curve gives 0.5, and a scroll from 400 to 0 moves
				// to 200. From 190 ms on the value is 1000 and the target is reached.
				normalizedTime = Math.max(
				Math.min(normalizedTime, 1000),
				0);
				final int deltaY = Math.round((mScrollFromY - mScrollToY)* mInterpolator.getInterpolation(normalizedTime / 1000f));
				mCurrentY = mScrollFromY - deltaY;
				scrollTo(mCurrentY);
			}
			// If we're not at the target Y, keep going...
			if (mContinueRunning && mScrollToY != mCurrentY) {
				// if the animator has been told to run, schedule another frame
				mHandler.postDelayed(this, ANIMATION_FPS);
			}
		}
	}
}
