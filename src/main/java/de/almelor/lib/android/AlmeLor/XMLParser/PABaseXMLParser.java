/*
 * Loads XML from a URL over HTTP GET or POST, or from a byte array given to the constructor, and
 * runs it through a SAX parser into the handler set with setXMLHandler. parse() needs a source and
 * a handler. It marks the status as parsing, then does the fetch and parse either inline or on an
 * AsyncTask, depending on connectionType. Downloaded bytes can first be written to a private app
 * file, then become inputStream. parseXMLData records failures in mErrorOccured, which the
 * listener callbacks read to choose between finish and fail.
 */
package de.almelor.lib.android.AlmeLor.XMLParser;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import de.almelor.lib.android.AlmeLor.Helper.PAHelper;
import de.almelor.lib.android.AlmeLor.Helper.PAHttpHelper;
import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.lib.android.AlmeLor.Helper.PAURLHelper;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

public class PABaseXMLParser {
	
	public static final int kParseStatusReady = 0;
	public static final int kParseStatusParsing = 1;
	
	public static final int kModeGet = 0;
	public static final int kModePost = 1;
	
	public static final int kConnectionTypeAsynchronous = 0;
	public static final int kConnectionTypeSynchronous = 1;
	
	/**
	 * Starts at 0, so a new parser runs asynchronously unless setConnectionType changes it.
	 */
	protected int connectionType;
	protected int parseStatus;
	/**
	 * Starts at 0 (kModeGet). setMode accepts any int, and a value other than GET or POST leaves
	 * the response null, so nothing is fetched or parsed.
	 */
	protected int mode;
	
	protected String mSaveFileName;
	protected boolean mErrorOccured;
	
	protected boolean mEnableSaveFile;
	protected List<NameValuePair> mPostParameter;
	
	protected OnBaseXMLParserStateChangedListener onBaseXMLParserStateChangedListener;
	
	protected String url;
	/**
	 * Set by the byte-array constructor or from downloaded bytes. Once it is non-null, parse()
	 * reads it instead of contacting the URL.
	 */
	protected InputStream inputStream;
	protected Context mContext;
	
	protected HttpClient client;
	protected PABaseXMLHandler xmlHandler;
	protected SAXParser xmlParser;
	
	public PABaseXMLParser(String url, Context context) {
		super();
		mContext = context;
		this.url = url;
	}
	
	/**
	 * With null data both url and inputStream stay null, so parse() returns without doing anything
	 * or calling the listener.
	 */
	public PABaseXMLParser(byte[] data, Context context) {
		super();
		mContext = context;
		
		if(data != null) {
			inputStream = new ByteArrayInputStream(data);
		}
	}
	
	public int getConnectionType() {
		return this.connectionType;
	}
	
	/**
	 * Values other than the two connection-type constants are ignored.
	 */
	public void setConnectionType(int connectionType) {
		if(this.connectionType != connectionType) {
			if(connectionType == kConnectionTypeAsynchronous || connectionType == kConnectionTypeSynchronous) {
				this.connectionType = connectionType;
			}
		}
	}
	
	public int getParseStatus() {
		return this.parseStatus;
	}
	
	/**
	 * Values other than the two status constants are ignored.
	 */
	public void setParseStatus(int parseStatus) {
		if(this.parseStatus != parseStatus) {
			if(parseStatus == kParseStatusParsing || parseStatus == kParseStatusReady) {
				this.parseStatus = parseStatus;
			}
		}
	}
	
	public int getMode() {
		return this.mode;
	}
	
	public void setMode(int mode) {
		if(this.mode != mode) {
			this.mode = mode;
		}
	}
	
	public PABaseXMLHandler getXMLHandler() {
		return this.xmlHandler;
	}
	
	public void setXMLHandler(PABaseXMLHandler xmlHandler) {
		if(this.xmlHandler != xmlHandler) {
			this.xmlHandler = xmlHandler;
		}
	}
	
	public void setSaveFileName(String saveFilename) {
		if(mSaveFileName != saveFilename) {
			mSaveFileName = saveFilename;
		}
	}
	
	public void setEnableSaveFile(boolean enableSaveFile) {
		if(mEnableSaveFile != enableSaveFile) {
			mEnableSaveFile = enableSaveFile;
		}
	}
	
	public void setOnBaseXMLParserStateChangedListener(OnBaseXMLParserStateChangedListener listener) {
		if(this.onBaseXMLParserStateChangedListener != listener) {
			this.onBaseXMLParserStateChangedListener = listener;
		}
	}
	
	public void setPostParameter(List<NameValuePair> params) {
		if(mPostParameter != params) {
			mPostParameter = params;
		}
	}
	
	/**
	 * Only clears the client and parser references, and only while the status says parsing. It
	 * calls no method on either object.
	 */
	protected void abortParsing() {
		if(parseStatus == kParseStatusParsing) {
			if(client != null) {
				client = null;
			}
			if(xmlParser != null) {
				xmlParser = null;
			}
		}
	}
	
	public void parse() {
		// Without a source and a handler the call returns silently, with no callback.
		if((url != null || inputStream != null) && xmlHandler != null) {
			mErrorOccured = false;
			
			if(parseStatus == kParseStatusParsing) {
				this.abortParsing();
			}
			// Set before branching, so both paths start in the parsing state. parseXMLData sets it
			// back to ready.
			parseStatus = kParseStatusParsing;
			
			if(connectionType == kConnectionTypeAsynchronous) {
				// The task gets this parser as its argument and returns it, so onPostExecute can
				// report on it on the UI thread.
				new LoadXMLContentAsync().execute(this);
			}
			else if(connectionType == kConnectionTypeSynchronous) {
				try {
					if(inputStream == null) {
						client = PAHttpHelper.getNewHttpClient();
						HttpResponse response = null;
						HttpEntity entity;
						byte[] data = null;
						
						if(mode == kModeGet) {
							// The rewritten URL is stored back into url, so a later GET starts
							// from the rewritten value.
							url = PAURLHelper.setParams(url);
							HttpGet httpGet = new HttpGet(PAHelper.getURIFromString(url));
							httpGet.setHeader("Authorization", PAURLHelper.getB64Auth(mContext));
							
							response = client.execute(httpGet);
						}
						else if(mode == kModePost) {
							HttpPost httpPost = new HttpPost(PAHelper.getURIFromString(url));
						        
						    if(mPostParameter != null) {
						    	// The POST body is the form-encoded mPostParameter list. When that
						    	// list is null the request is sent without a body.
						    	httpPost.setEntity(new UrlEncodedFormEntity(mPostParameter));
						    }
						    
						    httpPost.setHeader("Authorization", PAURLHelper.getB64Auth(mContext));
						    
						    response = client.execute(httpPost);
						}
						
						if(response != null) {
							entity = response.getEntity();
							data = EntityUtils.toByteArray(entity);
						}
						
						if(data != null) {
							// Saving needs all three settings. MODE_PRIVATE creates or replaces
							// the file in the app's private storage before the bytes are parsed.
							if(mEnableSaveFile && mContext != null && mSaveFileName != null) {
								FileOutputStream fos = mContext.openFileOutput(mSaveFileName, Context.MODE_PRIVATE);
							    fos.write(data);
							    fos.close();
							}
							
							inputStream = new ByteArrayInputStream(data);
						}
						if(inputStream != null) {
							this.parseXMLData(inputStream, null);
						}
					}
					else {
						this.parseXMLData(inputStream, null);
					}
					
					// mErrorOccured was cleared at the start of parse() and is set only by
					// parseXMLData, so it reflects the XML parse alone.
					if(onBaseXMLParserStateChangedListener != null) {
						if(mErrorOccured) {
							onBaseXMLParserStateChangedListener.onBaseXMLParserDidFail(this);
						}
						else {
							onBaseXMLParserStateChangedListener.onBaseXMLParserDidFinish(this);
						}
					}
				} catch (Exception e) {
					// Exceptions from the request, the file write or the listener end up here and
					// are reported as a failure directly.
					PALogger.LogException(Log.ERROR, "PABaseXMLParser", String.format("parse Exception: %s", e.getMessage()), e);
					
					if(onBaseXMLParserStateChangedListener != null) {
						onBaseXMLParserStateChangedListener.onBaseXMLParserDidFail(this);
					}
				}
			}
		}
	}
	
	/**
	 * Parses on the calling thread, and the handler receives the SAX events. Any exception,
	 * including malformed XML, sets mErrorOccured instead of propagating, and the status returns
	 * to ready either way.
	 */
	protected void parseXMLData(InputStream inputStream, String textEncoding) {
		
		// Get a SAXParser from the SAXParserFactory
		SAXParserFactory spf = SAXParserFactory.newInstance();
		
		// Keep external entities out of the parsed documents where the parser supports it
		try {
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// feature not supported by this parser
		}
		
		try {
			xmlParser = spf.newSAXParser();
			xmlParser.parse(inputStream, xmlHandler);
			parseStatus = kParseStatusReady;
		} catch (Exception e) {
			mErrorOccured = true;
			PALogger.LogException(Log.ERROR, "PABaseXMLParser", String.format("parseXMLData Exception: %s", e.getMessage()), e);
			parseStatus = kParseStatusReady;
		}
	}
	
	/**
	 * In asynchronous mode these run on the UI thread from onPostExecute. In synchronous mode they
	 * run on the thread that called parse().
	 */
	public static interface OnBaseXMLParserStateChangedListener {
		public abstract void onBaseXMLParserDidFinish(PABaseXMLParser parser);
		public abstract void onBaseXMLParserDidFail(PABaseXMLParser parser);
	}
	
	/**
	 * As an inner class it reads and writes the enclosing parser's fields directly. The parameter
	 * is only passed back as the result.
	 */
	private class LoadXMLContentAsync extends AsyncTask<PABaseXMLParser, Integer, PABaseXMLParser> {

		@Override
		protected PABaseXMLParser doInBackground(PABaseXMLParser... params) {
			try{
				if(inputStream == null) {
					client = PAHttpHelper.getNewHttpClient();
					HttpResponse response = null;
					HttpEntity entity;
					byte[] data = null;
						
					if(mode == kModeGet) {
						url = PAURLHelper.setParams(url);
						HttpGet httpGet = new HttpGet(PAHelper.getURIFromString(url));
						httpGet.setHeader("Authorization", PAURLHelper.getB64Auth(mContext));
						
						response = client.execute(httpGet);
					}
					else if(mode == kModePost) {
						HttpPost httpPost = new HttpPost(PAHelper.getURIFromString(url));
						        
						if(mPostParameter != null) {
						   	httpPost.setEntity(new UrlEncodedFormEntity(mPostParameter));
						}
						    
						httpPost.setHeader("Authorization", PAURLHelper.getB64Auth(mContext));
						
						response = client.execute(httpPost);
					}
					
					if(response != null) {
						entity = response.getEntity();
						data = EntityUtils.toByteArray(entity);
					}
					
					if(data != null) {
						if(mEnableSaveFile && mContext != null && mSaveFileName != null) {
							FileOutputStream fos = mContext.openFileOutput(mSaveFileName, Context.MODE_PRIVATE);
						    fos.write(data);
						    fos.close();
						}
						
						inputStream = new ByteArrayInputStream(data);
					}
					if(inputStream != null) {
						parseXMLData(inputStream, null);
					}
				}
				else {
					parseXMLData(inputStream, null);
				}
			}catch(Exception e){
				// Request and file errors are caught here and set mErrorOccured, so onPostExecute
				// reports a failure.
				mErrorOccured = true;
				PALogger.LogException(Log.ERROR, "PABaseXMLParser", String.format("doInBackground Exception: %s", e.getMessage()), e);
			}
			return params[0];
		}

		@Override
		protected void onPostExecute(PABaseXMLParser result) {
			if(result != null) {
				if(result.onBaseXMLParserStateChangedListener != null) {
					if(result.mErrorOccured) {
						result.onBaseXMLParserStateChangedListener.onBaseXMLParserDidFail(result);
					}
					else {
						result.onBaseXMLParserStateChangedListener.onBaseXMLParserDidFinish(result);
					}
				}
			}
		}
	}
}
