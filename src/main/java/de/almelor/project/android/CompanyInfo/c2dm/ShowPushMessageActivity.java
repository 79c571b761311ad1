/*
 * An empty FragmentActivity that adds nothing to what it inherits.
 */
package de.almelor.project.android.CompanyInfo.c2dm;

import android.support.v4.app.FragmentActivity;

public class ShowPushMessageActivity extends FragmentActivity {

	public ShowPushMessageActivity() {
		super();
	}
}
