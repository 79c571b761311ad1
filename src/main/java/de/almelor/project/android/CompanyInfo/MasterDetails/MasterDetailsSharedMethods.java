/*
 * Renders MasterDetailItem rows in a list view and loads their images in the background.
 * MasterDetailsListViewAdapter inflates or reuses each row and keeps a MasterDetailsItemHolder in
 * the row's tag. For items that have an image string but no bitmap, it queues a download before
 * the holder fills the row. When a download finishes, the loader's listener stores the bitmap on
 * the item and notifies the adapter, so getView runs again and the holder now shows the bitmap.
 * The item's processing flag stops the item from being queued again while it is set.
 */
package de.almelor.project.android.CompanyInfo.MasterDetails;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.almelor.lib.android.AlmeLor.Helper.PAHelper;
import de.almelor.lib.android.AlmeLor.ImageLoader.PAImageLoader;
import de.almelor.lib.android.AlmeLor.ImageLoader.PAImageQueueItem;
import de.almelor.project.android.CompanyInfo.Helper.LayoutHelper;
import de.almelor.project.android.CompanyInfo.R;

import java.util.List;

public class MasterDetailsSharedMethods {

	/**
	 * Returns the given loader unchanged when it is non-null. Otherwise it builds a loader that
	 * keeps images off the filesystem, resizes them to the requested size and reports back through
	 * the item stored as the queue entry's image container.
	 */
	private static PAImageLoader getImageLoader(Context myContext, final MasterDetailsListViewAdapter myAdapter, PAImageLoader myImageLoader, int reqWidth, int reqHeight) {
		if (myImageLoader == null) {
			myImageLoader = new PAImageLoader(myContext);
			myImageLoader.setSaveImagesToFilesystem(false);
			myImageLoader.setNeedsResize(reqWidth, reqHeight);
		
			myImageLoader.setOnImageLoaderListener(new PAImageLoader.OnImageLoaderListener() {
				public void didFinishLoadingFromQueue(Bitmap b, PAImageQueueItem itm) {
					// A null bitmap from a failed download is ignored, so the row keeps whatever
					// image it already shows.
					if (b != null && itm.getImageContainer() != null) {
						MasterDetailItem item = (MasterDetailItem)itm.getImageContainer();
						if (item != null) {
							item.setBitmap(b);
							if (myAdapter != null) {
								myAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			});
		}
		return myImageLoader;
	}
	
	/**
	 * Looks up each child view of one row lazily and caches it. A view the row lacks comes back
	 * null, so its lookup is repeated on every call.
	 */
	static class MasterDetailsItemHolder {
		private View row;
		private Context context;

		private ImageView masterDetailsImage;
		private ImageView getMasterDetailsImage() {
			if (this.masterDetailsImage == null) {
				this.masterDetailsImage = (ImageView) row.findViewById(R.id.masterdetails_Image);
			}
			return this.masterDetailsImage;
		}

		private TextView masterDetailsTitle;
		private TextView getMasterDetailsTitle() {
			if (this.masterDetailsTitle == null) {
				this.masterDetailsTitle = (TextView) row.findViewById(R.id.masterdetails_Title);
			}
			return this.masterDetailsTitle;
		}

		private TextView masterDetailsSubtitle;
		private TextView getMasterDetailsSubtitle() {
			if (this.masterDetailsSubtitle == null) {
				this.masterDetailsSubtitle = (TextView) row.findViewById(R.id.masterdetails_Subtitle);
			}
			return this.masterDetailsSubtitle;
		}

		private TextView masterDetailsText;
		private TextView getMasterDetailsText() {
			if (this.masterDetailsText == null) {
				this.masterDetailsText = (TextView) row.findViewById(R.id.masterdetails_Text);
			}
			return this.masterDetailsText;
		}

		public MasterDetailsItemHolder(View row, Context context ) {
			this.row = row;
			this.context = context;
		}

		/**
		 * The image is chosen in this order: the downloaded bitmap first; then, for a name
		 * starting with "social_", a drawable resource of that name in the app package; otherwise
		 * the placeholder. For example, "social_x" with no such drawable gives identifier 0 and
		 * falls back to the placeholder. An image URL still downloading also shows the
		 * placeholder.
		 */
		public void populateFrom(MasterDetailItem rs) {
			ImageView imgView = this.getMasterDetailsImage();
			if (imgView != null) {
				if (rs.getBitmap() != null) {
					Drawable d = new BitmapDrawable(context.getResources(), rs.getBitmap());
					imgView.setImageDrawable(d);
				} else {
					if (rs.getImageString() != null && rs.getImageString().startsWith("social_")) {
						int tempID = this.context.getResources().getIdentifier(rs.getImageString(), "drawable", context.getPackageName());
						if (tempID != 0) {
							imgView.setImageDrawable(this.context.getResources().getDrawable(tempID));
						} else {
							imgView.setImageDrawable(this.context.getResources().getDrawable(LayoutHelper.getPlaceholder(context)));
						}
					} else {
						imgView.setImageDrawable(this.context.getResources().getDrawable(LayoutHelper.getPlaceholder(context)));
					}
				}
			}
			TextView txtTitle = this.getMasterDetailsTitle();
			if (txtTitle != null) {
				txtTitle.setText(rs.getTitle());
				// The title may wrap to three lines only when there is neither a subtitle nor a
				// text. Otherwise the row layout's own setting is kept.
				if (rs.getSubtitle() == null && rs.getText() == null) {
					txtTitle.setSingleLine(false);
					txtTitle.setMaxLines(3);
				}
			}
			TextView txtSubtitle = this.getMasterDetailsSubtitle();
			if (txtSubtitle != null) {
				if (rs.getSubtitle() != null) {
					txtSubtitle.setText(rs.getSubtitle());
					txtSubtitle.setVisibility(View.VISIBLE);
				} else {
					txtSubtitle.setVisibility(View.GONE);
				}
			}
			TextView txtText = this.getMasterDetailsText();
			if (txtText != null) {
				if (rs.getText() != null) {
					txtText.setText(rs.getText());
					txtText.setVisibility(View.VISIBLE);
					// Without a subtitle the text gets two ellipsized lines; with one it gets a
					// single line.
					if (rs.getSubtitle() == null) {
						txtText.setSingleLine(false);
						txtText.setEllipsize(TextUtils.TruncateAt.END);
						txtText.setLines(2);
					} else {
						txtText.setSingleLine(true);
						txtText.setEllipsize(TextUtils.TruncateAt.END);
						txtText.setLines(1);
					}
				} else {
					txtText.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Reads counts, items and rows straight from the list passed to the constructor, held in
	 * myMasterDetailList.
	 */
	public static class MasterDetailsListViewAdapter extends ArrayAdapter<MasterDetailItem> {
		private final Context context;
		private final int rowResource;
		private final List<MasterDetailItem> myMasterDetailList;
		/**
		 * Stays 0.0 with the three-argument constructor, which the list fragment uses.
		 */
		private double myRowHeight;
		protected PAImageLoader mImageLoader;

		public MasterDetailsListViewAdapter(Context context, int rowResource, List<MasterDetailItem> objects) {
			super(context, rowResource, objects);
			this.context = context;
			this.rowResource = rowResource;
			this.myMasterDetailList = objects;
		}

		public MasterDetailsListViewAdapter(Context context, int rowResource, List<MasterDetailItem> objects, double rowHeight) {
			super(context, rowResource, objects);
			this.context = context;
			this.rowResource = rowResource;
			this.myMasterDetailList = objects;
			this.myRowHeight = rowHeight;
		}

		@Override
		public int getCount() {
			return this.myMasterDetailList.size();
		}

		public MasterDetailItem getItem(int position) {
			// Returns null when no list was given.
			return this.myMasterDetailList == null ? null : this.myMasterDetailList.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View masterDetailsRow = null;
			// Rows are built only for positions inside the list; any other position returns null.
			if (this.myMasterDetailList != null && this.myMasterDetailList.size() > position) {
				MasterDetailItem itm = this.myMasterDetailList.get(position);

				masterDetailsRow = convertView;
				MasterDetailsItemHolder holder = null;
				
				// A new row is inflated without a parent, given the selector background and a
				// minimum height taken from myRowHeight. Its holder is stored in the tag, and
				// recycled rows reuse that tag.
				if (masterDetailsRow == null) {
					LayoutInflater inflater = LayoutInflater.from(this.context);
					masterDetailsRow = inflater.inflate(this.rowResource, null);
					
					LayoutHelper.setStateSelectorListDrawable(masterDetailsRow);

					masterDetailsRow.setMinimumHeight(PAHelper.convertToDip(this.myRowHeight, this.context.getResources()));
					holder = new MasterDetailsItemHolder(masterDetailsRow, this.context);
					masterDetailsRow.setTag(holder);
	                
				} else {
					holder = (MasterDetailsItemHolder)masterDetailsRow.getTag();
				}
				
				// The flag is set before queueing, so later getView calls for the same item do not
				// queue it again.
				if (itm != null && itm.getImageString() != null && itm.getBitmap() == null && itm.getIsImageProcessing() == false) {
					// Download image
					ImageView myImage = (ImageView)masterDetailsRow.findViewById(R.id.masterdetails_Image);
					itm.setIsImageProcessing(true);

					PAImageQueueItem myItem = new PAImageQueueItem();
					myItem.setImageURL(itm.getImageString());
					myItem.setImageContainer(itm);
					myItem.setPosition(position);

					// The adapter itself is passed in so that a finished download refreshes these
					// rows. The resize target is the image view's current size.
					PAImageLoader myImageLoader = MasterDetailsSharedMethods.getImageLoader(this.context, this, this.mImageLoader, myImage.getWidth(), myImage.getHeight());
					myImageLoader.addImageQueueItemToQueue(myItem);
				}
				// Filling the row after queueing shows the placeholder until the bitmap arrives
				// and the adapter is notified.
				holder.populateFrom(itm);
			}
			return masterDetailsRow;
		}
	}
}
