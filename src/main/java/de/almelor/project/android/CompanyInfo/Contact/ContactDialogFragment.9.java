package de.almelor.project.android.CompanyInfo.Contact;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import de.almelor.lib.android.AlmeLor.Helper.PAHelper;
import de.almelor.lib.android.AlmeLor.Helper.PAHttpHelper;
import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.lib.android.AlmeLor.Helper.PAURLHelper;
import de.almelor.project.android.CompanyInfo.BaseDialogFragment;
import de.almelor.project.android.CompanyInfo.Events.EventItem;
import de.almelor.project.android.CompanyInfo.R;
import de.almelor.project.android.CompanyInfo.StringResources.StringResource;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class ContactDialogFragment extends BaseDialogFragment {
    private ContactConfiguration mContactConfiguration;
    private int mDBID;
    private int mBusinesscardButtonID;
    private String mContactURL;
    private EventItem mEventItem;
    private int fileSizeSum;
    private boolean isReportlist = false;
    private SparseArray<File> myFileSparseArray;
    private LinearLayout mContentView;
    private HashMap<String, Object> mySaveItems;
    private int recounter = 10000;
    private int mStatusCode;
    private String mResponseString;
    private HttpPost mHttpPost;
    private ImageButton mBtnPhoto1;
    private ImageButton mBtnPhoto2;
    private ImageButton mBtnPhoto3;
    private ImageButton mBtnPhoto4;

    public static interface OnProgressChangedListener {
        public void onProgressChanged(long num);
    }

    public static class CountingOutputStream extends FilterOutputStream {

        private final OnProgressChangedListener mOnProgressChangedListener;
        private long transferred;

        public CountingOutputStream(final OutputStream out, final OnProgressChangedListener progressListener) {
            super(out);
            mOnProgressChangedListener = progressListener;
            transferred = 0;
        }

        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            transferred += len;
            mOnProgressChangedListener.onProgressChanged(transferred);
        }

        public void write(int b) throws IOException {
            out.write(b);
            transferred++;
            mOnProgressChangedListener.onProgressChanged(transferred);
        }
    }

    public static class CustomMultipartEntity extends MultipartEntity {

        private final OnProgressChangedListener mOnProgressChangedListener;
        final private char[] MULTIPART_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray(); //$NON-NLS-1$

        public CustomMultipartEntity(final OnProgressChangedListener listener) {
            super();
            mOnProgressChangedListener = listener;
        }

        public CustomMultipartEntity(final HttpMultipartMode mode, final OnProgressChangedListener listener) {
            super(mode);
            mOnProgressChangedListener = listener;
        }

        public CustomMultipartEntity(final HttpMultipartMode mode, final String boundary, final Charset charset, final OnProgressChangedListener listener) {
            super(mode, boundary, charset);
            mOnProgressChangedListener = listener;
        }

        public void writeTo(final OutputStream outstream) throws IOException {
            super.writeTo(new CountingOutputStream(outstream, mOnProgressChangedListener));
        }


        @Override
        protected String generateContentType(String boundary, Charset charset) {
            StringBuilder buffer = new StringBuilder();
            buffer.append("multipart/form-data;");
            if (charset != null) {
                buffer.append(" charset=");
                buffer.append(charset.name().toLowerCase(Locale.getDefault()));
            }
            buffer.append("; boundary=");
            if (boundary != null) {
                buffer.append(boundary);
            } else {
                Random rand = new Random();
                int count = rand.nextInt(11) + 30; // a random size from 30 to
                // 40
                for (int i = 0; i < count; i++) {
                    buffer.append(MULTIPART_CHARS[rand.nextInt(MULTIPART_CHARS.length)]);
                }
            }
            return buffer.toString();
        }
    }

    private class HttpMultipartPostTask extends AsyncTask<Void, Integer, Void> {
        Exception mException = null;
        ProgressDialog pd;
        long totalSize;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(getActivity());
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setMessage(StringResource.getStringValue("STR_SendRequest", getActivity().getApplicationContext()));
            pd.setCancelable(true);

            pd.setButton(DialogInterface.BUTTON_NEGATIVE, StringResource.getStringValue("STR_Cancel", getActivity().getApplicationContext()), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mHttpPost != null)
                        mHttpPost.abort();
                    dialog.dismiss();
                }
            });
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... args) {

            final HttpParams params = new BasicHttpParams();
            params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            final HttpClient httpClient = PAHttpHelper.getNewHttpClient();
            final HttpContext httpContext = new BasicHttpContext();

            mHttpPost = new HttpPost(mContactURL);
            if (mHttpPost != null)
                mHttpPost.setHeader("Authorization", PAURLHelper.getB64Auth(getActivity()));

            try {
                final CustomMultipartEntity multipartEntity = new CustomMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"), new OnProgressChangedListener() {
                    @Override
                    public void onProgressChanged(long num) {
                        publishProgress((int) (((float) num / (float) totalSize) * 100));

                    }
                });

                multipartEntity.addPart("App_ShortName", new StringBody(StringResource.getStringValue("firstCallAppIdentifier", getActivity().getApplicationContext()), Charset.forName("UTF-8")));
                if (mDBID != 0)
                    multipartEntity.addPart("DBID", new StringBody(String.valueOf(mDBID)));
                if (getContactType() != null)
                    multipartEntity.addPart("contacttype", new StringBody(getContactType(), Charset.forName("UTF-8")));
                if (mEventItem != null)
                    multipartEntity.addPart("event", new StringBody(mEventItem.getEventTitle(),
                            Charset.forName("UTF-8")));

                StringBuilder hashString = new StringBuilder();
                hashString.append(String.format("%s|", PAHelper.getHashPhrase()));
                fileSizeSum = 0;

                if (mContactConfiguration != null && (mContactConfiguration.getContactContents() != null || mContactConfiguration.getMyContactContentTabItemList() != null)) {
                    if (mContactConfiguration.getContactContents() != null) {
                        createMultipartMessage(mContactConfiguration.getContactContents(), multipartEntity, hashString, "", true);
                    } else {
                        for (int x = 0; x < mContactConfiguration.getMyContactContentTabItemList().size(); x++) {
                            createMultipartMessage(mContactConfiguration.getMyContactContentTabItemList().get(x).getMyContactContent(), multipartEntity, hashString, "", true);
                        }
                    }
                }

                if (isReportlist) {
                    saveReportData(true);
                    createSaveReportMultipartMessage(mySaveItems, multipartEntity);
                }

                hashString.append(String.format("%d|%s", fileSizeSum, PAHelper.getHashPhrase()));
                multipartEntity.addPart("hash", new StringBody(PAHelper.md5(hashString.toString())));

                totalSize = multipartEntity.getContentLength();

                // Send it
                mHttpPost.setEntity(multipartEntity);
                HttpResponse response = httpClient.execute(mHttpPost, httpContext);
                HttpEntity r_entity = response.getEntity();
                mResponseString = EntityUtils.toString(r_entity);
                mStatusCode = response.getStatusLine().getStatusCode();
            } catch (Exception e) {
                mException = e;
                PALogger.LogException(Log.ERROR, "ContactActivity", "Error while sending request: " + e.getLocalizedMessage(), e);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            pd.setProgress((int) (progress[0]));
        }

        @Override
        protected void onPostExecute(Void result) {
            if (pd != null)
                pd.dismiss();
            sendDone(mException);
        }

        private void createMultipartMessage(List<ContactContent> myContactContentList, CustomMultipartEntity myMultipartEntitiy, StringBuilder myHashString, String additionalPartname, boolean showInMessage) throws UnsupportedEncodingException {
            for (int i = 0; i < myContactContentList.size(); i++) {
                ContactContent c = myContactContentList.get(i);
                if (c != null) {
                    switch (c.getContentType()) {
                        case 0:
                        case 1:
                            EditText txt = (EditText) mContentView.findViewWithTag(recounter++);
                            if (txt != null && !txt.getText().toString().equals("") && c.getName() != null && showInMessage) {
                                if (additionalPartname.equals("")) {
                                    myMultipartEntitiy.addPart(c.getName(), new StringBody(txt.getText().toString(), Charset
                                            .forName("UTF-8")));
                                } else {
                                    myMultipartEntitiy.addPart(additionalPartname + " " + c.getName(), new StringBody(txt.getText().toString(), Charset
                                            .forName("UTF-8")));
                                }
                                if (c.getUseForHash() && txt.getText().toString().trim().compareToIgnoreCase("") != 0)
                                    myHashString.append(String.format("%s|", txt.getText().toString()));
                            }
                            break;
                        case 2:
                            Spinner spinner = (Spinner) mContentView.findViewWithTag(recounter++);
                            if (spinner != null && c.getName() != null) {
                                ContactContentSelectItem itm = (ContactContentSelectItem) spinner.getSelectedItem();
                                if (itm != null && itm.getKey() != null && !itm.getKey().equals("") && showInMessage) {
                                    if (additionalPartname.equals("")) {
                                        myMultipartEntitiy.addPart(c.getName(), new StringBody(itm.getKey(),
                                                Charset.forName("UTF-8")));
                                    } else {
                                        myMultipartEntitiy.addPart(additionalPartname + " " + c.getName(), new StringBody(itm.getKey(), Charset
                                                .forName("UTF-8")));
                                    }
                                    if (c.getUseForHash() && itm.getValue().trim().compareToIgnoreCase("") != 0)
                                        myHashString.append(String.format("%s|", itm.getValue()));
                                }
                            }
                            break;
                        case 3:
                            LinearLayout checkContent = (LinearLayout) mContentView.findViewWithTag(recounter++);
                            if (checkContent != null) {
                                StringBuilder checkString = new StringBuilder();
                                for (int v = 0; v < checkContent.getChildCount(); v++) {
                                    if (checkContent.getChildAt(v).getClass().equals(CheckBox.class)) {

                                        CheckBox check = (CheckBox) checkContent.getChildAt(v);
                                        if (check != null && check.isChecked() && showInMessage) {
                                            ContactContentCheckItem itm = (ContactContentCheckItem) check.getTag();
                                            if (itm != null && itm.getKey() != null) {
                                                if (checkString.length() > 0) {
                                                    checkString.append(String.format(", %s", itm.getKey()));
                                                } else {
                                                    checkString.append(itm.getKey());
                                                }
                                            }
                                        }
                                    } else if (checkContent.getChildAt(v).getClass().equals(RelativeLayout.class)) {
                                        RelativeLayout checkLayout = (RelativeLayout) checkContent.getChildAt(v);
                                        if (checkLayout != null) {

                                            CheckBox check = (CheckBox) checkLayout.findViewById(R.id.contact_checkBox);
                                            if (check != null) {
                                                ContactContentCheckItem itm = (ContactContentCheckItem) checkLayout.getTag();

                                                if (check.isChecked() && showInMessage && itm != null && itm.getKey() != null) {
                                                    if (checkString.length() > 0) {
                                                        checkString.append(String.format(", %s", itm.getKey()));
                                                    } else {
                                                        checkString.append(itm.getKey());
                                                    }

                                                }

                                                if (itm.getMyContactContentList() != null && itm.getMyContactContentList().size() > 0)
                                                    createMultipartMessage(((ContactContentCheckItem) checkLayout.getTag()).getMyContactContentList(), myMultipartEntitiy, myHashString, ((ContactContentCheckItem) checkLayout.getTag()).getKey(), check.isChecked());
                                            }
                                        }
                                    }
                                }
                                if (c.getName() != null && checkString.length() > 0) {
                                    myMultipartEntitiy.addPart(c.getName(), new StringBody(checkString.toString(), Charset
                                            .forName("UTF-8")));
                                    if (c.getUseForHash())
                                        myHashString.append(String.format("%s|", checkString.toString()));
                                }
                            }
                            break;
                        case 4:
                            if (!isReportlist && mBtnPhoto1 != null && mBtnPhoto1.getTag() != null && (Boolean) mBtnPhoto1.getTag()) {
                                if (myFileSparseArray.get(1) != null) {
                                    File file = myFileSparseArray.get(1);
                                    if (file != null && showInMessage) {
                                        fileSizeSum += file.length();
                                        myMultipartEntitiy.addPart("fileupload[]", new FileBody(file));
                                    }
                                }
                            }
                            if (!isReportlist && mBtnPhoto2 != null && mBtnPhoto2.getTag() != null && (Boolean) mBtnPhoto2.getTag()) {
                                if (myFileSparseArray.get(2) != null) {
                                    File file = myFileSparseArray.get(2);
                                    if (file != null && showInMessage) {
                                        fileSizeSum += file.length();
                                        myMultipartEntitiy.addPart("fileupload[]", new FileBody(file));
                                    }
                                }
                            }
                            if (!isReportlist && mBtnPhoto3 != null && mBtnPhoto3.getTag() != null && (Boolean) mBtnPhoto3.getTag()) {
                                if (myFileSparseArray.get(3) != null) {
                                    File file = myFileSparseArray.get(3);
                                    if (file != null && showInMessage) {
                                        fileSizeSum += file.length();
                                        myMultipartEntitiy.addPart("fileupload[]", new FileBody(file));
                                    }
                                }
                            }
                            if (!isReportlist && mBtnPhoto4 != null && mBtnPhoto4.getTag() != null && (Boolean) mBtnPhoto4.getTag()) {
                                if (myFileSparseArray.get(4) != null) {
                                    File file = myFileSparseArray.get(4);
                                    if (file != null && showInMessage) {
                                        fileSizeSum += file.length();
                                        myMultipartEntitiy.addPart("fileupload[]", new FileBody(file));
                                    }
                                }
                            }
                            break;
                        case 5:
                            recounter++;
                            if (!isReportlist && myFileSparseArray.get(mBusinesscardButtonID) != null) {
                                File file = myFileSparseArray.get(mBusinesscardButtonID);
                                if (file != null && showInMessage) {
                                    fileSizeSum += file.length();
                                    myMultipartEntitiy.addPart("fileupload[]", new FileBody(file));
                                }
                            }
                            break;
                        case 6:
                            EditText editTxt = (EditText) mContentView.findViewWithTag(recounter++);
                            if (editTxt != null && !editTxt.getText().toString().equals("") && c.getName() != null && showInMessage) {
                                if (additionalPartname.equals("")) {
                                    myMultipartEntitiy.addPart(c.getName(), new StringBody(editTxt.getText().toString(), Charset
                                            .forName("UTF-8")));
                                } else {
                                    myMultipartEntitiy.addPart(additionalPartname + " " + c.getName(), new StringBody(editTxt.getText().toString(),
                                            Charset
                                                    .forName("UTF-8")));
                                }
                                if (c.getUseForHash() && editTxt.getText().toString().trim().compareToIgnoreCase("") != 0)
                                    myHashString.append(String.format("%s|", editTxt.getText().toString()));
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
