/*
 * Holds one entry of a files list: the values describing a remote file (title, subtitles, type,
 * image URL, link, size, timestamp, size text) and the runtime state used while that entry is
 * shown and downloaded (bitmap, image and download flags, download task, progress bar, local
 * file). Every field is protected and is read and written through a getter and setter pair. The
 * class is Serializable so that FilesListFragment can write a whole list of entries to app storage
 * with ObjectOutputStream and read it back as its cache.
 */
package de.almelor.project.android.CompanyInfo.Files;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import java.io.File;
import java.io.Serializable;

public class FileItem implements Serializable {
	/**
	 * Stream version for cached lists; if it changes, files written earlier no longer match,
	 * readObject throws, FilesListFragment's loader catches that and returns null, and the list is
	 * fetched again.
	 */
	private static final long serialVersionUID = 1L;

	protected String mTitle;
	protected String mSubtitle;
	protected String mType;
	protected String mImageURL;
	protected String mLink;
	protected int mSize;
	protected int mTimestamp;

	protected String mSizeText;
	protected Bitmap mBitmap;
	protected boolean mIsImageProcessing;
	/**
	 * Type arguments are FileItem as input, Integer as progress and FileItem as result.
	 */
	protected AsyncTask<FileItem, Integer, FileItem> mDownloadTask;
	protected boolean mIsDownloadProcessing;
	protected ProgressBar mDownloadProgress;
	protected File mLocalFile;
	protected String mySubtitle2;

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		// The guard compares references, so it only skips the write when the very same object is
		// passed; the resulting field value is the same either way, and the other guarded setters
		// behave the same way.
		if (mTitle != title) {
			mTitle = title;
		}
	}

	public String getSubtitle() {
		return mSubtitle;
	}

	public void setSubtitle(String subtitle) {
		if (mSubtitle != subtitle) {
			mSubtitle = subtitle;
		}
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		if (mType != type) {
			mType = type;
		}
	}

	public String getImageURL() {
		return mImageURL;
	}

	public void setImageURL(String imageURL) {
		if (mImageURL != imageURL) {
			mImageURL = imageURL;
		}
	}

	public String getLink() {
		return mLink;
	}

	public void setLink(String link) {
		if (mLink != link) {
			mLink = link;
		}
	}

	public int getSize() {
		return mSize;
	}

	public void setSize(int size) {
		if (mSize != size) {
			mSize = size;
		}
	}

	public int getTimestamp() {
		return mTimestamp;
	}

	public void setTimestamp(int timestamp) {
		if (mTimestamp != timestamp) {
			mTimestamp = timestamp;
		}
	}

	public boolean getIsImageProcessing() {
		return mIsImageProcessing;
	}

	public void setIsImageProcessing(boolean isImageProcessing) {
		if (mIsImageProcessing != isImageProcessing) {
			mIsImageProcessing = isImageProcessing;
		}
	}

	/**
	 * FilesListFragment reads this flag on a row tap: while it is true, the tap goes to the file
	 * operations instead of opening the file, even when the file already exists on disk.
	 */
	public boolean getIsDownLoadProcessing() {
		return mIsDownloadProcessing;
	}

	public void setIsDownLoadProcessing(boolean isDownloadProcessing) {
		if (mIsDownloadProcessing != isDownloadProcessing) {
			mIsDownloadProcessing = isDownloadProcessing;
		}
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		if (mBitmap != bitmap) {
			mBitmap = bitmap;
		}
	}

	public ProgressBar getDownloadProgress() {
		return mDownloadProgress;
	}

	public void setDownloadProgress(ProgressBar downloadProgress) {
		if (mDownloadProgress != downloadProgress) {
			mDownloadProgress = downloadProgress;
		}
	}

	public AsyncTask<FileItem, Integer, FileItem> getDownloadTask() {
		return mDownloadTask;
	}

	public void setDownloadTask(
			AsyncTask<FileItem, Integer, FileItem> downloadTask) {
		if (mDownloadTask != downloadTask) {
			mDownloadTask = downloadTask;
		}
	}

	public File getLocalFile() {
		return mLocalFile;
	}

	public void setLocalFile(File localFile) {
		if (mLocalFile != localFile) {
			mLocalFile = localFile;
		}
	}

	public String getMySubtitle2() {
		return mySubtitle2;
	}

	public void setMySubtitle2(String mySubtitle2) {
		this.mySubtitle2 = mySubtitle2;
	}

	public String getmSizeText() {
		return mSizeText;
	}

	public void setmSizeText(String mSizeText) {
		this.mSizeText = mSizeText;
	}

}
