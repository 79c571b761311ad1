/*
 * Extends the web view fragment for a master-detail item by adding a documents button to the app's
 * shared custom title bar whenever a files URL is supplied. The factory packs either a page URL or
 * HTML content, together with the files URL and the size flag, into the arguments. onCreateView
 * and onShow add the button, while onHide and onDestroy hide or remove it, finding it by its tag
 * string. A click forwards the files URL to the activity if it implements
 * MasterDetailsWebViewFragmentListener.
 */
package de.almelor.project.android.CompanyInfo.MasterDetails;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.Files.FilesListFragment;
import de.almelor.project.android.CompanyInfo.Helper.LayoutHelper;
import de.almelor.project.android.CompanyInfo.R;
import de.almelor.project.android.CompanyInfo.WebView.WebViewFragment;

public class MasterDetailsWebViewFragment extends WebViewFragment {
	
	public static final String kMasterDetailsFilesURL = "MasterDetailsFilesURL";
	private String myFilesURL;
	public String getMyFilesURL() { return this.myFilesURL; }
	private boolean mIsXLarge;
	public static final String kMasterDetailsFilesListButton = "kMasterDetailsFilesListButton";
	protected FilesListFragment mFilesFragment;
	
	protected MasterDetailsWebViewFragmentListener myMasterDetailsWebViewFragmentListener;

	/**
	 * The URL wins: content is stored, with the header flag, only when the URL is null. For
	 * example, passing both stores only the URL, and passing neither stores no web keys at all.
	 */
	public static MasterDetailsWebViewFragment getMasterDetailsDetailsWebFragment(String url, String content, Context context, String filesURL, boolean isXLarge) {
		MasterDetailsWebViewFragment f = new MasterDetailsWebViewFragment();
		Bundle b = new Bundle();
		if (url != null) {
			b.putString("WebViewURL", url);
		} else if (content != null) {
			b.putBoolean("WebViewAddHeader", true);
			b.putString("WebViewContent", content);
		}
		if (filesURL != null) {
			b.putString(MasterDetailsWebViewFragment.kMasterDetailsFilesURL, filesURL);
		}
		b.putBoolean("isXLarge", isXLarge);
		f.setArguments(b);
		return f;
	}
	
	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View oldView = super.onCreateView(inflater, container, savedInstanceState);
		ViewGroup myViewGroup = (ViewGroup)oldView;
		
		LayoutHelper.setGradientBackDrawable(myViewGroup);

		// The arguments are read after the base view is built. A null or empty files URL leaves
		// the title bar without the button.
		Bundle b = this.getArguments();
		if (b != null) {
			this.myFilesURL = b.getString(MasterDetailsWebViewFragment.kMasterDetailsFilesURL);
			this.mIsXLarge = b.getBoolean("isXLarge", false);
		}
		if (this.myFilesURL != null && this.myFilesURL.equalsIgnoreCase("") == false) {
			this.showFileButton();
		}
		return myViewGroup;
	}

	@Override
	public void onShow() {
		// The button is re-added each time the fragment is shown, before the base class handles
		// the show.
		if (this.myFilesURL != null && this.myFilesURL.equalsIgnoreCase("") == false) {
			this.showFileButton();
		}
		super.onShow();
	}
	
	@Override
	public void onHide() {
		this.hideFileButton();
		super.onHide();
	}

	@Override
	public void onDestroy() {
		// On destroy the tagged button is only hidden, not removed from the shared container.
		ViewGroup myCustomTitleBar = CompanyInfoApplication.customTitleBar;
		if (myCustomTitleBar != null) {
			ViewGroup myControlButtonContainer = (ViewGroup)myCustomTitleBar.findViewById(R.id.customtitle_buttoncontainer);
			if (myControlButtonContainer.getChildCount() > 0) {
				if (myControlButtonContainer.findViewWithTag(MasterDetailsWebViewFragment.kMasterDetailsFilesListButton) != null) {
					myControlButtonContainer.findViewWithTag(MasterDetailsWebViewFragment.kMasterDetailsFilesListButton).setVisibility(View.GONE);
				}
			}
		}
		super.onDestroy();
	}

	@Override
	public void setListener() {
		if (this.getActivity() instanceof MasterDetailsWebViewFragmentListener) {
			this.myMasterDetailsWebViewFragmentListener = (MasterDetailsWebViewFragmentListener)this.getActivity();
		}
		super.setListener();
	}

	/**
	 * Returns true in every case, whatever the page state.
	 */
	@Override
	public boolean onBackPressed() {
		return true;
	}

	@SuppressLint("NewApi")
	public void showFileButton() {
		ViewGroup myCustomTitleBar = CompanyInfoApplication.customTitleBar;
		if (myCustomTitleBar != null) {
			ViewGroup myControlButtonContainer = (ViewGroup)myCustomTitleBar.findViewById(R.id.customtitle_buttoncontainer);
			if (myControlButtonContainer != null) {
				if (myControlButtonContainer.findViewWithTag(MasterDetailsWebViewFragment.kMasterDetailsFilesListButton) != null) {
					myControlButtonContainer.removeView(myControlButtonContainer.findViewWithTag(MasterDetailsWebViewFragment.kMasterDetailsFilesListButton));
				}
				ImageButton myControlButton = new ImageButton(this.getActivity());
				Drawable myDrawable = this.getActivity().getResources().getDrawable(R.drawable.default_documents);
				myDrawable.mutate();
				myDrawable.setColorFilter(((TextView)myCustomTitleBar.findViewById(R.id.customtitle_appname)).getCurrentTextColor(), PorterDuff.Mode.SRC_IN);
				// setBackground exists only from API level 16, so older devices use
				// setBackgroundDrawable.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					myControlButton.setBackgroundDrawable(myDrawable);
				} else {
					myControlButton.setBackground(myDrawable);
				}
				myControlButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (MasterDetailsWebViewFragment.this.myMasterDetailsWebViewFragmentListener != null) {
							MasterDetailsWebViewFragment.this.myMasterDetailsWebViewFragmentListener.onShowFilesFragment(MasterDetailsWebViewFragment.this.myFilesURL);
						}
					}
				});
				myControlButton.setTag(MasterDetailsWebViewFragment.kMasterDetailsFilesListButton);
				// The container is made visible again because an earlier hide may have left it
				// hidden.
				myControlButtonContainer.setVisibility(View.VISIBLE);
				myControlButtonContainer.addView(myControlButton);
			}
		}
	}

	/**
	 * Acts only when the tagged button is present. On extra-large screens only that button is
	 * hidden; otherwise every view in the container is removed, including buttons from other
	 * screens.
	 */
	private void hideFileButton() {
		ViewGroup myCustomTitleBar = CompanyInfoApplication.customTitleBar;
		if (myCustomTitleBar != null) {
			ViewGroup myControlButtonContainer = (ViewGroup)myCustomTitleBar.findViewById(R.id.customtitle_buttoncontainer);
			if (myControlButtonContainer.getChildCount() > 0) {
				if (myControlButtonContainer.findViewWithTag(MasterDetailsWebViewFragment.kMasterDetailsFilesListButton) != null) {
					if (this.mIsXLarge) {
						myControlButtonContainer.findViewWithTag(MasterDetailsWebViewFragment.kMasterDetailsFilesListButton).setVisibility(View.GONE);
					} else {
						myControlButtonContainer.removeAllViews();
					}
				}
			}
		}
	}
	
	public interface MasterDetailsWebViewFragmentListener {
		public void onShowFilesFragment(String filesURL);
	}
}
