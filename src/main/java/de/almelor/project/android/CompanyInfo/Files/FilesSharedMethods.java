/*
 * Lists downloadable file entries, downloads them to external storage and opens, shares or deletes
 * them. FilesListViewAdapter builds each row through FileItemHolder, queues thumbnail loads
 * through getImageLoader, and sends button taps to processFileItemOperations. That method either
 * cancels a running DownLoadFileTask, deletes the local copy, or starts a new download, depending
 * on the item's state. The item, its progress view and the task stay linked through the FileItem,
 * so rows and the task share that state. Local paths always come from getFilesDirectoryPath plus
 * getFileNameFromURL, so every method finds the same file for a given link.
 */
package de.almelor.project.android.CompanyInfo.Files;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.almelor.lib.android.AlmeLor.Helper.PAHelper;
import de.almelor.lib.android.AlmeLor.Helper.PAReachabilityHelper;
import de.almelor.lib.android.AlmeLor.ImageLoader.PAImageLoader;
import de.almelor.lib.android.AlmeLor.ImageLoader.PAImageQueueItem;
import de.almelor.lib.android.AlmeLor.ProgressView.PAColorProgressView;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.Helper.LayoutHelper;
import de.almelor.project.android.CompanyInfo.R;
import de.almelor.project.android.CompanyInfo.StringResources.StringResource;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class FilesSharedMethods {
	/**
	 * Adapter over a FileItem list; a null list is treated as empty by getCount and getItem.
	 */
	public static class FilesListViewAdapter extends ArrayAdapter<FileItem> {
		final Context context;
		protected PAImageLoader mImageLoader;
		private final int rowResource;
		private List<FileItem> mFilesList;
		
		public FilesListViewAdapter(Context context, int resource, List<FileItem> itemList) {
	        super(context, resource, itemList);
	        this.context = context;
	        rowResource = resource;
	        mFilesList = itemList;
	    }
		
		@Override
		public int getCount() {
			return mFilesList == null ? 0 : mFilesList.size();
		}
		
		@Override
		public FileItem getItem(int position) {
			return mFilesList == null ? null : mFilesList.get(position); 
		}
		
		/**
		 * Returns this adapter so the anonymous listeners below can pass it on, where a bare this
		 * would mean the listener.
		 */
		final FilesListViewAdapter getAdapter() {
			return this;
		}
		
		/**
		 * Returns null when the position is outside the list, so callers get no row for a stale
		 * position.
		 */
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
			View filesRow = null;
			
			if(mFilesList != null && mFilesList.size() > position) {
				FileItem item = mFilesList.get(position);
	    		
	            filesRow = convertView;
	            FileItemHolder holder = null;
	            
	            // A new row is inflated and its holder and button listener attached once; recycled
	            // rows reuse the holder stored in the row's tag.
	            if(filesRow == null) {
	            	filesRow = LayoutInflater.from(context).inflate(rowResource, null);
	                LayoutHelper.setStateSelectorListDrawable(filesRow);

	                holder = new FileItemHolder(filesRow, context);

	                // The button's tag is set to the current item in populateFrom, so one listener
	                // per row always acts on whichever item the row shows now.
	                View.OnClickListener filesButtonOnClickListener = new View.OnClickListener() {
	                	@Override
	    				public void onClick(View v) {
	    					FileItem itm = (FileItem)v.getTag();

	    					FilesSharedMethods.processFileItemOperations(itm, v, context, getAdapter());
	    				}
	                };

	                if(holder.getFilesButton() != null) {
	                	holder.getFilesButton().setOnClickListener(filesButtonOnClickListener);
	                }
	                
	                filesRow.setTag(holder);
	            } else {
	            	holder = (FileItemHolder)filesRow.getTag();
	            }
	            
	            // Starts a thumbnail load only once per item: the processing flag stays true
	            // afterwards, so later getView calls for the same item do not queue it again.
	            if(item != null && item.getImageURL() != null && item.getBitmap() == null && item.getIsImageProcessing() == false) {
					item.setIsImageProcessing(true);
					
					PAImageQueueItem queueItem = new PAImageQueueItem();
					queueItem.setImageURL(item.getImageURL());
					queueItem.setImageContainer(item);
					queueItem.setPosition(position);
					
					getImageLoader(context, mImageLoader, getAdapter()).addImageQueueItemToQueue(queueItem);
				}

	            // The local copy's existence decides whether the row's button reads delete or
	            // download.
	            File file = new File(FilesSharedMethods.getFilesDirectoryPath(context), FilesSharedMethods.getFileNameFromURL(item.getLink()));
	            holder.populateFrom(item, file.exists());
			}
	            
	        return filesRow;
	    }
	}
	
	/**
	 * Creates a loader only when the given one is null; it saves images to the filesystem, and on
	 * each finished load it stores the bitmap in the FileItem taken from the queue item and
	 * refreshes the adapter so the row redraws with the image.
	 */
	private static PAImageLoader getImageLoader(Context context, PAImageLoader myImageLoader, final FilesListViewAdapter myAdapter) {
		if(myImageLoader == null) {
			myImageLoader = new PAImageLoader(context);
			myImageLoader.setSaveImagesToFilesystem(true);

			myImageLoader.setOnImageLoaderListener(new PAImageLoader.OnImageLoaderListener() {
				@Override
				public void didFinishLoadingFromQueue(Bitmap bitmap, PAImageQueueItem queueItem) {
					if(bitmap != null && queueItem.getImageContainer() != null) {
						FileItem item = (FileItem)queueItem.getImageContainer();

						if(item != null) {
							item.setBitmap(bitmap);

							if(myAdapter != null) {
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
	 * Picks one of three actions from the item's state, checked in order: a running download (flag
	 * set and task present) is offered for cancelling; else an existing local file is offered for
	 * deletion; else a download starts if the device is online. The button text is switched to
	 * match each new state.
	 */
	public static void processFileItemOperations(final FileItem itm, final View v, final Context context, FilesListViewAdapter mAdapter) {
		if(itm != null) {
			final File localFile = new File(getFilesDirectoryPath(context), getFileNameFromURL(itm.getLink()));

			if(itm.getIsDownLoadProcessing() == true && itm.getDownloadTask() != null) {
				// cancel the task
				new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(StringResource.getStringValue("str_cancel", context))
				.setMessage(StringResource.getStringValue("str_askCancel", context))
				.setPositiveButton(StringResource.getStringValue("STR_yes", context), new DialogInterface.OnClickListener() {
					// AsyncTask skips onPostExecute after cancel, so the flag, task reference and
					// progress view are reset here instead; the partial file is also removed so
					// the row does not show it as downloaded.
					public void onClick(DialogInterface dialog, int which) {
						itm.getDownloadTask().cancel(true);
						itm.setDownloadTask(null);
						itm.setIsDownLoadProcessing(false);

						if(itm.getDownloadProgress() != null && itm.getDownloadProgress().getParent() != null) {
							((ViewGroup)itm.getDownloadProgress().getParent()).removeView(itm.getDownloadProgress());
						}

						File file = new File(getFilesDirectoryPath(context), getFileNameFromURL(itm.getLink()));

						if(file.exists()) {
							file.delete();
						}

						((Button)v).setText(StringResource.getStringValue("str_download", context));
					}
				})
				.setNegativeButton(StringResource.getStringValue("STR_no", context), null)
				.show();
			} else if(localFile.exists()) {
				// delete the content
				new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(StringResource.getStringValue("str_delete", context))
				.setMessage(StringResource.getStringValue("str_askDelete", context))
				.setPositiveButton(StringResource.getStringValue("STR_yes", context), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						File file = new File(getFilesDirectoryPath(context), getFileNameFromURL(itm.getLink()));

						if(file.exists()) {
							file.delete();
						}

						((Button)v).setText(StringResource.getStringValue("str_download", context));
					}
				})
				.setNegativeButton(StringResource.getStringValue("STR_no", context), null)
				.show();
			} else {
				// Offline taps only show a toast and change no item state.
				if(PAReachabilityHelper.isConnected(context) == false) {
					Toast.makeText(context, StringResource.getStringValue("noInternetConnectionToast", context), Toast.LENGTH_LONG).show();
				} else {
					// download the file
					if(itm.getDownloadProgress() == null) {
						PAColorProgressView pb = new PAColorProgressView(context);
				        pb.setPadding(5, 5, 5, 5);
				        pb.setBorderColor(CompanyInfoApplication.getAppThemeConfiguration().getProgressBarColor());
				        pb.setProgressColor(CompanyInfoApplication.getAppThemeConfiguration().getProgressBarColor());
				        pb.setBackgroundColor(Color.TRANSPARENT);
				        pb.setId(R.id.files_DownloadProgress);
						
						itm.setDownloadProgress(pb);
					}
					
					// A view can have only one parent, so the progress view is detached from any
					// earlier row before it is added here.
					if(itm.getDownloadProgress() != null && itm.getDownloadProgress().getParent() != null) {
						((ViewGroup)itm.getDownloadProgress().getParent()).removeView(itm.getDownloadProgress());
					}

					// Expects the button's grandparent to be the row's RelativeLayout, where the
					// bar is placed below the second subtitle at 20 px high.
					RelativeLayout layout = (RelativeLayout)v.getParent().getParent();

					if(layout != null) {
						itm.getDownloadProgress().setProgress(0);

						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, 20);
						params.addRule(RelativeLayout.BELOW, R.id.files_Subtitle2);

						layout.addView(itm.getDownloadProgress(), params);
					}

					// isDownLoadProcessing is set here so a queued task already shows as running.
					itm.setIsDownLoadProcessing(true);
					// A new task is made for every download; AsyncTask instances can be executed
					// only once.
					itm.setDownloadTask(new DownLoadFileTask(itm.getDownloadProgress(), context, mAdapter));
					itm.getDownloadTask().execute(itm);

					((Button)v).setText(StringResource.getStringValue("str_cancel", context));
				}
			}
		}
	}
	
	/**
	 * Downloads the item's link into the files directory, publishing percentage progress to the
	 * given bar and refreshing the adapter when done.
	 */
	static class DownLoadFileTask extends AsyncTask<FileItem, Integer, FileItem> {
	    ProgressBar pb = null;
	    FileItem itm = null;
	    /**
	     * Cleared by onCancelled; the copy loop also checks isCancelled() directly.
	     */
	    boolean isActive = true;
	    private Context context;
		private FilesListViewAdapter mAdapter;

	    public DownLoadFileTask(ProgressBar pb, Context context, FilesListViewAdapter adapter) {
	        this.pb = pb;
	        this.context = context;
	        mAdapter = adapter;
	    }
	    
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }

	    /**
	     * Copies the stream in 1024-byte chunks and stops at end of stream or on cancel. Any
	     * exception is caught and the item is still returned, so onPostExecute clears its flag on
	     * failure too.
	     */
	    @Override
	    protected FileItem doInBackground(FileItem... params) {
	        try {
	        	itm = params[0];

	        	if(itm != null && itm.getLink() != null) {
		            URL url = new URL(itm.getLink());

		            if(url != null) {
		            	itm.setIsDownLoadProcessing(true);
		            	
		                URLConnection conn = url.openConnection();
		                conn.connect();
		                // this will be useful so that you can show a tipical 0-100% progress bar
		                int fileLength = conn.getContentLength();
		                // download the file
		                InputStream input = new BufferedInputStream(url.openStream());

		                File file = new File(FilesSharedMethods.getFilesDirectoryPath(context), FilesSharedMethods.getFileNameFromURL(itm.getLink()));
		                OutputStream output = new FileOutputStream(file);
		                
		                byte data[] = new byte[1024];
		                
		                long total = 0;
		                int count = 0;
		                
		                // Example: with a content length of 2048 bytes, after 512 bytes total the
		                // published progress is 512 * 100 / 2048 = 25.
		                while((count = input.read(data)) != -1 && isActive == true && !isCancelled()) {
		                    total += count;
		                    // publishing the progress, only when the length is known
		                    if(fileLength > 0) {
		                    	publishProgress((int)(total * 100 / fileLength));
		                    }
		                    output.write(data, 0, count);
		                }

		                output.flush();
		                output.close();
		                input.close();
		                
		                // A cancel that ends the loop early leaves a truncated file, so it is
		                // deleted here.
		                if((isActive == false || isCancelled()) && file.exists()) {
		                	file.delete();
		                }
		            }
		        }
	        } catch(Exception e) {
	        	e.printStackTrace();

	        	// A failed download leaves a partial file, which is removed so it won't show as
	        	// downloaded.
	        	if(itm != null && itm.getLink() != null) {
	        		File file = new File(FilesSharedMethods.getFilesDirectoryPath(context), FilesSharedMethods.getFileNameFromURL(itm.getLink()));

	        		if(file.exists()) {
	        			file.delete();
	        		}
	        	}
	        }
	        
	        return itm;
	    }

	    @Override
	    protected void onProgressUpdate(Integer... progress) {
	    	// Runs on the UI thread, so setting the bar here is allowed.
	    	pb.setProgress(progress[0]);
	    }

	    @Override
	    protected void onPostExecute(FileItem result) {
	    	// Clears the flag and refreshes the list so the row's button changes from cancel to
	    	// delete or download.
	    	if(result != null) {
	    		result.setIsDownLoadProcessing(false);
	    		
	    		if(mAdapter != null) {
	    			mAdapter.notifyDataSetChanged();
	    		}
	    	}
	    }

		@Override
		protected void onCancelled() {
			isActive = false;
		}
	}
	
	/**
	 * Builds <external storage>/<app_name>/files, creating each missing level; every local file
	 * path in this class starts here.
	 */
	public static File getFilesDirectoryPath(Context context) {
		File fileTrackerPath = new File(Environment.getExternalStorageDirectory(), StringResource.getStringValue("app_name", context));
		
		if(fileTrackerPath.exists() == false) {
			fileTrackerPath.mkdir();
		}
		
		File filesFolder = new File(fileTrackerPath, "files");
		
		if(filesFolder.exists() == false) {
			filesFolder.mkdir();
		}
		
		return filesFolder;
	}
	
	public static String getFileNameFromURL(String url) {
		String filename = url;

		int pos = filename.lastIndexOf("/");
		if(pos > 0) {
			filename = filename.substring(pos + 1);
		}

		return filename;
	}
	
	/**
	 * Files of any type other than text/html are opened locally with that MIME type, or
	 * application/pdf when the type is null; text/html items open their link instead. A null file
	 * does nothing, and a missing viewer app is only logged.
	 */
	public static void openFile(File file, FileItem itm, Context context) {
		try {
			if(file != null && (itm.getType() == null || itm.getType().equals("text/html") == false)) {
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), itm.getType() != null ? itm.getType() : "application/pdf");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				context.startActivity(intent);
			} else if(file != null && itm.getType() != null && itm.getType().equals("text/html")) {
				// go online
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(itm.getLink()));
				context.startActivity(i);
			}
		} catch(ActivityNotFoundException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void openFileProductVideo(FileItem itm, Context context) {
		try {
			String myLink = itm.getLink();
			if(myLink.contains("v=")) {
				myLink = "http://m.youtube.com/watch?" + myLink.substring(myLink.indexOf("v="));
			}
			
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			intent.setData(Uri.parse(myLink));
			context.startActivity(intent);
		} catch(ActivityNotFoundException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void openFileVideoSpecial(File file, FileItem itm, Context context) {
		try {
			if(file != null && (itm.getType() == null || itm.getType().equals("text/html") == false)) {
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), itm.getType() != null ? itm.getType() : "application/pdf");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				context.startActivity(intent);
			} else if(file != null && itm.getType() != null && itm.getType().equals("text/html")) {
				// go online
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(itm.getLink()));
				context.startActivity(i);
			}
		} catch(ActivityNotFoundException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the text after the last dot, e.g. "report.v2.pdf" gives "pdf"; no dot, or a dot only
	 * at index 0 such as ".hidden", gives "".
	 */
	public static String getFileExtension(String filePath) {
		String extension = "";
		
		int pos = filePath.lastIndexOf(".");

		if(pos > 0) {
			extension = filePath.substring(pos + 1);
		}

		return extension;
	}
	
	/**
	 * Holds one row's views, each found with findViewById on first use and cached, so recycled
	 * rows skip repeated lookups.
	 */
	static class FileItemHolder {
		Context context;
		private View row;
		private ImageView filesImage;
		private TextView filesTitle;
		private TextView filesSubtitle;
		private TextView filesSubtitle2;
		private TextView filesSize;
		private ProgressBar filesDownloadProgress;
		private Button filesButton;
		private ImageButton sendButton;

		public FileItemHolder(View row, Context context) {
			this.row = row;
			this.context = context;
		}

		private ImageView getFilesImage() {
			if(filesImage == null) {
				filesImage = (ImageView)row.findViewById(R.id.files_Image);
			}

			return filesImage;
		}

		private TextView getFilesTitle() {
			if(filesTitle == null) {
				filesTitle = (TextView)row.findViewById(R.id.files_Title);
			}

			return filesTitle;
		}
		
		private TextView getFilesSubtitle() {
			if(filesSubtitle == null) {
				filesSubtitle = (TextView)row.findViewById(R.id.files_Subtitle);
			}

			return filesSubtitle;
		}

		private TextView getFilesSubtitle2() {
			if(filesSubtitle2 == null) {
				filesSubtitle2 = (TextView)row.findViewById(R.id.files_Subtitle2);
			}

			return filesSubtitle2;
		}
		
		private TextView getFilesSize() {
			if(filesSize == null) {
				filesSize = (TextView)row.findViewById(R.id.files_Size);
			}

			return filesSize;
		}
		
		public ProgressBar getFilesDownloadProgress() {
			if(filesDownloadProgress == null) {
				filesDownloadProgress = (ProgressBar)row.findViewById(R.id.files_DownloadProgress);
			}

			return filesDownloadProgress;
		}
		
		/**
		 * Styles the button only on the first lookup, so the drawable is set once per row.
		 */
		public Button getFilesButton() {
			if(filesButton == null) {
				filesButton = (Button)row.findViewById(R.id.files_button);
				LayoutHelper.setStateSelectorOldChooserButtonDrawable(filesButton, context);
			}

			return filesButton;
		}
		
		/**
		 * Styles and pads the send button by 3 dp on each side, once per row on first lookup.
		 */
		public ImageButton getSendButton() {
			if(sendButton == null) {
				sendButton = (ImageButton)row.findViewById(R.id.files_button_send);
				LayoutHelper.setStateSelectorOldChooserButtonDrawable(sendButton, context);
				
				sendButton.setPadding(PAHelper.dpToPx(3, context), PAHelper.dpToPx(3, context), 
						PAHelper.dpToPx(3, context), PAHelper.dpToPx(3, context));
				
			}

			return sendButton;
		}
		
		@SuppressLint("NewApi")
		public void populateFrom(final FileItem item, boolean fileExists) {
			ImageView imgView = getFilesImage();

			if(imgView != null) {
				if(item.getBitmap() != null) {
					Drawable d = new BitmapDrawable(item.getBitmap());

					imgView.setImageDrawable(d);
				}
			}

			TextView txtSize = getFilesSize();
			if(txtSize != null) {
				if(item.getmSizeText() != null && item.getmSizeText().equalsIgnoreCase("") == false) {
					txtSize.setText(item.getmSizeText());
				} else if(item.getSize() > 0) {
					String mySize = PAHelper.stringFromFileSize(item.getSize());
					txtSize.setText(mySize);
				}
			}
			
			TextView txtTitle = getFilesTitle();
			if(txtTitle != null) {
				txtTitle.setText(item.getTitle());
			}
			
			TextView txtSubtitle = getFilesSubtitle();
			if(txtSubtitle != null) {
				txtSubtitle.setText(item.getSubtitle());
			}
			
			TextView txtSubtitle2 = getFilesSubtitle2();
			if(txtSubtitle2 != null) {
				txtSubtitle2.setText(item.getMySubtitle2());
			}

			Button filesBtn = getFilesButton();
			// Video items hide the button; for other items the button's tag is set to the item so
			// the shared click listener acts on it.
			if(item.getType() != null && item.getType().equals("video")) {
				if(filesBtn != null) {
					filesBtn.setVisibility(View.GONE);
				}
			} else {
				if(filesBtn != null) {
					filesBtn.setVisibility(View.VISIBLE);

					filesBtn.setTag(item);

					if(item.getIsDownLoadProcessing() == true) {
						filesBtn.setText(StringResource.getStringValue("str_cancel", context));
					} else {
						if(fileExists) {
							filesBtn.setText(StringResource.getStringValue("str_delete", context));
						} else {
							filesBtn.setText(StringResource.getStringValue("str_download", context));
						}
					}
				}
			}
			
			ImageButton sendBtn = getSendButton();
			if(sendBtn != null) {
				// Shares the title as subject and an HTML link plus the raw URL as text; the
				// listener is replaced on every bind so it captures the current item.
				sendBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);
						myIntent.setType("text/html");
						
						String subject = null;
						if(item.getTitle() != null) {
							subject = item.getTitle();
							myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
						}
						
						if(item.getLink() != null) {
							myIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(
									"<a href=" + item.getLink() + ">" + item.getTitle() + "</a> <br/>" + item.getLink()));
						}
						
						context.startActivity(myIntent);
					}
				});
				
				// Keeps the button from taking focus, which would otherwise stop the list row
				// itself from receiving clicks.
				sendBtn.setFocusable(false);
			}

			// display the progress bar if there is downloading
			ProgressBar pb = (ProgressBar)row.findViewById(R.id.files_DownloadProgress);

			// A bar already in the row is removed unless this item has one and is downloading.
			if(pb != null) {
				if(item.getDownloadProgress() == null || item.getIsDownLoadProcessing() == false) {
					// remove it from parent
					((ViewGroup)pb.getParent()).removeView(pb);
				}
			} else {
				// The item's own bar may sit in another row; it is detached first and added here
				// only while the download is running.
				if(item.getDownloadProgress() != null) {
					if(item.getDownloadProgress().getParent() != null) {
						((ViewGroup)item.getDownloadProgress().getParent()).removeView(item.getDownloadProgress());
					}

					if(item.getIsDownLoadProcessing() == true) {
						RelativeLayout layout = (RelativeLayout)row.findViewById(R.id.files_Content);

						if(layout != null) {
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, 20);
							params.addRule(RelativeLayout.BELOW, R.id.files_Subtitle2);

							layout.addView(item.getDownloadProgress(), params);
						}
					}
				}
			}
		}
	}
}
