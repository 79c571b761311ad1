/*
 * Shows a gallery as a grid of thumbnails that switches to a full-screen pager when an item is
 * tapped. Its arguments hold either a config URL, which is parsed in the background by
 * GalleryItemXMLHandler into items and a thumbnail size, or a plain list of image URLs. Both paths
 * end in loadPictureConfiguration, which finds the grid and pager views, gives each item an ID
 * from the static assetID counter, and then has createPictureLayout install the adapters. The
 * isPictureProcessed flag makes that setup run once per view or parsed list. Back presses close
 * the pager before falling through to the base dialog.
 */
package de.almelor.project.android.CompanyInfo.Gallery;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import de.almelor.lib.android.AlmeLor.Helper.PAHelper;
import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.lib.android.AlmeLor.PAViewPager.PAViewPager;
import de.almelor.lib.android.AlmeLor.XMLParser.PABaseXMLParser;
import de.almelor.project.android.CompanyInfo.BaseDialogFragment;
import de.almelor.project.android.CompanyInfo.Configuration.AppConfigurationItem;
import de.almelor.project.android.CompanyInfo.R;

import java.util.ArrayList;
import java.util.List;

public class GalleryFragment extends BaseDialogFragment {
	/**
	 * Format strings for view tags, filled with an item's asset ID, so image loader callbacks can
	 * find the matching page views in the pager.
	 */
	public static final String kImageNotFoundTag = "ImageNotFoundID_%s";
	public static final String kImageTag = "ImageID_%s";
	public static final String kXLarge = "XLarge";
	public static final String kAppConfigurationID = "AppConfigurationID";
	public static final String kImageURLs = "ImageURLs";
	public static final String kConfigURL = "ConfigURL";
	private ViewGroup mContentView;
	private boolean mIsXLarge;
	protected int mAppConfigurationID;
	/**
	 * Static counter shared by every instance in the process: each item set up in
	 * loadPictureConfiguration takes the next value, so tags stay unique across fragments and
	 * refreshes.
	 */
	public static int assetID = 20000;
	private GridView myGridView;
	private PAViewPager myViewPager;
	private int imageSize;
	private String myConfigURL;
	private List<GalleryItem> myGalleryItemList;
	/**
	 * Set only by onCreateView and never cleared, so once a config URL has been seen the instance
	 * keeps using the XML path.
	 */
	private boolean isURL = false;
	private List<String> myImageUrlList;
	
	private boolean isPictureProcessed = false;
	
	/**
	 * Returns false before loadPictureConfiguration has found the pager, as well as when the pager
	 * is hidden.
	 */
	public boolean isPagerShowing() {
		boolean pagerIsShowing = false;
		if (myViewPager != null && myViewPager.getVisibility() == ViewGroup.VISIBLE) {
			pagerIsShowing = true;
		}
		return pagerIsShowing;
	}
	
	/**
	 * Requires loadPictureConfiguration to have run, since both views are looked up there.
	 */
	public void setBack() {
		myViewPager.setVisibility(ViewGroup.GONE);
		myGridView.setVisibility(ViewGroup.VISIBLE);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = (ViewGroup) inflater.inflate(R.layout.fragment_gallery, container, false);
		// Cleared for every newly inflated view so the grid and pager are looked up again in the
		// new layout.
		isPictureProcessed = false;
		if (null != mContentView) {
			Bundle args = getArguments();
			if (null != args) {
				mIsXLarge = args.getBoolean(kXLarge);
				mAppConfigurationID = args.getInt(kAppConfigurationID);
				// A config URL takes precedence: when both arguments are present, ImageURLs is
				// ignored.
				if (args.getString(kConfigURL) != null) {
					isURL = true;
					myConfigURL = args.getString(kConfigURL);
				} else if (args.getStringArrayList(kImageURLs) != null && !isURL) {
					myImageUrlList = args.getStringArrayList(kImageURLs);
				}
				// Content is loaded only when arguments were supplied; without them the grid stays
				// empty.
				refreshContent();
			}
		}
		return mContentView;
	}
	
	@Override
	public void onNeedsRefresh(Object itm) {
		super.onNeedsRefresh(itm);
		// Only an exact AppConfigurationItem triggers a reload; other objects and subclasses are
		// ignored.
		if (itm != null && itm.getClass().equals(AppConfigurationItem.class)) {
			refreshContent();
		}
	}
	
	@Override
	public boolean onBackPressed() {
		// While the pager shows, the press only returns to the grid and reports false; otherwise
		// the base class decides.
		boolean sendSuperBack = false;
		if (isPagerShowing()) {
			setBack();
			sendSuperBack = false;
		} else {
			sendSuperBack = super.onBackPressed();
		}
		return sendSuperBack;
	}
	
	protected void refreshContent() {
		loadConfiguration();
	}
	
	private void loadConfiguration() {
		if (isURL) {
			PABaseXMLParser parser = new PABaseXMLParser(myConfigURL, getActivity());
			parser.setConnectionType(0);
			GalleryItemXMLHandler galleryXMLHandler = new GalleryItemXMLHandler();
			parser.setXMLHandler(galleryXMLHandler);
			parser.setOnBaseXMLParserStateChangedListener(new PABaseXMLParser.OnBaseXMLParserStateChangedListener() {
				
				@Override
				public void onBaseXMLParserDidFinish(PABaseXMLParser parser) {
					// The thumbnail size is picked for tablet or phone by the XLarge argument, and
					// the flag is cleared so the freshly parsed list receives asset IDs before the
					// grid is rebuilt.
					GalleryItemXMLHandler handler = (GalleryItemXMLHandler) parser.getXMLHandler();
					imageSize = handler.getSize(mIsXLarge);
					myGalleryItemList = handler.getMyGalleryItemList();
					isPictureProcessed = false;
					loadPictureConfiguration();
				}
				
				@Override
				public void onBaseXMLParserDidFail(PABaseXMLParser parser) {
					// A failed parse is only logged; the grid keeps whatever it showed before.
					PALogger.LogMessage(Log.DEBUG, "ProductConfiguratorFragment", "ProductConfigurationXMLParser didFail");
				}
			});
			parser.parse();
		} else {
			loadPictureConfiguration();
		}
	}
	
	private void createPictureLayout() {
		// Each tap builds a new pager adapter over the same list and opens it at the tapped
		// position, so grid index and page index match.
		myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				myViewPager.setVisibility(ViewGroup.VISIBLE);
				myViewPager.setAdapter(new GallerySharedMethods.ImagePagerAdapter(myGalleryItemList, getActivity()));
				myViewPager.setCurrentItem(position);
				myGridView.setVisibility(ViewGroup.GONE);
			}
		});
		myGridView.setAdapter(new GallerySharedMethods.ImageAdapter(getActivity(), myGalleryItemList, imageSize));
	}
	
	private void loadPictureConfiguration() {
		// Runs once per view and per parsed list, so a refresh of the ImageURLs list neither
		// rebuilds the list nor consumes new asset IDs. The grid adapter is still recreated every time.
		if (!isPictureProcessed) {
			myGridView = (GridView) mContentView.findViewById(R.id.gallery_PictureGridView);
			myViewPager = (PAViewPager) mContentView.findViewById(R.id.gallery_PicturePagerView);
			myViewPager.setPageMargin(PAHelper.dpToPx(10, getActivity()));
			PAHelper.disableOverscroll(myViewPager);
			// For plain URL lists the items are built here; e.g. three URLs with the counter at
			// 20000 get IDs 20000, 20001 and 20002, leaving the counter at 20003.
			if (!isURL) {
				myGalleryItemList = new ArrayList<GalleryItem>();
				for (int i = 0; i < myImageUrlList.size(); i++) {
					GalleryItem myGalleryItem = new GalleryItem();
					myGalleryItem.setImageURL(myImageUrlList.get(i));
					myGalleryItem.setAssetID(assetID);
					myGalleryItemList.add(myGalleryItem);
					assetID++;
				}
			} else {
				// Parsed items already carry URLs and titles from the XML, so only their asset IDs
				// are assigned.
				for (int i = 0; i < myGalleryItemList.size(); i++) {
					GalleryItem myGalleryItem = myGalleryItemList.get(i);
					myGalleryItem.setAssetID(assetID);
					assetID++;
				}
			}
			isPictureProcessed = true;
		}
		createPictureLayout();
	}
	
}
