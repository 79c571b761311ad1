package de.almelor.project.android.CompanyInfo.Contact;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import de.almelor.lib.android.AlmeLor.Helper.PAHelper;
import de.almelor.lib.android.AlmeLor.Helper.PAHttpHelper;
import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.lib.android.AlmeLor.Helper.PAURLHelper;
import de.almelor.project.android.CompanyInfo.BaseDialogFragment;
import de.almelor.project.android.CompanyInfo.ReportListDatabase.ReportlistItem;
import de.almelor.project.android.CompanyInfo.ReportListDatabase.ReportlistItemDBHelper;
import de.almelor.project.android.CompanyInfo.StringResources.StringResource;
import java.nio.charset.Charset;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class ContactDialogFragment extends BaseDialogFragment {

	/** Fields used for network transmission */
	private ContactConfiguration mContactConfiguration;
	private HttpPost mHttpPost;
	private String mResponseString;
	private int mStatusCode;
	private String mSaveURL;
	private ReportlistItem myActualReportlistItem;
	private byte[] myOCRImage;
	private int fileSizeSum;
	private int mDBID;
	
	/** This listener will handle updates on send requests */
	public static interface OnProgressChangedListener{
		public void onProgressChanged(long progress);
	}
	
	/** This class does the saving jobs in background */
	private class SaveToServerTask extends AsyncTask<HashMap<String, Object>, Integer, Void>{
		ProgressDialog pd;
		long totalSize;
		
        @Override
        protected void onPreExecute() {        	      
        	pd = new ProgressDialog(getActivity());
        	pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        	pd.setMessage(StringResource.getStringValue("STR_SaveReport", getActivity().getApplicationContext()));
        	pd.setCancelable(true);  
        	pd.setButton(AlertDialog.BUTTON_NEGATIVE, StringResource.getStringValue("STR_Cancel", getActivity().getApplicationContext()), new DialogInterface.OnClickListener(){
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				// The button can be pressed before doInBackground has assigned mHttpPost,
    				// hence the null check; abort makes execute throw, which the task's catch
    				// handles.
    				if(mHttpPost != null){
    					mHttpPost.abort();
    				}
    				dialog.dismiss();
    			}
        	});
        	pd.show();
        }
		
		@Override
		protected Void doInBackground(HashMap<String, Object>... myItemsToSaveObject) {
			// set the http protocol version
			HttpParams params = new BasicHttpParams();
			params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			HttpClient httpClient = PAHttpHelper.getNewHttpClient();
			HttpContext localContext = new BasicHttpContext();
			// Stored in the shared field rather than a local so the cancel button can abort it;
			// both tasks use the same field.
			mHttpPost = new HttpPost(mSaveURL);
			if(mHttpPost != null)
				mHttpPost.setHeader("Authorization", PAURLHelper.getB64Auth(getActivity()));
			try{
				CustomMultipartEntity myMultipartEntitiy = new CustomMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName(HTTP.UTF_8), 
				new OnProgressChangedListener() {
					@Override
					public void onProgressChanged(long num) {
						// Converts the count passed to the listener into a whole percentage of
						// totalSize, e.g. 512 of 2048 gives 25.
						publishProgress((int)((num / (float) totalSize) * 100));
					}
				});
				myMultipartEntitiy.addPart("App_ShortName", new StringBody(StringResource.getStringValue("firstCallAppIdentifier", getActivity().getApplicationContext()), Charset.forName(HTTP.UTF_8)));				
				// DBID is sent only for a nonzero id and contacttype only when one is set, so the
				// server may receive neither.
				if(mDBID != 0)myMultipartEntitiy.addPart("DBID", new StringBody(String.valueOf(mDBID)));
				if(getContactType() != null)myMultipartEntitiy.addPart("contacttype", new StringBody(getContactType(), Charset.forName(HTTP.UTF_8)));
				String hashstring = String.format("%s|", PAHelper.getHashPhrase());
				int fileSizeSum = 0;
				createSaveReportMultipartMessage(myItemsToSaveObject[0], myMultipartEntitiy);
				hashstring += String.format("%d|%s", fileSizeSum, PAHelper.getHashPhrase());
				myMultipartEntitiy.addPart("hash", new StringBody(PAHelper.md5(hashstring)));				
				// Read only after every part is added, because the progress callback divides by
				// totalSize and the length changes with each part.
				totalSize = myMultipartEntitiy.getContentLength();
				mHttpPost.setEntity(myMultipartEntitiy);
				HttpResponse response = httpClient.execute(mHttpPost, localContext);
				HttpEntity resEntity = response.getEntity();
				mResponseString = EntityUtils.toString(resEntity);
				mStatusCode = response.getStatusLine().getStatusCode();
			} catch(Exception e){
				PALogger.LogException(Log.ERROR, "ContactActivity", "Error while sending request: " + e.getLocalizedMessage(), e);
				// toasts have to be shown on the ui thread
				ContactDialogFragment.this.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ContactDialogFragment.this.getActivity(), StringResource.getStringValueForErrorCode("STR_SaveNotSuccessful", getActivity()), Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
		protected void onProgressUpdate(Integer... progress) {
			pd.setProgress((int)(progress[0]));
		}

		@Override
		protected void onPostExecute(Void result) {
			// Results are applied only while mIsActive is set, so a stale task does not touch a
			// dialog that is gone.
			if(mIsActive){
				// if the pd exists dismiss it
				if(pd != null)
				pd.dismiss();
				// if the actual item was assigned from a user delete it from the
				// database.
	    		if(myActualReportlistItem.getAssignedFromUserID() > 0){
	    			ReportlistItemDBHelper.deleteProductItem(myActualReportlistItem);
	    			// delete the files
	    			ContactDialogFragment.this.getActivity().deleteFile(myActualReportlistItem.getDatabaseID() + "_attributes.dat");
	    			ContactDialogFragment.this.getActivity().deleteFile(myActualReportlistItem.getDatabaseID() + "_photo.dat");
	    			ContactDialogFragment.this.getActivity().deleteFile(myActualReportlistItem.getDatabaseID() + "_businesscard.dat");
	    		}
				Toast.makeText(ContactDialogFragment.this.getActivity(), StringResource.getStringValueForErrorCode("STR_SaveSuccessful", getActivity()), Toast.LENGTH_SHORT).show();
				getActivity().onBackPressed();
			}
		}		
	}
	
	/** This class sends the images to the OCR-server */
	private class SendOCRTask extends AsyncTask<Void, Integer, byte[]>{
		ProgressDialog pd;
        AlertDialog myDialog;
        boolean spinnerCreated = false;
        long totalSize;
        
        @Override
        protected void onPreExecute() {        	      
        	pd = new ProgressDialog(getActivity());
        	pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        	pd.setMessage(StringResource.getStringValue("STR_SendOCR", getActivity().getApplicationContext()));
        	pd.setCancelable(true);  
        	pd.setButton(AlertDialog.BUTTON_NEGATIVE, StringResource.getStringValue("STR_Cancel", getActivity().getApplicationContext()), new DialogInterface.OnClickListener(){
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				if(mHttpPost != null){
    					mHttpPost.abort();
    				}
    				dialog.dismiss();
    			}
        	});
        	pd.show();
        }
		
		@Override
		protected byte[] doInBackground(Void... args) {
			byte[] myData = null;
			// No request is made for a null or empty image.
			if(myOCRImage != null && myOCRImage.length > 0){
				// set the http protocol version
				HttpParams params = new BasicHttpParams();
				params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
				HttpClient httpClient = PAHttpHelper.getNewHttpClient(20000);
				HttpContext localContext = new BasicHttpContext();
				mHttpPost = new HttpPost(mContactConfiguration.getmOCRUrl());
				if(mHttpPost != null)
					mHttpPost.setHeader("Authorization", PAURLHelper.getB64Auth(getActivity()));
				try{
					CustomMultipartEntity myMultipartEntitiy = new CustomMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName(HTTP.UTF_8), 
					new OnProgressChangedListener() {
						@Override
						public void onProgressChanged(long num) {
							publishProgress((int)((num / (float) totalSize) * 100));
						}
					});
					createSendOCRImageMultipartMessage(myOCRImage, myMultipartEntitiy);			
					totalSize = myMultipartEntitiy.getContentLength();
					mHttpPost.setEntity(myMultipartEntitiy);
					HttpResponse response = httpClient.execute(mHttpPost, localContext);
					HttpEntity resEntity = response.getEntity();
					myData = EntityUtils.toByteArray(resEntity);
				} catch(Exception e){
					try{
						PALogger.LogException(Log.ERROR, "ContactActivity", "Error while sending request: ", e);
					} catch(Exception ex){}
				}
			}
			return myData;
		}
		
		protected void onProgressUpdate(Integer... progress) {
			// Reaching 100 means the whole body has been counted, so the horizontal bar is swapped
			// for an indeterminate spinner while the server analyses the image.
			if(progress[0] < 100){
				pd.setProgress((int)(progress[0]));
			} else {
				if(!spinnerCreated){
					pd.dismiss();
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					LinearLayout myProgressContainer = new LinearLayout(getActivity());
					myProgressContainer.setOrientation(LinearLayout.VERTICAL);
					myProgressContainer.setGravity(Gravity.CENTER_HORIZONTAL);
					ProgressBar myProgressBar = new ProgressBar(getActivity());
					myProgressBar.setPadding(PAHelper.dpToPx(5, getActivity()), PAHelper.dpToPx(5, getActivity()), PAHelper.dpToPx(5, getActivity()), PAHelper.dpToPx(5, getActivity()));
					LinearLayout.LayoutParams myProgressParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					myProgressContainer.addView(myProgressBar, myProgressParams);					
					builder.setView(myProgressContainer);
					myDialog = builder.create();
					// The spinner cannot be dismissed by the user, unlike the upload dialog, so it
					// stays up until its reference is used elsewhere.
					myDialog.setCancelable(false);
					myDialog.setTitle(StringResource.getStringValue("STR_AnalyzeOCR", getActivity()));
					myDialog.show();
				}
			}
		}

		@Override
		protected void onPostExecute(byte[] result) {
			if(mIsActive){
				// A null result comes from an empty or missing image or a failed request, and then
				// nothing is parsed.
				if(result != null)
					ParseOCRData(result, myDialog);
			}
		}		
	}
	
	/**
	 * This class creates a smooth scrollto messeage. It creates
	 * 60 scrolltos per second for 190 ms with a accelerator / deaccelerator
	 *
	 */
	final class SmoothScrollRunnable implements Runnable {
		/**
		 * Total length of one scroll in milliseconds.
		 */
		static final int ANIMATION_DURATION_MS = 180 + 10;
		/**
		 * This is the delay between frames, not a rate: integer division gives 16 ms.
		 */
		static final int ANIMATION_FPS = 1000 / 60;

		private final Interpolator mInterpolator;
		private final int mScrollToY;
		private final int mScrollFromY;
		private final Handler mHandler;

		private boolean mContinueRunning = true;
		private long mStartTime = -1;
		private int mCurrentY = -1;

		public SmoothScrollRunnable(Handler handler, int fromY, int toY) {
			mHandler = handler;
			mScrollFromY = fromY;
			mScrollToY = toY;
			mInterpolator = new AccelerateDecelerateInterpolator();
		}

		/**
		 * Clearing the flag alone would not cancel a frame already posted, so pending callbacks
		 * are removed as well.
		 */
		public void stop() {
			mContinueRunning = false;
			mHandler.removeCallbacks(this);
		}

		@Override
		public void run() {
			/**
			 * Only set mStartTime if this is the first time we're starting,
			 * else actually calculate the Y delta
			 */
			if (mStartTime == -1) {
				// The first run only records the start time, so the first movement happens one
				// frame later.
				mStartTime = System.currentTimeMillis();
			} else {
				/**
				 * We do do all calculations in long to reduce software float
				 * calculations. We use 1000 as it gives us good accuracy and
				 * small rounding errors
				 */
				long normalizedTime = (1000 * (System.currentTimeMillis() - mStartTime)) / ANIMATION_DURATION_MS;
				// The upper clamp makes a late frame land exactly on mScrollToY, which ends the
				// loop; the lower clamp covers a clock that moved backwards.
				normalizedTime = Math.max(
				Math.min(normalizedTime, 1000),
				0);
				// For a scroll from 300 to 100 deltaY grows from 0 to 200, so mCurrentY moves from
				// 300 to 100.
				final int deltaY = Math.round((mScrollFromY - mScrollToY)* mInterpolator.getInterpolation(normalizedTime / 1000f));
				mCurrentY = mScrollFromY - deltaY;
				scrollTo(mCurrentY);
			}
			// If we're not at the target Y, keep going...
			if (mContinueRunning && mScrollToY != mCurrentY) {
				// if the animator has been told to run, schedule another frame
				mHandler.postDelayed(this, ANIMATION_FPS);
			}
		}
	}
}
