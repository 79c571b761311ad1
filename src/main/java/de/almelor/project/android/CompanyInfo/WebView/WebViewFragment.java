/*
 * Mirrors a web view fragment's title into the app-wide custom title bar and defers link
 * interception to the start activity when one exists. Creating the view, resuming and showing call
 * showTitle if the inherited myTitle is set, and hideTitle otherwise; pausing and hiding always
 * clear the title. Each title method runs the superclass version first. It then writes to the
 * customtitle_title text view only when changeTitleAllowed is true and both the title bar and that
 * view exist.
 */
package de.almelor.project.android.CompanyInfo.WebView;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.almelor.lib.android.AlmeLor.WebView.PAWebViewFragment;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.Helper.LayoutHelper;
import de.almelor.project.android.CompanyInfo.R;

public class WebViewFragment extends PAWebViewFragment {

	public WebViewFragment() {
		super();
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("unused")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The library's view is cast to ViewGroup so the gradient background can be applied to the
		// whole fragment layout.
		ViewGroup myViewGroup = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
		LayoutHelper.setGradientBackDrawable(myViewGroup);
		// The title bar is synced as soon as the view exists, so a fragment with no title blanks
		// any text left by a previous one.
		if (myTitle != null) {
			showTitle();
		}
		else {
			hideTitle();
		}

		return myViewGroup;
	}

	@Override
	public void onShow() {
		if (myTitle != null) {
			showTitle();
		}
		else {
			hideTitle();
		}
		super.onShow();
	}

	@Override
	public void onHide() {
		// The title is cleared before the superclass hides the fragment, so the bar never keeps
		// showing a hidden page's title.
		hideTitle();
		super.onHide();
	}

	@Override
	public void onPause() {
		hideTitle();
		super.onPause();
	}

	@Override
	public void onResume() {
		if (myTitle != null) {
			showTitle();
		}
		else {
			hideTitle();
		}
		super.onResume();
	}

	@Override
	protected boolean checkInterceptNavigation(String url) {
		// If the start activity exists, it decides every interception; the library default is used
		// only when it is null.
		if (CompanyInfoApplication.getStartActivity() != null) {
			return CompanyInfoApplication.getStartActivity().checkInterceptNavigation(url);
		}
		else {
			return super.checkInterceptNavigation(url);
		}
	}

	@SuppressWarnings("unused")
	@Override
	public void showTitle() {
		super.showTitle();
		if (changeTitleAllowed == true) {
			if (CompanyInfoApplication.customTitleBar != null) {
				TextView myTitleView = (TextView) CompanyInfoApplication.customTitleBar.findViewById(R.id.customtitle_title);
				if (myTitleView != null) {
					// Making the view visible here matters because hideTitle only blanks the text
					// and never changes visibility.
					myTitleView.setText(myTitle);
					myTitleView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@SuppressWarnings("unused")
	@Override
	public void hideTitle() {
		super.hideTitle();
		if (changeTitleAllowed == true) {
			if (CompanyInfoApplication.customTitleBar != null) {
				TextView myTitleView = (TextView) CompanyInfoApplication.customTitleBar.findViewById(R.id.customtitle_title);
				if (myTitleView != null) {
					myTitleView.setText("");
				}
			}
		}
	}

	@SuppressWarnings("unused")
	@Override
	public void refreshTitle() {
		super.refreshTitle();
		if (changeTitleAllowed == true) {
			if (CompanyInfoApplication.customTitleBar != null) {
				TextView myTitleView = (TextView) CompanyInfoApplication.customTitleBar.findViewById(R.id.customtitle_title);
				if (myTitleView != null) {
					// Unlike showTitle, this path also handles a null title: it writes an empty
					// string but still leaves the view visible.
					if (myTitle != null) {
						myTitleView.setText(myTitle);
					}
					else {
						myTitleView.setText("");
					}
					myTitleView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
}
