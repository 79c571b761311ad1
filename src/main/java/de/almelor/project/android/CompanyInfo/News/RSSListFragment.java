package de.almelor.project.android.CompanyInfo.News;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.almelor.lib.android.AlmeLor.RSS.PARSSListFragment;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.Configuration.AppConfigurationItem;
import de.almelor.project.android.CompanyInfo.R;

/**
 * RSS list that remembers its AppConfigurationID and mirrors its title into the shared custom
 * title bar of CompanyInfoApplication.
 */
public class RSSListFragment extends PARSSListFragment {

	/**
	 * Item ID
	 */
	protected int mAppConfigurationID;
	
	/**
	 * Indicates if we're on an xlarge tablet
	 */
	public final static String kIsXLarge = "isXLarge";
	/**
	 * Indicates the tablet type
	 */
	public final static String kTabletType = "TabletType";	
	/**
	 * Key for the ID of the AppConfigurationItem, stored so this Fragment can be reused for updates
	 */
	public final static String kAppConfigurationID = "AppConfigurationID";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Save AppConfigurationID to reuse for updates later
		if (getArguments() != null){
			// Without the key the ID stays 0.
			mAppConfigurationID = getArguments().getInt(kAppConfigurationID);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup myViewGroup = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
		return myViewGroup;
	}
	
	/**
	 * Changes the content (URL) of the current list and refresh if needed
	 */
	@Override
	public void onNeedsRefresh(Object itm){
		super.onNeedsRefresh(itm);
		
		// Check if the item passed is an AppConfigurationItem
		if (itm != null){
			// Exact class match, so subclasses of AppConfigurationItem are not applied.
			if (itm.getClass().equals(AppConfigurationItem.class)){
				// Store the updated URL String
				mURLString = ((AppConfigurationItem)itm).getURL();
				// Instruct the RSS Fragment to reload its contents
				if (mRssList != null)
					mRssList.setURLString(mURLString);
			}
		}
	}
	
	/**
	 * Check if a explicitly refresh is need for the content
	 * @param vAppConfigurationID ID of the AppConfigurationItem to refresh
	 */
	@Override
	public void onCheckRefreshForID(int vAppConfigurationID){
		super.onCheckRefreshForID(vAppConfigurationID);
		// Other IDs are ignored; a match reloads the current URL unchanged.
		if (vAppConfigurationID == mAppConfigurationID){
			// Instruct the RSS Fragment to reload its contents
			if (mRssList != null)
				mRssList.setURLString(mURLString);			
		}
	}
	
	
	@Override
	public void onShow() {
		// Set title or hide titlebar depending on myTitle
		if (myTitle != null)
			showTitle();
		else
			hideTitle();
		
		super.onShow();
	}

	@Override
	public void onHide() {
		// Hide title
		hideTitle();
		
		super.onHide();
	}
	
	/**
	 * Clears the shared title so it does not remain once this fragment is paused.
	 */
	@Override
	public void onPause() {
		// Hide title
		hideTitle();
		
		super.onPause();
	}	
	
	@Override
	public void onResume() {
		// Show title if available
		if (myTitle != null)
			showTitle();
		else
			hideTitle();
		
		super.onResume();
	}	
	
	@Override
	public void showTitle() {
		super.showTitle();
		
		// When changeTitleAllowed is false the shared title bar is left untouched.
		if (changeTitleAllowed){
			ViewGroup vTitleBar = CompanyInfoApplication.customTitleBar;
			if (vTitleBar != null){
				TextView vTitleView = (TextView)vTitleBar.findViewById(R.id.customtitle_title);
				if (vTitleView != null){
					vTitleView.setText(myTitle);
					vTitleView.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	@Override
	public void hideTitle() {
		super.hideTitle();
		
		if (changeTitleAllowed){
			ViewGroup vTitleBar = CompanyInfoApplication.customTitleBar;
			if (vTitleBar != null){
				TextView vTitleView = (TextView)vTitleBar.findViewById(R.id.customtitle_title);
				if (vTitleView != null){
					// Clears the text but leaves the view visible.
					vTitleView.setText("");
				}
			}
		}
	}	
	
	/**
	 * When a start activity exists it alone decides; the superclass check is only the fallback.
	 */
	@Override
	protected boolean checkInterceptNavigation(String theURLString) {
		boolean vReturnValue = false;
		
		// Check if we have the Start Activity
		if (CompanyInfoApplication.getStartActivity() != null){
			vReturnValue = CompanyInfoApplication.getStartActivity().checkInterceptNavigation(theURLString);
		}			
		else{
			vReturnValue = super.checkInterceptNavigation(theURLString);
		}
		
		return vReturnValue;
		
	}

	@Override
	public void refreshTitle() {
		super.refreshTitle();
		
		if (changeTitleAllowed){
			ViewGroup vTitleBar = CompanyInfoApplication.customTitleBar;
			if (vTitleBar != null){
				TextView vTitleView = (TextView)vTitleBar.findViewById(R.id.customtitle_title);
				if (vTitleView != null){
					if (myTitle != null){
						vTitleView.setText(myTitle);
					}
					else{
						vTitleView.setText("");
					}
					
					// The title view is always visible afterwards, with empty text when there is
					// no title.
					vTitleView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	
}
