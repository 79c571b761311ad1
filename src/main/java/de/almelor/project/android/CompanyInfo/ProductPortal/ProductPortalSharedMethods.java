/*
 * Binds product-portal list rows from database cursors and from preview item lists, loading row
 * images in the background. Three CursorAdapter subclasses read fixed column positions (0 id, 1
 * name, then an image URL or an article number and an image URL) and fill inflated row layouts.
 * The product adapter also puts a header row before each alphabetical group. Preview rows come
 * from an ArrayAdapter that keeps a lazy view holder on each row. Every adapter tags its ImageView
 * with "Image_" plus the row id and passes the URL to getImageLoader, whose callback later finds
 * the view by that tag.
 */
package de.almelor.project.android.CompanyInfo.ProductPortal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import de.almelor.lib.android.AlmeLor.ImageLoader.PAImageLoader;
import de.almelor.lib.android.AlmeLor.ImageLoader.PAImageQueueItem;
import de.almelor.project.android.CompanyInfo.Helper.LayoutHelper;
import de.almelor.project.android.CompanyInfo.Preview.PreviewItem;
import de.almelor.project.android.CompanyInfo.ProductPortalDatabase.ProductWatchListItemDBHelper;
import de.almelor.project.android.CompanyInfo.R;
import de.almelor.project.android.CompanyInfo.StringResources.StringResource;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class ProductPortalSharedMethods {

	/**
	 * Caches the views of one preview row. Each getter runs findViewById on first use and reuses
	 * the result afterwards, so a recycled row searches only once per view.
	 */
	static class PreviewItemHolder {
		private View row;
		private ImageView previewImage;
		private TextView previewName, previewTitle, previewDate;
		private PAImageLoader mImageLoader;
		private Context context;

		public PreviewItemHolder(View row, Context context) {
			this.row = row;
			this.context = context;
		}

		private ImageView getPreviewImage() {
			if (previewImage == null) {
				previewImage = (ImageView) row.findViewById(R.id.row_previewlist_Image);
			}
			return previewImage;
		}

		private TextView getPreviewName() {
			if (previewName == null) {
				previewName = (TextView) row.findViewById(R.id.row_previewlist_Name);
			}
			return previewName;
		}

		private TextView getPreviewTitle() {
			if (previewTitle == null) {
				previewTitle = (TextView) row.findViewById(R.id.row_previewlist_Title);
			}
			return previewTitle;
		}

		private TextView getPreviewDate() {
			if (previewDate == null) {
				previewDate = (TextView) row.findViewById(R.id.row_previewlist_Date);
			}
			return previewDate;
		}

		/**
		 * Fills the row from one item; position is not read. Each view is optional: a getter
		 * returning null skips that part, so layouts without a title or date still bind.
		 */
		public void populateFrom(PreviewItem item, int position) {
			ImageView imgView = getPreviewImage();
			if (imgView != null) {
				// The tag "Image_<id>" is what the loader callback searches for, so a finished
				// download only lands in a row that still shows this item.
				imgView.setTag(String.format("Image_%d", item.getDatabaseID()));
				// A null or empty path shows the placeholder at once instead of queuing a
				// download, which also replaces an old image in a recycled row.
				if (item.getPath() != null && !item.getPath().equalsIgnoreCase("")) {
					PAImageQueueItem queueItem = new PAImageQueueItem();
					queueItem.setImageURL(item.getPath());
					// The image is requested at the view's layout width and height.
					getImageLoader(context, mImageLoader, row, imgView.getTag().toString(), imgView.getLayoutParams().width, imgView.getLayoutParams().height).addImageQueueItemToQueue(queueItem);
				} else {
					imgView.setImageDrawable(context.getResources().getDrawable(LayoutHelper.getPlaceholder(context)));
				}
			}

			TextView txtTitle = getPreviewTitle();
			if (txtTitle != null && item.getPath() != null) {
				txtTitle.setVisibility(View.VISIBLE);
				// Shows the part after the last "/", e.g. "/media/x/brochure.pdf" gives
				// "brochure.pdf". A path without "/" gives lastIndexOf -1 plus 1 = 0, so the whole
				// path shows.
				txtTitle.setText(item.getPath().substring(item.getPath().lastIndexOf("/") + 1));
			} else if (txtTitle != null) {
				txtTitle.setVisibility(View.GONE);
			}

			TextView txtName = getPreviewName();
			if (txtName != null) {
				String myName = item.getProductName();
				txtName.setText(myName);
			}

			TextView txtDate = getPreviewDate();
			// The timestamp is in milliseconds since the epoch. For zero or negative values the
			// view is hidden.
			if (txtDate != null && item.getTimestamp() > 0) {
				txtDate.setVisibility(View.VISIBLE);

				Date myDate = new Date(item.getTimestamp());

				// Day.month.year and hours:minutes in 24-hour form with the device locale; a new
				// formatter is made on each bind.
				SimpleDateFormat mFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());

				txtDate.setText(mFormat.format(myDate));
			} else if (txtDate != null) {
				txtDate.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Binds category rows from a cursor whose column 0 is the category id, column 1 its name and
	 * column 2 its image URL.
	 */
	public static class CategoryListViewAdapter extends CursorAdapter {
		private PAImageLoader mImageLoader;

		public CategoryListViewAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView txtName = (TextView) view.findViewById(R.id.productCategory_Name);
			if (txtName != null) {
				txtName.setText(cursor.getString(1));
			}

			ImageView myImage = (ImageView) view.findViewById(R.id.productCategory_Image);
			myImage.setTag(String.format("Image_%d", cursor.getInt(0)));
			if (myImage != null) {
				// Only a non-empty URL in column 2 queues a download. Otherwise the placeholder is
				// set right away, so a recycled row drops its previous image.
				if (cursor.getString(2) != null && !cursor.getString(2).equalsIgnoreCase("")) {
					PAImageQueueItem queueItem = new PAImageQueueItem();
					queueItem.setImageURL(cursor.getString(2));
					getImageLoader(context, mImageLoader, view, myImage.getTag().toString(), myImage.getLayoutParams().width, myImage.getLayoutParams().height).addImageQueueItemToQueue(queueItem);
				} else {
					myImage.setImageDrawable(context.getResources().getDrawable(LayoutHelper.getPlaceholder(context)));
				}
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Inflates without attaching to the parent, applies the shared selector background and
			// binds the row.
			View myView = LayoutInflater.from(context).inflate(R.layout.row_category, parent, false);
			LayoutHelper.setStateSelectorListDrawable(myView);
			bindView(myView, context, cursor);
			return myView;
		}
	}

	/**
	 * Binds product rows from a cursor whose column 0 is the product id, 1 the name, 2 the article
	 * number (may be null) and 3 the image URL.
	 */
	public static class CategoryProductListViewAdapter extends CursorAdapter {
		private int layoutResource = R.layout.row_product;
		private Context myContext;
		protected PAImageLoader mImageLoader;

		public CategoryProductListViewAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);
			myContext = context;
		}

		/**
		 * Only rows inflated after this call use the new layout, since newView reads the field.
		 */
		public void setLayoutResource(int layoutResource) {
			this.layoutResource = layoutResource;
		}

		@SuppressLint("NewApi")
		final void setButtonImage(Button myButton, boolean isInWatchList) {
			if (isInWatchList) {
				if (android.os.Build.VERSION.SDK_INT < 16) {
					myButton.setBackgroundDrawable(myContext.getResources().getDrawable(R.drawable.default_checkfavorite));
				} else {
					myButton.setBackground(myContext.getResources().getDrawable(R.drawable.default_checkfavorite));
				}
			} else {
				if (android.os.Build.VERSION.SDK_INT < 16) {
					myButton.setBackgroundDrawable(myContext.getResources().getDrawable(R.drawable.default_addfavorite));
				} else {
					myButton.setBackground(myContext.getResources().getDrawable(R.drawable.default_addfavorite));
				}
			}
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// With an empty cursor no column is read; only the name view's line layout and
			// centring are set.
			if (cursor.getCount() > 0) {
				TextView txtName = (TextView) view.findViewById(R.id.productSearch_Name);
				if (txtName != null) {
					txtName.setText(cursor.getString(1));
					// The name wraps to two lines and is cut with an ellipsis at the end.
					txtName.setSingleLine(false);
					txtName.setEllipsize(TextUtils.TruncateAt.END);
					txtName.setLines(2);
				}

				TextView txtArticleNumber = (TextView) view.findViewById(R.id.productSearch_ArticleNumber);
				if (txtArticleNumber != null) {
					if (cursor.getString(2) != null) {
						// Reads as "<STR_ArticleNo text>: <number>". A null number hides the view
						// so the row collapses.
						txtArticleNumber.setText(String.format("%s: %s", StringResource.getStringValue("STR_ArticleNo", context), cursor.getString(2)));
						txtArticleNumber.setVisibility(View.VISIBLE);
					} else {
						txtArticleNumber.setVisibility(View.GONE);
					}
				}

				ImageView myImage = (ImageView) view.findViewById(R.id.productSearch_Image);
				myImage.setTag(String.format("Image_%d", cursor.getInt(0)));
				if (myImage != null) {
					if (cursor.getString(3) != null && !cursor.getString(3).equalsIgnoreCase("")) {
						PAImageQueueItem queueItem = new PAImageQueueItem();
						queueItem.setImageURL(cursor.getString(3));
						getImageLoader(context, mImageLoader, view, myImage.getTag().toString(), myImage.getLayoutParams().width, myImage.getLayoutParams().height).addImageQueueItemToQueue(queueItem);
					} else {
						myImage.setImageDrawable(context.getResources().getDrawable(LayoutHelper.getPlaceholder(context)));
					}
				}

				if (view.findViewById(R.id.productSearch_BtnAddToWatchList) != null) {
					final Button myButton = (Button) view.findViewById(R.id.productSearch_BtnAddToWatchList);
					// The click handler reads the product id back from this tag.
					myButton.setTag(cursor.getInt(0));

					setButtonImage(myButton, ProductWatchListItemDBHelper.isInProductWatchItemList(cursor.getInt(0)));

					myButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Calls delinsProductWatchListItem with the id, then reads membership
							// from the database again, so the drawable matches what is stored
							// after the call.
							ProductWatchListItemDBHelper.delinsProductWatchListItem(Integer.parseInt(myButton.getTag().toString()));
							setButtonImage(myButton, ProductWatchListItemDBHelper.isInProductWatchItemList(Integer.parseInt(myButton.getTag().toString())));
						}
					});
				}

			} else {
				TextView txtName = (TextView) view.findViewById(R.id.productSearch_Name);
				if (txtName != null) {
					txtName.setSingleLine(false);
					txtName.setEllipsize(TextUtils.TruncateAt.END);
					txtName.setLines(2);
					txtName.setGravity(Gravity.CENTER);
				}
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View myView = LayoutInflater.from(context).inflate(layoutResource, parent, false);
			LayoutHelper.setStateSelectorListDrawable(myView);
			bindView(myView, context, cursor);
			return myView;
		}
	}

	/**
	 * Shows products sorted by name, with a header row before each group of names that share a
	 * first character, and supplies the sections for fast scrolling. List positions are ahead of
	 * cursor positions by the number of headers up to and including a row's own: sectionToOffset
	 * holds the headers before each section, sectionToPosition holds each header's list position,
	 * and usedSectionNumbers holds the sections that have rows, in ascending order.
	 */
	public static class ProductListViewAdapter extends CursorAdapter implements SectionIndexer, Filterable {
		/**
		 * Implemented by the host to hear about a toggle made while the adapter shows the watch
		 * list.
		 */
		public interface ProductSharedMethodsListener {
			public void onFavoriteProductRemoved();
		}

		public static final int TYPE_HEADER = 1;
		public static final int TYPE_NORMAL = 0;
		/**
		 * Two view types, so header rows and product rows are recycled separately.
		 */
		public static final int TYPE_COUNT = TYPE_HEADER + 1;
		public AlphabetIndexer myAlphaIndex;
		private SparseIntArray sectionToOffset;
		private int[] usedSectionNumbers;
		private Map<Integer, Integer> sectionToPosition;
		private int layoutResource = R.layout.row_product;
		private PAImageLoader mImageLoader;
		private Context myContext;
		ProductSharedMethodsListener myProductSharedMethodsListener;
		boolean showWatchList = false;

		public ProductListViewAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);
			myContext = context;
			// The cursor needs a "name" column; the indices are rebuilt in changeCursor.
			computateIndizes(c);
		}

		public void setLayoutResource(int layoutResource) {
			this.layoutResource = layoutResource;
		}

		public void setShowWatchList(boolean showWatchList) {
			this.showWatchList = showWatchList;
		}

		public void setProductSharedMethodsListener(ProductSharedMethodsListener l) {
			if (myProductSharedMethodsListener != l) {
				myProductSharedMethodsListener = l;
			}
		}

		/**
		 * In watch-list mode every button shows the remove drawable whatever isInWatchList says;
		 * otherwise it shows the checked or add drawable.
		 */
		@SuppressLint("NewApi")
		final void setButtonImage(Button myButton, boolean isInWatchList) {
			if (!showWatchList) {
				if (isInWatchList) {
					if (android.os.Build.VERSION.SDK_INT < 16) {
						myButton.setBackgroundDrawable(myContext.getResources().getDrawable(R.drawable.default_checkfavorite));
					} else {
						myButton.setBackground(myContext.getResources().getDrawable(R.drawable.default_checkfavorite));
					}
				} else {
					if (android.os.Build.VERSION.SDK_INT < 16) {
						myButton.setBackgroundDrawable(myContext.getResources().getDrawable(R.drawable.default_addfavorite));
					} else {
						myButton.setBackground(myContext.getResources().getDrawable(R.drawable.default_addfavorite));
					}
				}
			} else {
				if (android.os.Build.VERSION.SDK_INT < 16) {
					myButton.setBackgroundDrawable(myContext.getResources().getDrawable(R.drawable.default_removefavorite));
				} else {
					myButton.setBackground(myContext.getResources().getDrawable(R.drawable.default_removefavorite));
				}
			}
		}

		@Override
		public int getCount() {
			// Cursor rows plus one header per used section: 4 products under A, B and C give 4 + 3
			// = 7 list rows. An empty cursor gives 0, so no headers appear either.
			return super.getCount() != 0 ? super.getCount() + usedSectionNumbers.length : 0;
		}

		@Override
		public Object getItem(int pos) {
			// Maps a list position to a cursor position by taking away the earlier headers and the
			// row's own header. In A-header, Apple, Avocado, B-header, Banana, position 4 is in
			// section B with offset 1, so cursor row 4 - 1 - 1 = 2. Header rows give null.
			return getItemViewType(pos) == TYPE_NORMAL ? super.getItem(pos - sectionToOffset.get(getSectionForPosition(pos)) - 1) : null;
		}

		@Override
		public long getItemId(int position) {
			// Product rows use the same mapping as getItem; header rows pass their list position
			// on unchanged.
			return getItemViewType(position) == TYPE_NORMAL ? super.getItemId(position - sectionToOffset.get(getSectionForPosition(position)) - 1) : super.getItemId(position);
		}

		/**
		 * Gets the cursor already moved to the product's row, because getView passes the
		 * translated position to CursorAdapter.getView.
		 */
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView txtName = (TextView) view.findViewById(R.id.productSearch_Name);
			if (txtName != null) {
				txtName.setText(cursor.getString(1));
				txtName.setSingleLine(false);
				txtName.setEllipsize(TextUtils.TruncateAt.END);
				txtName.setLines(2);
			}

			TextView txtArticleNumber = (TextView) view.findViewById(R.id.productSearch_ArticleNumber);
			if (txtArticleNumber != null) {
				if (cursor.getString(2) != null) {
					txtArticleNumber.setText(String.format("%s: %s", StringResource.getStringValue("STR_ArticleNo", context), cursor.getString(2)));
					txtArticleNumber.setVisibility(View.VISIBLE);
				} else {
					txtArticleNumber.setVisibility(View.GONE);
				}
			}

			ImageView myImage = (ImageView) view.findViewById(R.id.productSearch_Image);
			myImage.setTag(String.format("Image_%d", cursor.getInt(0)));
			if (myImage != null) {
				if (cursor.getString(3) != null && !cursor.getString(3).equalsIgnoreCase("")) {
					PAImageQueueItem queueItem = new PAImageQueueItem();
					queueItem.setImageURL(cursor.getString(3));
					getImageLoader(context, mImageLoader, view, myImage.getTag().toString(), myImage.getLayoutParams().width, myImage.getLayoutParams().height).addImageQueueItemToQueue(queueItem);
				} else {
					myImage.setImageDrawable(context.getResources().getDrawable(LayoutHelper.getPlaceholder(context)));
				}
			}

			if (view.findViewById(R.id.productSearch_BtnAddToWatchList) != null) {
				final Button myButton = (Button) view.findViewById(R.id.productSearch_BtnAddToWatchList);
				myButton.setTag(cursor.getInt(0));

				setButtonImage(myButton, ProductWatchListItemDBHelper.isInProductWatchItemList(cursor.getInt(0)));

				myButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ProductWatchListItemDBHelper.delinsProductWatchListItem(Integer.parseInt(myButton.getTag().toString()));
						setButtonImage(myButton, ProductWatchListItemDBHelper.isInProductWatchItemList(Integer.parseInt(myButton.getTag().toString())));

						// Only in watch-list mode is the listener told, after the toggle is
						// written and the button redrawn.
						if (showWatchList && myProductSharedMethodsListener != null) {
							myProductSharedMethodsListener.onFavoriteProductRemoved();
						}
					}
				});
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View myView = LayoutInflater.from(context).inflate(layoutResource, parent, false);
			LayoutHelper.setStateSelectorListDrawable(myView);
			bindView(myView, context, cursor);
			return myView;
		}

		@Override
		public int getPositionForSection(int section) {
			int pos = 0;
			if (sectionToOffset.indexOfKey(section) < 0) {
				int i = 0;
				final int maxCount = usedSectionNumbers.length;
				// The empty loop only moves i to the first used section that is not below the
				// requested one.
				for (; i < maxCount && section > usedSectionNumbers[i]; ++i) {
				}
				pos = (i == maxCount) ? getCount() : myAlphaIndex.getPositionForSection(usedSectionNumbers[i]) + sectionToOffset.get(usedSectionNumbers[i]);
			} else {
				pos = myAlphaIndex.getPositionForSection(section) + sectionToOffset.get(section);
			}
			return pos;
		}

		@Override
		public int getSectionForPosition(int position) {
			int i = 0;
			final int maxCount = usedSectionNumbers.length;
			for (; i < maxCount && position >= sectionToPosition.get(usedSectionNumbers[i]); ++i) {
			}
			return usedSectionNumbers[i - 1];
		}

		@Override
		public Object[] getSections() {
			return myAlphaIndex.getSections();
		}

		@Override
		public int getItemViewType(int pos) {
			// A position is a header exactly when it equals the header position of its own
			// section.
			return (pos == getPositionForSection(getSectionForPosition(pos))) ? TYPE_HEADER : TYPE_NORMAL;
		}

		@Override
		public int getViewTypeCount() {
			return TYPE_COUNT;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int viewType = getItemViewType(position);
			final View view;
			if (viewType == TYPE_HEADER) {
				// A recycled header view keeps its layout; only its label is set again, to the
				// section's character, e.g. "B" for section 2 of " ABC".
				if (convertView == null) {
					convertView = LayoutInflater.from(myContext).inflate(R.layout.row_product_header, parent, false);
				}
				((TextView) convertView.findViewById(R.id.row_product_header)).setText((String) getSections()[getSectionForPosition(position)]);
				view = convertView;
			} else {
				// Product rows go through CursorAdapter.getView with the translated cursor
				// position, which moves the cursor and then calls newView or bindView.
				view = super.getView(position - sectionToOffset.get(getSectionForPosition(position)) - 1, convertView, parent);
			}
			return view;
		}

		@Override
		public void changeCursor(Cursor cursor) {
			// The indices are rebuilt before the super call, because swapping the cursor notifies
			// the list, which then calls getCount and the section methods and must see values for
			// the new cursor.
			computateIndizes(cursor);
			super.changeCursor(cursor);
		}

		private void computateIndizes(Cursor cursor) {
			// The alphabet comes from the data, so only first characters that occur become
			// sections. AlphabetIndexer expects the rows to be sorted by name.
			myAlphaIndex = new AlphabetIndexer(cursor, cursor.getColumnIndex("name"), getLetters(cursor));
			myAlphaIndex.setCursor(cursor);
			sectionToPosition = new TreeMap<Integer, Integer>();
			sectionToOffset = new SparseIntArray();
			final int count = cursor.getCount();
			// Walking backwards leaves each section's lowest row as its value, which is its first
			// cursor row. Apple, Avocado, Banana, Cherry under " ABC" give {1:0, 2:2, 3:3}.
			for (int i = count - 1; i >= 0; --i) {
				sectionToPosition.put(myAlphaIndex.getSectionForPosition(i), i);
			}
			int i = 0;
			// A TreeMap iterates keys in ascending order, so each section's offset is the count of
			// used sections before it, {1:0, 2:1, 3:2}, and usedSectionNumbers becomes [1, 2, 3].
			usedSectionNumbers = new int[sectionToPosition.keySet().size()];
			for (Integer section : sectionToPosition.keySet()) {
				sectionToOffset.put(section, i);
				usedSectionNumbers[i] = section;
				++i;
			}
			// Adds each section's offset to its first row to get the header's list position, {1:0,
			// 2:3, 3:5}. Replacing the values of existing keys while iterating the key set does
			// not change the TreeMap's structure.
			for (Integer section : sectionToPosition.keySet()) {
				sectionToPosition.put(section, sectionToPosition.get(section) + sectionToOffset.get(section));
			}
		}

		/**
		 * Collects each distinct first character of the name column that is an ASCII letter or
		 * digit, in cursor order and case-sensitively, so "apple" and "Apple" add two entries.
		 * Other first characters add nothing. The method leaves the cursor past its last row.
		 */
		private String getLetters(Cursor cursor) {
			String myAlphabet = "";
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					if (!myAlphabet.contains(cursor.getString(cursor.getColumnIndex("name")).substring(0, 1)) && cursor.getString(cursor.getColumnIndex("name")).substring(0, 1).matches("[0-9a-zA-Z]")) {
						myAlphabet += cursor.getString(cursor.getColumnIndex("name")).substring(0, 1);
					}
					cursor.moveToNext();
				}
			}
			// With more than one character a space is put first as section 0, so "ABC" becomes "
			// ABC". A result of one character or none is returned unchanged.
			if (myAlphabet.length() > 1) {
				myAlphabet = " " + myAlphabet;
			}

			return myAlphabet;
		}

	}

	/**
	 * Shows PreviewItem rows from the given list and reuses rows through a PreviewItemHolder kept
	 * in each row's tag.
	 */
	public static class PreviewListViewAdapter extends ArrayAdapter<PreviewItem> {
		private final Context context;
		private final int rowResource;
		private List<PreviewItem> myPreviewItemList;

		public PreviewListViewAdapter(Context context, int textViewResourceId, List<PreviewItem> myPreviewItemList) {
			super(context, textViewResourceId, myPreviewItemList);

			this.context = context;
			this.rowResource = textViewResourceId;
			this.myPreviewItemList = myPreviewItemList;
		}

		@Override
		public int getCount() {
			return myPreviewItemList.size();
		}

		@Override
		public PreviewItem getItem(int position) {
			return myPreviewItemList == null ? null : myPreviewItemList.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View previewRow = convertView;

			// A position past the end of the list returns a null row instead of throwing.
			if(myPreviewItemList != null && myPreviewItemList.size() > position) {
				PreviewItem item = myPreviewItemList.get(position);
				PreviewItemHolder holder = null;
	
				if (previewRow == null) {
					LayoutInflater inflater = LayoutInflater.from(context);
					// Inflated with no parent, so the layout attributes of the row's root are not
					// applied.
					previewRow = inflater.inflate(rowResource, null);
					LayoutHelper.setStateSelectorListDrawable(previewRow);
	
					holder = new PreviewItemHolder(previewRow, context);
					previewRow.setTag(holder);
				} else {
					// Rows handed back by the list were created here, so their tag is the holder
					// whose cached views belong to that row.
					holder = (PreviewItemHolder) previewRow.getTag();
				}
	
				holder.populateFrom(item, position);
			} else {
				previewRow = null;
			}
			return previewRow;
		}
	}

	/**
	 * Returns myImageLoader when one is given. Otherwise it builds a loader that also saves images
	 * to the filesystem and scales them to reqWidth by reqHeight, and that puts each finished
	 * bitmap into the ImageView under view tagged with tag.
	 */
	private static PAImageLoader getImageLoader(Context context, PAImageLoader myImageLoader, View view, final String tag, int reqWidth, int reqHeight) {
		if (myImageLoader == null) {
			myImageLoader = new PAImageLoader(context);
			myImageLoader.setSaveImagesToFilesystem(true);
			myImageLoader.setNeedsResize(reqWidth, reqHeight);
			myImageLoader.setOnImageLoaderListener(new PAImageLoader.OnImageLoaderListener() {

				@Override
				public void didFinishLoadingFromQueue(Bitmap bitmap, PAImageQueueItem queueItem) {
					// A null bitmap leaves the view as it is, e.g. still showing the image already
					// set.
					if (bitmap != null) {
						Drawable d = new BitmapDrawable(null, bitmap);
						try {
							// The view is looked up by tag when the download finishes, so a row
							// recycled for another item, whose tag now differs, does not get this
							// bitmap. Any exception from the lookup or from setting the image is
							// dropped.
							ImageView myImage = (ImageView) view.findViewWithTag(tag);
							if (myImage != null) {
								myImage.setImageDrawable(d);
							}
						} catch (Exception ex) {
						}
					}
				}
			});
		}
		return myImageLoader;
	}
}
