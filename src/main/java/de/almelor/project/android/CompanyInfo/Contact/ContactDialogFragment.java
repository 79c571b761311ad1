package de.almelor.project.android.CompanyInfo.Contact;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import de.almelor.lib.android.AlmeLor.Helper.PAHelper;
import de.almelor.lib.android.AlmeLor.ImageLoader.PAImageLoader;
import de.almelor.lib.android.AlmeLor.ImageLoader.PAImageQueueItem;
import de.almelor.lib.android.AlmeLor.PAViewPager.PAViewPager;
import de.almelor.project.android.CompanyInfo.BaseDialogFragment;
import de.almelor.project.android.CompanyInfo.CompanyInfoStartActivity;
import de.almelor.project.android.CompanyInfo.Events.EventItem;
import de.almelor.project.android.CompanyInfo.Helper.LayoutHelper;
import de.almelor.project.android.CompanyInfo.R;
import de.almelor.project.android.CompanyInfo.ReportListDatabase.ReportlistItem;
import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

/**
 * Dialog fragment showing a contact form built from a ContactConfiguration. Options come from the
 * arguments bundle, e.g. "DBID", "isXLarge", "AppConfigurationID", "ContactConfiguration" and
 * "ReportList".
 */
public class ContactDialogFragment extends BaseDialogFragment {

	public static final String kDialogFragmentTag = "ContactDialogFragment";
	private int mAppConfigurationID;
	
	// Attributes
	public static final String kAttributes = "serializedAttributes[]";
	public static final String kAttributesuffix = "_attributes.dat";
	
	// Businesscard
	public static final String kBusinesscard = "serializedBusinesscard[]";
	public static final String kBusinesscardSuffix = "_businesscard.dat";
	// Foto
	public static final String kFotos = "serializedPhotos[]";
	public static final String kFotoSuffix = "_photo.dat";
	public static final String kChangesAllowed = "ChangesAllowed";
	/** The fragment tag, used to mark the dialog. */
	public static final String kFragmentTag = "Fragment_ContactDialog";
	public static final String kIsFromReportList = "IsFromReportList";
	public static final String kCurrentPhotoButtonID = "CurrentPhotoButtonID";
	public static final int kTakeFoto = 10;
	public static final int kPickFoto = 20;
	public static final int kTakeFotoBusinessCard = 30;
	public static final int kFOTO_1 = 1;
	public static final int kFOTO_2 = 2;
	public static final int kFOTO_3 = 3;
	public static final int kFOTO_4 = 4;

	private EventItem mEventItem;
	private int mDBID;
	public interface ContactFragmentListener {
		public void onContactRequestDismiss(Fragment dialog);
	}

	protected ContactFragmentListener mContactFragmentListener;
	protected int mLastXMLTimestamp;
	// Tabs
	private static final String kTab = "TabButton_%d";
	private static final String kTabFormular = "TabFormular_%d";
	private static final int kStartCounter = 10000;
	private static final int TIME_PICKER_INTERVAL = 15;
	private PAViewPager myViewPager;
	private int myTabID = 1;
	private String mContactType;
	private String mContactURL;
	private String mSaveURL;
	private String mContactConfigurationURL;
	private int mXMLTimestamp;
	private boolean mInitialProcessDone;
	private TextView mNoInternetConnectionTextView;
	private ScrollView mScrollView;
	private LinearLayout mContentView;
	private SmoothScrollRunnable mSmoothScrollRunnable;
	private final Handler mHandler = new Handler();
	private boolean usingTabs = false;
	private String mHeaderTitle;
	private String mHeaderText;
	private String mHeaderImageName;
	private Button mBtnSave;
	private Button mBtnSend;
	private ContactConfiguration mContactConfiguration;
	private String mFileName;
	private boolean mIsXLarge;
	private ReportlistItem myActualReportlistItem;
	private int assignedUser;
	private byte[] myOCRImage;
	private boolean businesscardChanged = false;
	private boolean fotoChanged = false;

	private boolean allowChanges = true;

	private boolean allowGlobalChangeListener = true;
	private List<ScrollView> myLayoutList;
	private int myActualDateTextTag;
	private HashMap<String, Object> mySaveItems;
	private HttpPost mHttpPost;
	private String mResponseString;
	private int mStatusCode;
	private JSONObject myActualAttributes;
	private int counter = kStartCounter;
	private int recounter = kStartCounter;
	private int checkCounter = kStartCounter;
	private int saveCounter = kStartCounter;
	private boolean attributesDone = false;
	private boolean fotosDone = false;
	private boolean businesscardDone = false;
	// Fotos
	private int mCurrentPhotoButtonID = -1;

	/** Context dependent stuff: Report list */
	public interface ContactDialogFragmentReportListListener {
		public void onLoadingFinished();

		public void onBusinessCardScannerPressed();

		public void onQRScannerPressed();
	};

	private ViewGroup mViewGroup;
	private ContactDialogFragmentReportListListener myContactDialogFragmentReportListListener;

	public void setAppConfigurationID(int appConfigurationID) {
		if (mAppConfigurationID != appConfigurationID) {
			mAppConfigurationID = appConfigurationID;
		}
	}

	public void setContactConfigurationURL(String contactConfigurationURL) {
		if (mContactConfigurationURL != contactConfigurationURL) {
			mContactConfigurationURL = contactConfigurationURL;
		}

		// While active, loadConfiguration runs on every call, even when the URL is the same
		// object.
		if (mIsActive) {
			loadConfiguration();
		}
	}

	public void setContactConfiguration(ContactConfiguration contactConfiguration) {
		// Passing null or the same object leaves usingTabs and the content unchanged.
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

	public void setAllowChanges(boolean allowChanges) {
		this.allowChanges = allowChanges;
	}

	private PAImageLoader mImageLoader = null;

	/**
	 * Created lazily on first use and reused after that.
	 */
	private PAImageLoader getImageLoader() {
		if (mImageLoader == null) {

			mImageLoader = new PAImageLoader(getActivity());
			mImageLoader.setSaveImagesToFilesystem(true);
			mImageLoader.setOnImageLoaderListener(new PAImageLoader.OnImageLoaderListener() {

				@Override
				public void didFinishLoadingFromQueue(Bitmap bitmap, PAImageQueueItem queueItem) {
					// Results are dropped after the fragment is inactive or when the item has no
					// container. The container is cast to ImageView, so it must be one.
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
	private Button mDialogTakePhotoBtn;
	private Button mDialogRemoveBtn;
	private Dialog mSelectSizeDialog;
	private ImageButton mCurrentPhotoButton;
	// Persistence
	public static final String kMetaFilename = "filename";
	public static final String kMetaLength = "length";
	public static final String kMetaMimetype = "mimetype";
	public static final String kMetaOffset = "offset";
	public static final String kJSONFotoMetaInfo = "PhotoMetaInfo";
	public static final String kJSONBusinessCardMetaInfo = "BusinesscardMetaInfo";
	public static final String kOCRBusinesscard = "Businesscard";
	public static final String kOCRBusinesscard_Addition = "_ocr_";

	private int fileSizeSum;
	private File myFile;
	private Point myScreenResolution;

	public View.OnClickListener showPhotoOperationDialogOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mUserActionAllowed) {
				// Photo buttons and the business card button share mDialog. This flag records
				// which flow opened it.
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
					// The tag must be null or a Boolean, or the cast throws. Remove is enabled
					// only for Boolean TRUE, so an untagged button counts as false.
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

	private ImageButton mBtnPhoto1;

	private ImageButton mBtnPhoto2;

	private ImageButton mBtnPhoto3;

	private ImageButton mBtnPhoto4;

	// Businesscard
	private ImageButton myBusinesscardButton;

	private int myFileWidth;

	private int myFileHeight;

	// OCR
	private int myButtonID;

	private LinearLayout myButtonContainer;

	private String reportTitle;

	private int mBusinesscardButtonID;

	// Date + time
	private Calendar myCalendar;

	private Dialog myDateTimePickerDialog;

	private DatePicker myDatePicker;

	private TimePicker myTimePicker;

	private int myYear;

	private int myMonth;

	private int myDay;

	private int myHour;

	private int myMinute;

	private SparseIntArray myCodeReaderTags;

	private SparseArray<File> myFileSparseArray;

	private SparseArray<byte[]> myByteArraySparseArray;

	private boolean actualActionIsBusinessCard = false;

	private boolean myIgnoreEvent = false;

	private boolean isReportlist = false;

	private static final String kFieldForTitle = "Firmenname";

	private boolean mPhotoEnabled;

	private boolean mUserActionAllowed = true;

	public View.OnClickListener showBusinessCardOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mUserActionAllowed) {
				// Same dialog as for photos, marked as the business card flow.
				actualActionIsBusinessCard = true;
				mCurrentPhotoButton = (ImageButton) v;


				if (mDialog != null) {
					PackageManager packageManager = getActivity().getApplicationContext().getPackageManager();

					if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
						mDialogTakePhotoBtn.setEnabled(false);
					} else {
						mDialogTakePhotoBtn.setEnabled(true);
					}

					// Same tag rule as for photo buttons: only Boolean TRUE enables Remove.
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

	private Button btnSmall;

	private Button btnOriginal;

	private Button btnMedium;

	private Button btnBig;

	public View.OnClickListener saveImageSizeOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// inSampleSize scales each side down, e.g. 8 turns a 4000x3000 photo into 500x375.
			// Full quality keeps the default options and passes true.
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
			// Dismissed after any button, even one whose ID matches none of the sizes.
			mSelectSizeDialog.dismiss();
		}
	};

	public View.OnClickListener sendContactOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mUserActionAllowed) {
				recounter = kStartCounter;

				// Nothing is sent unless checkReadyToSend passes and a contact URL is set.
				if (checkReadyToSend()) {

					if (mContactURL != null) {
						// Status and response are cleared before each post, so values from an
						// earlier send are not read as this one's result.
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

	public ViewPager.OnPageChangeListener myOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int page) {
			// Each page change passes the selected page and myTabID to changeVisibility.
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
		// -1 means no photo button was selected.
		if (savedInstanceState != null) {
			mCurrentPhotoButtonID = savedInstanceState.getInt(kCurrentPhotoButtonID, -1);
		}

		// setStyle must run before the dialog is created, which is why it is called in onCreate.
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

		// A missing or zero "DBID" argument falls back to the device ID on
		// CompanyInfoStartActivity.sFirstCallItem, unless that is also 0.
		if ((mDBID == 0) && (CompanyInfoStartActivity.sFirstCallItem.getDeviceDBID() != 0)) {
			mDBID = CompanyInfoStartActivity.sFirstCallItem.getDeviceDBID();


		}

		// Built from mAppConfigurationID, so it must come after the arguments are read. ID 7 gives
		// "Contact_7.ser"; with no arguments the ID stays 0 and gives "Contact_0.ser".
		mFileName = String.format("Contact_%d.ser", mAppConfigurationID);

		myFileSparseArray = new SparseArray<File>();
		myByteArraySparseArray = new SparseArray<byte[]>();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mViewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_contact, container, false);

		LayoutHelper.setGradientBackDrawable(mViewGroup);

		if (getDialog() != null) {
			changeTitleAllowed = false;
			// requestWindowFeature must come before the dialog's content is set, so it is called
			// during view creation. The layout's own title bar is shown instead.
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
					// An empty string replaces any text set in the layout when no title exists.
					myDialogTitleText.setText("");
				}
			}
		}

		// Must be set before the layout listeners below run, because they read
		// myScreenResolution.y.
		myScreenResolution = PAHelper.getScreenSize(getActivity().getWindowManager());


		ViewTreeObserver myViewTreeObserver = mViewGroup.getViewTreeObserver();
		myViewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				// Runs only once: the listener removes itself first. API 16 renamed the removal
				// method, so older devices need the deprecated name.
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
						// Tab bar is hidden while the soft keyboard is open. A large gap between
						// the root view height and this view's height is taken as a shown
						// keyboard. For example, on an xlarge screen 1280 px high the limit is
						// 1280 / 4 = 320, so a gap of 400 hides the bar.
						if (allowGlobalChangeListener) {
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
								// Screens up to 320 px high need a gap over half the height (320 /
								// 2 = 160). Taller phone screens use a third; with integer
								// division, 800 / 3 = 266.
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
		checkConnectionLayout();

		Bundle extras = getArguments();
		if (extras != null) {
			// Arguments are read again here. setAppConfigurationID leaves the field unchanged when
			// the ID matches.
			mEventItem = extras.getParcelable("EventItem");
			setAppConfigurationID(extras.getInt("AppConfigurationID"));
			setHeaderTitle(extras.getString("HeaderTitle"));
			setHeaderText(extras.getString("HeaderText"));
			setHeaderImageName(extras.getString("HeaderImageName"));
			isReportlist = extras.getBoolean("ReportList", false);


			// A configuration passed in the arguments is used directly and nothing is loaded from
			// a URL. setContactConfiguration applies usingTabs and refreshes content before the
			// URLs are read from it.
			if (extras.getSerializable("ContactConfiguration") != null) {
				setContactConfiguration((ContactConfiguration) extras.getSerializable("ContactConfiguration"));
				mContactURL = mContactConfiguration.getContactURL();
				mContactType = mContactConfiguration.getContactType();
				mSaveURL = mContactConfiguration.getmSaveURL();
				// No download is pending, so the processing indicator and the no-connection text
				// are hidden.
				mInitialProcessDone = true;
				hideProcessing();
				if (mNoInternetConnectionTextView != null) {
					mNoInternetConnectionTextView.setVisibility(View.GONE);
				}
			} else {
				// Without a configuration, only the URL is stored. It is loaded at once only if
				// the fragment is already active.
				setContactConfigurationURL(extras.getString("ContactConfigurationURL"));
			}
		}


		// Stored preferences are loaded only outside the report list.
		if (!isReportlist) {
			loadPreferences(null);
		}
		checkConnection();

		// A null container means the fragment is shown as a dialog. On xlarge screens it is
		// wrapped in a 600 px wide layout. The height is 350 px in landscape, wraps content for
		// the report list and is 500 px otherwise.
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

}
