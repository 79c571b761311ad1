/*
 * Hosts one web view fragment in a full-screen frame built in code. The launching intent's extras
 * become the fragment's arguments, so the URL or HTML keys that the fragment reads decide what it
 * shows. setURL passes a new address straight to that fragment.
 */
package de.almelor.lib.android.AlmeLor.WebView;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.almelor.lib.android.AlmeLor.PABaseActivity;
import de.almelor.lib.android.AlmeLor.R;

public class PAWebViewActivity extends PABaseActivity {
	
	protected PAWebViewFragment mWebViewFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FrameLayout frame = new FrameLayout(this);
		frame.setId(R.id.CONTENT_VIEW_ID);
        setContentView(frame, new ViewGroup.LayoutParams(
        		ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Intent intent = getIntent();
        
        FragmentManager fm = getSupportFragmentManager();
        // After the activity is recreated, the fragment manager has already restored the fragment
        // into this frame, so a new one is created only when none is found.
        mWebViewFragment = (PAWebViewFragment) fm.findFragmentById(R.id.CONTENT_VIEW_ID);
        if (mWebViewFragment == null) {
        	mWebViewFragment = new PAWebViewFragment();
        	
        	if (intent != null && intent.getExtras() != null) {
        		mWebViewFragment.setArguments(intent.getExtras());
        	}
        	
        	FragmentTransaction ft = fm.beginTransaction();
        	ft.add(R.id.CONTENT_VIEW_ID, mWebViewFragment);
        	ft.commit();
        }
        
        // Runs the queued add now rather than later in the main loop.
        fm.executePendingTransactions();        
    }
	
	public void setURL(String url) {
		mWebViewFragment.setURL(url);
	}
}
