package de.almelor.project.android.CompanyInfo.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets the framework's own TabHost code run instead of Robolectric's list-only shadow. */
@Implements(TabHost.class)
public class ShadowTabHostReal extends ShadowViewGroup {
}
