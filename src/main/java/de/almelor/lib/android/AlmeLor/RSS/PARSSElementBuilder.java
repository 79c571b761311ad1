/*
 * Turns a channel's items into list rows: PARSSListViewAdapter inflates or reuses a row, queues
 * missing item or channel images with a PAImageLoader, and hands the item to a PARSSItemHolder
 * that fills the image, title and description views. When a download finishes, the loader listener
 * stores the bitmap on its container, clears its processing flag and calls notifyDataSetChanged,
 * so the list calls getView again and the holder can show the new bitmap. The isImageProcessing
 * flags shared between getView and the listener keep one image from being queued twice.
 */
package de.almelor.lib.android.AlmeLor.RSS;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.almelor.lib.android.AlmeLor.ImageLoader.PAImageLoader;
import de.almelor.lib.android.AlmeLor.ImageLoader.PAImageQueueItem;
import de.almelor.lib.android.AlmeLor.R;

public class PARSSElementBuilder {

	/**
	 * Returns myImageLoader when it is not null; otherwise builds a loader with filesystem saving
	 * turned off and registers a completion listener bound to the given adapter.
	 */
	private static PAImageLoader getImageLoader(final Context context, final PARSSListViewAdapter myRSSListViewAdapter, PAImageLoader myImageLoader){
		 
		if (myImageLoader == null) {
			myImageLoader = new PAImageLoader(context);
			myImageLoader.setSaveImagesToFilesystem(false);
			
	        // set the listener for our image loader
			myImageLoader.setOnImageLoaderListener(new PAImageLoader.OnImageLoaderListener() {

				public void didFinishLoadingFromQueue(Bitmap image, PAImageQueueItem queueItem) {
					
					if (image != null && queueItem != null && queueItem.getImageContainer() != null) {
						
						// Exact class comparison: only containers whose runtime class is PARSSItem
						// or PARSSImage are handled, and subclasses are ignored.
						if (queueItem.getImageContainer().getClass().equals(PARSSItem.class)) {
							
							PARSSItem item = (PARSSItem) queueItem.getImageContainer();
							
							if (item != null) {
								
								// set the image on the item itself
								item.setImage(image);
								// Clearing the flag after the bitmap is stored lets getView see a
								// non-null image and skip requeuing.
								item.setIsImageProcessing(false);
								
								int pos = queueItem.getPosition();
								
								// update the view for the updated image
								if (pos >= 0) {
									
									myRSSListViewAdapter.notifyDataSetChanged();
									
								}
								
							}
							
						} else if (queueItem.getImageContainer().getClass().equals(PARSSImage.class)) {
							
							PARSSImage imgItem = (PARSSImage) queueItem.getImageContainer();
							
							if (imgItem != null) {
								
								// set the image on the item itself
								imgItem.setImage(image);
								imgItem.setIsImageProcessing(false);
								
								int pos = queueItem.getPosition();
								
								// update the view for the updated image
								if (pos >= 0) {
									
									myRSSListViewAdapter.notifyDataSetChanged();
									
								}
								
							}
							
						}
						
					}
					
				}

			});
		}
			
		return myImageLoader;
		
	}
	
	/**
	 * Caches the row's child views, each looked up by id on first access; one holder is stored as
	 * the tag of each inflated row.
	 */
	static class PARSSItemHolder 
	{
		private View row;
		private ImageView rssImage;
		private Context myContext;
		
		private ImageView getRssImage()
		{
			if (rssImage == null) {
				rssImage = (ImageView) row.findViewById(R.id.rss_icon);				
			}
			
			return rssImage;
		}
		
		private TextView rssTitle;
		private TextView getRssTitle()
		{
			if (rssTitle == null) {
				rssTitle = (TextView) row.findViewById(R.id.rss_title);				
			}
			
			return rssTitle;
		}
		
		private TextView rssDescription;
		private TextView getRssDescription()
		{
			if (rssDescription == null) {
				rssDescription = (TextView) row.findViewById(R.id.rss_description);				
			}
			
			return rssDescription;
		}
		
		public PARSSItemHolder(View _row, Context context){
			super();			
			row = _row;
			myContext = context;
		}
		
		@SuppressWarnings("deprecation")
		public void populateFrom(PARSSItem item, PARSSImage rssImage, boolean showImages, Drawable placeHolderDrawable)
		{
			// Images are chosen in this order: the item's own image URL, then the channel image,
			// then the placeholder. When the chosen URL's bitmap has not arrived yet, the view is
			// made visible but its drawable is left as it was.
			ImageView imgView = getRssImage();
			
			if (imgView != null && showImages) {
				
				if (item.getImageURL() != null){
				
					imgView.setVisibility(ImageView.VISIBLE);
					
					if (item.getImage() != null) {
	
						Drawable d = new BitmapDrawable(myContext.getResources(), item.getImage());
						imgView.setImageDrawable(d);
						
					}
					
				} else if (rssImage != null && rssImage.getImageURL() != null) {
					
					imgView.setVisibility(ImageView.VISIBLE);
					
					if (rssImage.getImage() != null) {
						
						Drawable d = new BitmapDrawable(myContext.getResources(), rssImage.getImage());
						imgView.setImageDrawable(d);
						
					}
					
				} else if (placeHolderDrawable != null) {
					
					// Reached only when neither the item nor the channel has an image URL.
					imgView.setVisibility(ImageView.VISIBLE);
					imgView.setImageDrawable(placeHolderDrawable);
					
				}
				
			} else if (imgView != null && !showImages) {
				
				// With images off, the view takes no space in the row.
				imgView.setVisibility(ImageView.GONE);
				
			} 
			
			TextView txtView = getRssTitle();
			
			if (txtView != null) {
				
				txtView.setText(item.getItemTitle());
				
			}
				
				
			txtView = getRssDescription();
			
			if (txtView != null) {			
				
				txtView.setText(item.getItemDescription());
				
			}
		}	
	}

	/**
	 * Reads items from the channel object rather than from the list given to the superclass, so
	 * count and binding follow whatever list the channel holds at each call.
	 */
	public static class PARSSListViewAdapter extends ArrayAdapter<PARSSItem> {

		private final Context context;
		private final PARSSChannelItem myCurrentChannelItem;
		private final int rowResource;
		protected PAImageLoader myImageLoader;
		private boolean mShowImages = true;
		/**
		 * Colour int for the pressed row background; 0 leaves the inflated row's own background.
		 */
		private int mySelectColor = 0;
		
		public void setmShowImages(boolean showImages) {
			mShowImages = showImages;
		}
		
		public PARSSListViewAdapter(Context context, int layout, PARSSChannelItem rssChannelItem) {
			this(context, layout, rssChannelItem, 0);
		}

		public PARSSListViewAdapter(Context context, int layout, PARSSChannelItem rssChannelItem, int selectColor) {
			super(context, layout, rssChannelItem.getItemList());
			
			this.context = context;
			rowResource = layout;
			myCurrentChannelItem = rssChannelItem;
			mySelectColor = selectColor;
			
		}

		@Override
		public int getCount() {
			
			// A missing channel or item list counts as zero rows.
			return (myCurrentChannelItem != null) && (myCurrentChannelItem.getItemList() != null) ? myCurrentChannelItem.getItemList().size() : 0;
			
		}

		@SuppressWarnings("deprecation")
		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View row = null;			

			// Only positions inside the channel's current list are bound; any other position
			// leaves row null.
			if (myCurrentChannelItem != null && myCurrentChannelItem.getItemList() != null && myCurrentChannelItem.getItemList().size() > position) {
			
				PARSSItem item = myCurrentChannelItem.getItemList().get(position);
				
				row = convertView;				
				
				PARSSItemHolder holder = null;
				if (row == null) {
					
					// The holder and background are set only on freshly inflated rows; a recycled
					// convertView reuses the holder from its tag.
					row = LayoutInflater.from(context).inflate(rowResource, null);
					
					if (mySelectColor != 0) {
						
						StateListDrawable myStateListDrawable = new StateListDrawable();
						
						// StateListDrawable uses the first matching entry, so a row that is both
						// pressed and focused shows the select colour; other states match no entry
						// and show no drawable.
						myStateListDrawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(mySelectColor));
						myStateListDrawable.addState(new int[] { android.R.attr.state_focused }, new ColorDrawable(Color.TRANSPARENT));
						
				        // setBackground exists from API 16 (Jelly Bean); older devices use the
				        // deprecated setBackgroundDrawable.
				        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				        	
				        	row.setBackgroundDrawable(myStateListDrawable);
				        	
				        } else {
				        	
				        	row.setBackground(myStateListDrawable);
				        	
				        }
						
					}

					holder = new PARSSItemHolder(row, context);
					row.setTag(holder);
					
				} else {
					
					holder = (PARSSItemHolder)row.getTag();
					
				}
				
				if (mShowImages) {
					
					if (item != null && item.getImageURL() != null) {
						
						// if there isn't an image, then we should add one to the image loader queue if one hasn't already been added
						if (item.getImage() == null && !item.getIsImageProcessing()) {
							
							item.setIsImageProcessing(true);
							
							// -- get an instance of the image loader for pulling down the images in the background
				    		PAImageQueueItem queueItem = new PAImageQueueItem();
				    		queueItem.setImageURL(item.getImageURL());
				    		queueItem.setImageContainer(item);
				    		queueItem.setPosition(position);
				    		getImageLoader(context,this,myImageLoader).addImageQueueItemToQueue(queueItem);
							
						} 
						
					} else if (item != null && myCurrentChannelItem != null && myCurrentChannelItem.getImage() != null && myCurrentChannelItem.getImage().getImageURL() != null && myCurrentChannelItem.getImage().getImage() == null && !myCurrentChannelItem.getImage().getIsImageProcessing()){
						
						// The channel image is queued only for items without their own image URL,
						// and only while it is neither loaded nor pending; the queue item holds
						// the channel's PARSSImage as its container.
						myCurrentChannelItem.getImage().setIsImageProcessing(true);
						
						// -- get an instance of the image loader for pulling down the images in the background
			    		PAImageQueueItem queueItem = new PAImageQueueItem();
			    		queueItem.setImageURL(myCurrentChannelItem.getImage().getImageURL());
			    		queueItem.setImageContainer(myCurrentChannelItem.getImage());
			    		queueItem.setPosition(position);
			    		getImageLoader(context,this,myImageLoader).addImageQueueItemToQueue(queueItem);
						
					}
					
				}
				
				Drawable myPlaceholder;				
	    		// getIdentifier returns 0 when the app package has no drawable named
	    		// default_placeholder, and then the library's ic_launcher is used; this lookup
	    		// runs on every getView call.
	    		int tempID = context.getResources().getIdentifier("default_placeholder", "drawable", context.getPackageName());
	    		
	    		if (tempID != 0) {
	    			
	    			myPlaceholder = context.getResources().getDrawable(tempID);	    			
	    			
	    		} else {
	    			
	    			myPlaceholder = context.getResources().getDrawable(R.drawable.ic_launcher);	    			
	    			
	    		}
	    		
				// The channel image may be null here, and populateFrom then falls through to the
				// placeholder.
				holder.populateFrom(item, myCurrentChannelItem.getImage(), mShowImages, myPlaceholder);
				
			}

			return row;
		}
		
	}

}
