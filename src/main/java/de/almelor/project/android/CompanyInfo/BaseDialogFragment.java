/*
 * Mirrors a dialog fragment's title into the app-wide custom title bar stored in
 * CompanyInfoApplication.customTitleBar. Showing or resuming writes myTitle into the bar when it
 * is set and clears the bar otherwise; hiding or pausing clears it. Each title method first runs
 * the base version. It then changes the bar only when the inherited changeTitleAllowed flag is
 * true and both the bar and its title view exist.
 */
package de.almelor.project.android.CompanyInfo;

import android.view.ViewGroup;
import android.widget.TextView;

import de.almelor.lib.android.AlmeLor.PABaseDialogFragment;

public class BaseDialogFragment extends PABaseDialogFragment {

	
	//*************************************************************************************
	
	@Override
	public void onShow() {
		//Change title
		if (myTitle != null)
		{
			showTitle();
		}
		else
		{
			hideTitle();
		}
		
		// The title is updated before the base onShow runs.
		super.onShow();	
	}
	
	//*************************************************************************************
	
	@Override
	public void onHide() {
		// Clearing happens before the base hook, so the bar's text is already empty when
		// super.onHide runs.
		hideTitle();
		
		super.onHide();
	}
	
	//****************************************************************************************
	
	@Override
	public void onPause() {
		hideTitle();
		
		super.onPause();
	}
	
	//****************************************************************************************
	
	@Override
	public void onResume() {
		if (myTitle != null)
		{
			showTitle();
		}
		else
		{
			hideTitle();
		}
		
		super.onResume();
	}
	
	//*************************************************************************************
	
	@Override
	public void showTitle()
	{
		super.showTitle();
		
		// If changeTitleAllowed is false, only the base behaviour runs and the shared bar is left
		// untouched.
		if (changeTitleAllowed == true)
		{
			ViewGroup customTitle = CompanyInfoApplication.customTitleBar;
			if (customTitle != null)
			{
				TextView myTitleView = (TextView) customTitle.findViewById(R.id.customtitle_title);
				if (myTitleView != null)
				{
					myTitleView.setText(myTitle);
					// Visibility is set explicitly, so a title view that was hidden elsewhere
					// appears again.
					myTitleView.setVisibility(android.view.View.VISIBLE);
		        }
			}
		}
	}
	
	//*************************************************************************************
	
	@Override
	public void hideTitle()
	{
		super.hideTitle();
		
		if (changeTitleAllowed == true)
		{
			ViewGroup customTitle = CompanyInfoApplication.customTitleBar;
			if (customTitle != null)
			{
				TextView myTitleView = (TextView) customTitle.findViewById(R.id.customtitle_title);
				if (myTitleView != null)
				{
					// Only the text is cleared. The view's visibility is not changed, so an empty
					// title area stays on screen.
					myTitleView.setText("");
		        }
			}
		}
	}
	
	//*************************************************************************************
	
	@Override
	public void refreshTitle()
	{
		super.refreshTitle();
		
		if (changeTitleAllowed == true)
		{
			ViewGroup customTitle = CompanyInfoApplication.customTitleBar;
			if (customTitle != null)
			{
				TextView myTitleView = (TextView) customTitle.findViewById(R.id.customtitle_title);
		        if (myTitleView != null)
		        {
		        	// Unlike showTitle, a null title is written as empty text and the view is
		        	// still made visible.
		        	if (myTitle != null)
		        	{
		        		myTitleView.setText(myTitle);
		        	}
	        		else
	        		{
	        			myTitleView.setText("");
	        		}
		        	
		        	myTitleView.setVisibility(android.view.View.VISIBLE);
		        }
			}
		}
	}
}
