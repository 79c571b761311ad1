/*
 * Hosts the product portal screens and routes every fragment callback among them. On xlarge
 * devices with tablet type 1, onCreate builds a horizontal split of a catalog frame, a 1px divider
 * and a details frame; otherwise it builds a single content frame. It then adds the portal
 * fragment under the tag "FragmentID_<configuration id>". Selections from the chooser, catalog,
 * scanner, sliding menu and preview list pass through onProductSelected, pushFragment or
 * showDetailsFragment. The fragment reference fields and the flags isLiveView, isSliding and
 * myProductDetailIsLoading record what is on screen, and onKeyDown reads them to decide how Back
 * unwinds. Three broadcast receivers registered in onCreate and unregistered in onDestroy pass
 * configuration, database and push updates to fragments found by tag.
 */
package de.almelor.project.android.CompanyInfo.ProductPortal;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import de.almelor.lib.android.AlmeLor.PABaseDialogFragment;
import de.almelor.lib.android.AlmeLor.PABaseFragmentListener;
import de.almelor.lib.android.AlmeLor.SlidingMenu.PASlidingFragmentActivity;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.Configuration.AppConfigurationItem;
import de.almelor.project.android.CompanyInfo.Helper.LayoutHelper;
import de.almelor.project.android.CompanyInfo.Preview.PreviewFragment;
import de.almelor.project.android.CompanyInfo.Preview.PreviewItem;
import de.almelor.project.android.CompanyInfo.R;

public class ProductPortalActivity extends PASlidingFragmentActivity
				implements  ProductPortalFragment.ProductPortalFragmentListener,
							ProductSearchFragment.ProductSearchFragmentListener,
							ProductCatalogFragment.ProductCatalogFragmentListener,
							ProductFavoritesFragment.ProductFavoritesFragmentListener,
							ProductSlidingFragment.ProductSlidingFragmentListener,
							ProductScannerFragment.ProductScannerFragmentListener,
							ProductDetailFragment.ProductDetailFragmentListener,
							ProductPreviewFragment.ProductPreviewFragmentListener,
							ProductPreviewListFragment.ProductPreviewListFragmentListener{
	

	//---------------------------
	//Constants
	//---------------------------
	private static final String kFragmentPreviewTag = "ProductPortalPreviewFragment";
	/**
	 * Set as the tag of the divider view so that findViewWithTag can hide or show it together with
	 * the catalog column.
	 */
	private static final String kLayoutDivider = "kProductPortalActivityLayoutDivider";
	/**
	 * A sliding-menu item whose getFragment() equals this value opens the live preview instead of
	 * an asset page.
	 */
	public static final int kLiveViewID = 99999;
	/**
	 * Tag for the product detail and preview screens. On non-xlarge devices actualFragmentTag is
	 * set to it, and onKeyDown compares actualFragmentTag against it to know that a product screen
	 * is showing.
	 */
	public static final String kProductTag = "Fragment_Product";
	public static final String kSLIDE_RIGHT_BUTTON = "ProductPortalSlideRightButton";

	//---------------------------
	//Fragments
	//---------------------------
    private ProductPortalFragment myProductPortalFragment;
    /**
     * Reference to the catalog, kept only while the catalog is the active chooser screen. Other
     * chooser selections and popToRoot set it to null, and onKeyDown walks catalog levels only
     * while it is non-null.
     */
    private ProductCatalogFragment myProductCatalogFragment;
    /**
     * Created on the first product selection and reused by later ones through changeProduct.
     * Selecting the catalog clears it, and on phones onLastStepProductSelected and
     * onScannerProductSelected clear it so that a fresh one is pushed.
     */
    private ProductDetailFragment myProductDetailFragment;
    /**
     * Non-null while an asset page opened from the sliding menu exists. resetSlideFragments only
     * drops this reference; the fragment itself is removed by back navigation.
     */
    private ProductAssetFragment myProductAssetFragment;
    private ProductPreviewFragment myProductPreviewFragment;
    private ProductPreviewListFragment myProductPreviewListFragment;
    /**
     * Second preview-list instance, created by onTabletItemSelected to show one selected item. It
     * is separate from myProductPreviewListFragment, which comes from the chooser.
     */
    private ProductPreviewListFragment myProductPreviewListItemPreviewFragment;
    private ProductScannerFragment myProductScannerFragment;
    
	//---------------------------
	//Tags to identify shown fragments
	//---------------------------
    private String actualFragmentTag;
    /**
     * Tag of the last chooser selection. actualFragmentTag follows the currently shown screen and
     * is set back to this value when Back leaves a product or scanner result.
     */
    private String lastOfficialTag;
    
	//---------------------------
	//Sliding menu
	//---------------------------
    private boolean isSliding = false;
    
	//---------------------------
	//Preview Only is ON
	//---------------------------
	private boolean isPreviewOnly = false;
	
	//---------------------------
	//Live view is on
	//---------------------------
    private boolean isLiveView = false;
    
	//---------------------------
	//Information for rotation
	//---------------------------
	private int orientation;
	
	//---------------------------
	//To get Information about ID
	//of this class
	//---------------------------
    private int mAppConfigurationID;

	//---------------------------
	//Do we have xlarge configuration
	//---------------------------
	private boolean mIsXLarge;
	
	//---------------------------
	//Broadcast Receivers
	//---------------------------
	private BroadcastReceiver mConfigurationChangedBroadcastReceiver;
	/**
	 * Each receiver is registered in onCreate and unregistered in onDestroy, so all three must be
	 * assigned before onDestroy can run.
	 */
	private BroadcastReceiver mDatabaseChangedBroadcastReceiver;
	private BroadcastReceiver mUpdateFromPushBroadcastReceiver;
	
	//---------------------------
	//Intent Filters
	//---------------------------
	private IntentFilter mConfigurationChangedIntentFilter;
	/**
	 * The database and push filters are matched against the broadcasts these receivers expect; the
	 * push action is a literal string, unlike the two application constants.
	 */
	private IntentFilter mDatabaseChangedIntentFilter;
	private IntentFilter mUpdateFromPushIntentFilter;
	
	//---------------------------
	//Type of tablet
	//---------------------------
	private int mTabletType;
	
	//---------------------------
	//Product Detail is loading...
	//---------------------------
    private boolean myProductDetailIsLoading = false;
	
	//---------------------------
	//Splitviewlayout to show catalog
	//and details at one view
	//---------------------------
	private LinearLayout splitViewLayout;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
        // The base sliding activity must be created before the sliding menu and content views
        // below are configured.
        super.onCreate(savedInstanceState);

        //---------------------------
        //Get Intent
        //---------------------------
        Intent intent = getIntent();
        // Without extras the fields keep their defaults: ID 0, not xlarge, tablet type 0 and no
        // preview-only mode. That gives the single-frame layout and the portal tag "FragmentID_0".
        if (intent.getExtras() != null) {
            Bundle b = intent.getExtras();
            mAppConfigurationID = b.getInt("AppConfigurationID");
            mIsXLarge = b.getBoolean("isXLarge");
            mTabletType = b.getInt("TabletType");
            isPreviewOnly = b.getBoolean("isPreviewOnly");
        }

        //---------------------------
        //Receiver for changed configuration
        //---------------------------
        mConfigurationChangedBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context mContext, Intent mIntent) {
                // Configuration updates are forwarded only when the broadcast item's ID equals
                // this activity's mAppConfigurationID and the portal fragment exists; all other
                // broadcasts are ignored.
                if ((mIntent != null) && (mIntent.getExtras() != null)) {
                    AppConfigurationItem itm = (AppConfigurationItem) mIntent.getExtras().getParcelable("AppConfigurationItem");
                    if (itm != null) {
                        if (itm.getItemID() == mAppConfigurationID) {
                            if (myProductPortalFragment != null) {
                                myProductPortalFragment.checkRefreshForEntries(itm.getEntries());
                            }

                        }
                    }
                }
            }
        };

        //---------------------------
        //Receiver for changed database
        //---------------------------
        mDatabaseChangedBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context mContext, final Intent mIntent) {
                // Same matching as the configuration receiver, but the entries go to the portal
                // fragment's database-change check instead.
                if ((mIntent != null) && (mIntent.getExtras() != null)) {
                    AppConfigurationItem itm = (AppConfigurationItem) mIntent.getExtras().getParcelable("AppConfigurationItem");
                    if (itm != null) {
                        if (itm.getItemID() == mAppConfigurationID) {
                            if (myProductPortalFragment != null) {
                                myProductPortalFragment.checkRefreshForDatabaseChanged(itm.getEntries());
                            }
                        }
                    }
                }
            }
        };

        //---------------------------
        //Receiver to update from push notification
        //---------------------------
        mUpdateFromPushBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context mContext, final Intent mIntent) {
                if ((mIntent != null) && (mIntent.getExtras() != null)) {
                    int appConfigID = mIntent.getExtras().getInt("AppConfigurationID");
                    // A push for configuration ID 7 looks up the fragment tagged "FragmentID_7",
                    // the same format used when chooser and portal fragments are added. IDs of 0
                    // or less, including a missing extra, are ignored.
                    if (appConfigID > 0) {
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        Fragment f = fragmentManager.findFragmentByTag(String.format("FragmentID_%d",appConfigID));
                        if (f!=null) {
                            // Only fragments implementing PABaseFragmentListener can be asked to
                            // refresh; any other fragment found under the tag is left alone.
                            if (f instanceof PABaseFragmentListener) {
                                ((PABaseFragmentListener) f).onCheckRefreshForID(appConfigID);
                            }
                        }
                    }
                }
            }
        };

        //---------------------------
        //Construct Intent Filters
        //---------------------------
        mConfigurationChangedIntentFilter  = new IntentFilter(CompanyInfoApplication.kBroadcastAppConfigurationChanged);
        mDatabaseChangedIntentFilter = new IntentFilter(CompanyInfoApplication.kBroadcastDatabaseChanged);
        mUpdateFromPushIntentFilter = new IntentFilter("de.almelor.project.android.CompanyInfo.Broadcast.UpdateFromPush");

        //---------------------------
        //Register Receiver
        //---------------------------
        this.registerReceiver(this.mConfigurationChangedBroadcastReceiver, mConfigurationChangedIntentFilter);
        this.registerReceiver(this.mDatabaseChangedBroadcastReceiver, mDatabaseChangedIntentFilter);
        this.registerReceiver(this.mUpdateFromPushBroadcastReceiver,mUpdateFromPushIntentFilter);

        //---------------------------
        //Do we have xlarge version and xlarge configuration of device
        //---------------------------
        FrameLayout frame;
        // The split layout needs both the xlarge extra and tablet type 1; any other combination
        // falls back to a single content frame.
        if (mIsXLarge && this.mTabletType == 1) {
            //---------------------------
            //Create Split View
            //---------------------------
            splitViewLayout = new LinearLayout(this);
            // Horizontal order matters: catalog frame, then divider, then details frame, left to
            // right.
            splitViewLayout.setOrientation(LinearLayout.HORIZONTAL);
            this.setContentView(splitViewLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));

            //---------------------------
            //Create Catalog View
            //---------------------------
            frame = new FrameLayout(this);
            frame.setId(R.id.CONTENT_VIEW_ID);
            // Width 0 with weight 1 here and weight 2 for the details frame splits the width left
            // after the 1px divider in a 1:2 ratio. For example, 1280px leaves 1279px, about 426px
            // for the catalog and 853px for the details.
            splitViewLayout.addView(frame, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
            //--------------------------------
            //Create Seperator for orientation
            //--------------------------------
            View v = new View(this);
            v.setBackgroundColor(getResources().getColor(R.color.default_fragment_seperator_color));
            // This tag lets onConfigurationChanged, onProductSelected, onSlideListItemPressed and
            // onPreviewDestroyed find the divider and hide or show it with the catalog.
            v.setTag(kLayoutDivider);
            splitViewLayout.addView(v, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));

            //----------------------------
            //Create Details View
            //----------------------------
            frame = new FrameLayout(this);
            // From here on, frame refers to the details frame, so the placeholder logo and
            // background pattern below go into the right-hand pane.
            frame.setId(R.id.DETAILS_VIEW_ID);
            splitViewLayout.addView(frame, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2));

            //---------------------------
            //Set initial Choosers Logo
            //---------------------------
            int resID = this.getResources().getIdentifier("ic_chooser_logo_placeholder", "drawable", this.getPackageName());
            if ((resID > 0) || (CompanyInfoApplication.getAppThemeConfiguration().getChooserLogoPlaceholder() != null)) {
                LayoutHelper.setChooserLogo(false, null, frame, this, resID);
                LayoutHelper.setBackgroundPattern(this, frame);
            }

        } else {
            //---------------------------
            //Create Catalog View
            //---------------------------
            frame = new FrameLayout(this);
            // Single-pane layout: the portal and every pushed fragment share this one container.
            frame.setId(R.id.CONTENT_VIEW_ID);
            setContentView(frame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }

        //--------------------------------
        //Determine orientation from display rotation
        //--------------------------------
        WindowManager myWinManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        // Gives an initial orientation before any configuration change arrives. Rotations 0 and
        // 180 count as landscape and 90 and 270 as portrait; onConfigurationChanged later
        // overwrites the value with the reported orientation.
        Display myDisplay = myWinManager.getDefaultDisplay();
        if (myDisplay.getRotation() == Surface.ROTATION_90) {
            orientation = Configuration.ORIENTATION_PORTRAIT;
        } else if (myDisplay.getRotation() == Surface.ROTATION_180) {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        } else if (myDisplay.getRotation() == Surface.ROTATION_270) {
            orientation = Configuration.ORIENTATION_PORTRAIT;
        } else if (myDisplay.getRotation() == Surface.ROTATION_0) {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        }

        //---------------------------
        //If Main Container ist not null
        //---------------------------
        if (frame != null) {
            FragmentManager fragmentManager = this.getSupportFragmentManager();

            //---------------------------
            //Show here fragment
            //---------------------------
            myProductPortalFragment = (ProductPortalFragment) fragmentManager.findFragmentByTag(String.format("FragmentID_%d", mAppConfigurationID));
            if (myProductPortalFragment == null) {
            myProductPortalFragment = new ProductPortalFragment();
            if (intent != null) {
                // The portal fragment receives the activity's whole extras bundle, including
                // AppConfigurationID, isXLarge, TabletType and isPreviewOnly.
                myProductPortalFragment.setArguments(intent.getExtras());
            }
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.CONTENT_VIEW_ID, myProductPortalFragment, String.format("FragmentID_%d", mAppConfigurationID));
            transaction.commit();
            // Forces the add to run right away, so the fragment is attached before pushFragment is
            // called with it on the next line.
            fragmentManager.executePendingTransactions();
            }
            // Passing true as the last argument marks the portal entry as one whose instance is
            // kept, unlike the product screens pushed later with false.
            this.pushFragment(myProductPortalFragment, String.format("FragmentID_%d", mAppConfigurationID), true);
        }

        //---------------------------
        //Create Sliding Menu
        //---------------------------
        getSlidingMenu().setShadowWidthRes(R.dimen.shadow_width);
        getSlidingMenu().setRightShadowDrawable(R.drawable.shadow_right);
        // Moves the menu behind the content at a quarter of the content's scroll speed.
        getSlidingMenu().setBehindScrollScale(0.25F);
        // Phones use a fixed offset from resources. Xlarge devices derive the offset from screen
        // width in setSlideMenuSize, which is recomputed on rotation.
        if (!mIsXLarge) {
            getSlidingMenu().setBehindOffsetRes(R.dimen.actionbar_home_width);
        } else {
            this.setSlideMenuSize(true);
        }

        // Installs the right-hand behind view that hosts the product sliding menu.
        setBehindContentView(R.layout.product_frame_right, true);
	}

    @Override
    protected void onDestroy() {
        //---------------------------
        //Unregister Broadcastreceiver
        //---------------------------
        this.unregisterReceiver(mConfigurationChangedBroadcastReceiver);
        this.unregisterReceiver(mDatabaseChangedBroadcastReceiver);
        this.unregisterReceiver(mUpdateFromPushBroadcastReceiver);

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	// Stored for onProductSelected and onSlideListItemPressed, which hide the catalog column
    	// when a live preview opens in portrait on xlarge.
    	orientation = newConfig.orientation;
    	// Only xlarge devices react, and only to a real portrait or landscape value.
    	if ((newConfig.orientation == Configuration.ORIENTATION_PORTRAIT || newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) && mIsXLarge ) {
    		
    		//---------------------------
    		//Change bounds
    		//---------------------------
            this.setSlideMenuSize(false);
    		
    		//---------------------------
    		//Refresh Slider
    		//---------------------------
    		if (myProductDetailFragment != null)
    			myProductDetailFragment.setRefreshSlider(true);
    		
    		//---------------------------
    		//Check Size of camera if
    		//live view
    		//---------------------------
    		if (myProductPreviewFragment != null && isLiveView) {
                // splitViewLayout exists only in the split layout. In portrait the catalog and
                // divider are hidden so the live camera preview takes the whole width; in
                // landscape both are shown again.
                if (splitViewLayout != null) {
                    myProductPreviewFragment.setCreatingCamera(false);

                    if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        splitViewLayout.findViewById(R.id.CONTENT_VIEW_ID).setVisibility(View.GONE);
                        splitViewLayout.findViewWithTag(kLayoutDivider).setVisibility(View.GONE);
                    } else {
                        splitViewLayout.findViewById(R.id.CONTENT_VIEW_ID).setVisibility(View.VISIBLE);
                        splitViewLayout.findViewWithTag(kLayoutDivider).setVisibility(View.VISIBLE);
                    }
                }
    		}
    	}
    	// The base class is called last, after orientation and the split columns have been
    	// updated.
    	super.onConfigurationChanged(newConfig);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a product detail is loading, every key is consumed (see the final else), so Back
        // cannot leave mid-load. The flag is cleared by onLoadingFinished, popToRoot and the
        // live-view paths.
        if (!myProductDetailIsLoading) {
            if((keyCode == KeyEvent.KEYCODE_BACK)) {
                // During a live preview, Back goes straight to default handling;
                // onPreviewDestroyed later clears the flag.
                if (myProductPreviewFragment != null && isLiveView)
                    return super.onKeyDown(keyCode, event);

                /*
				 * On XLarge the scanner is dismissed
				 * if no result is shown
				 */
                if (myProductScannerFragment != null && mIsXLarge) {
                    // On xlarge a scanner with no result is dismissed. The method then keeps
                    // going, so the checks below still apply.
                    if (!myProductScannerFragment.checkIsResult()) {
                        myProductScannerFragment.dismiss();
                    }
                }

                /*
                 * If Scanner and not xLarge is shown and
                 * result is shown, we move to last shown
                 * detail view
                 */
                if (myProductScannerFragment != null && !mIsXLarge) {
                    // On phones, a product result returns to the last chooser screen by restoring
                    // actualFragmentTag. A non-product result goes back to scanning and consumes
                    // the key. With no result, the scanner reference is dropped and handling
                    // continues.
                    if (myProductScannerFragment.checkIsResult()) {
                        if (myProductScannerFragment.checkIsProductResult()) {
                            if (myProductAssetFragment != null)
                                resetSlideFragments();

                            actualFragmentTag = lastOfficialTag;
                            return super.onKeyDown(keyCode, event);
                        } else {
                            myProductScannerFragment.returnToScan();
                            return true;
                        }
                    } else {
                        myProductScannerFragment = null;
                    }
                }

			/*
			 * User is on right sliding menu
			 * and slide is open
			 */
                if (getSlidingMenu().isRightBehindShowing()) {
                    return super.onKeyDown(keyCode, event);
                }

			/*
			 * User is on last fragment
			 * but pager is showing
			 */
                if (myProductAssetFragment != null && myProductAssetFragment.isPagerShowing()) {
                    myProductAssetFragment.setBack();
                    return true;
                }

			/*
			 * Check if we are on master screen
			 */
                ViewGroup btnContainer = null;
                // Fewer than two back-stack entries counts as the master screen. On phones the
                // title-bar buttons are cleared. On xlarge an open slide is reset and Back is
                // handled by default.
                if (!(getSlidingMenu().isRightBehindShowing()) && getSupportFragmentManager().getBackStackEntryCount() < 2) {
                    btnContainer = (ViewGroup) CompanyInfoApplication.customTitleBar.findViewById(R.id.customtitle_buttoncontainer);
                    if (btnContainer != null) {
                        if (!mIsXLarge) {
                            btnContainer.removeAllViews();
                        } else {
                            if (isSliding) {
                                isSliding = false;

                                resetSlideFragments();
                                return super.onKeyDown(keyCode, event);
                            }
                        }
                        // Reached on phones, or on xlarge when not sliding; either way the slide
                        // flag ends up false.
                        isSliding = false;
                    }
                }

			/*
			 * If last official tag is null and an asset fragment is shown
			 */
                if (lastOfficialTag == null && myProductAssetFragment != null) {
                    resetSlideFragments();
                    isSliding = false;
                    return super.onKeyDown(keyCode, event);
                }
                else if (!isSliding && lastOfficialTag != null && actualFragmentTag.equals(kProductTag) && !isLiveView) {
                    if (mIsXLarge) {
                        if (getmVisibleDetailsFragment() instanceof PreviewFragment) {
                            if (((PreviewFragment) getmVisibleDetailsFragment()).ismIsPreview()) {
                                actualFragmentTag = lastOfficialTag;
                            }
                        }
                    } else {
                        if (getMyActualFragment() instanceof PreviewFragment) {
                            if (((PreviewFragment) getMyActualFragment()).ismIsPreview()) {
                                actualFragmentTag = lastOfficialTag;
                            }
                        }
                    }

                    if (myProductDetailFragment != null) {
                        myProductDetailFragment.hideSlider();
                    }
                    return super.onKeyDown(keyCode, event);
                }

			/*
			 * Handle actual levels of caralog
			 */
                else if (myProductCatalogFragment != null && actualFragmentTag.equals(lastOfficialTag)) {

                    if (myProductCatalogFragment.getLevel() > 1) {
                        myProductCatalogFragment.setDirection(false);
                        if (mIsXLarge && myProductAssetFragment != null) {
                            resetSlideFragments();
                        }
                        return true;
                    }
                }

			/*
			 * Reset asset fragment
			 */
                if (myProductAssetFragment != null) {
                    resetSlideFragments();
                }

			/*
			 * Check PreviewListItemPreviewFragment
			 */
                if (myProductPreviewListItemPreviewFragment != null) {
                    myProductPreviewListItemPreviewFragment = null;
                }
            }
            // Every non-consumed path ends in the base activity's handling, including keys other
            // than Back.
            return super.onKeyDown(keyCode, event);
        } else {
            return true;
        }
     }

    @Override
    public void popToRoot() {
        // Phone only: title-bar buttons are cleared, catalog and preview-list fragments are told
        // to refresh and their references dropped, and the portal rebuilds its last-viewed layout
        // before the base class pops to root.
        if (!mIsXLarge) {
            ViewGroup btnContainer = (ViewGroup) CompanyInfoApplication.customTitleBar.findViewById(R.id.customtitle_buttoncontainer);
            if (btnContainer.getChildCount() > 0) {
                btnContainer.removeAllViews();
            }
            if (getSlidingMenu().isRightBehindShowing())
                this.toggle(true);

            if (myProductCatalogFragment!=null) {
                myProductCatalogFragment.refreshFromPortal();
                myProductCatalogFragment = null;
            }

            if (myProductPreviewListFragment != null) {
                myProductPreviewListFragment.switchVisiblityFromPortal();
                myProductPreviewListFragment = null;
            }

            if (myProductPortalFragment!=null) {
                myProductPortalFragment.createLastViewedLayout();
            }

            // Cleared here so that onKeyDown stops swallowing keys after returning to root.
            myProductDetailIsLoading = false;
            super.popToRoot();
        }

        // Runs on every device size, so on xlarge popToRoot only closes an open right menu.
        if (getSlidingMenu().isRightBehindShowing())
            this.toggle(true);
    }

    @Override
    protected void onResume() {
        // The title-bar buttons are hidden in onPause and shown again here, but only when the
        // container actually holds buttons.
        ViewGroup btnContainer = (ViewGroup) CompanyInfoApplication.customTitleBar.findViewById(R.id.customtitle_buttoncontainer);
        if (btnContainer.getChildCount()>0) {
            btnContainer.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        ViewGroup btnContainer = (ViewGroup) CompanyInfoApplication.customTitleBar.findViewById(R.id.customtitle_buttoncontainer);
        if (btnContainer.getChildCount()>0) {
            btnContainer.setVisibility(View.GONE);
        }

        // On xlarge an open scanner is dismissed whenever the activity pauses.
        if (myProductScannerFragment != null && mIsXLarge) {
            myProductScannerFragment.dismiss();
        }

        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        //---------------------------
        //Fragment stack is not saved
        //---------------------------
    }

    /**
     * Only forgets the asset fragment; callers that also need it off screen follow this with
     * onBackPressed or default Back handling.
     */
    private void resetSlideFragments() {
        myProductAssetFragment = null;
    }

    @SuppressLint("NewApi")
    private void setSlideMenuSize(boolean firstInit) {
        // Reads the screen width in pixels, using the older getWidth below API 13 and getSize from
        // 13 on.
        WindowManager myWinManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display myDisplay = myWinManager.getDefaultDisplay();
        int width;
        if (Build.VERSION.SDK_INT < 13) {
            width = myDisplay.getWidth();
        } else {
            Point myPoint = new Point();
            myDisplay.getSize(myPoint);
            width = myPoint.x;
        }

        if (firstInit) {
            // Offset is two thirds of the width with integer division, for example 1280px gives
            // 853. onCreate initialises with setBehindOffset; rotations adjust with
            // changeBehindOffset.
            getSlidingMenu().setBehindOffset(width * 2 / 3);
        } else {
            getSlidingMenu().changeBehindOffset(width * 2 / 3);
        }
    }

    @Override
    public void onChooserItemSelected(Fragment src, AppConfigurationItem itm) {
        if (itm != null) {
            boolean saveInstance = itm.getSaveInstance();
            FragmentManager fragmentManager = getSupportFragmentManager();

            // Both tags get the chooser fragment's tag, e.g. item 5 gives "FragmentID_5", so later
            // Back handling can return to it.
            actualFragmentTag = String.format("FragmentID_%d", itm.getItemID());
            lastOfficialTag = actualFragmentTag;
            Fragment fragment = fragmentManager.findFragmentByTag(actualFragmentTag);

            // An existing fragment is reused only when it is found and the item asks for its
            // instance to be saved; otherwise the item builds a new one.
            if (fragment == null || !itm.getSaveInstance()) {
                fragment = itm.getFragmentForContext(this,mIsXLarge);
            }

            // If the item yields no fragment, nothing is shown and no references change.
            if (fragment != null) {
                if (mIsXLarge) {
                    // On xlarge, item tablet type 4 is shown as a dialog and type 3 goes into the
                    // details pane. Any other type is pushed, with its title cleared while a
                    // details fragment is visible. These casts require the fragment to be a
                    // DialogFragment or PABaseDialogFragment.
                    if (itm.getTabletType() == 4) {
                        ((DialogFragment) fragment).setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Light_Custom_Dialog);
                        ((DialogFragment) fragment).show(getSupportFragmentManager(), actualFragmentTag);
                    } else if (itm.getTabletType() == 3) {
                        // The fourth argument is true only when this activity runs the split
                        // layout (tablet type 1).
                        showDetailsFragment(fragment, actualFragmentTag, saveInstance, mTabletType == 1, true);
                    } else {
                        if (getmVisibleDetailsFragment()!=null) {
                            ((PABaseDialogFragment) fragment).setMyTitle(null,false);
                        }
                        pushFragment(fragment, actualFragmentTag, saveInstance);
                    }
                } else {
                    // On phones the scanner is always pushed with saveInstance false, so every
                    // selection starts a fresh scanner.
                    if (!fragment.getClass().equals(ProductScannerFragment.class)) {
                        pushFragment(fragment, actualFragmentTag, saveInstance);
                    } else {
                        pushFragment(fragment, actualFragmentTag, false);
                    }
                }

                // Exact class comparisons decide which references to keep. Scanner, search,
                // catalog and favorites each drop the references that belong to the other screens.
                if (fragment.getClass().equals(ProductScannerFragment.class)) {
                    myProductScannerFragment = (ProductScannerFragment) fragment;
                    //---------------------------
                    //Drop catalog reference
                    //---------------------------
                    if (myProductCatalogFragment != null) {
                        myProductCatalogFragment = null;
                    }
                }

                if (fragment.getClass().equals(ProductSearchFragment.class)) {
                    //---------------------------
                    //Drop catalog reference
                    //---------------------------
                    if (myProductCatalogFragment != null) {
                        myProductCatalogFragment = null;
                    }

                    //---------------------------
                    //Delete Scanner
                    //---------------------------
                    if (myProductScannerFragment != null)
                        myProductScannerFragment = null;
                }

				/*
				 * Catalog selected: keep reference,
				 * drop details and assets
				 */
                if (fragment.getClass().equals(ProductCatalogFragment.class)) {
                    // A new catalog makes any previous product detail and asset page stale, so
                    // both references are dropped.
                    myProductCatalogFragment = (ProductCatalogFragment)fragment;
                    myProductDetailFragment = null;
                    myProductAssetFragment = null;

                    //---------------------------
                    //Remove Scanner
                    //---------------------------
                    if (myProductScannerFragment != null) {
                        myProductScannerFragment = null;
                    }
                }

                if (fragment.getClass().equals(ProductFavoritesFragment.class)) {
                    //---------------------------
                    //Drop catalog reference
                    //---------------------------
                    if (myProductCatalogFragment != null) {
                        myProductCatalogFragment = null;
                    }

                    //---------------------------
                    //Delete Scanner
                    //---------------------------
                    if (myProductScannerFragment!=null)
                        myProductScannerFragment = null;
                }

                if (fragment.getClass().equals(ProductPreviewListFragment.class)) {
                    // Kept so that popToRoot can switch its visibility on phones.
                    myProductPreviewListFragment = (ProductPreviewListFragment)fragment;
                }
            }
        }
    }

    @Override
    public void onChooserFragmentInvalidate(Fragment src, AppConfigurationItem itm) {
        if (itm != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Finds the chooser's fragment by the same "FragmentID_<id>" tag and asks it to
            // refresh, if it supports PABaseFragmentListener.
            Fragment f = fragmentManager.findFragmentByTag(String.format("FragmentID_%d",itm.getItemID()));
            if (f!=null) {
                if (f instanceof PABaseFragmentListener) {
                    ((PABaseFragmentListener)f).onNeedsRefresh(itm);
                }
            }
        }
    }

    /**
     * Remembers the last selected product's URL so that a live view opened from the sliding menu
     * can pass it on.
     */
    private String actualDetailURL;
    /**
     * Normal mode opens or updates the product detail fragment and marks it as loading.
     * Preview-only mode skips the detail screen and opens a live preview directly.
     */
    private void onProductSelected(int id, String detailURL, boolean isArticleNumber) {
        actualDetailURL = detailURL;

        if (!isPreviewOnly) {
            // Closes an open live view first: two back presses when the preview fragment is not in
            // preview mode, otherwise one.
            if ((isLiveView)) {
                if (!myProductPreviewFragment.ismIsPreview()) {
                    onBackPressed();
                }

                onBackPressed();
                isLiveView = false;
            }

            // Makes onKeyDown swallow every key until onLoadingFinished clears the flag.
            myProductDetailIsLoading = true;
            resetSlideFragments();

            // On xlarge the detail goes into the details pane, so actualFragmentTag keeps the
            // chooser's tag.
            if (!mIsXLarge) {
                actualFragmentTag = kProductTag;
            }

            /*
             * Check if we already have an object
             * of detailviewfragment
             */
            ProductDetailFragment detailFragment = myProductDetailFragment;

            // First selection: the ID, URL and size flag travel as arguments. Later selections
            // reuse the same fragment through changeProduct.
            if (detailFragment == null) {
                Bundle myBundle = new Bundle();
                myBundle.putInt("ProductID", id);
                myBundle.putString("DetailURL", detailURL);
                myBundle.putBoolean("isXLarge", mIsXLarge);
                detailFragment = new ProductDetailFragment();
                detailFragment.setArguments(myBundle);
                myProductDetailFragment = detailFragment;
                myProductDetailFragment.setArticleNumber(isArticleNumber);

                if (mIsXLarge) {
                    // Arguments are saveInstance false, split true and a final false, unlike the
                    // other details-pane calls, which pass true.
                    showDetailsFragment(detailFragment, kProductTag, false, true, false);
                } else {
                    pushFragment(detailFragment, actualFragmentTag, false);
                }

            } else {
			        /*
                     * If isSlidingEnabled
			         */
                if (mIsXLarge && isSliding) {
                    isSliding = false;
                    onBackPressed();
                }

                myProductDetailFragment.setArticleNumber(isArticleNumber);

                detailFragment.changeProduct(id, detailURL);
                // On xlarge the fragment already in the pane just shows the new product; phones
                // push it again.
                if (!mIsXLarge) {
                    pushFragment(detailFragment, actualFragmentTag, false);
                }
            }
        } else {
            // In portrait on xlarge the catalog and divider are hidden so the preview fills the
            // screen; onPreviewDestroyed shows them again.
            if (mIsXLarge && orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (splitViewLayout != null) {
                    splitViewLayout.findViewById(R.id.CONTENT_VIEW_ID).setVisibility(View.GONE);
                    splitViewLayout.findViewWithTag(kLayoutDivider).setVisibility(View.GONE);
                }
            }

            myProductDetailIsLoading = false;

            if (!mIsXLarge) {
                actualFragmentTag = kProductTag;
            }

            // Set before the preview is shown, so that Back during the preview goes straight to
            // default handling.
            isLiveView = true;
            Bundle myBundle = new Bundle();
            myBundle.putInt("ProductID", id);
            myBundle.putString("DetailURL", detailURL);

            myBundle.putBoolean("isXLarge", mIsXLarge);
            myProductPreviewFragment = new ProductPreviewFragment();
            myProductPreviewFragment.setArguments(myBundle);
            if (mIsXLarge) {
                showDetailsFragment(myProductPreviewFragment,kProductTag, false, true, true);
            } else {
                pushFragment(myProductPreviewFragment, actualFragmentTag, false);
            }
        }
    }

    @Override
    public void onSlideListItemPressed(ProductSlidingFragment.ListObjectItem myItem) {
        // Closes the menu before acting on the item.
        this.toggle(true);
        // Fragment 0 with ID 0 returns to the current product: an open live view and any slide are
        // popped.
        if (myItem.getFragment() == 0 && myItem.getId() == 0) {
            if (isLiveView) {
                onBackPressed();
                isLiveView = false;
            }

            if (isSliding) {
                isSliding = false;
                resetSlideFragments();
                onBackPressed();
            }
        }
        else if (myItem.getFragment() == 0 && myItem.getId() != 0) {
            if (isLiveView) {
                onBackPressed();
                isLiveView = false;
            }
            if (isSliding && (!mIsXLarge || myProductDetailFragment == null)) {
                isSliding = false;
            }
            isLiveView = false;

            onProductSelected(myItem.getId(), myItem.getDetailURL(), false);
        }

        else if (myItem.getFragment() == kLiveViewID) {
            if (mIsXLarge && orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (splitViewLayout != null) {
                    splitViewLayout.findViewById(R.id.CONTENT_VIEW_ID).setVisibility(View.GONE);
                    splitViewLayout.findViewWithTag(kLayoutDivider).setVisibility(View.GONE);
                }
            }

            if (isSliding && myProductAssetFragment != null) {
                isSliding = false;
                onBackPressed();
            }

            myProductDetailIsLoading = false;
            resetSlideFragments();

            if (!mIsXLarge) {
                // Same value as kProductTag.
                actualFragmentTag = "Fragment_Product";
            }

            Bundle myBundle = new Bundle();
            myBundle.putInt("ProductID", myItem.getProductId());

            myBundle.putString("DetailURL", actualDetailURL);
            myBundle.putBoolean("isXLarge", mIsXLarge);
            myProductPreviewFragment = new ProductPreviewFragment();
            myProductPreviewFragment.setArguments(myBundle);

            isLiveView = true;

            if (mIsXLarge)
                showDetailsFragment(myProductPreviewFragment, kFragmentPreviewTag, false, true, true);
            else
                pushFragment(myProductPreviewFragment, kFragmentPreviewTag, false);
        }

        else {
            if ((isLiveView)) {
                if (!myProductPreviewFragment.ismIsPreview()) {
                    onBackPressed();
                }

                onBackPressed();
                isLiveView = false;
            }

            // Marks the slide as open, so Back and the next product selection pop the asset page
            // first.
            isSliding = true;

            if (myProductAssetFragment == null) {
                myProductAssetFragment = new ProductAssetFragment();
                Bundle myBundle = new Bundle();
                myBundle.putInt("ProductID", myItem.getProductId());
                myProductAssetFragment.setArguments(myBundle);
                myProductAssetFragment.setActualSelection(myItem.getFragment());
                if (mIsXLarge)
                    showDetailsFragment(myProductAssetFragment, "FRAGMENT_SLIDE", false, true, true);
                else
                    pushFragment(myProductAssetFragment, "FRAGMENT_SLIDE", false);
            } else {
                myProductAssetFragment.changeExistingSelection(myItem.getFragment());
            }
        }
    }

    @Override
    public void onLastStepProductSelected(int id, String detailURL) {
        // On phones the detail reference is dropped, so onProductSelected creates and pushes a new
        // fragment; on xlarge the one in the pane is reused.
        if (myProductDetailFragment != null && !mIsXLarge) {
            myProductDetailFragment = null;
        }
        onProductSelected(id, detailURL, false);
    }

    @Override
    public void onLoadingFinished() {
        /*
		 * Create History Layout
		 */
        if (mIsXLarge && myProductPortalFragment != null) {
            // On xlarge the portal's last-viewed layout is rebuilt once a product has loaded,
            // since the catalog pane stays visible.
            myProductPortalFragment.createLastViewedLayout();
        }

        // Ends the loading state that started in onProductSelected, so keys are handled again.
        myProductDetailIsLoading = false;
    }

    @Override
    public void onPreviewDestroyed() {
        // Runs only once per live view, restoring the catalog column and divider that were hidden
        // for the preview in portrait.
        if (isLiveView) {
            isLiveView = false;
            if (mIsXLarge) {
                if (splitViewLayout != null) {
                    splitViewLayout.findViewById(R.id.CONTENT_VIEW_ID).setVisibility(View.VISIBLE);
                    splitViewLayout.findViewWithTag(kLayoutDivider).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onScannerProductSelected(int id, String detailUrl, boolean isArticleNumber) {
        // Same handling as onLastStepProductSelected, but passes on whether the scanned value was
        // an article number.
        if (myProductDetailFragment != null && !mIsXLarge) {
            myProductDetailFragment = null;
        }
        onProductSelected(id, detailUrl, isArticleNumber);
    }

    @Override
    public void onTabletItemSelected(PreviewItem mySelectedItem) {
        // An open single-item preview just switches items; otherwise a new one is created with the
        // item as a parcelable argument and shown in the details pane or pushed.
        if (myProductPreviewListItemPreviewFragment != null) {
            myProductPreviewListItemPreviewFragment.changeItemToShow(mySelectedItem);
        }
        else
        {
            Bundle myBundle = new Bundle();
            myBundle.putParcelable("ProductPreviewListPreviewItem", mySelectedItem);
            myProductPreviewListItemPreviewFragment = new ProductPreviewListFragment();
            myProductPreviewListItemPreviewFragment.setArguments(myBundle);
            if (mIsXLarge) {
                showDetailsFragment(myProductPreviewListItemPreviewFragment, "FRAGMENT_PREVIEW_ITEMPREVIEW", false, true, true);
            } else {
                pushFragment(myProductPreviewListItemPreviewFragment, "FRAGMENT_PREVIEW_ITEMPREVIEW", false);
            }
        }
    }
}
