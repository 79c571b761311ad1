/*
 * Dialog fragment base that, when created, copies an app configuration ID, an extra-large-screen
 * flag and a tablet type from its argument bundle into protected fields for subclasses to use.
 */
package de.almelor.project.android.CompanyInfo.Special;

import android.os.Bundle;

import de.almelor.project.android.CompanyInfo.BaseDialogFragment;

@SuppressWarnings("unused")
public class SpecialFragment extends BaseDialogFragment {

    public static final String kAppConfigurationID = "AppConfigurationID";
    public static final String kIsXLarge = "isXLarge";
    public static final String kTabletType = "TabletType";

    protected int mAppConfigurationID;
    protected boolean mIsXLarge;
    protected int mTabletType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an argument bundle the fields keep their defaults of 0, false and 0. A key
        // missing from a present bundle also reads as 0 or false.
        if (this.getArguments() != null) {
            this.mAppConfigurationID = this.getArguments().getInt(SpecialFragment.kAppConfigurationID);
            this.mIsXLarge = this.getArguments().getBoolean(SpecialFragment.kIsXLarge);
            this.mTabletType = this.getArguments().getInt(SpecialFragment.kTabletType);
        }
    }
}
