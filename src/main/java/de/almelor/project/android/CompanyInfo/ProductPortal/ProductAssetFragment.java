/*
 * Shows a product's assets in three switchable sections, pictures in a grid with a full-screen
 * pager, downloadable files, and videos. onCreateView reads the product ID from the arguments and
 * loads the current section. Each section loader first switches container visibility. On its first
 * run it looks up its views, wires listeners and reads rows through one join query filtered by
 * product, asset type and device language into a cached list. It then builds a fresh adapter over
 * that list. Switching sections later through changeExistingSelection closes the picture pager. It
 * then either loads the new section or only toggles visibility.
 */
package de.almelor.project.android.CompanyInfo.ProductPortal;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import de.almelor.lib.android.AlmeLor.BaseListView.PABaseListView;
import de.almelor.lib.android.AlmeLor.Helper.PAHelper;
import de.almelor.lib.android.AlmeLor.PAViewPager.PAViewPager;
import de.almelor.project.android.CompanyInfo.BaseDialogFragment;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.Files.FileItem;
import de.almelor.project.android.CompanyInfo.Files.FilesSharedMethods;
import de.almelor.project.android.CompanyInfo.Gallery.GalleryItem;
import de.almelor.project.android.CompanyInfo.Gallery.GallerySharedMethods;
import de.almelor.project.android.CompanyInfo.Helper.LayoutHelper;
import de.almelor.project.android.CompanyInfo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows the picture, file and video assets of one product, with one section visible at a time.
 * Each section reads the database only once per created view.
 */
public  class ProductAssetFragment  extends BaseDialogFragment
{
	/**
	 * Argument key for the product ID; when the bundle lacks it, getInt yields 0.
	 */
	public final static String kProductID = "ProductID";
	/**
	 * These section codes double as the assetTypeId value in the asset query; any other selection
	 * value falls through to the picture loader.
	 */
	public static final int kPicture = 1;
	public static final int kFile = 2;
	public static final int kVideo = 3;

	private int myProductID = 0;
	private ViewGroup mContentView;
	private GridView myGridView;
	private PAViewPager myViewPager;
	private List<GalleryItem> myImageItemList;
	private FilesSharedMethods.FilesListViewAdapter mAdapter;
	private PABaseListView mList;
	private List<FileItem> myFileItemList;
	private FilesSharedMethods.FilesListViewAdapter mVideoAdapter;
	private PABaseListView mVideoList;
	private List<FileItem> myVideoItemList;
	
	/**
	 * Set through setActualSelection before the view is created to choose which section loads
	 * first.
	 */
	private int actualSelection = kPicture;
	
	/**
	 * Once a flag is set, that section's views stay wired and its rows stay cached until the view
	 * is created again. Later loads
	 * only rebuild the adapter.
	 */
	private boolean isPictureProcessed = false;
	private boolean isFileProcessed = false;
	private boolean isVideoProcessed = false;
	
	/**
	 * False until the picture section has been loaded, because the pager reference is only looked
	 * up there.
	 */
	public boolean isPagerShowing()
	{
		boolean myOut = false;
		if((myViewPager != null) && (myViewPager.getVisibility() == View.VISIBLE))
		{
			myOut = true;
		}
		return(myOut);
	}

	/**
	 * Requires the picture section to have been loaded, since both views are assigned in
	 * loadPictureConfiguration; it undoes the grid click in createPictureLayout.
	 */
	public void setBack()
	{
		myViewPager.setVisibility(View.GONE);
		myGridView.setVisibility(View.VISIBLE);
	}
	public void setActualSelection(int argActualSelection)
	{
		this.actualSelection = argActualSelection;
	}

	/**
	 * Hiding the pager first means a later return to pictures shows the grid; a call with the
	 * current selection does nothing.
	 */
	public void changeExistingSelection(int argNewSelection)
	{
		if(this.actualSelection != argNewSelection)
		{
			this.actualSelection = argNewSelection;
			if(isPagerShowing())
			{
				setBack();
			}
			checkAvailability();
		}
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater argInflator, final ViewGroup argContainer, final Bundle argSavedInstanceState)
	{
		// A new view hierarchy is inflated here, so the cached view references belong to the old
		// one; clearing the flags makes each section look up its views and query again.
		isPictureProcessed = false;
		isFileProcessed = false;
		isVideoProcessed = false;
		mContentView = (ViewGroup) argInflator.inflate(R.layout.fragment_product_asset, argContainer, false);

        LayoutHelper.setGradientBackDrawable(mContentView);

		// Content is loaded only when arguments are present; without them nothing is shown and
		// myProductID keeps its previous value.
		if (mContentView != null)
		{
			final Bundle myArgumentBundle = getArguments();
			if (myArgumentBundle != null)
			{
				myProductID = myArgumentBundle.getInt(kProductID);
				refreshContent();	
			}
		}
		return(mContentView);
	}

	@Override
	public void onNeedsRefresh(final Object argItem)
	{
		super.onNeedsRefresh(argItem);
		if (argItem != null)
		{
			// Reacts only when the item's runtime class is exactly this fragment class, not a
			// subclass.
			if (argItem.getClass().equals(ProductAssetFragment.class))
			{
				refreshContent();
			}
		}
	}
	
	protected void refreshContent()
	{
		loadConfiguration();
	}

	private void loadConfiguration()
	{
		if(actualSelection == kFile)
			loadFileConfiguration();
		else if(actualSelection == kVideo)
			loadVideoConfiguration();
		else
			loadPictureConfiguration();
	}

	private void loadPictureConfiguration()
	{
		//Load the available asset's
		changeVisibility(actualSelection);
		if(!isPictureProcessed)
		{
			myGridView  = (GridView) mContentView.findViewById(R.id.product_PictureGridView);
			myViewPager = (PAViewPager) mContentView.findViewById(R.id.product_PicturePagerView);
			myViewPager.setPageMargin(PAHelper.dpToPx(10, getActivity())); // Use 10dp
            PAHelper.disableOverscroll(myViewPager);

			// Order matches the placeholders: product ID, asset type, language code. For product
			// 42 on a German-language device this is {"42", "1", "de"}.
			final String[] mySelectionArgs = new String[]{  Integer.toString(myProductID),
					    Integer.toString(kPicture),
					    Locale.getDefault().getLanguage()
					  };
			// Load available asset
			myImageItemList = new ArrayList<GalleryItem>();
			// The list is created before the query, so a product without pictures yields an empty
			// list for the adapters.
			final Cursor myCursor = CompanyInfoApplication.companyInfoDatabase.rawQuery(
					"SELECT AssetItem.URL, AssetItem.filename, AssetItem.filesize, AssetItem.mimetype, AssetItem.thumbnailURL, AssetItem.assetId, AssetItem.showName, AssetItem.bitmask FROM AssetItem, ProdCatAssetRelation WHERE ProdCatAssetRelation.productID = ?  AND ProdCatAssetRelation.assetID = AssetItem.assetId AND AssetItem.assetTypeId = ?  AND AssetItem.language = ? ", mySelectionArgs);
			if(myCursor.getCount() > 0)
			{
				myCursor.moveToFirst();
				while (!myCursor.isAfterLast())
				{
					final GalleryItem myImageListItem = new GalleryItem();
					// Pictures use only the URL in column 0 and the assetId in column 5.
					myImageListItem.setImageURL(myCursor.getString(0));
					myImageListItem.setAssetID(myCursor.getInt(5));
					myImageItemList.add(myImageListItem);
					myCursor.moveToNext();
				}
			}
			myCursor.close();
			
			isPictureProcessed = true;
		}
		
		createPictureLayout();			
	}

	private void loadFileConfiguration()
	{
		//Load the available asset's
		changeVisibility(actualSelection);
		if(!isFileProcessed)
		{
			mList = (PABaseListView) mContentView.findViewById(R.id.productAsset_files_listView);

			//Set Refresh Event Listeners for list views
			if (mList != null)
			{
				mList.setOnRefreshListener(new PABaseListView.OnRefreshListener()
				{
					@Override
					public void onRefresh()
					{
						// Pull-to-refresh calls the loader again, but with the flag already set it
						// skips the query and only rebuilds the adapter over the cached list.
						loadFileConfiguration();
					}
				});

				//Set layout of pull to refresh views
				mList.setEnablePullToRefresh(true);
				mList.setPullToRefreshBarrier(PABaseListView.kBarrierNone);

				ListView lst = mList.getListView();
				if (lst != null)
				{
					//Set OnClick Event Listeners for list views
					lst.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{
						public void onItemClick(final AdapterView<?> parent, View argView, final int position, final long id)
						{
							FileItem itm = (FileItem) parent.getAdapter().getItem(position);
							if (itm != null && itm.getLink() != null)
							{
								// The local copy sits in the files directory under a name taken
								// from the link; it opens only when it exists and no download is
								// running. Otherwise the row's button starts the file operations,
								// which receive the current mAdapter.
								File targetFile = new File(FilesSharedMethods.getFilesDirectoryPath(getActivity()),FilesSharedMethods.getFileNameFromURL(itm.getLink()));
								if (targetFile.exists() && !itm.getIsDownLoadProcessing())
									FilesSharedMethods.openFile(targetFile,itm,getActivity());
								else
								{
									Button btn = (Button) argView.findViewById(R.id.files_button);
                                    LayoutHelper.setStateSelectorOldChooserButtonDrawable(btn,getActivity());

									if (btn != null)
										FilesSharedMethods.processFileItemOperations(itm,btn,getActivity(),mAdapter);
								}
							}
						}
					});
				}
			}
			final String[] mySelectionArgs = new String[]{  Integer.toString(myProductID),
					Integer.toString(kFile),
					Locale.getDefault().getLanguage()
			};

			// Load available asset
			final Cursor myCursor = CompanyInfoApplication.companyInfoDatabase.rawQuery(
					"SELECT AssetItem.URL, AssetItem.filename, AssetItem.filesize, AssetItem.mimetype, AssetItem.thumbnailURL, AssetItem.assetId, AssetItem.showName, AssetItem.bitmask FROM AssetItem, ProdCatAssetRelation WHERE ProdCatAssetRelation.productID = ?  AND ProdCatAssetRelation.assetID = AssetItem.assetId AND AssetItem.assetTypeId = ?  AND AssetItem.language = ? ", mySelectionArgs);
			if(myCursor.getCount() > 0)
			{
				// The list is replaced only when the query returns rows; with none, the field
				// keeps whatever it held before.
				myFileItemList = new ArrayList<FileItem>();
				myCursor.moveToFirst();
				while (!myCursor.isAfterLast())
				{
					FileItem myFileItem = new FileItem();
					myFileItem.setLink(myCursor.getString(0));
					// The title prefers showName in column 6 when it is non-empty, and otherwise
					// uses the filename in column 1.
					if(myCursor.getString(6) != null && !myCursor.getString(6).equals(""))
						myFileItem.setTitle(myCursor.getString(6));
					else
						myFileItem.setTitle(myCursor.getString(1));
					// Files take the size text from column 2, the type from mimetype in column 3
					// and the thumbnail from column 4.
					myFileItem.setmSizeText(myCursor.getString(2));
					myFileItem.setType(myCursor.getString(3));
					myFileItem.setImageURL(myCursor.getString(4));
					myFileItemList.add(myFileItem);
					myCursor.moveToNext();
				}
			}
			myCursor.close();
			
			isFileProcessed = true;
		}
		
		createFileLayout();
	}

	private void loadVideoConfiguration()
	{
		//Load the available asset's
		changeVisibility(actualSelection);
		if(!isVideoProcessed)
		{
			mVideoList = (PABaseListView) mContentView.findViewById(R.id.productAsset_videos_listView);

			//Set Refresh Event Listeners for list views
			if (mVideoList != null)
			{
				mVideoList.setOnRefreshListener(new PABaseListView.OnRefreshListener()
				{
					@Override
					public void onRefresh()
					{
						// As with files, a refresh after the first load reuses the cached rows and
						// only builds a new adapter.
						loadVideoConfiguration();
					}
				});

				//Set layout of pull to refresh views
				mVideoList.setEnablePullToRefresh(true);
				mVideoList.setPullToRefreshBarrier(PABaseListView.kBarrierNone);

				ListView lst = mVideoList.getListView();
				if (lst != null)
				{
					//Set OnClick Event Listeners for list views
					lst.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{
						@Override
						public void onItemClick(final AdapterView<?> parent, View argView, final int position, final long id)
						{
							FileItem itm = (FileItem)parent.getAdapter().getItem(position);
							if(itm != null && itm.getLink() != null)
							{
								// A video tap needs only a link; opening is handed to
								// openFileProductVideo, with no local-file check here.
								FilesSharedMethods.openFileProductVideo(itm,getActivity());
							}
						}
					});
				}
			}
			
			final String[] mySelectionArgs = new String[]{  Integer.toString(myProductID),
	                Integer.toString(kVideo),
	                Locale.getDefault().getLanguage()
					};
			
			// Load available asset
			final Cursor myCursor = CompanyInfoApplication.companyInfoDatabase.rawQuery(
					"SELECT AssetItem.URL, AssetItem.filename, AssetItem.filesize, AssetItem.mimetype, AssetItem.thumbnailURL, AssetItem.assetId, AssetItem.showName, AssetItem.bitmask FROM AssetItem, ProdCatAssetRelation WHERE ProdCatAssetRelation.productID = ?  AND ProdCatAssetRelation.assetID = AssetItem.assetId AND AssetItem.assetTypeId = ?  AND AssetItem.language = ? ", mySelectionArgs);
			if(myCursor.getCount() > 0)
			{
				// Replaced only when rows exist, so an empty result keeps the earlier value.
				myVideoItemList = new ArrayList<FileItem>();
				myCursor.moveToFirst();
				while (!myCursor.isAfterLast())
				{
					FileItem myFileItem = new FileItem();
					myFileItem.setLink(myCursor.getString(0));
					if(myCursor.getString(6) != null && !myCursor.getString(6).equals(""))
						myFileItem.setTitle(myCursor.getString(6));
					else
						myFileItem.setTitle(myCursor.getString(1));
					// Videos put the filesize in the subtitle and take their type from the
					// filename column, not from mimetype.
					myFileItem.setSubtitle(myCursor.getString(2));
					myFileItem.setType(myCursor.getString(1));
					myFileItem.setImageURL(myCursor.getString(4));
					myVideoItemList.add(myFileItem);
					myCursor.moveToNext();
				}
			}
			myCursor.close();
			
			isVideoProcessed = true;
		}
		
		createVideoLayout();
	}

	/**
	 * Runs on every picture load, so the click listener and grid adapter are replaced each time
	 * over the same cached list.
	 */
	private void createPictureLayout()
	{
		myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
			{
				// The pager receives a new adapter over the grid's list and opens at the tapped
				// index, so page n matches grid cell n.
				myViewPager.setVisibility(View.VISIBLE);
				myViewPager.setAdapter(new GallerySharedMethods.ImagePagerAdapter(myImageItemList,getActivity()));
				myViewPager.setCurrentItem(position);
				myGridView.setVisibility(View.GONE);
			}
		});
		
		myGridView.setAdapter(new GallerySharedMethods.ImageAdapter(getActivity(), myImageItemList, 0));
	}
	
	private void createFileLayout()
	{
		// mAdapter is reassigned on each load, and the file click handler reads the field at click
		// time, so it always gets the newest adapter.
		mAdapter = new FilesSharedMethods.FilesListViewAdapter(getActivity(),R.layout.row_files,myFileItemList);
		mList.getListView().setAdapter(mAdapter);
	}
	
	private void createVideoLayout()
	{
		mVideoAdapter = new FilesSharedMethods.FilesListViewAdapter(getActivity(),R.layout.row_files,myVideoItemList);
		mVideoList.getListView().setAdapter(mVideoAdapter);
	}
	
	/**
	 * Shows exactly the container whose code equals partToShow and hides the others; a container
	 * missing from the layout is skipped. For kVideo the picture and file containers go GONE and
	 * the video container becomes VISIBLE. A value outside 1 to 3 hides all three.
	 */
	private void changeVisibility(int partToShow)
	{
		if(actualSelection != partToShow)
			actualSelection = partToShow;
		
		RelativeLayout myPictureContainer = (RelativeLayout) mContentView.findViewById(R.id.productAsset_pictureContainer);
		RelativeLayout myFileContainer = (RelativeLayout) mContentView.findViewById(R.id.productAsset_fileContainer);
		RelativeLayout myVideoContainer = (RelativeLayout) mContentView.findViewById(R.id.productAsset_videoContainer);
		if(myPictureContainer != null)
		{
			switch (partToShow)
	        {
	            case kPicture:
	            	myPictureContainer.setVisibility(View.VISIBLE);
	                break;
	            default:
	            	myPictureContainer.setVisibility(View.GONE);
	                break;
	        }
		}
		if(myFileContainer != null)
		{
			switch (partToShow)
	        {
	            case kFile:
	            	myFileContainer.setVisibility(View.VISIBLE);
	                break;
	            default:
	            	myFileContainer.setVisibility(View.GONE);
	                break;
	        }
		}
		if(myVideoContainer != null)
		{
			switch (partToShow)
	        {
	            case kVideo:
	            	myVideoContainer.setVisibility(View.VISIBLE);
	                break;
	            default:
	            	myVideoContainer.setVisibility(View.GONE);
	                break;
	        }
		}
	}
	
	/**
	 * The first visit to a section loads it. Later visits only toggle visibility and keep the
	 * existing adapter, unlike refreshContent, which always rebuilds it.
	 */
	private void checkAvailability()
	{
		if(actualSelection ==  kFile)
		{
			if(!isFileProcessed)
			{
				loadFileConfiguration();
			}
			else
			{
				changeVisibility(actualSelection);
			}
		}
		else if(actualSelection ==  kVideo)
		{
			if(!isVideoProcessed)
			{
				loadVideoConfiguration();
			}
			else
			{
				changeVisibility(actualSelection);
			}
		}
		else
		{
			if(!isPictureProcessed)
			{
				loadPictureConfiguration();
			}
			else
			{
				changeVisibility(actualSelection);
			}
		}
	}
}
