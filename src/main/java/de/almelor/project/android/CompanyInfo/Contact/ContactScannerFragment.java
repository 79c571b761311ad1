/*
 * Hosts the camera preview of a PACodeReaderViewController and reports a scanned vCard to the
 * hosting activity. The fragment can appear as a dialog or inline. onCreate builds the controller,
 * and onCreateView inflates the layout, then fills in the preview and the torch buttons. onResume
 * and onShow bind the camera and lock orientation, while onPause, onHide and the back key release
 * both. The barcodeScanned flag is shared between onItemScanned, which sets it, onShow, which then
 * skips restoring the preview, and returnToScan, which clears it.
 */
package de.almelor.project.android.CompanyInfo.Contact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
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

import de.almelor.lib.android.AlmeLor.PACodeReader.PACodeReaderVCardItem;
import de.almelor.lib.android.AlmeLor.PACodeReader.PACodeReaderViewController;
import de.almelor.project.android.CompanyInfo.BaseDialogFragment;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.Helper.LayoutHelper;
import de.almelor.project.android.CompanyInfo.R;

public class ContactScannerFragment extends BaseDialogFragment implements PACodeReaderViewController.PACodeReaderViewControllerListener {
	/**
	 * Set in setListener only when the hosting activity implements the interface. While it is
	 * null, scans and back presses notify nobody.
	 */
	protected ContactScannerFragmentListener myContactScannerFragmentListener;
	private PACodeReaderViewController myController;
	private Button executeActionButton;
	private ViewGroup customTitle, mContentView;
	private LinearLayout myDialogButtonContainer;

	public static final String kFragmentTag = "Fragment_ContactScanner";
	public static final String kXLarge = "XLarge";
	public static final String kDetailURL = "DetailURL";
	public static final String kTabletType = "TabletType";

	private boolean barcodeScanned = false;
	/**
	 * Read once from the arguments and false when there are none. Decides the portrait lock and
	 * whether the dialog is dismissed after a scan or a back press.
	 */
	private boolean mIsXLarge;

	public static final String kCONTROLE_BUTTON = "CodeReaderControleButton";
	private static final String kDIALOG_CONTROL_BUTTON = "CodeReaderDialogControlButton";

	public interface ContactScannerFragmentListener {
		public void onContactScanned(PACodeReaderVCardItem myContactItem);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			// Bundle.getBoolean returns false when the key is absent.
			mIsXLarge = args.getBoolean(kXLarge);
		}

		// Built here, before onCreateView, because createLayout and the torch buttons call into
		// the controller.
		myController = new PACodeReaderViewController(getActivity(), mIsXLarge);
		myController.setListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContentView = (ViewGroup) inflater.inflate(R.layout.fragment_code_reader, container, false);

		if (myController != null && mContentView != null) {
			// The title bar is a static owned by the application. The torch-button helpers skip
			// their work when it is null.
			customTitle = CompanyInfoApplication.customTitleBar;

			// getDialog is non-null only when shown as a dialog, so the dialog header and button
			// container are used only in that mode.
			if (getDialog() != null) {
				myDialogButtonContainer = (LinearLayout)mContentView.findViewById(R.id.codeReaderDialogButtonContainer);

				RelativeLayout myDialogHeader = (RelativeLayout)mContentView.findViewById(R.id.codeReaderDialogTitle);
				if (myDialogHeader.getVisibility() == View.GONE) {
					myDialogHeader.setVisibility(View.VISIBLE);
				}
			}

			setOrientation();
			refreshContent();
		}

		return mContentView;
	}

	// PACodeReaderViewControllerListener
	@Override
	public void onItemScanned(int returnValue) {
		// Set first, so that a later onShow leaves the result view in place instead of rebuilding
		// the preview.
		barcodeScanned = true;
		FrameLayout preview = (FrameLayout) mContentView.findViewById(R.id.codeReaderPreview);
		preview.removeAllViews();

		ViewGroup myButtonContainer = (ViewGroup)customTitle.findViewById(R.id.customtitle_buttoncontainer);
		myButtonContainer.setVisibility(View.GONE);

		// Exact class comparison, so only a PACodeReaderVCardItem itself, not a subclass, reaches
		// the listener.
		if (myController.getItemForLayout().getClass() == PACodeReaderVCardItem.class) {
			if (myContactScannerFragmentListener != null) {
				myContactScannerFragmentListener.onContactScanned((PACodeReaderVCardItem) myController.getItemForLayout());
			}
		}

		if (mIsXLarge) {
			getDialog().dismiss();
		}
	}
	// #### PACodeReaderViewControllerListener

	@Override
	public void onPause() {
		super.onPause();

		// Every bind in onResume, onShow or returnToScan is paired with a release here, in onHide
		// or on back.
		myController.releaseCamera();
		releaseOrientation();
	}

	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		super.onResume();

		if (getDialog() != null) {
			int width, height;
			WindowManager myWinManager = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
			Display myDisplay = myWinManager.getDefaultDisplay();
			// Display.getSize needs API 13, so older devices use the deprecated getWidth and
			// getHeight.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
				width = myDisplay.getWidth();
				height = myDisplay.getHeight();
			}
			else {
				Point myPoint = new Point();
				myDisplay.getSize(myPoint);
				width = myPoint.x;
				height = myPoint.y;
			}

			// The dialog takes three quarters of each screen dimension, for example 960 by 600 on
			// a 1280 by 800 display.
			getDialog().getWindow().setLayout(width*3/4, height*3/4);
			getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						myController.releaseCamera();
						releaseOrientation();
					}
					// Returns false so the dialog still performs its normal back handling after
					// the camera is released.
					return false;
				}
			});
		}

		if (myController != null) {
			myController.bindCamera();
		}

		setOrientation();
	}

	@Override
	public void onShow() {
		super.onShow();

		// After a scan, showing the fragment again keeps the result until returnToScan is called.
		if (!barcodeScanned) {
			if (myController != null) {
				myController.bindCamera();
			}

			setOrientation();

			FrameLayout preview = (FrameLayout) mContentView.findViewById(R.id.codeReaderPreview);
			// Cleared first so the controller's frame layout is not added to this preview a second
			// time.
			preview.removeAllViews();
			preview.addView(myController.getMyFrameLayout());

			showControlButton();
		}
	}

	@Override
	public void onHide() {
		super.onHide();

		myController.releaseCamera();
		releaseOrientation();
	}

	@Override
	public boolean onBackPressed() {
		// A null contact tells the listener the scan ended without a result. The title-bar button
		// is removed only when a listener exists.
		if (myContactScannerFragmentListener != null) {
			removeControlButton();
			myContactScannerFragmentListener.onContactScanned(null);
		}

		if (mIsXLarge) {
			getDialog().dismiss();
		}

		return false;
	}


	@Override
	public void setListener() {
		// Assigned before super.setListener runs.
		if (getActivity() instanceof ContactScannerFragmentListener) {
			myContactScannerFragmentListener = (ContactScannerFragmentListener)getActivity();
		}
		super.setListener();
	}

	/**
	 * Delegates through loadConfiguration to createLayout. It needs mContentView inflated and
	 * myController created.
	 */
	protected void refreshContent() {
		loadConfiguration();
	}

	private void loadConfiguration() {
		createLayout();
	}

	private void createLayout() {
		FrameLayout preview = (FrameLayout) mContentView.findViewById(R.id.codeReaderPreview);
		executeActionButton = (Button)mContentView.findViewById(R.id.codeReaderExecuteActionButton);
		LayoutHelper.setStateSelectorOldChooserButtonDrawable(executeActionButton, getActivity());

		showControlButton();
		if (getDialog() != null) {
			showDialogButton();
		}

		// Adds the controller's frame layout as the live camera preview.
		preview.addView(myController.getMyFrameLayout());

		executeActionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (myController != null) {
					// Launches whatever intent the controller builds for the current scanned item.
					startActivity(myController.executeAction());
				}
			}
		});
	}

	/**
	 * True after any scan until returnToScan resumes scanning.
	 */
	public boolean checkIsResult() {
		return barcodeScanned;
	}

	@SuppressLint("NewApi")
	public void returnToScan() {
		// Clears the result and brings back the camera preview and the title-bar control button.
		barcodeScanned = false;
		if (myController != null) {
			myController.bindCamera();
			// Preview state is switched on only after the camera has been bound again.
			myController.setPreviewing(true);
		}

		setOrientation();

		FrameLayout preview = (FrameLayout) mContentView.findViewById(R.id.codeReaderPreview);
		preview.removeAllViews();
		preview.addView(myController.getMyFrameLayout());

		// Undoes the hiding of the title-bar container done in onItemScanned.
		ViewGroup myButtonContainer = (ViewGroup)customTitle.findViewById(R.id.customtitle_buttoncontainer);
		myButtonContainer.setVisibility(View.VISIBLE);
		showControlButton();
	}

	private void removeControlButton() {
		// Does nothing when there is no application title bar.
		if (customTitle != null) {
			ViewGroup btnContainer = (ViewGroup)customTitle.findViewById(R.id.customtitle_buttoncontainer);
			if (btnContainer.getChildCount() > 0) {
				btnContainer.removeAllViews();
			}
		}
	}

	@SuppressLint("NewApi")
	private void showControlButton() {
		if (customTitle != null) {
			ViewGroup btnContainer = (ViewGroup)customTitle.findViewById(R.id.customtitle_buttoncontainer);
			if (btnContainer.getChildCount() > 0) {
				// remove from the end so no child is skipped while the list shrinks
				for (int i=btnContainer.getChildCount()-1; i>=0; i--) {
					btnContainer.removeViewAt(i);
				}
			}

			if (btnContainer != null) {
				if (btnContainer.getChildCount() == 0) {
					ImageButton myControlButton = new ImageButton(getActivity());
					// Hidden but still added when the device has no torch, so the tag lookup from
					// the dialog button still finds it.
					if (myController.hasTorchlight() == false) {
						myControlButton.setVisibility(View.GONE);
					}
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						myControlButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.default_torchlight));
					} else {
						myControlButton.setBackground(getResources().getDrawable(R.drawable.default_torchlight));
					}

					// The dialog button locates this button through this tag.
					myControlButton.setTag(kCONTROLE_BUTTON);
					myControlButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							myController.toggleTorchlight();
						}
					});

					// In dialog mode the title-bar button stays hidden, and the dialog's own
					// button is the visible control that forwards to it.
					if (getDialog() != null) {
						myControlButton.setVisibility(View.GONE);
					}

					btnContainer.addView(myControlButton);
				}
			}
		}
	}

	@SuppressLint("NewApi")
	private void showDialogButton() {
		if (customTitle != null && myDialogButtonContainer != null) {
			// Cleared first, so repeated calls still leave a single button.
			if (myDialogButtonContainer.getChildCount() > 0) {
				myDialogButtonContainer.removeAllViews();
			}

			if (myDialogButtonContainer.getChildCount() == 0) {
				ImageButton myDialogControlButton = new ImageButton(getActivity());
				if (myController.hasTorchlight() == false) {
					myDialogControlButton.setVisibility(View.GONE);
				}
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					myDialogControlButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.default_torchlight));
				}
				else {
					myDialogControlButton.setBackground(getResources().getDrawable(R.drawable.default_torchlight));
				}
				myDialogControlButton.setTag(kDIALOG_CONTROL_BUTTON);
				myDialogControlButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clicking the hidden title-bar button runs its listener, which toggles
						// the torch. This keeps one toggle path for both modes.
						customTitle.findViewWithTag(kCONTROLE_BUTTON).performClick();
					}
				});
				myDialogButtonContainer.addView(myDialogControlButton);
			}
		}
	}

	private void setOrientation() {
		// Only non-XLarge screens are locked to portrait, whereas releaseOrientation always resets
		// to unspecified.
		if (mIsXLarge == false) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	private void releaseOrientation() {
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
