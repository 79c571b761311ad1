/*
 * Loads images one at a time from a first-in, first-out queue on a background thread and delivers
 * each result through a Handler to the thread that created the loader. Callers add
 * PAImageQueueItem objects, and adding an item or calling start launches a worker when none is
 * running. For the head item, the worker first tries a cached file on external storage, if saving
 * is on and reload is not forced. Otherwise it downloads from the URL, may save the image, and
 * posts success or failure. The head item is removed only after it is handled, and
 * mImageProcessing keeps the worker from taking the next item until then.
 */
package de.almelor.lib.android.AlmeLor.ImageLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import de.almelor.lib.android.AlmeLor.Helper.PAImageHelper;
import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.lib.android.AlmeLor.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class PAImageLoader {
	
    // ############################################################
    // # Variables
    // ############################################################
	
	// private
	private final Handler mHandler = new Handler();
    private Context mContext;
    /**
     * Pending items in FIFO order, and also the lock for all queue access. The item being
     * processed stays at index 0 until it finishes, so remove(0) drops exactly that item.
     */
    private List<PAImageQueueItem> mQueue;
    /**
     * The head item the worker is handling. It is reset to null on each pass before the queue is
     * read.
     */
    private PAImageQueueItem mCurrentImageQueueItem;
    private OnImageLoaderListener mOnImageLoaderListener;
    private OnImageLoaderFailListener mOnImageLoaderFailListener;
    /**
     * True while a worker thread is running. It is set before the thread starts and cleared by the
     * worker once it finds the queue empty or the loader stopped.
     */
    private boolean mProcessingQueue;
    /**
     * Set by stop(). The worker checks it only when taking the next item, so a load in progress
     * still finishes and the remaining items stay queued for a later start().
     */
    private boolean mEndQueueThread;
    /**
     * While this is true at the top of the worker loop, the worker sleeps 100 ms per pass instead
     * of taking an item.
     */
    private boolean mImageProcessing;
    /**
     * Turns on both the cache lookup before downloading and the writing of downloaded bitmaps into
     * getImageDirectoryPath().
     */
    private boolean mSaveImagesToFilesystem;
    /**
     * Set only by setNeedsResize, which never clears it. When set, each decode first runs a
     * bounds-only pass to choose inSampleSize.
     */
    private boolean resizeImage = false;
    private int reqHeight = 0;
    private int reqWidth = 0;
    /**
     * When true, the file cache is skipped and every item is downloaded, but downloads are still
     * saved if saving is on.
     */
    private boolean forceReload = false;

    // ############################################################
    // # Interfaces
    // ############################################################
    public interface OnImageLoaderListener {
    	/**
    	 * Called on the Handler's thread with the decoded bitmap and the queue item that produced
    	 * it.
    	 */
    	public void didFinishLoadingFromQueue(Bitmap image, PAImageQueueItem imageQueueItem);
    }
    
    public interface OnImageLoaderFailListener {
    	/**
    	 * Takes no arguments, so the call itself does not say which item failed.
    	 */
    	public void didFailLoadingFromQueue();
    }

    
    // ############################################################
    // # constructor
    // ############################################################
	public PAImageLoader(Context context) {
		super();
		
		// Kept for resources: getImageDirectoryPath reads the app_name string from it.
		mContext = context;
		mProcessingQueue = false;
		mEndQueueThread = false;
		mImageProcessing = false;
		mSaveImagesToFilesystem = false;
		mQueue = new ArrayList<PAImageQueueItem>();
	}
	
	
    // ############################################################
    // # Utilities
    // ############################################################

	public void setSaveImagesToFilesystem(boolean saveImagesToFilesystem) {
		if (this.mSaveImagesToFilesystem != saveImagesToFilesystem) {
			this.mSaveImagesToFilesystem = saveImagesToFilesystem;
		}
	}

	public void setOnImageLoaderListener(OnImageLoaderListener listener) {
		if (this.mOnImageLoaderListener != listener) {
			this.mOnImageLoaderListener = listener;
		}
	}
	
	public void setOnImageLoaderFailListener(OnImageLoaderFailListener listener) {
		if (this.mOnImageLoaderFailListener != listener) {
			this.mOnImageLoaderFailListener = listener;
		}
	}
	
	/**
	 * The sizes apply to every later decode, in both the cache path and the download path, and are
	 * passed to PAImageHelper.checkSize after the decoded outWidth and outHeight.
	 */
	public void setNeedsResize(int reqWidth, int reqHeight){
		this.resizeImage = true;
		this.reqHeight = reqHeight;
		this.reqWidth = reqWidth;
	}
	
	public void setForceReload(boolean value){
		this.forceReload = value;
	}

	/**
	 * Does not interrupt the worker. The worker ends when it next reads the queue and clears
	 * mProcessingQueue at that point, so start() can launch a new worker.
	 */
	public void stop() {
		mEndQueueThread = true;
	}
	
	/**
	 * Clears the stop flag and launches a worker only if items are waiting and none is running.
	 * With an empty queue it only re-arms, and the next added item starts the thread.
	 */
	public void start() {
		synchronized (mQueue) {
			mEndQueueThread = false;
			
			if (mQueue != null && mQueue.size() > 0 && !mProcessingQueue) {
				Log.d("PAImageLoader","Try start Thread");
				mProcessingQueue = true;
				Thread thread = new Thread(new ImageLoaderQueue());
				thread.start();
			}
		}
	}
	
	// Create the image directory
	public File getImageDirectoryPath(){
		// Builds the path <external storage>/<app_name>/images. Each level is created with mkdir,
		// parent first, because mkdir does not create missing parents.
		File sdCard = Environment.getExternalStorageDirectory();
		File dir = new File (sdCard.getAbsolutePath() + "/"+mContext.getResources().getString(R.string.app_name));
        if ( !dir.exists() ){
        	dir.mkdir();
        }
        dir = new File(dir, "images");
        if ( !dir.exists() ){
        	dir.mkdir();
        }
        return dir;
	}
	
	/**
	 * Returns the text after the last slash, so "x/img/a.png" gives "a.png". With no slash, or a
	 * slash only at index 0, the string comes back unchanged, so "/a.png" is returned whole.
	 */
	public String getFileNameFromURL(String url) {
		String result = url;
    	// get the last slash position, so we get the file name
    	int lastUrlSlashPosition = result.lastIndexOf("/");
    	if (lastUrlSlashPosition > 0) {
    		// Everything after last slash is our filename
    		result = result.substring(lastUrlSlashPosition+1);
    	}
    	return result;
	}
	
	/**
	 * Returns the text after the last dot, without the dot, so "a.b.JPG" gives "JPG". A name with
	 * no dot, or with only a leading dot such as ".png", gives an empty string.
	 */
	public String getFileExtension(String filename) {
		String result = "";
    	// get last dot
    	int lastDotPosition = filename.lastIndexOf(".");
    	if (lastDotPosition > 0) {
    		result = filename.substring(lastDotPosition+1);
    	}
    	return result;
	}

	
    // ############################################################
    // # Image Queue
    // ############################################################

	public class PostImageRunnable implements Runnable {
	    /**
	     * Captured when the runnable is posted, so listener changes made after posting do not
	     * affect this delivery.
	     */
	    private final Bitmap bitmap;
	    private final PAImageQueueItem queueItem;
	    private final OnImageLoaderListener listener;
	    private final OnImageLoaderFailListener failListener;
	    public PostImageRunnable(Bitmap bm, PAImageQueueItem itm, OnImageLoaderListener lstnr, OnImageLoaderFailListener fail) {
	        bitmap = bm;
	        queueItem = itm;
	        listener = lstnr;
	        failListener = fail;
	    }
	    public void run() {
	    	 Log.d("PAImageLoader","didFinischLoadingFromQueue");
	    	 // Success needs both a bitmap and a success listener. Otherwise the fail listener is
	    	 // called, so a decoded bitmap with no success listener is reported as a failure.
	    	 if( bitmap != null && listener != null) {
	    		 listener.didFinishLoadingFromQueue(bitmap, queueItem);
	    	 } else if (failListener != null) {
	    		 failListener.didFailLoadingFromQueue();
	    	 }
	     }
	  }
	
	
	public void addImageQueueItemToQueue(PAImageQueueItem queueItem) {
		Log.d("PAImageLoader","addToQueue");
		
		// Items without a URL are dropped without any callback.
		if (queueItem != null && queueItem.getImageURL() != null) {
			synchronized (mQueue) {
				mQueue.add(queueItem);
			}
			
			// Launches a worker when none is running; a worker that is already running picks up
			// the new item on a later pass. Unlike start(), this does not clear the stop flag, so
			// after stop() the new worker exits without processing.
			if (!mProcessingQueue) {
				Log.d("PAImageLoader","Try start Thread");
				mProcessingQueue = true;
				Thread thread = new Thread(new ImageLoaderQueue());
				thread.start();
			}
		}
	}
	
	
	/**
	 * Worker loop: each pass either sleeps while an item is in progress, or takes the queue head,
	 * tries the file cache, then the network, and finally removes the head.
	 */
	private class ImageLoaderQueue implements Runnable {

		@Override
		public void run() {
			Log.d("PAImageLoader","startThread");

			boolean running = true;
			while (running) {
				
				if (!mImageProcessing) {
					
					// Get first Item of queue
					mCurrentImageQueueItem = null;
					// Reading the head and deciding to exit happen under the same lock that
					// start() uses, so start() sees mProcessingQueue cleared only after this
					// worker has committed to exiting.
					synchronized (mQueue) {
						if (!mEndQueueThread && mQueue != null &&
								mQueue.size() > 0) {
							mCurrentImageQueueItem = mQueue.get(0);
						} else {
							mProcessingQueue = false;
							running = false;
						}
					}
					// Load first item of queue
					if (mCurrentImageQueueItem != null && 
							mCurrentImageQueueItem.getImageURL() != null) {
						
						// Set image processing to true
						mImageProcessing = true;
						// Stays false unless a cached file decodes, which sends the item on to the
						// download path.
						boolean imageFound = false;
						
						// check if we need to check filesystem for image
						if (mSaveImagesToFilesystem && !forceReload) {
							String imageURL = mCurrentImageQueueItem.getImageURL();
							String alternativeFileName = mCurrentImageQueueItem.getAlternativeFileName();
							File imageFile = null;
							// The cache name is the alternative file name when it is non-empty,
							// otherwise the last URL segment. This matches the name used when
							// saving below.
							if (alternativeFileName != null && alternativeFileName.length() > 0) {
								// Use alternative filename
								imageFile = new File(getImageDirectoryPath(), alternativeFileName);
							} else {
								// Use filename from URL
								imageFile = new File(getImageDirectoryPath(), getFileNameFromURL(imageURL));
							}
				        	// A URL that is an absolute local path, such as "/data/x/a.png", is
				        	// opened directly as a file when no cached copy exists.
				        	if (!imageFile.exists() && imageURL.startsWith("/") ) {
				        		imageFile = new File(imageURL.substring(0, imageURL.lastIndexOf("/")), imageURL.substring(imageURL.lastIndexOf("/")+1));
				        	}
				        	if (imageFile.exists()) {
				        		PALogger.LogMessage(Log.DEBUG, "PAImageLoader", "load imageFile: " + imageFile.toString());
				    			// A file that yields no bitmap, e.g. one cut short by an earlier save,
				    			// counts as not found and is downloaded again below.
		                	    Bitmap bitmap = null;
		                		BitmapFactory.Options myOptions = new BitmapFactory.Options();
		                		
		                		if (resizeImage) {
		                			// With inJustDecodeBounds set, only outWidth and outHeight are
		                			// filled and no pixels are allocated. checkSize turns them
		                			// into inSampleSize for the real decode.
		                			myOptions.inJustDecodeBounds = true;
		                			BitmapFactory.decodeFile(imageFile.toString(), myOptions);
		                			myOptions.inSampleSize = PAImageHelper.checkSize(myOptions.outWidth, myOptions.outHeight, reqWidth, reqHeight);
		                		}
		                		// Reset so the second decode returns a bitmap. Without a resize,
		                		// inSampleSize keeps its default of 0, which the decoder treats as
		                		// 1.
		                		myOptions.inJustDecodeBounds = false;
		                	    bitmap = BitmapFactory.decodeFile(imageFile.toString(), myOptions);
		                	    imageFound = bitmap != null;

		                		// Inform Listeners, that loading was finished
		        				if (mOnImageLoaderListener != null && bitmap != null) {
		        					mHandler.post(new PostImageRunnable (bitmap, mCurrentImageQueueItem, mOnImageLoaderListener, mOnImageLoaderFailListener));
		        				}
		        				
		                		// Delete item from queue
		            			synchronized (mQueue) {
		    						// Only a successful decode removes the head. Otherwise the
		    						// item stays at index 0 and the download below handles it.
		    						if (imageFound && mQueue != null &&
		    								mQueue.size() > 0) {
		    							mQueue.remove(0);
		    						}
		    					}
		            			
		            			// Set image processing to false
		                		mImageProcessing = false;
				        	}
						} 

						// Reached when saving is off, reload is forced, no cached file exists, or
						// the cached file failed to decode.
						if (!imageFound) {
							try {                	
		                		Log.d("PAImageLoader","tryImageLoad");
		                		// From here on, any exception, including network errors, fails
		                		// this item, which is then removed and not retried.
		                		InputStream is = (InputStream) new URL(mCurrentImageQueueItem.getImageURL()).getContent();
		                		if (is != null) {
		                    	    Bitmap bitmap = null;
		                    	    
		                	    	// First decode the bitmap to check size
		                	    	BitmapFactory.Options myOptions = new BitmapFactory.Options();
		                	
		                	    	// A stream can be read only once, so after the bounds pass it
		                	    	// is closed and the URL fetched again for the pixel decode. A
		                	    	// resized image therefore costs two downloads.
		                	    	if (resizeImage) {
		                	    		
		                	    		myOptions.inJustDecodeBounds = true;
		                	    		BitmapFactory.decodeStream(is, null, myOptions);
		                	    		myOptions.inSampleSize = PAImageHelper.checkSize(myOptions.outWidth, myOptions.outHeight, reqWidth, reqHeight);
		                	    		is.close();
		                	    		is = (InputStream) new URL(mCurrentImageQueueItem.getImageURL()).getContent();
		                	    	}
		                	    	myOptions.inJustDecodeBounds = false;
		                	    	bitmap = BitmapFactory.decodeStream(is, null, myOptions);
		                	    	is.close();
		                	    	
		                	    	// save image as file
		                			// Save Image to SD Card
		                			if (mSaveImagesToFilesystem) {
		        		            	String imageURL = mCurrentImageQueueItem.getImageURL();
		        		            	String alternativeFileName = mCurrentImageQueueItem.getAlternativeFileName();
		        		            	String imageFileName = null;
		        		            	if (alternativeFileName != null && alternativeFileName.length() > 0) {
		        		            		// Use alternative filename
		        		            		imageFileName = alternativeFileName; 
		        		            	} else {
		        		            		// Use filename from URL
		        		            		imageFileName = getFileNameFromURL(imageURL);
		        		            	}
		        		            	// The extension picks the save format: jpg or jpeg in any
		        		            	// case saves as JPEG at quality 90, and anything else
		        		            	// saves as PNG, which ignores the quality value.
		        		            	String fileExt = getFileExtension(imageFileName);
		        		            	File imageFile = new File(getImageDirectoryPath(), imageFileName);
		        		            	
			                	        // A failed save is only logged; the bitmap is still
			                	        // delivered and the item removed.
			                	        try {
			                	        	PALogger.LogMessage(Log.DEBUG, "PAImageLoader", "save imageFile: " + imageFile.toString());
			    		                   FileOutputStream fos = new FileOutputStream(imageFile);
			    		            		if (fileExt.equalsIgnoreCase("jpg") || fileExt.equalsIgnoreCase("jpeg")) {
			    		            			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			    		            		} else {
			    		            			bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
			    		            		}
			    		            		fos.close();
			                	        } catch (Exception e) {
			                	        	PALogger.LogException(Log.ERROR, "PAImageLoader", e.getLocalizedMessage(), e);
			                	        }
		                			}
		                			// Posted even when decodeStream returned null, in which case
		                			// PostImageRunnable calls the fail listener instead.
		                			if (mOnImageLoaderListener != null) {
		                				mHandler.post(new PostImageRunnable (bitmap, mCurrentImageQueueItem, mOnImageLoaderListener, mOnImageLoaderFailListener));
		                			}
		                    	    
		                    	    // Delete item from queue
		                			synchronized (mQueue) {
		        						// The head is removed whether or not decoding succeeded,
		        						// so each item gets a single download attempt.
		        						if (mQueue != null &&
		        								mQueue.size() > 0) {
		        							mQueue.remove(0);
		        						}
		        					}
		                			
		                			// Set image processing to false
		                    		mImageProcessing = false;
		                		}
		                	} catch (FileNotFoundException e) {
		                		// Inform Listeners, that loading had failed
		                		PALogger.LogException(Log.ERROR, "PAImageLoader", e.getLocalizedMessage(), e);
		        				// A missing resource, such as an HTTP 404 reported by the
		        				// connection, fails the item. The callback is posted only when a
		        				// fail listener exists.
		        				if (mOnImageLoaderFailListener != null) {
		        					mHandler.post(new PostImageRunnable (null, mCurrentImageQueueItem, mOnImageLoaderListener, mOnImageLoaderFailListener));
		        				}
		        				// Delete item from queue
		            			synchronized (mQueue) {
		    						if (mQueue != null &&
		    								mQueue.size() > 0) {
		    							mQueue.remove(0);
		    						}
		    					}
		            			
		            			// Set image processing to false
		                		mImageProcessing = false;
		                	} catch (Exception e) {
		                		// Inform Listeners, that loading had failed
		        				if (mOnImageLoaderFailListener != null) {
		        					mHandler.post(new PostImageRunnable (null, mCurrentImageQueueItem, mOnImageLoaderListener, mOnImageLoaderFailListener));
		        				}
		        				// Delete item from queue
		            			synchronized (mQueue) {
		    						if (mQueue != null &&
		    								mQueue.size() > 0) {
		    							mQueue.remove(0);
		    						}
		    					}
		            			
		            			// Set image processing to false
		                		mImageProcessing = false;
		                		
		                		// Exceptions without a message are not logged, although the item
		                		// has already been failed and removed.
		                		if( e.getLocalizedMessage() != null ) {
		                			// Only if we have a errormessage, we want to get the long error
		                			PALogger.LogException(Log.ERROR, "PAImageLoader", e.getLocalizedMessage(), e);
		                		}
		                	}
						}
					}
				} else {
					// Wait a bit, sleep a moment
					try {
						// Polls every 100 ms while an item is marked in progress.
						Thread.sleep(100);
					} catch (Exception e) {
						PALogger.LogException(Log.ERROR, "PAImageLoader", e.getLocalizedMessage(), e);
					}
				}
			}
			Log.d("PAImageLoader","stopThread");
		}
		
	}
}
