/*
 * Fetches a URL with an HTTP GET or POST that carries an Authorization header, on either the
 * calling thread or an AsyncTask. The response body is either returned as bytes or streamed into a
 * private app file named by the path. parse() is the single entry point: in synchronous mode it
 * returns the body directly, and in asynchronous mode it returns null and reports later through
 * PADownloadParserListener from onPostExecute. mParserStatus, mCancel and mCancelHandled are
 * shared by parse, abortParsing and the task. Set the URL, mode, connection type, post parameters
 * and listener before calling parse.
 */
package de.almelor.lib.android.AlmeLor.PADownloader;

import android.content.Context;
import android.os.AsyncTask;

import de.almelor.lib.android.AlmeLor.Helper.PAHelper;
import de.almelor.lib.android.AlmeLor.Helper.PAHttpHelper;
import de.almelor.lib.android.AlmeLor.Helper.PAURLHelper;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class PADownloadParser {

    /**
     * Chooses between GET and POST. For any other value no request is sent, the response stays
     * null and the result is null.
     */
    public static final int HttpMode_Get = 0;
    public static final int HttpMode_Post = 1;

    public static final int ParseStatusReady = 0;
    public static final int ParseStatusParsing = 1;

    /**
     * Int fields default to 0, so a new parser runs an asynchronous GET unless these are changed.
     */
    public static final int ConnectionType_Asynchron = 0;
    public static final int ConnectionType_Synchron = 1;

    protected Context myContext;
    /**
     * When non-null, the response body is written into this private app file and null is returned
     * or passed on instead of the bytes.
     */
    private String path;
    protected String mURL;
    protected HttpClient mClient;
    protected HttpPost mPost;
    protected int mHttpMode;
    protected int mConnectionType;
    /**
     * Holds the last HTTP status, or 408 set locally when the asynchronous request times out.
     */
    protected int mStatusCode;
    protected int mParserStatus;
    /**
     * Set on any caught exception; in asynchronous mode it decides between the finish and fail
     * callbacks.
     */
    protected boolean mErrorOccured;
    /**
     * mCancel marks an aborted asynchronous run; mCancelHandled makes sure that run's completion
     * restarts parsing only once.
     */
    protected boolean mCancel;
    protected boolean mCancelHandled;

    /**
     * Non-null once an asynchronous request has started, which tells abortParsing to flag the task
     * for cancellation.
     */
    protected LoadJSONContentAsync mCurrentAsyncTask;

    protected PADownloadParserListener mPADownloadParserListener;

    protected List<NameValuePair> mPostParameter;

    public int getStatusCode(){
        return mStatusCode;
    }

    public void setConnectionType(int val){
        if(mConnectionType!=val){
            mConnectionType=val;
        }
    }

    public void setHttpMode(int val){
        if(mHttpMode!=val){
            mHttpMode=val;
        }
    }

    /**
     * Strings are compared by reference here, but assigning an equal string has the same effect
     * anyway.
     */
    public void setURL(String val){
        if(mURL!=val){
            mURL=val;
        }
    }

    public void setPostParameter(List<NameValuePair> val){
        if(mPostParameter!=val){
            mPostParameter=val;
        }
    }

    public List<NameValuePair> getPostParameter(){

        return mPostParameter;

    }

    public void setPADownloadParserListener(PADownloadParserListener val){
        if(mPADownloadParserListener!=val){
            mPADownloadParserListener=val;
        }
    }

    /**
     * The context is used for the Authorization header and for openFileOutput; the path may be
     * null.
     */
    public PADownloadParser(Context pContext, String pURL, String pPath){
        myContext=pContext;
        mURL=pURL;
        path = pPath;
    }

    public PADownloadParser(Context pContext, String pURL){
        this(pContext, pURL, null);
    }

    /**
     * Acts only while the status is Parsing and leaves the status unchanged, so the running task
     * still completes and sees mCancel. HttpPost.abort runs on a new thread so the caller does not
     * wait on it; a GET has no stored request to abort.
     */
    public void abortParsing(){
        if(mParserStatus==ParseStatusParsing){
            if(mCurrentAsyncTask!=null){
                mCancel=true;
            }
            if(mPost!=null){
                Runnable r = new Runnable(){
                    public void run(){
                        if(mPost!=null){
                            mPost.abort();
                        }
                    }
                };
                new Thread(r).start();
            }
            if(mClient!=null){
                // Only drops this reference; a request already executing keeps the client it
                // started with.
                mClient=null;
            }
        }
    }

    public byte[] parse(){

        byte[] mRetVal = null;

        if(mURL!=null){

            mErrorOccured=false;

            // A second call while a request runs aborts that request instead of starting a new
            // one, and returns null.
            if(mParserStatus==ParseStatusParsing){

                abortParsing();

            }else{

                mCancel=false;
                mCancelHandled=false;

                mParserStatus=ParseStatusParsing;

                // The asynchronous branch returns null at once; the result arrives through the
                // listener.
                if(mConnectionType==ConnectionType_Asynchron){

                    mCurrentAsyncTask = new LoadJSONContentAsync();
                    mCurrentAsyncTask.execute(this);

                }else if(mConnectionType==ConnectionType_Synchron){

                    try {

                        mClient = PAHttpHelper.getNewHttpClient();
                        HttpGet mGet = null;
                        HttpResponse mResponse = null;

                        if(mHttpMode==HttpMode_Get){

                            // setParams rewrites mURL in place, so every later GET passes the
                            // already rewritten URL through it again.
                            mURL=PAURLHelper.setParams(mURL);

                            mGet = new HttpGet(PAHelper.getURIFromString(mURL));
                            mGet.setHeader("Authorization", PAURLHelper.getB64Auth(myContext));
                            mResponse = mClient.execute(mGet);

                        }else if(mHttpMode==HttpMode_Post){

                            mPost = new HttpPost(PAHelper.getURIFromString(mURL));
                            // Without parameters the POST is sent with no body.
                            if(mPostParameter!=null){
                                mPost.setEntity(new UrlEncodedFormEntity(mPostParameter, HTTP.UTF_8));
                            }
                            mPost.setHeader("Authorization", PAURLHelper.getB64Auth(myContext));
                            mResponse = mClient.execute(mPost);

                        }

                        if(mResponse!=null){

                            mStatusCode = mResponse.getStatusLine().getStatusCode();

                            HttpEntity entity = mResponse.getEntity();

                            if(path!=null){
                                InputStream is = entity.getContent();
                                // MODE_PRIVATE replaces any existing file of that name, so each
                                // download overwrites the previous one.
                                FileOutputStream fOut = myContext.openFileOutput(path, Context.MODE_PRIVATE);
                                BufferedOutputStream bos = new BufferedOutputStream(fOut);
                                int current;
                                while((current = is.read()) != -1){
                                    bos.write((byte) current);
                                }
                                bos.flush();
                                bos.close();
                                fOut.close();
                                is.close();
                                // The bytes are not kept once they are written to the file, so a
                                // successful file download and a failure both return null here.
                                mRetVal = null;
                            }else{
                                mRetVal = EntityUtils.toByteArray(entity);
                            }

                        }

                    }catch(Exception e){
                        // Any failure, including a timeout, is swallowed; the caller gets null and
                        // can read mErrorOccured only through subclasses.
                        mErrorOccured=true;
                    }
                    // Reset after success or error alike, so the next parse call starts a new
                    // request.
                    mParserStatus=ParseStatusReady;

                }

            }

        }

        return mRetVal;

    }

    /**
     * The task argument is not read; every setting comes from the enclosing parser's fields, which
     * doInBackground also writes (client, request, status code, error flag).
     */
    private class LoadJSONContentAsync extends AsyncTask<PADownloadParser, Integer, byte[]> {

        protected byte[] doInBackground(PADownloadParser... mPADownloadParsers) {

            byte[] result = null;

            try
            {
                mClient = PAHttpHelper.getNewHttpClient();
                HttpGet mGet = null;
                HttpResponse mResponse = null;

                if(mHttpMode==HttpMode_Get){

                    mURL=PAURLHelper.setParams(mURL);

                    mGet = new HttpGet(PAHelper.getURIFromString(mURL));
                    mGet.setHeader("Authorization", PAURLHelper.getB64Auth(myContext));
                    mResponse = mClient.execute(mGet);

                }else if(mHttpMode==HttpMode_Post){

                    mPost = new HttpPost(PAHelper.getURIFromString(mURL));
                    if(mPostParameter!=null){
                        mPost.setEntity(new UrlEncodedFormEntity(mPostParameter, HTTP.UTF_8));
                    }
                    mPost.setHeader("Authorization", PAURLHelper.getB64Auth(myContext));
                    mResponse = mClient.execute(mPost);

                }

                if(mResponse!=null){

                    mStatusCode = mResponse.getStatusLine().getStatusCode();

                    HttpEntity entity = mResponse.getEntity();

                    if(path!=null){
                        InputStream is = entity.getContent();
                        FileOutputStream fOut = myContext.openFileOutput(path, Context.MODE_PRIVATE);
                        BufferedOutputStream bos = new BufferedOutputStream(fOut);
                        int current;
                        while((current = is.read()) != -1){
                            bos.write((byte) current);
                        }
                        bos.flush();
                        bos.close();
                        fOut.close();
                        is.close();
                        result = null;
                    }else{
                        result = EntityUtils.toByteArray(entity);
                    }

                }

            }catch(SocketTimeoutException | ConnectTimeoutException e){
                // Connect and socket timeouts are reported as 408 Request Timeout so listeners can
                // tell them apart from other failures.
                mStatusCode = 408;
                mErrorOccured=true;
            }catch(Exception e){
                mErrorOccured=true;
            }

            return result;

        }

        protected void onPostExecute(byte[] result) {

            // An aborted run calls no listener and restarts through handleCancel.
            if(mCancel){
                handleCancel();
            }else{

                mParserStatus=ParseStatusReady;

                // With a path the result is always null, so success is decided by mErrorOccured
                // rather than by the bytes.
                if(result!=null || path!=null){

                    if(mPADownloadParserListener!=null){

                        if(mErrorOccured){

                            mPADownloadParserListener.onPADownloadParserDidFail(PADownloadParser.this, result);

                        }else{

                            mPADownloadParserListener.onPADownloadParserDidFinish(PADownloadParser.this, result);

                        }

                    }

                }else if(mPADownloadParserListener!=null){

                    // Without a path, a null result is passed to onPADownloadParserDidFail as null.
                    mPADownloadParserListener.onPADownloadParserDidFail(PADownloadParser.this, result);

                }

            }

        }

        /**
         * Setting the status back to Ready makes parse take its start branch instead of aborting
         * again. parse then clears both cancel flags and starts a fresh request with the current
         * settings, so abortParsing followed by this task's completion amounts to a restart.
         */
        protected void handleCancel(){

            if(mCancel){
                if(!mCancelHandled){

                    mCancelHandled = true;

                    mParserStatus=ParseStatusReady;
                    parse();

                }
            }

        }

    }
    /**
     * result is null whenever the body went to a file or could not be read.
     */
    public interface PADownloadParserListener{
        public void onPADownloadParserDidFinish(PADownloadParser mPADownloadParser, byte[] result);
        public void onPADownloadParserDidFail(PADownloadParser mPADownloadParser, byte[] result);
    }
}
