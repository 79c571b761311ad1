/*
 * Binds a list of EventItem objects to list rows and fetches event images in the background.
 * EventsListViewAdapter.getView inflates or reuses a row, keeps an EventItemHolder in the row's
 * tag, and queues an image download when an item has an image URL but no bitmap yet. It then fills
 * the row through populateFrom. When a download finishes, the loader's listener stores the bitmap
 * on its EventItem and calls notifyDataSetChanged, so the next getView pass shows the image
 * instead of the placeholder.
 */
package de.almelor.project.android.CompanyInfo.Events;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.almelor.lib.android.AlmeLor.ImageLoader.PAImageLoader;
import de.almelor.lib.android.AlmeLor.ImageLoader.PAImageQueueItem;
import de.almelor.project.android.CompanyInfo.Helper.LayoutHelper;
import de.almelor.project.android.CompanyInfo.R;

import java.util.List;

public class EventsSharedMethods {
	/**
	 * Caches the child views of one row. Each getter runs findViewById only while its field is
	 * still null, so a view the layout lacks is searched again on every call.
	 */
	static class EventItemHolder {
		private View row;
		private Context context;
		private ImageView eventsImage;
		private TextView eventsTitle;
		private TextView eventsSubtitle;
		private TextView eventsText;

		private ImageView getEventsImage() {
			if (eventsImage == null) {
				eventsImage = (ImageView)row.findViewById(R.id.events_Image);
			}
			return eventsImage;
		}

		private TextView getEventsTitle() {
			if (eventsTitle == null) {
				eventsTitle = (TextView)row.findViewById(R.id.events_Title);
			}
			return eventsTitle;
		}

		private TextView getEventsSubtitle() {
			if (eventsSubtitle == null) {
				eventsSubtitle = (TextView)row.findViewById(R.id.events_Subtitle);
			}
			return eventsSubtitle;
		}

		private TextView getEventsText() {
			if (eventsText == null) {
				eventsText = (TextView)row.findViewById(R.id.events_Text);
			}
			return eventsText;
		}

		public EventItemHolder(View row, Context context) {
			this.row = row;
			this.context = context;
		}

		/**
		 * Fills each view that exists in the row and skips any that are missing. Resources come
		 * from the holder's own context, while the placeholder and the date format use the context
		 * passed in.
		 */
		public void populateFrom(EventItem item, Context context) {
			ImageView imgView = getEventsImage();
			if (imgView != null) {
				if (item.getBitmap() != null) {
					Drawable d = new BitmapDrawable(this.context.getResources(), item.getBitmap());
					imgView.setImageDrawable(d);
				}
				else {
					// Shown until the item's bitmap arrives; the loader's listener sets it, and
					// the adapter is then refreshed.
					imgView.setImageDrawable(this.context.getResources().getDrawable(LayoutHelper.getPlaceholder(context)));
				}
			}
			TextView txtTitle = getEventsTitle();
			if (txtTitle != null) {
				txtTitle.setText(item.getEventTitle());
			}
			TextView txtSubtitle = getEventsSubtitle();
			if (txtSubtitle != null) {
				if (item.getEventSubtitle() != null) {
					txtSubtitle.setText(item.getEventSubtitle());
				}
				else {
					// A date-only format from the user's locale settings, so two times on the same
					// day format alike. For example, a start at 10:00 and an end at 18:00 on one
					// day give a single date, while different days give "start - end".
					java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(context);
					java.util.Date startDate = item.getStartDate();
					java.util.Date endDate = item.getEndDate();
					String strStartDate = df.format(startDate);
					String strEndDate = df.format(endDate);
					if (strStartDate.equals(strEndDate)) {
						txtSubtitle.setText(strStartDate);
					}
					else {
						txtSubtitle.setText(String.format("%s - %s", strStartDate, strEndDate));
					}
				}
			}
			TextView txtText = getEventsText();
			if (txtText != null) {
				if (item.getEventText() != null) {
					txtText.setText(item.getEventText());
				}
				else if (item.getLocation() != null) {
					if ((item.getLocation().getCompany() != null)  && (item.getLocation().getCity() != null)) {
						txtText.setText(String.format("%s, %s", item.getLocation().getCompany(), item.getLocation().getCity()));
					}
					else if (item.getLocation().getCompany() != null) {
						txtText.setText(item.getLocation().getCompany());
					}
					else if (item.getLocation().getCity() != null) {
						txtText.setText(item.getLocation().getCity());
					}
				}
			}
		}
	}

	/**
	 * Returns the given loader, or builds a new one that keeps images in memory only and reports
	 * each finished download. The listener needs the queue item's container to be the EventItem,
	 * which getView sets.
	 */
	private static PAImageLoader getImageLoader(Context context, final EventsListViewAdapter myAdapter, PAImageLoader myImageLoader) {
		if (myImageLoader == null) {
			myImageLoader = new PAImageLoader(context);
			myImageLoader.setSaveImagesToFilesystem(false);
			myImageLoader.setOnImageLoaderListener(new PAImageLoader.OnImageLoaderListener() {
				@Override
				public void didFinishLoadingFromQueue(Bitmap bitmap, PAImageQueueItem queueItem) {
					if ((bitmap != null) && (queueItem.getImageContainer() != null)) {
						EventItem item = (EventItem)queueItem.getImageContainer();

						if (item != null) {
							item.setBitmap(bitmap);

							//notify the adapter that the data set has changed to update the bitmap
							if (myAdapter != null) {
								// Makes the list call getView again, so populateFrom now sees the
								// bitmap.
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
	 * Keeps its own reference to the list passed in. getCount throws if that list is null, while
	 * getItem returns null.
	 */
	public static class EventsListViewAdapter extends ArrayAdapter<EventItem> {
		private final Context context;
		private final int rowResource;
		private List<EventItem> myEventList = null;
		protected PAImageLoader mImageLoader = null;

		public EventsListViewAdapter(Context context, int rowResource, List<EventItem> itemList) {
			super(context, rowResource, itemList);
			this.context = context;
			this.rowResource = rowResource;
			this.myEventList = itemList;
		}

		public int getCount() {
			return myEventList.size();
		}

		public EventItem getItem(int position) {
			return myEventList == null ? null : myEventList.get(position);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = null;

			// A position past the end of the list yields a null row.
			if ((myEventList != null) && (myEventList.size() > position)) {
				EventItem item = myEventList.get(position);
				row = convertView;
				EventItemHolder holder = null;

				if (row == null) {
					LayoutInflater inflater = LayoutInflater.from(this.context);
					// Inflated without a parent; the holder goes into the tag so recycled rows
					// reuse it.
					row = inflater.inflate(this.rowResource, null);

					LayoutHelper.setStateSelectorListDrawable(row);

					holder = new EventItemHolder(row, this.context);
					row.setTag(holder);
				}
				else {
					holder = (EventItemHolder)row.getTag();
				}

				// Queues only when there is a URL, no bitmap, and no download in progress. The
				// flag is set before queueing, so repeated getView calls during a download add
				// nothing more.
				if ((item != null) && (item.getEventImageURL() != null) && (item.getBitmap() == null) && (item.getIsImageProcessing() == false)) {
					item.setIsImageProcessing(true);

					//grab image
					PAImageQueueItem queueItem = new PAImageQueueItem();
					queueItem.setImageURL(item.getEventImageURL());
					queueItem.setImageContainer(item); //final container object where we need to set the bitmap
					queueItem.setPosition(position);
					PAImageLoader imageLoader = getImageLoader(this.context, this, this.mImageLoader);
					imageLoader.addImageQueueItemToQueue(queueItem);
				}

				holder.populateFrom(item, this.context);
			}
			return row;
		}
	}
}
