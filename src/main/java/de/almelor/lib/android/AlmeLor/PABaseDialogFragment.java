/*
 * Base dialog fragment with empty PABaseFragmentListener callbacks and empty title hooks for
 * subclasses to override. It holds the title text, a flag that says whether it may change the
 * title, and mIsActive, which is true between create or resume and the next pause. onCreate calls
 * the setListener hook after the framework's own onCreate.
 */
package de.almelor.lib.android.AlmeLor;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class PABaseDialogFragment extends DialogFragment implements PABaseFragmentListener {
	
	protected String myTitle;
	protected boolean changeTitleAllowed;
	protected boolean mIsActive = true;
	
	public String getMyTitle() {
		return myTitle;
	}

	public void setMyTitle(String myTitle) {
		// The one-argument form always allows title changes.
		setMyTitle(myTitle, true);
	}
	
	public void setMyTitle(String myTitle, boolean changeTitleAllowed) {
		this.myTitle = myTitle;
		this.changeTitleAllowed = changeTitleAllowed;
	}
	
	public void setChangeTitleAllowed(boolean changeTitleAllowed) {
		this.changeTitleAllowed = changeTitleAllowed;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		mIsActive = true;
		setListener();
		
	}

	@Override
	public void onShow() {

	}

	@Override
	public void onHide() {

	}

	@Override
	public void onNeedsRefresh(Object itm) {

	}

	@Override
	public void onCheckRefreshForID(int id) {

	}
	
	@Override
	public void onPause() {
		super.onPause();
		mIsActive = false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mIsActive = true;
	}
	
	public void setListener() {
	}

	/**
	 * PABaseActivity calls this before popping anything; returning false consumes the back press,
	 * and the default true lets the activity carry on.
	 */
	public boolean onBackPressed() {
		// just let's get out :)
		return true;
	}

	public void showTitle() {
	}

	public void hideTitle() {
	}
	
	public void refreshTitle() {
	}
}
