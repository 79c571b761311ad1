package de.almelor.project.android.CompanyInfo.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Lets the framework's own TabActivity code run. */
@Implements(TabActivity.class)
public class ShadowTabActivityReal extends ShadowActivity {
}
