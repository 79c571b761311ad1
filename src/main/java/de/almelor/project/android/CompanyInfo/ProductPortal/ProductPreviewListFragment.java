/*
 * Shows the preview images stored in the PreviewItem table, newest first, and lets the user view,
 * delete, rename or forward them. onCreateView either builds the list from a database query or,
 * when a PreviewItem arrives in the arguments, goes straight to the full-screen image (direct
 * loading). A tap on a phone swaps the list container for the image container inside this
 * fragment; on a tablet the item goes to the host activity through
 * ProductPreviewListFragmentListener. mySelectedItem, myBitmap and isListView are the state that
 * the click handlers, dialogs and refreshList all share. The dialogs are built once at the end of
 * onCreateView and are only shown from user actions afterwards.
 */
package de.almelor.project.android.CompanyInfo.ProductPortal;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.almelor.lib.android.AlmeLor.BaseListView.PABaseListView;
import de.almelor.lib.android.AlmeLor.Helper.PAHelper;
import de.almelor.lib.android.AlmeLor.ZoomImageView.PAZoomImageView;
import de.almelor.project.android.CompanyInfo.BaseDialogFragment;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.Helper.LayoutHelper;
import de.almelor.project.android.CompanyInfo.Preview.PreviewItem;
import de.almelor.project.android.CompanyInfo.Preview.PreviewItemDBHelper;
import de.almelor.project.android.CompanyInfo.Preview.PreviewSharedMethods;
import de.almelor.project.android.CompanyInfo.R;
import de.almelor.project.android.CompanyInfo.StringResources.StringResource;

import java.io.File;
import java.util.ArrayList;

public class ProductPreviewListFragment extends BaseDialogFragment
{
	/**
	 * Argument key for a PreviewItem parcelable; when it is present, the fragment opens straight
	 * into the image view and never queries the list.
	 */
	public static final String             kPreviewItem                        = "ProductPreviewListPreviewItem";
	public static final String             kDetailURL                          = "DetailURL";
	
	/**
	 * Set in setListener only when the host activity implements the interface; while null, tablet
	 * selections and detail refreshes are skipped.
	 */
	private ProductPreviewListFragmentListener       myProductPreviewListFragmentListener;
	
	private ViewGroup mContentView;
	private ViewGroup customTitle;
	private PABaseListView myPreviewListContainer;
	private ListView myList;
	private ProductPortalSharedMethods.PreviewListViewAdapter myPreviewlistAdapter;
	
	/**
	 * True while the list container is visible and false while the image container is; only
	 * switchVisibility flips it.
	 */
	private boolean isListView = true;
	/**
	 * Read from the "isXLarge" argument; it decides whether a tap goes to the host activity
	 * (tablet) or opens the image inside this fragment.
	 */
	private boolean isXLarge;
	/**
	 * True when an item came in through kPreviewItem; then no list is built, back is passed on at
	 * once and switchVisibility adds no title-bar button.
	 */
	private boolean isDirectLoading = false;
	/**
	 * Written by fillArrayList and createLayout; createPreLayout keeps the no-results view only
	 * while this is true.
	 */
	private boolean noResultFound = false;
	/**
	 * Set after the first createLayout so onShow only re-queries once the list view exists.
	 */
	private boolean initialLoadDone = false;
	
	/**
	 * The item that loadItem, the dialogs, deleteItem and the rename paths act on; cleared on
	 * return to the list and after a delete.
	 */
	private PreviewItem mySelectedItem;
	/**
	 * Replaced by fillArrayList only when the query returns rows; an empty result leaves the
	 * previous contents in place.
	 */
	private ArrayList<PreviewItem> myPreviewItemList;
	private RelativeLayout myImageContainer;
	private PAZoomImageView myImageView;
	private TextView myImageTitleView;
	/**
	 * Decoded in loadItem, and null when the file could not be decoded; switchVisibility recycles
	 * it when returning to the list.
	 */
	private Bitmap myBitmap;
	
	private Dialog myPreviewItemOperationsDialog;
	private Dialog myPreviewImageOperationsDialog;
	private Dialog myPreviewImageRenameDialog;
	private Dialog myDecisionDialog;
	
	/**
	 * Holds the new base name without extension; renameItem and overwriteItem append ".jpg" to it.
	 */
	private EditText myPreviewImageRenameEditText;
	
	public boolean isListView()
	{
		return this.isListView;
	}
	
	/**
	 * Only the tablet flag is read here; without arguments isXLarge stays false and the phone
	 * behaviour is used.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);		
		Bundle args = getArguments();
        if (args != null)
        {
        	this.isXLarge = args.getBoolean("isXLarge");
        }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Any PreviewItem argument is read first, because it chooses between list mode and direct
		// mode further down.
		this.mContentView = (ViewGroup) inflater.inflate(R.layout.fragment_product_previewlist, container, false);
		LayoutHelper.setGradientBackDrawable(this.mContentView);
		if (this.mContentView != null)
		{
			Bundle args = getArguments();
	        if (args != null)
	        {
	        	this.mySelectedItem = (PreviewItem) args.getParcelable(kPreviewItem);
	        	if (this.mySelectedItem != null)
	        	{
	        		this.isDirectLoading = true;
	        	}
	        }
			
	        // The shared title bar from the application object; its button container receives the
	        // control button that opens the image dialog.
	        this.customTitle = CompanyInfoApplication.customTitleBar;
			
			this.myPreviewListContainer = (PABaseListView) this.mContentView.findViewById(R.id.previewlist_pullToRefreshContainer);
			if (this.myPreviewListContainer != null)
			{
				// Pull-to-refresh is off, so the list changes only through refreshList.
				this.myPreviewListContainer.setEnablePullToRefresh(false);
			}
			this.myImageContainer = (RelativeLayout) this.mContentView.findViewById(R.id.previewlist_imagePreviewContainer);
			this.myImageView = (PAZoomImageView) this.myImageContainer.findViewById(R.id.previewlist_imagePreviewView);
			this.myImageView.setFitToScreen(true);
			this.myImageTitleView = (TextView) this.myImageContainer.findViewById(R.id.previewlist_imagePreviewName);
			
			if (!this.isDirectLoading)
			{
				loadConfiguration();
			}
			else
			{
				// isListView starts true, so this call switches to the image container; because
				// isDirectLoading is already set, no control button is added.
				switchVisibility();
				loadItem();
			}
		}
		PAHelper.disableOverscroll(this.mContentView);
		// Runs after loadItem; the dialogs are only needed once the user taps or long-presses
		// something.
		createDialog();
		return this.mContentView;
	}
	
	@Override
	public void onShow()
	{
		// Re-queries the database each time the fragment is shown again, so items saved elsewhere
		// appear; false, false means no toast and no tablet detail update.
		if (this.initialLoadDone && this.myList != null)
		{
			refreshList(false, false);
		}
		super.onShow();
	}
	
	/**
	 * Returns true in list mode or direct mode, letting the back press go on to the caller; in the
	 * image view of list mode it switches back to the list and returns false.
	 */
	@Override
	public boolean onBackPressed()
	{
		boolean back = false;
		if (this.isListView || this.isDirectLoading)
		{
			back = true;
			if (this.isDirectLoading)
			{
				// In direct mode, any buttons left in the title bar are removed before back is
				// passed on.
				removeControlButton();
			}
		}
		else
		{
			switchVisibility();
		}
		return back;
	}
	
	@Override
	public void setListener()
	{
		// The host activity becomes the listener only if it implements the interface; otherwise
		// the field keeps its previous value.
		if (this.getActivity() instanceof ProductPreviewListFragmentListener)
		{
			myProductPreviewListFragmentListener = (ProductPreviewListFragmentListener) this.getActivity();
		}
		super.setListener();
	}
	
	/**
	 * fillArrayList has to run first, because createLayout reads myPreviewItemList and
	 * noResultFound.
	 */
	private void loadConfiguration()
	{
		fillArrayList();
		createPreLayout();
	}
	
	/**
	 * The progress bar is hidden once the list is built. The no-results view is hidden only if it
	 * is showing and rows were found.
	 */
	private void createPreLayout()
	{	
		ProgressBar mProgressBar = (ProgressBar) this.mContentView.findViewById(R.id.previewlist_listProgress);
		RelativeLayout mNoResultsFoundTextView = (RelativeLayout) this.mContentView.findViewById(R.id.previewlist_listNoResultsFound);
		
		createLayout();
		this.initialLoadDone = true;
		
		if(mProgressBar != null)
		{
			mProgressBar.setVisibility(View.GONE);
		}
		if (mNoResultsFoundTextView != null && mNoResultsFoundTextView.getVisibility() == View.VISIBLE &&
			!this.noResultFound)
		{
			mNoResultsFoundTextView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Wires tap and long-press handlers onto the container's ListView, then sets an adapter or
	 * switches to the no-results view. The style settings at the end apply in both cases.
	 */
	private void createLayout()
	{
		if (this.myPreviewListContainer != null)
		{
			this.myList = this.myPreviewListContainer.getListView();
			this.myList.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// The item comes from the adapter rather than from myPreviewItemList, so it
					// always matches what the row displays.
					mySelectedItem = (PreviewItem) parent.getAdapter().getItem(position);
					if (mySelectedItem != null)
					{
						// On a tablet the fragment stays in list mode and the host shows the
						// detail, so only the control button is added here; on a phone the
						// fragment switches to its own image view.
						if (isXLarge)
						{
							if (myProductPreviewListFragmentListener != null)
							{
								myProductPreviewListFragmentListener.onTabletItemSelected(mySelectedItem);
								showControlButton();
							}
						}
						else
						{
							switchVisibility();
							loadItem();
						}
					}
				}
			});
			
			this.myList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
			{
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
				{
					// Returning true consumes the long press, so the same touch does not also fire
					// onItemClick.
					boolean success = false;
					mySelectedItem = (PreviewItem) parent.getAdapter().getItem(position);
					if (mySelectedItem != null)
					{
						if (myPreviewItemOperationsDialog != null)
						{
							myPreviewItemOperationsDialog.show();
						}
						success = true;
					}
					return success;
				}
			});
			// An empty or never-filled list hides the ListView and shows the no-results view
			// instead of setting an adapter.
			if (this.myPreviewItemList != null && this.myPreviewItemList.size() > 0)
			{
				if (this.myList.getVisibility() == View.GONE)
				{
					this.myList.setVisibility(View.VISIBLE);
				}
				this.myPreviewlistAdapter = new ProductPortalSharedMethods.PreviewListViewAdapter(getActivity(), R.layout.row_previewlist, this.myPreviewItemList);
				this.myList.setAdapter(this.myPreviewlistAdapter);
			}
			else
			{
				this.noResultFound = true;
				this.myList.setVisibility(View.GONE);
				setNoResult();
			}
			this.myList.setDividerHeight(1);
			this.myList.setScrollingCacheEnabled(false);
			this.myList.setFooterDividersEnabled(false);
		}			
	}
	
	private void fillArrayList()
	{
		// Column order in the SELECT must match the cursor indexes 0 to 3 used below: id, path,
		// productName, date. Ordering by date descending puts the newest item first; for example,
		// dates 200 and 100 give [200, 100].
		Cursor myCursor = CompanyInfoApplication.companyInfoDatabase.
			rawQuery("SELECT " +
						"PreviewItem._id, " +
						"PreviewItem.path, " +
						"PreviewItem.productName, " +
						"PreviewItem.date" +
					" FROM PreviewItem" +
					" ORDER BY " +
						"PreviewItem.date DESC ", null);
		
		// With zero rows only noResultFound changes; the cursor is still closed below.
		if (myCursor.getCount() > 0)
		{
			this.noResultFound = false;
			this.myPreviewItemList = new ArrayList<PreviewItem>();
			myCursor.moveToFirst();
			while (!myCursor.isAfterLast())
			{
				PreviewItem myItem = new PreviewItem(
					myCursor.getInt(0),
					myCursor.getString(1),
					myCursor.getString(2),
					myCursor.getLong(3));
				this.myPreviewItemList.add(myItem);
				myCursor.moveToNext();
			}
		}
		else
		{
			this.noResultFound = true;
		}
		myCursor.close();
	}
	
	/**
	 * Hides the progress bar if it is showing and shows the no-results view if it is gone, leaving
	 * either view alone when it is already in the target state.
	 */
	private void setNoResult()
	{
		ProgressBar mProgressBar = (ProgressBar) this.mContentView.findViewById(R.id.previewlist_listProgress);
		RelativeLayout mNoResultsFoundTextView = (RelativeLayout) this.mContentView.findViewById(R.id.previewlist_listNoResultsFound);
		
		if(mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE)
		{
			mProgressBar.setVisibility(View.GONE);
		}
		if (mNoResultsFoundTextView != null && mNoResultsFoundTextView.getVisibility() == View.GONE)
		{
			mNoResultsFoundTextView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Lets the portal return to the list only from the image view; switchVisibility toggles
	 * without checking, so a call while the list is shown would wrongly hide it.
	 */
	public void switchVisiblityFromPortal()
	{
		if (!this.isListView)
		{
			switchVisibility();
		}
	}
	
	/**
	 * Toggles between the list and the full-screen image. Going back to the list also clears the
	 * title-bar button, the image, the bitmap and the selection.
	 */
	private void switchVisibility()
	{
		if (this.isListView)
		{
			this.isListView = false;
			this.myPreviewListContainer.setVisibility(View.GONE);
			this.myImageContainer.setVisibility(View.VISIBLE);
			
			if (!this.isDirectLoading)
			{
				showControlButton();
			}
		}
		else
		{
			this.isListView = true;
			removeControlButton();
			
			this.myImageContainer.setVisibility(View.GONE);
			// The view drops its reference before recycle, so it never draws a recycled bitmap.
			this.myImageView.setImageBitmap(null);
			// the image file may have been unreadable, leaving no bitmap
			if (this.myBitmap != null)
			{
				this.myBitmap.recycle();
			}
			this.myBitmap = null;
			
			this.myPreviewListContainer.setVisibility(View.VISIBLE);
			this.mySelectedItem = null;
		}
	}
	
	/**
	 * Requires mySelectedItem to be set. The title is the text after the last '/', so
	 * "/a/b/Chair.jpg" gives "Chair.jpg" and a path without '/' shows whole. decodeFile returns
	 * null for an unreadable file, which leaves the view empty.
	 */
	private void loadItem()
	{
		this.myImageTitleView.setText(this.mySelectedItem.getPath().substring(this.mySelectedItem.getPath().lastIndexOf("/") + 1));
		this.myBitmap = BitmapFactory.decodeFile(this.mySelectedItem.getPath());
		this.myImageView.setImageBitmap(this.myBitmap);
	}
	
	/**
	 * Removes the database row, then the file if it exists, then the adapter entry so the visible
	 * list updates without a new query.
	 */
	private void deleteItem()
	{
		PreviewItemDBHelper.deletePreviewItem(this.mySelectedItem);
		File myFile = new File(this.mySelectedItem.getPath());
		if (myFile.exists())
		{
			myFile.delete();
		}
		this.myPreviewlistAdapter.remove(this.mySelectedItem);
		this.mySelectedItem = null;
	}
	
	/**
	 * Clears every button that showControlButton put in the shared title bar.
	 */
	private void removeControlButton()
	{
		if (this.customTitle != null)
		{
			ViewGroup btnContainer = (ViewGroup) this.customTitle.findViewById(R.id.customtitle_buttoncontainer);
			if(btnContainer.getChildCount() > 0)
			{
				btnContainer.removeAllViews();
			}
		}
	}
	
	/**
	 * Replaces any existing title-bar button with one icon button that opens the image-operations
	 * dialog.
	 */
	@SuppressLint("NewApi")
	private void showControlButton()
	{
		if (this.customTitle != null)
		{
			ViewGroup btnContainer = (ViewGroup) this.customTitle.findViewById(R.id.customtitle_buttoncontainer);
			if(btnContainer.getChildCount() > 0)
			{
				btnContainer.removeAllViews();
			}
			if (btnContainer != null && btnContainer.getChildCount() == 0)
			{
				ImageButton myControlButton = new ImageButton(getActivity());
				Drawable myIcon = getResources().getDrawable(R.drawable.default_more);
				// mutate gives this drawable its own state, so the color filter does not tint
				// other users of the same resource.
				myIcon.mutate();
				// The icon is tinted with the app-name text color so it matches the title bar.
				myIcon.setColorFilter(((TextView) this.customTitle.findViewById(R.id.customtitle_appname)).getCurrentTextColor(), PorterDuff.Mode.SRC_IN);
				// View.setBackground exists only from API 16, so older versions use the deprecated
				// setBackgroundDrawable.
				if (Build.VERSION.SDK_INT < 16)
				{
					myControlButton.setBackgroundDrawable(myIcon);
				}
				else
				{
					myControlButton.setBackground(myIcon);
				}
				myControlButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (myPreviewImageOperationsDialog != null)
						{
							myPreviewImageOperationsDialog.show();
						}
					}
				});
				// When the fragment is shown as a dialog, the button is still added but kept
				// invisible.
				if (this.getDialog() != null)
				{
					myControlButton.setVisibility(View.GONE);
				}
				btnContainer.addView(myControlButton);
			}
		}
	}
	
	/**
	 * Builds the new path from the old directory plus the entered name plus ".jpg"; for example,
	 * "/a/b/Old.jpg" with "New" becomes "/a/b/New.jpg". When PreviewSharedMethods.checkFile
	 * rejects the name, the decision dialog opens instead and the rename dialog stays open.
	 */
	private void renameItem()
	{
		File myOldFile = new File(this.mySelectedItem.getPath());
		File myNewFile = new File(this.mySelectedItem.getPath().substring(0, this.mySelectedItem.getPath().lastIndexOf("/") + 1) + this.myPreviewImageRenameEditText.getText().toString() + ".jpg");
		if (PreviewSharedMethods.checkFile(this.myPreviewImageRenameEditText.getText().toString(), getActivity()))
		{		
			this.myPreviewImageRenameDialog.dismiss();
			myOldFile.renameTo(myNewFile);
			this.mySelectedItem.setPath(myNewFile.getAbsolutePath());
			// The timestamp is reset to now before the database update.
			this.mySelectedItem.setTimestamp(System.currentTimeMillis());
			PreviewItemDBHelper.rename(this.mySelectedItem);
			this.myImageTitleView.setText(this.mySelectedItem.getPath().substring(this.mySelectedItem.getPath().lastIndexOf("/") + 1));
			
			// true, true shows the save toast and, on tablets, pushes the renamed item to the
			// detail pane.
			refreshList(true, true);
		}
		else
		{
			if (this.myDecisionDialog != null)
			{
				TextView myInfo = (TextView) this.myDecisionDialog.findViewById(R.id.dialog_decision_info);
				if (myInfo != null)
				{
					// The decision dialog's message is the name-already-exists string with the
					// entered name filled in.
					myInfo.setText(String.format(StringResource.getStringValue("STR_ProductNameAlreadyExist", getActivity()), this.myPreviewImageRenameEditText.getText().toString()));
				}
				this.myDecisionDialog.show();
			}
		}
	}
	
	/**
	 * Reached from the decision dialog's OK. Any other file at the target path is deleted before
	 * the rename; when source and target are the same file, nothing is deleted.
	 */
	private void overwriteItem()
	{
		this.myPreviewImageRenameDialog.dismiss();
		File myOldFile = new File(this.mySelectedItem.getPath());
		File myNewFile = new File(this.mySelectedItem.getPath().substring(0, this.mySelectedItem.getPath().lastIndexOf("/") + 1) + this.myPreviewImageRenameEditText.getText().toString() + ".jpg");
		if(myNewFile.exists() && !myNewFile.equals(myOldFile))
		{
			myNewFile.delete();
		}
		// The old row is deleted while mySelectedItem still holds the original path. The item is
		// then stored again under its new path by upsert.
		myOldFile.renameTo(myNewFile);
		
		// delete old entry
		PreviewItemDBHelper.deletePreviewItem(this.mySelectedItem);
		
		// update path and timestamp
		this.mySelectedItem.setPath(myNewFile.getAbsolutePath());
		this.mySelectedItem.setTimestamp(System.currentTimeMillis());
		
		// add new entry to database
		PreviewItemDBHelper.upsertPreviewItem(this.mySelectedItem);
		
		this.myImageTitleView.setText(this.mySelectedItem.getPath().substring(this.mySelectedItem.getPath().lastIndexOf("/") + 1));
		refreshList(true, true);
	}
	
	/**
	 * Re-queries and installs a new adapter instead of changing the old one. wasSave adds the
	 * toast, and refreshDetailContent forwards mySelectedItem to a tablet host unless the fragment
	 * is in direct mode.
	 */
	private void refreshList(boolean wasSave, boolean refreshDetailContent)
	{
		fillArrayList();
		// When the query returns no rows, the adapter, list and no-results view are left as they
		// were.
		if (this.myPreviewItemList != null && this.myPreviewItemList.size() > 0)
		{
			this.myPreviewlistAdapter = new ProductPortalSharedMethods.PreviewListViewAdapter(getActivity(), R.layout.row_previewlist, this.myPreviewItemList);
			this.myList.setAdapter(this.myPreviewlistAdapter);
			this.myList.setVisibility(View.VISIBLE);
			View myNoResultsView = this.mContentView.findViewById(R.id.previewlist_listNoResultsFound);
			if (myNoResultsView != null)
			{
				myNoResultsView.setVisibility(View.GONE);
			}
		}
		if (wasSave)
		{
			Toast.makeText(getActivity(), StringResource.getStringValue("STR_SaveSuccessful", getActivity()), Toast.LENGTH_SHORT).show();
		}
		
		// Only tablets show the item in a second pane; on phones this fragment shows it itself.
		if (this.isXLarge && !this.isDirectLoading &&
			this.myProductPreviewListFragmentListener != null &&
			refreshDetailContent)
		{
			this.myProductPreviewListFragmentListener.onTabletItemSelected(this.mySelectedItem);
		}
	}
	
	/**
	 * Lets the host swap the displayed image without changing the visible container; a null item
	 * is ignored.
	 */
	public void changeItemToShow(PreviewItem myItemToShow)
	{
		if (myItemToShow != null)
		{
			this.mySelectedItem = myItemToShow;
			loadItem();
		}
	}
	
	/**
	 * Builds four dialogs: the item menu (delete, cancel), the image menu (rename, forward,
	 * cancel), the rename input, and the overwrite decision. Every button is null-checked, so a
	 * layout without one simply skips it.
	 */
	private void createDialog()
	{
		this.myPreviewItemOperationsDialog = new Dialog(getActivity(), R.style.PhotoDialog);
		this.myPreviewItemOperationsDialog.setContentView(R.layout.dialog_previewlist_operations);
		
		final Button btnPreviewItemOperationDelete = (Button) this.myPreviewItemOperationsDialog.findViewById(R.id.dialog_previewlist_delete);
		if (btnPreviewItemOperationDelete != null)
		{
			btnPreviewItemOperationDelete.setText(StringResource.getStringValue("STR_Delete", getActivity()));
			LayoutHelper.setStateSelectorOldChooserButtonDrawable(btnPreviewItemOperationDelete, getActivity());
			btnPreviewItemOperationDelete.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(getActivity());
					myAlertDialog.setTitle(StringResource.getStringValue("STR_Delete", getActivity()));
					// The confirmation names the file by the text after the last '/' of the
					// selected item's path.
					myAlertDialog.setMessage(String.format(
						StringResource.getStringValue("STR_DeleteQuestion", getActivity()),
						mySelectedItem.getPath().substring(mySelectedItem.getPath().lastIndexOf("/") + 1)));
					myAlertDialog.setNegativeButton(StringResource.getStringValue("STR_Cancel", getActivity()), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.cancel();
							myPreviewItemOperationsDialog.dismiss();
						}
					});
					myAlertDialog.setPositiveButton(StringResource.getStringValue("STR_Delete", getActivity()), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// deleteItem runs before the menu is dismissed, while mySelectedItem
							// is still set.
							deleteItem();
							myPreviewItemOperationsDialog.dismiss();
						}
					});
					myAlertDialog.show();
				}
			});
		}
		
		final Button btnCancel = (Button) this.myPreviewItemOperationsDialog.findViewById(R.id.dialog_previewlist_cancel);
		if (btnCancel != null)
		{
			btnCancel.setText(StringResource.getStringValue("STR_Cancel", getActivity()));
			LayoutHelper.setStateSelectorOldChooserButtonDrawable(btnCancel, getActivity());
			btnCancel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					myPreviewItemOperationsDialog.dismiss();
				}
			});
		}
		
		// Default dimming is cleared and a translucent color background is set in its place.
		this.myPreviewItemOperationsDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		this.myPreviewItemOperationsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#88000000")));
		
		this.myPreviewItemOperationsDialog.setTitle(StringResource.getStringValue("STR_Menu", getActivity().getApplicationContext()));
		this.myPreviewItemOperationsDialog.setOwnerActivity(this.getActivity());
		
		this.myPreviewImageOperationsDialog = new Dialog(getActivity(), R.style.PhotoDialog);
		this.myPreviewImageOperationsDialog.setContentView(R.layout.dialog_previewimage_operations);
		
		final Button btnPreviewImageOperationRename = (Button) this.myPreviewImageOperationsDialog.findViewById(R.id.dialog_previewimage_rename);
		if (btnPreviewImageOperationRename != null)
		{
			btnPreviewImageOperationRename.setText(StringResource.getStringValue("STR_Rename", getActivity()));
			LayoutHelper.setStateSelectorOldChooserButtonDrawable(btnPreviewImageOperationRename, getActivity());
			btnPreviewImageOperationRename.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (myPreviewImageRenameDialog != null)
					{
						myPreviewImageOperationsDialog.dismiss();
						// Prefills the name between the last '/' and the last '.', so
						// "/a/b/Chair.jpg" gives "Chair".
						myPreviewImageRenameEditText.setText(mySelectedItem.getPath().substring(mySelectedItem.getPath().lastIndexOf("/") + 1, mySelectedItem.getPath().lastIndexOf(".")));
						myPreviewImageRenameDialog.show();
					}
				}
			});
		}
		
		final Button btnPreviewImageOperationSend = (Button) this.myPreviewImageOperationsDialog.findViewById(R.id.dialog_previewimage_send);
		if (btnPreviewImageOperationSend != null)
		{
			btnPreviewImageOperationSend.setText(StringResource.getStringValue("STR_Forward", getActivity()));
			LayoutHelper.setStateSelectorOldChooserButtonDrawable(btnPreviewImageOperationSend, getActivity());
			btnPreviewImageOperationSend.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Reuses the bitmap already on screen or decodes the file. insertImage copies
					// the image into the MediaStore and returns a content URI string, or null when
					// the insert fails, in which case nothing is sent.
					Bitmap mySendBitmap = (myBitmap != null) ? myBitmap : BitmapFactory.decodeFile(mySelectedItem.getPath());
					String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), mySendBitmap, mySelectedItem.getPath().substring(mySelectedItem.getPath().lastIndexOf("/") + 1), null);
					// Only a bitmap decoded just for sending is recycled; the displayed myBitmap
					// stays in use.
					if (mySendBitmap != null && mySendBitmap != myBitmap)
					{
						mySendBitmap.recycle();
					}
					if (path == null)
					{
						return;
					}
					Uri screenshotUri = Uri.parse(path);
					
					Intent emailIntent1 = new Intent(Intent.ACTION_SEND);
					// FLAG_ACTIVITY_NEW_TASK starts the chosen share target in its own task.
					emailIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					emailIntent1.putExtra(Intent.EXTRA_STREAM, screenshotUri);
					emailIntent1.setType("image/jpg");
					startActivity(emailIntent1);
				}
			});
		}
		
		final Button btnPreviewImageOperationCancel = (Button) this.myPreviewImageOperationsDialog.findViewById(R.id.dialog_previewimage_cancel);
		if (btnPreviewImageOperationCancel != null)
		{
			btnPreviewImageOperationCancel.setText(StringResource.getStringValue("STR_Cancel", getActivity()));
			LayoutHelper.setStateSelectorOldChooserButtonDrawable(btnPreviewImageOperationCancel, getActivity());
			btnPreviewImageOperationCancel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					myPreviewImageOperationsDialog.dismiss();
				}
			});
		}
		
		this.myPreviewImageOperationsDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// Same window treatment as the item menu, with its own translucent background color.
		this.myPreviewImageOperationsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#99000000")));
		
		this.myPreviewImageOperationsDialog.setTitle(StringResource.getStringValue("STR_Menu", getActivity().getApplicationContext()));
		this.myPreviewImageOperationsDialog.setOwnerActivity(this.getActivity());
		
		this.myPreviewImageRenameDialog = new Dialog(getActivity(), R.style.PhotoDialog);
		this.myPreviewImageRenameDialog.setContentView(R.layout.dialog_previewlist_rename);
		
		final Button btnPreviewImageOperationRenameOK = (Button) this.myPreviewImageRenameDialog.findViewById(R.id.previewlist_rename_ok);
		if (btnPreviewImageOperationRenameOK != null)
		{
			btnPreviewImageOperationRenameOK.setText(StringResource.getStringValue("STR_OK", getActivity()));
			LayoutHelper.setStateSelectorOldChooserButtonDrawable(btnPreviewImageOperationRenameOK, getActivity());
			btnPreviewImageOperationRenameOK.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// rename item
					renameItem();
				}
			});
		}
		
		final Button btnPreviewImageOperationRenameCancel = (Button) this.myPreviewImageRenameDialog.findViewById(R.id.previewlist_rename_cancel);
		if (btnPreviewImageOperationRenameCancel != null)
		{
			btnPreviewImageOperationRenameCancel.setText(StringResource.getStringValue("STR_Cancel", getActivity()));
			LayoutHelper.setStateSelectorOldChooserButtonDrawable(btnPreviewImageOperationRenameCancel, getActivity());
			btnPreviewImageOperationRenameCancel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					myPreviewImageRenameDialog.dismiss();
				}
			});
		}
		
		this.myPreviewImageRenameEditText = (EditText) this.myPreviewImageRenameDialog.findViewById(R.id.previewlist_rename_input);
		// The OK button is disabled while the input is empty, so renameItem never receives an
		// empty name.
		this.myPreviewImageRenameEditText.addTextChangedListener(new TextWatcher()
		{
	        @Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void afterTextChanged(Editable s)
			{
				if(s.length() == 0)
				{
					btnPreviewImageOperationRenameOK.setEnabled(false);
				}
				else
				{
					btnPreviewImageOperationRenameOK.setEnabled(true);
				}
			}
		});
		
		this.myPreviewImageRenameDialog.setTitle(StringResource.getStringValue("STR_Rename", getActivity().getApplicationContext()));
		this.myPreviewImageRenameDialog.setOwnerActivity(this.getActivity());
		
		this.myDecisionDialog = new Dialog(getActivity(), R.style.PhotoDialog);
		// FEATURE_NO_TITLE must be requested before setContentView, or Android throws.
		this.myDecisionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.myDecisionDialog.setContentView(R.layout.dialog_decision);
		
		Button btnDecisionOK = (Button) this.myDecisionDialog.findViewById(R.id.dialog_decision_ok);
		if (btnDecisionOK != null)
		{
			btnDecisionOK.setText(StringResource.getStringValue("STR_OK", getActivity()));
			LayoutHelper.setStateSelectorOldChooserButtonDrawable(btnDecisionOK, getActivity());
			btnDecisionOK.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// overwriteItem also dismisses the rename dialog, so both dialogs close after
					// confirmation.
					myDecisionDialog.dismiss();
					overwriteItem();
				}
			});
		}
		
		Button btnDecisionCancel = (Button) this.myDecisionDialog.findViewById(R.id.dialog_decision_cancel);
		if (btnDecisionCancel != null)
		{
			btnDecisionCancel.setText(StringResource.getStringValue("STR_Cancel", getActivity()));
			LayoutHelper.setStateSelectorOldChooserButtonDrawable(btnDecisionCancel, getActivity());
			btnDecisionCancel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Cancel closes only this dialog; the rename dialog stays open so another name
					// can be entered.
					myDecisionDialog.cancel();
				}
			});
		}
		this.myDecisionDialog.setOwnerActivity(this.getActivity());
	}
	
	/**
	 * The host activity implements this to show a selected or renamed item in its own detail pane
	 * on tablets.
	 */
	public interface ProductPreviewListFragmentListener
	{
		public abstract void onTabletItemSelected(PreviewItem item);
	}
}
