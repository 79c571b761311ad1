/*
 * Runs a camera code scanner screen, either inline or as a dialog, that reads QR codes and
 * barcodes and decides whether each scan names a product. A configuration is fetched as XML from
 * the URL in the arguments, with a serialized copy on disk as fallback, and createLayout, run when
 * it arrives, wires the camera preview and the action button. Each scan comes back through
 * onItemScanned: URLs and barcodes are first checked against the server on a background task, and
 * the scan is then handled again with the answer. A product goes to the host activity's listener;
 * anything else is shown as decoded content with an action button, and the title bar button then
 * returns to scanning. The camera and the portrait lock are taken on resume or show and released
 * on pause, hide or the back key.
 */
package de.almelor.project.android.CompanyInfo.ProductPortal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import de.almelor.lib.android.AlmeLor.Helper.PAHelper;
import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.lib.android.AlmeLor.Helper.PAReachabilityHelper;
import de.almelor.lib.android.AlmeLor.PACodeReader.PACodeReaderCallItem;
import de.almelor.lib.android.AlmeLor.PACodeReader.PACodeReaderMessageItem;
import de.almelor.lib.android.AlmeLor.PACodeReader.PACodeReaderVCardItem;
import de.almelor.lib.android.AlmeLor.PACodeReader.PACodeReaderViewController;
import de.almelor.lib.android.AlmeLor.XMLParser.PABaseXMLParser;
import de.almelor.project.android.CompanyInfo.BaseDialogFragment;
import de.almelor.project.android.CompanyInfo.CodeReader.CodeReaderConfigurationItem;
import de.almelor.project.android.CompanyInfo.CodeReader.CodeReaderConfigurationXMLHandler;
import de.almelor.project.android.CompanyInfo.CodeReader.LayoutCreator;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.Helper.LayoutHelper;
import de.almelor.project.android.CompanyInfo.R;
import de.almelor.project.android.CompanyInfo.StringResources.StringResource;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Registers itself with the code reader controller, so every decoded code is delivered to
 * onItemScanned.
 */
public class ProductScannerFragment extends BaseDialogFragment implements PACodeReaderViewController.PACodeReaderViewControllerListener {

	/** Tag of the control button in the title bar */
	public static final String kCONTROLE_BUTTON = "CodeReaderControleButton";
	/**
	 * Argument key for the configuration URL, read in onCreateView.
	 */
	public static final String kDetailURL = "DetailURL";
	/** The file name for the stored code reader configuration */
	private final String kCodeReaderConfigFileName = "CodeReaderConfig.ser";
	/** Declares states which depends on this class */
	private boolean barcodeScanned = false;
	/**
	 * Set when showControlButton finds the slide button in the title bar and hides it; the back
	 * key in the dialog shows it again.
	 */
	private boolean slidePresent = false;
	/** Stores the creator of the CodeReader content */
	private PACodeReaderViewController myController;
	/** Storage for the actionbar header */
	private ViewGroup customTitle;
	/** The button which execute actions */
	private Button executeActionButton;
	/** Container for the action button */
	private LinearLayout myActionButtonContainer;
	/** Container for dialog button */
	private LinearLayout myDialogButtonContainer;
	/** Get the configuration item */
	private CodeReaderConfigurationItem myConfigItem;
	/** Store the URL which should check against Smingo */
	private String myCheckURL;
	/** Store the ProductID which should check against Smingo */
	private int myCheckID;
	/** The server's answer to the product check of the scan in hand, null until it has come */
	private Boolean myCheckResult;
	/** Store the camera dialog width before resizing the dialog for a result */
	private int myCameraWidth = 0;
	/** Store the camera dialog height before resizing the dialog for a result */
	private int myCameraHeight = 0;
	/** Tag of the control button in the dialog */
	private final static String kDIALOG_CONTROL_BUTTON = "CodeReaderDialogControlButton";

	/** Declares states which depends on this class */
	private boolean mIsXLarge;
	/**
	 * True when the last scan was accepted as a product; onShow resets it together with
	 * barcodeScanned.
	 */
	private boolean showProduct = false;
	/**
	 * True between onResume and onPause; parser callbacks build views and save the configuration
	 * only while it holds.
	 */
	private boolean mIsActive = false;

	protected ProductScannerFragmentListener myProductScannerFragmentListener;
	/**
	 * Configuration URL that loadConfiguration parses.
	 */
	private String myDetailURL;
	private ViewGroup mContentView;

	/**
	 * Interface for handling different actions if the user has chosen a content
	 * from the scanner
	 */
	public interface ProductScannerFragmentListener {
		public void onScannerProductSelected(int myProductID, String myProductHREF, boolean isBarcode);
	}

	/**
	 * Keeps the given URL and reloads the configuration from it when it is not null; a null
	 * argument that differs from the stored URL replaces it, and then nothing is loaded.
	 */
	private void setDetailURL(String myDetailURL) {
		if (this.myDetailURL != myDetailURL)
			this.myDetailURL = myDetailURL;

		if (this.myDetailURL != null) {
			refreshContent();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//getArguments() is @Nullable
		Bundle args = getArguments();
		// Without arguments mIsXLarge stays false, so the fragment locks portrait and never
		// dismisses a dialog after a product.
		if (args != null)
			mIsXLarge = getArguments().getBoolean("isXLarge");
		// The controller owns the camera and the decoding; this fragment is its listener.
		myController = new PACodeReaderViewController(getActivity(), mIsXLarge);
		myController.setListener(this);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = (ViewGroup) inflater.inflate(R.layout.fragment_code_reader, container, false);

		if (myController != null && mContentView != null) {
			// The title bar is a static view shared across screens; showControlButton later
			// removes its other buttons except the slide button.
			customTitle = CompanyInfoApplication.customTitleBar;

			// The dialog header and its button row are used only in dialog form; inline, the title
			// bar carries the controls.
			if (getDialog() != null) {
				myDialogButtonContainer = (LinearLayout) mContentView.findViewById(R.id.codeReaderDialogButtonContainer);

				RelativeLayout myDialogHeader = (RelativeLayout) mContentView.findViewById(R.id.codeReaderDialogTitle);
				if (myDialogHeader.getVisibility() == View.GONE)
					myDialogHeader.setVisibility(View.VISIBLE);
			}

			myActionButtonContainer = (LinearLayout) mContentView.findViewById(R.id.codeReaderButtonContainer);
			
			setOrientation();

			// Loading starts after the containers are found, so createLayout can use them when the
			// parser reports back.
			Bundle args = getArguments();
			if (args != null)
				setDetailURL(args.getString(kDetailURL));

		}
		
		return mContentView;
	}

	@Override
	@SuppressLint("NewApi")
	public void onItemScanned(final int returnValue) {
		// Both flags are set before any background check, so checkIsResult already reports a
		// result while the check runs.
		showProduct = false;
		barcodeScanned = true;

		// The camera frame is removed at once; the preview stays empty until the decoded content
		// or the product hand-off follows.
		FrameLayout preview = (FrameLayout) mContentView.findViewById(R.id.codeReaderPreview);
		preview.removeAllViews();

		// The product check pairs returnValue 1 with QR codes and 2 with barcodes; a QR code
		// decoded to a URL and every barcode must pass the server check before being shown.
		if (myController.getItemForLayout().getClass() == URL.class || returnValue == 2) {
			//do Smingo
			if (myCheckResult == null) {
				// The check asks the server, which Android allows only off the UI thread. The scan
				// is handled again with the answer, unless the fragment has left its activity.
				new AsyncTask<Object, Void, Boolean>() {
					@Override
					protected Boolean doInBackground(Object... myItems) {
						return checkForSmingo(myItems[0], returnValue);
					}

					@Override
					protected void onPostExecute(Boolean isProduct) {
						if (isAdded()) {
							myCheckResult = isProduct;
							onItemScanned(returnValue);
						}
					}
				}.execute(myController.getItemForLayout());
				return;
			}
			// Second pass: the answer is consumed and reset to null, so the next scan starts a
			// fresh check.
			showProduct = myCheckResult;
			myCheckResult = null;
		}

		if (!showProduct) {
			// Not a product: LayoutCreator renders the decoded item in place of the camera, and
			// the title button becomes a back-to-scan control.
			LayoutCreator myCreator = new LayoutCreator(getActivity(), myController.getItemForLayout());
			preview.addView(myCreator.createLayout());
			myController.toggleTorchlight();

			ImageButton myControlButton = (ImageButton) customTitle.findViewWithTag(kCONTROLE_BUTTON);
			if (myControlButton != null) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
					myControlButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.default_qrcode));
				else
					myControlButton.setBackground(getResources().getDrawable(R.drawable.default_qrcode));

				//if the view is not visible yet, activate it
				if (myControlButton.getVisibility() == View.GONE && getDialog() == null)
					myControlButton.setVisibility(View.VISIBLE);

				// Replaces the torch listener set in showControlButton; it only acts while a
				// result is shown, then resumes the preview, hides the action button and rebuilds
				// the torch button through showControlButton.
				myControlButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (barcodeScanned) {
							barcodeScanned = false;
							myController.setPreviewing(true);

							FrameLayout preview = (FrameLayout) mContentView.findViewById(R.id.codeReaderPreview);
							preview.removeAllViews();

							preview.addView(myController.getMyFrameLayout());

							if (myActionButtonContainer != null)
								myActionButtonContainer.setVisibility(View.GONE);

							showControlButton();

							if (getDialog() != null) {
								// A width or height of 0 or less means nothing was stored, or a
								// layout constant such as WRAP_CONTENT, which is negative; then
								// the dialog keeps its current size.
								if (myCameraHeight > 0 && myCameraWidth > 0) {
									WindowManager.LayoutParams myParams = getDialog().getWindow().getAttributes();

									myParams.width = myCameraWidth;
									myParams.height = myCameraHeight;
									getDialog().getWindow().setAttributes(myParams);
								}

								showDialogButton();
							}
						}

					}

				});
			}

			// Records the three-quarter camera size set in onResume, then shrinks the dialog to
			// wrap the result; the back-to-scan listener restores the stored size.
			if (getDialog() != null) {
				WindowManager.LayoutParams myParams = getDialog().getWindow().getAttributes();

				//store camera size to restore it when returning to scanning
				myCameraWidth = myParams.width;
				myCameraHeight = myParams.height;

				myParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
				myParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
				getDialog().getWindow().setAttributes(myParams);

				// The dialog button shows the photo icon; its click is forwarded to the title
				// button, which now returns to scanning.
				ImageButton myDialogButton = (ImageButton) mContentView.findViewWithTag(kDIALOG_CONTROL_BUTTON);
				if (myDialogButton != null) {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
						myDialogButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.default_photo));
					else
						myDialogButton.setBackground(getResources().getDrawable(R.drawable.default_photo));
					if (myDialogButton.getVisibility() == View.GONE)
						myDialogButton.setVisibility(View.VISIBLE);
				}
			}

			// An empty label marks item types without an action, so the button stays hidden;
			// executeActionButton is only set once createLayout has run.
			if (myActionButtonContainer != null && !getActionButtonText().equals("") && executeActionButton != null) {
				executeActionButton.setText(getActionButtonText());
				myActionButtonContainer.setVisibility(View.VISIBLE);
			}

		} else {
			// myCheckID and myCheckURL were written by the background check; -1 or a null URL
			// means no usable product, and then nothing happens.
			if (myProductScannerFragmentListener != null && myCheckID >= 0 && myCheckURL != null) {
				//Hide the title buttons
				ViewGroup btnContainer = (ViewGroup) customTitle.findViewById(R.id.customtitle_buttoncontainer);
				btnContainer.setVisibility((View.GONE));
				// The last argument tells the host whether the product came from a barcode
				// (returnValue 2) rather than a QR code.
				myProductScannerFragmentListener.onScannerProductSelected(myCheckID, myCheckURL,
						(returnValue == 2 ? true : false));

				//if on tablet, close the ScannerDialog
				if (mIsXLarge) {
					getDialog().dismiss();
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The camera is released on every pause and bound again in onResume.
		myController.releaseCamera();

		releaseOrientation();
		mIsActive = false;
	}

	@Override
	@SuppressLint("NewApi")
	public void onResume() {
		super.onResume();

		mIsActive = true;

		// Only the dialog form is resized, to three quarters of the display in each direction; for
		// example 1280x800 gives 960x600.
		if (getDialog() != null) {

			//Set Dialog size
			WindowManager myWinManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
			Display myDisplay = myWinManager.getDefaultDisplay();

			int width;
			int height;

			// Display.getSize exists only from API 13, so older devices use the deprecated
			// getters.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
				width = myDisplay.getWidth();
				height = myDisplay.getHeight();

			} else {
				Point myPoint = new Point();

				myDisplay.getSize(myPoint);
				width = myPoint.x;
				height = myPoint.y;

			}
			getDialog().getWindow().setLayout((width * 3 / 4), (height * 3 / 4));

			//back button releases camera and orientation
			getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						myController.releaseCamera();
						releaseOrientation();
						if (slidePresent)
							customTitle.findViewWithTag("ProductPortalSlideRightButton").setVisibility(
									View.VISIBLE);

					}
					// Returning false leaves the key unconsumed, so the dialog still handles back
					// as usual after this cleanup.
					return false;
				}
			});
		}

		// Camera and portrait lock are restored after each pause.
		if (myController != null)
			myController.bindCamera();

		setOrientation();
	}

	@Override
	public void onShow() {
		super.onShow();

		// Rebuilds the camera view unless a non-product result is on screen, which stays until the
		// user returns to scanning; after a product hand-off both flags are reset so the next show
		// starts fresh.
		if (barcodeScanned == false || showProduct == true) {

			if (showProduct == true) {
				showProduct = false;
				barcodeScanned = false;
			}

			if (myController != null)
				myController.bindCamera();

			setOrientation();

			FrameLayout preview = (FrameLayout) mContentView.findViewById(R.id.codeReaderPreview);
			preview.removeAllViews();

			preview.addView(myController.getMyFrameLayout());

			showControlButton();
		}
	}

	@Override
	public void onHide() {
		super.onHide();
		// Hiding mirrors onPause: the camera is released and the orientation unlocked.
		myController.releaseCamera();

		releaseOrientation();
	}

	@Override
	public void setListener() {
		// Only a host activity that implements the interface receives products; otherwise the
		// listener stays null and product scans stop at the check in onItemScanned.
		if (getActivity() instanceof ProductScannerFragmentListener)
			myProductScannerFragmentListener = (ProductScannerFragmentListener) getActivity();

		super.setListener();
	}

	protected void refreshContent() {
		loadConfiguration();
	}

	private void loadConfiguration() {
		PABaseXMLParser parser = new PABaseXMLParser(myDetailURL, getActivity());
		parser.setConnectionType(0);
		CodeReaderConfigurationXMLHandler codeReaderConfigXMLHandler = new CodeReaderConfigurationXMLHandler();
		parser.setXMLHandler(codeReaderConfigXMLHandler);

		parser.setOnBaseXMLParserStateChangedListener(new PABaseXMLParser.OnBaseXMLParserStateChangedListener() {

			@Override
			public void onBaseXMLParserDidFinish(PABaseXMLParser parser) {
				// The handler collected the configuration while parsing; it is kept even while
				// paused, so a later scan can use it.
				CodeReaderConfigurationXMLHandler handler = (CodeReaderConfigurationXMLHandler) parser.getXMLHandler();
				myConfigItem = handler.getMyConfigItem();

				if (mIsActive) {
					createLayout();

					//store the Configuration to have a fallback if nothing from the live sever returned
					saveCodeReaderConfiguration();
				}

			}

			@Override
			public void onBaseXMLParserDidFail(PABaseXMLParser parser) {
				PALogger.LogMessage(Log.DEBUG, "ProductSearchActivity", "ProductPortalXMLParser did Fail");

				if (mIsActive) {
					//Load local saved configuration
					myConfigItem = loadCodeReaderConfiguration();
					if (myConfigItem != null)
						createLayout();
				}
			}
		});

		parser.parse();
	}

	private void createLayout() {
		// Needs the configuration and the views from onCreateView; it adds the camera frame to the
		// preview and sets up the title and dialog buttons.
		FrameLayout preview = (FrameLayout) mContentView.findViewById(R.id.codeReaderPreview);

		executeActionButton = (Button) mContentView.findViewById(R.id.codeReaderExecuteActionButton);

		LayoutHelper.setStateSelectorOldChooserButtonDrawable(executeActionButton, getActivity());
		showControlButton();

		if (getDialog() != null) {
			showDialogButton();
		}

		preview.addView(myController.getMyFrameLayout());

		// executeAction returns the Intent for the decoded item, which is started as a new
		// activity.
		executeActionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (myController != null)
					startActivity(myController.executeAction());
			}

		});

	}

	/**
	 * Chooses the action label from the class of the decoded item; any other type returns an empty
	 * string, which keeps the action button hidden.
	 */
	private String getActionButtonText() {
		String label = "";
		if (myController.getItemForLayout().getClass() == PACodeReaderVCardItem.class)
			label = StringResource.getStringValue("STR_addToContact", getActivity());
		else if (myController.getItemForLayout().getClass() == PACodeReaderCallItem.class)
			label = StringResource.getStringValue("STR_addToCalendar", getActivity());
		else if (myController.getItemForLayout().getClass() == PACodeReaderMessageItem.class)
			label = StringResource.getStringValue("STR_sendMessage", getActivity());
		else if (myController.getItemForLayout().getClass() == URL.class)
			label = StringResource.getStringValue("STR_goToURL", getActivity());

		return label;
	}

	/**
	 * True while a scanned result is shown, from a scan until the user returns to scanning or
	 * onShow resets it.
	 */
	public boolean checkIsResult() {
		return barcodeScanned;
	}

	public boolean checkIsProductResult() {
		return showProduct;
	}

	@SuppressLint("NewApi")
	public void returnToScan() {
		// Simulates a tap on the title control button; it returns to scanning only after a
		// non-product result has replaced its listener, before that the tap toggles the torch.
		ImageButton myControlButton = (ImageButton) customTitle.findViewWithTag(kCONTROLE_BUTTON);
		if (myControlButton != null)
			myControlButton.performClick();
	}

	@SuppressLint("NewApi")
	private void showControlButton() {
		// Removes other title bar buttons, hides the slide button and remembers it in
		// slidePresent, then adds a torch button tagged kCONTROLE_BUTTON.
		if (customTitle != null) {
			ViewGroup btnContainer = (ViewGroup) customTitle.findViewById(R.id.customtitle_buttoncontainer);

			if (btnContainer.getChildCount() > 0) {
				for (int i = 0; i < btnContainer.getChildCount(); i++) {
					if (!btnContainer.getChildAt(i).getTag().equals("ProductPortalSlideRightButton"))
						btnContainer.removeViewAt(i);
					else {
						slidePresent = true;
						if (btnContainer.getChildAt(i).getVisibility() == View.VISIBLE)
							btnContainer.getChildAt(i).setVisibility(View.GONE);
					}
				}
			}

			// A fresh torch button is added only when the bar is empty or holds the slide button.
			if ((btnContainer != null && btnContainer.getChildCount() == 0) || slidePresent) {
				ImageButton myControlButton = new ImageButton(getActivity());
				if (!myController.hasTorchlight())
					myControlButton.setVisibility(View.GONE);
				//Deprecated in JellyBean -> have to distinguish between Jellybean and lower version
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
					myControlButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.default_torchlight));
				else
					myControlButton.setBackground(getResources().getDrawable(R.drawable.default_torchlight));
				myControlButton.setTag(kCONTROLE_BUTTON);

				myControlButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						myController.toggleTorchlight();
					}
				});

				// In dialog form the title torch button stays hidden; the dialog button triggers
				// it through performClick instead.
				if (getDialog() != null) {
					myControlButton.setVisibility(View.GONE);
				}

				btnContainer.addView(myControlButton);
			}
		}
	}

	@SuppressLint("NewApi")
	private void showDialogButton() {
		// Rebuilds the single button in the dialog row; its click goes to the title control
		// button, so both share one action, torch or return to scan.
		if (customTitle != null && myDialogButtonContainer != null) {

			if (myDialogButtonContainer.getChildCount() > 0)
				myDialogButtonContainer.removeAllViews();

			if (myDialogButtonContainer.getChildCount() == 0) {
				ImageButton myDialogControlButton = new ImageButton(getActivity());
				if (!myController.hasTorchlight())
					myDialogControlButton.setVisibility(View.GONE);
				//Deprecated in JellyBean -> have to distinguish between Jellybean and lower version
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
					myDialogControlButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.default_torchlight));
				else
					myDialogControlButton.setBackground(getResources().getDrawable(R.drawable.default_torchlight));
				myDialogControlButton.setTag(kDIALOG_CONTROL_BUTTON);

				myDialogControlButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						customTitle.findViewWithTag(kCONTROLE_BUTTON).performClick();

					}
				});

				myDialogButtonContainer.addView(myDialogControlButton);
			}
		}
	}

	/**
	 * Phones are held in portrait while scanning; large screens keep free rotation.
	 */
	private void setOrientation() {
		//Lock the orientation to portrait if the user is on a phone
		if (mIsXLarge == false)
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	private void releaseOrientation() {
		// Hands orientation back to the system on pause, hide and the back key.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	private boolean checkForSmingo(Object myItem, int returnValue) {
		// Runs on the background thread and leaves the URL and id for the listener in myCheckURL
		// and myCheckID; without a configuration or its id parameter each item is rejected.
		myCheckURL = null;
		myCheckID = -1;

		if (myConfigItem != null && myConfigItem.getIdParameter() != null) {
			if (myItem == null) {
				return false;
			} else {

				if (returnValue == 1 && myConfigItem.isQREnabled()) {
					if (!myItem.toString().contains(myConfigItem.getIdParameter()))
						return false;
					else if (!myItem.toString().startsWith("http://") && !myItem.toString().startsWith("https://"))
						return false;
					else {
						//URL does contain the given idParameter and get smingo identifier
						if (myItem.toString().contains("?"))
							myCheckURL = myItem.toString() + "&smingo=1";
						else
							myCheckURL = myItem.toString() + "?smingo=1";

						// With id parameter "id", a URL ending "p?id=42" already has a query, so
						// "&" joins the marker; the id is what follows the last "id" plus one
						// character, the "=", which gives 42.
						try {
							myCheckID = Integer.parseInt(myItem.toString().substring(
									myItem.toString().lastIndexOf(myConfigItem.getIdParameter())
											+ myConfigItem.getIdParameter().length() + 1));
						} catch (NumberFormatException ex) {
							// Text after the id that is no whole number, such as "42&x=1", gives
							// id 0, which still counts as usable.
							myCheckID = 0;
						}
					}

				} else if (returnValue == 2 && myConfigItem.isBarCodeEnabled()) {
					//get the server url for barcode handling
					if (myConfigItem.getDefaultURL() == null)
						return false;
					else {
						try {
							// Whitespace is stripped first, so "400 638" parses as 400638. A number
							// beyond int range, such as a 13-digit code, gets 0 like a QR code
							// without a numeric id, and the server's answer names the product. A
							// code that is no number leaves -1, so no product check is made for it.
							myCheckID = Integer.parseInt(myItem.toString().replaceAll("\\s", ""));
						} catch (Exception e) {
							myCheckID = myItem.toString().replaceAll("\\s", "").matches("[0-9]+") ? 0 : -1;
						}
						// The barcode, with whitespace removed, is added as a query parameter to
						// the default URL, joined by "&" when the URL already has a query.
						if (myConfigItem.getDefaultURL().contains("?"))
							myCheckURL = myConfigItem.getDefaultURL() + "&barcode=" + myItem.toString().replaceAll("\\s", "");
						else
							myCheckURL = myConfigItem.getDefaultURL() + "?barcode=" + myItem.toString().replaceAll("\\s", "");
					}
				}

				//item must contain a correct url and id to get product
				if (myCheckURL != null && myCheckID >= 0) {
					//Check for internet connectivity
					if (PAReachabilityHelper.isConnected(getActivity())) {

						String contentType = null;
						String appShortName = null;

						// A HEAD request fetches only headers; the item counts as a product when
						// the app short name header equals the productAppIdentifier string,
						// ignoring case, and Content-Type contains the marker parameter.
						HttpHead myRequest = new HttpHead(PAHelper.getURIFromString(myCheckURL));
						HttpClient myHTTPClient = new DefaultHttpClient();

						//Check if the response comes from Smingo

						Header[] myHeaders = null;
						HttpResponse myResponse;

						try {
							myResponse = myHTTPClient.execute(myRequest);
							// A 204 status rejects the item before any header is read.
							if (myResponse.getStatusLine().getStatusCode() == HttpStatus.SC_NO_CONTENT)
								return false;

							if (myResponse.containsHeader("Content-Type") && myResponse.containsHeader("X-Smingo-AppShortName")) {
								myHeaders = myResponse.getAllHeaders();
								for (Header h : myHeaders) {
									if (h.getName().equalsIgnoreCase("Content-Type")) {
										contentType = h.getValue();
									} else if (h.getName().equalsIgnoreCase("X-Smingo-AppShortName")) {
										appShortName = h.getValue();
									}
								}
							}

							myHTTPClient.getConnectionManager().shutdown();

							if (appShortName != null
									&& appShortName.equalsIgnoreCase(StringResource.getStringValue("productAppIdentifier",
											getActivity()))) {

								if (contentType != null && contentType.contains("smingo=1")) {
									return true;
								}
							}

							return false;

						} catch (ClientProtocolException e) {
							// Protocol or network failures count as no product.
							myHTTPClient.getConnectionManager().shutdown();
							return false;
						} catch (IOException e) {
							myHTTPClient.getConnectionManager().shutdown();
							return false;
						}
					} else {
						//offline: accept the item only if the configuration allows it
						if (!myConfigItem.isOfflineAvailable())
							return false;
						else
							return true;
					}

				} else
					return false;
			}
		} else
			return false;
	}

	/**
	 * Serializes the configuration to a private app file, replacing the previous copy; failures
	 * are only printed, so the fallback may be stale or missing.
	 */
	protected void saveCodeReaderConfiguration() {
		try {
			FileOutputStream fos = getActivity().openFileOutput(kCodeReaderConfigFileName, Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(myConfigItem);
			oos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the serialized copy back; any failure returns null.
	 */
	protected CodeReaderConfigurationItem loadCodeReaderConfiguration() {
		CodeReaderConfigurationItem mySavedConfigItem = null;

		try {
			FileInputStream fis = getActivity().openFileInput(kCodeReaderConfigFileName);
			ObjectInputStream ois = new ObjectInputStream(fis);
			mySavedConfigItem = (CodeReaderConfigurationItem) ois.readObject();
			ois.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		return mySavedConfigItem;
	}
}
