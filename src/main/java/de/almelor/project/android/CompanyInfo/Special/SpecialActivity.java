/*
 * Builds its content view in code as one full-size FrameLayout. On a fresh start only, it adds a
 * SpecialFragment to that layout, passes the intent's extras as the fragment's arguments and
 * commits at once.
 */
package de.almelor.project.android.CompanyInfo.Special;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.almelor.lib.android.AlmeLor.PABaseActivity;

/**
 * Hosts a SpecialFragment; the extras of the starting intent become its arguments.
 */
public class SpecialActivity extends PABaseActivity {
	
	/**
	 * Serves both as the FrameLayout's id and as the container id of the transaction, so the two
	 * always match.
	 */
	private static final int CONTENT_VIEW_ID = 101010;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		
		FrameLayout contentView = new FrameLayout(this);
        contentView.setId(CONTENT_VIEW_ID);
        setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
        // On recreation the fragment manager restores the earlier fragment into the container by
        // itself; adding another one here would stack a second fragment on top.
        if (savedInstanceState != null)
        	return;
        // Create a new Fragment to be placed in the activity layout
        SpecialFragment specialFragment = new SpecialFragment();
        if (getIntent() != null)
        	specialFragment.setArguments(getIntent().getExtras());
        
        // Add the fragment to the content FrameLayout
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(CONTENT_VIEW_ID, specialFragment);
        ft.commit();
        // Runs the commit now, so the fragment is attached before onCreate returns rather than on
        // a later pass of the main loop.
        fm.executePendingTransactions();
	}
}
