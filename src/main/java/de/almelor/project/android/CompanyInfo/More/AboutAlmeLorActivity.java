/*
 * Shows the about-company page in a full-screen FrameLayout built in code; on a fresh start it
 * adds an AboutAlmeLorFragment to that container in one transaction that runs at once.
 */
package de.almelor.project.android.CompanyInfo.More;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.almelor.lib.android.AlmeLor.PABaseActivity;
import de.almelor.lib.android.AlmeLor.R;

public class AboutAlmeLorActivity extends PABaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		
		FrameLayout contentView = new FrameLayout(this);
        contentView.setId(R.id.CONTENT_VIEW_ID);
        setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
        // When the activity is recreated, the fragment manager brings the old fragment back into
        // the container with this id, so adding one again would stack a second copy.
        if (savedInstanceState != null)
        	return;
        // Create a new Fragment to be placed in the activity layout
        AboutAlmeLorFragment fragment = new AboutAlmeLorFragment();
        
        // Add the fragment to the content FrameLayout
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.CONTENT_VIEW_ID, fragment);
        ft.commit();
        // Runs the commit now instead of on a later pass of the main loop.
        fm.executePendingTransactions();
	}
}
