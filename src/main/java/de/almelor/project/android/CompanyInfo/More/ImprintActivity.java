/*
 * Shows the imprint page by placing an ImprintFragment in a full-screen FrameLayout created in
 * code.
 */
package de.almelor.project.android.CompanyInfo.More;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.almelor.lib.android.AlmeLor.PABaseActivity;

public class ImprintActivity extends PABaseActivity {
	
	/**
	 * Same value as the about activity's container id; each activity has its own view tree, so the
	 * ids do not clash.
	 */
	private static final int CONTENT_VIEW_ID = 101010;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		
		FrameLayout contentView = new FrameLayout(this);
        contentView.setId(CONTENT_VIEW_ID);
        setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
        // A restored instance already gets its fragment back from the fragment manager, so only a
        // fresh start adds one.
        if (savedInstanceState != null)
        	return;
        // Create a new Fragment to be placed in the activity layout
        ImprintFragment imprintFragment = new ImprintFragment();            
        
        // Add the fragment to the content FrameLayout
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(CONTENT_VIEW_ID, imprintFragment);
        ft.commit();
        fm.executePendingTransactions();
	}
}
