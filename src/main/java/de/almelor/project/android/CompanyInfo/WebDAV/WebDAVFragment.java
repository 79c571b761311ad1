/*
 * Browses a WebDAV server and edits its files from one list screen. refreshContent parses an XML
 * configuration from myConfigURL and settles credentials. createLayout then builds the shared HTTP
 * client and lists the folder in actualPath with a PROPFIND run in CreateListTask; showListView
 * parses the reply into rows. Taps act according to operatingMode, which the title bar buttons and
 * dialogs change: open folders, download and preview files, or create, copy, move, rename and
 * delete items and upload photos. The item-changing operations run in ExecuteTask or UploadTask
 * and reload the listing afterwards. createLayout must run before any listing or operation,
 * because every task uses myHttpClient.
 */
package de.almelor.project.android.CompanyInfo.WebDAV;

import android.app.AlertDialog;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import de.almelor.lib.android.AlmeLor.BaseListView.PABaseListView;
import de.almelor.lib.android.AlmeLor.Helper.PAHelper;
import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.lib.android.AlmeLor.Helper.PAReachabilityHelper;
import de.almelor.lib.android.AlmeLor.ImageLoader.PAImageLoader;
import de.almelor.lib.android.AlmeLor.ImageLoader.PAImageQueueItem;
import de.almelor.lib.android.AlmeLor.WebDAV.PAOutputStreamProgress;
import de.almelor.lib.android.AlmeLor.WebDAV.PAWebDAVCopy;
import de.almelor.lib.android.AlmeLor.WebDAV.PAWebDAVDelete;
import de.almelor.lib.android.AlmeLor.WebDAV.PAWebDAVMkCol;
import de.almelor.lib.android.AlmeLor.WebDAV.PAWebDAVMove;
import de.almelor.lib.android.AlmeLor.WebDAV.PAWebDAVPropFind;
import de.almelor.lib.android.AlmeLor.WebDAV.PAWebDAVUpload;
import de.almelor.lib.android.AlmeLor.WebDAV.PAWebDAVUtils;
import de.almelor.lib.android.AlmeLor.XMLParser.PABaseXMLParser;
import de.almelor.project.android.CompanyInfo.BaseDialogFragment;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.Configuration.AppConfigurationItem;
import de.almelor.project.android.CompanyInfo.Helper.ImageFileSizeAsync;
import de.almelor.project.android.CompanyInfo.Helper.LayoutHelper;
import de.almelor.project.android.CompanyInfo.R;
import de.almelor.project.android.CompanyInfo.Settings.SettingsHelper;
import de.almelor.project.android.CompanyInfo.StringResources.StringResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;

/**
 * One screen acting as a WebDAV client, whose behaviour is steered by the operatingMode field.
 * Every network call goes through AsyncTask subclasses that share myHttpClient, actualPath and the
 * selection fields below, so those fields must be set before a task starts.
 */
public class WebDAVFragment extends BaseDialogFragment {
	/**
	 * Argument key for an int ID; onCheckRefreshForID compares incoming IDs against the value read
	 * here.
	 */
	public static final String kAppConfigurationID = "AppConfigurationID";	
	
	//Config URL
	public static final String kConfigURL = "ConfigURL";
	/**
	 * Tag given to the header around the path text, and the same name handed to the list view as
	 * its search list tag name, so the two match.
	 */
	public static final String kAbsolutPathView = "WebDAVAbsolutePathView";
	
	
	//Modes
	public static final int kMode_Browse = 1;
	public static final int kMode_Edit = 2;
	public static final int kMode_Copy = 3;
	public static final int kMode_Move = 4;
	
	//Request
	public static final int kFile_Preview = 97;
	public static final int kPick_Photo = 98;
	public static final int kTake_Photo = 99;
	
	//Tablet Types
	public static final String kTabletType		= "TabletType";
	public static final String kXLarge			= "XLarge";
	
	//Interfaces
	public interface WebDAVFragmentListener {
		public void onCredentialsEntered();
	}
	
	/**
	 * Read from the arguments in onCreate; it stays 0 when no arguments were given.
	 */
	protected int mAppConfigurationID;
	
	private ViewGroup mContentView;
	private ViewGroup customTitle;
	
	/**
	 * Name of the app-private file that holds the serialized WebDAVConfiguration, including the
	 * credentials set on it.
	 */
	private final String kWebDAVConfigFileName = "WebDAVConfig.ser";

	private Dialog mSelectSizeDialog;
	/**
	 * BitmapFactory inSampleSize used by sendImage. A value of 1 sends the photo as it is; the
	 * size dialog sets 1, 2, 4 or 8.
	 */
	private int mySampleSize;
	
	private Button myEditButton;
	private Button myFinishedButton;
	private Button myCancelButton;
	private Button myPasteButton;
	private Button myMenuButton;

	private PABaseListView myWebDAVLayout;
	private TextView myAbsolutePathView;
	private String myConfigURL;
	private WebDAVConfiguration myConfiguration;
	/**
	 * Server-relative path of the folder on screen, in the form "/a/b/" as built by the navigation
	 * code. A length of at most 1 marks the root "/".
	 */
	private String actualPath = "/";	
	private WebDAVSharedMethods.WebDAVListViewAdapter myAdapter;

	/**
	 * Created in createLayout from the configured user name and password, and used by every task;
	 * it is null until then.
	 */
	private HttpClient myHttpClient;
	
	private int operatingMode = kMode_Browse;
	/**
	 * Last path segment of the item picked in the file operations dialog, still URL-encoded as the
	 * server sent it. It is also the name under which Paste places a copied or moved item.
	 */
	private String selectedItem;
	/**
	 * Decoded form of selectedItem, used for dialog titles, the delete question and the rename
	 * field.
	 */
	private String selectedItemDecoded;
	/**
	 * Content length of the chosen file. DownloadTask shows percentage progress when it is above 0
	 * and a spinner when it is 0.
	 */
	private long selectedSize;
	
	/**
	 * Full URL of the item picked for copy or move, fixed at the moment the mode starts. It is the
	 * source for Paste, and the click handler uses it to keep a moved folder from being opened.
	 */
	private String selectedOperationPathComplete;

	private Dialog myCreateFolderDialog;
	private Dialog myFileOperationDialog;
	private Dialog myNameFotoDialog;
	private Dialog myRenameDialog;
	private Dialog myMenuDialog;

	/**
	 * Local file in use: the photo to upload, or the downloaded file being previewed.
	 * onActivityResult and openFile delete it when a preview ends or fails.
	 */
	private File myFile;

	/**
	 * Set with selectedItem. It decides whether rename keeps an extension and whether Preview is
	 * shown.
	 */
	private boolean selectionIsFolder;
	
	protected PAImageLoader mImageLoader;

	/**
	 * Creates the loader on first use. The loader saves images to the filesystem and, when a
	 * queued load finishes, sets the bitmap on the item's container if both the bitmap and the
	 * container are present.
	 */
	protected PAImageLoader getImageLoader() {
		if (this.mImageLoader == null) {
			this.mImageLoader = new PAImageLoader(this.getActivity());
			this.mImageLoader.setSaveImagesToFilesystem(true);
			this.mImageLoader.setOnImageLoaderListener(new PAImageLoader.OnImageLoaderListener() {
				@Override
				public void didFinishLoadingFromQueue(Bitmap image, PAImageQueueItem item) {
					if (image != null && item.getImageContainer() != null) {
						ImageView imgView = (ImageView) item.getImageContainer();
						if (imgView != null) {
							imgView.setImageBitmap(image);
						}
					}
				}
			});
		}

		return this.mImageLoader;
	}
	
	/**
	 * Stores the URL and, when it is non-null, starts a full reload: configuration, credentials
	 * and listing.
	 */
	public void setMyConfigURL(String url) {
		this.myConfigURL = url;
		if (this.myConfigURL != url) {
			this.myConfigURL = url;
		}
		if (this.myConfigURL != null) {
			this.refreshContent();
		}
	}
	
	public WebDAVFragment() {
		super();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Get our ID
		if (this.getArguments() != null)
			this.mAppConfigurationID = this.getArguments().getInt(kAppConfigurationID);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.mContentView = (ViewGroup) inflater.inflate(R.layout.fragment_webdav, container, false);
		
		if (this.mContentView != null) {
			
			this.createTitleBar();
			
			Bundle b = this.getArguments();
			if (b != null) {
				this.setMyConfigURL(b.getString(kConfigURL));
			}
		}
		
		
		PAHelper.disableOverscroll(this.mContentView);
		createDialog();
		return this.mContentView;
	}

	@Override
	public void onShow() {
		this.createTitleBar();
		this.changeTitleBar();
		this.refreshContent();
		super.onShow();
	}
	
	@Override
	public void onHide() {
		this.clearTitleBar();
		this.operatingMode = 1;
		super.onHide();
	}
			
	@Override
	public void onNeedsRefresh(Object object) {
		super.onNeedsRefresh(object);
		
		if (object != null && object.getClass().equals(AppConfigurationItem.class)) {
			this.refreshContent();
		}
	}
	
	@Override
	public void onCheckRefreshForID(int policyID) {
		super.onCheckRefreshForID(policyID);
		if (policyID == this.mAppConfigurationID) {
			this.refreshContent();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		operatingMode = kMode_Edit;
		if (resultCode == Activity.RESULT_OK) {
		    if (requestCode == kTake_Photo) {
		        try {
					// The camera was told in takePhoto to write to this same fixed temp file, so
					// the photo is read back from that path.
					myFile = getTempFile(getActivity(), false);
				
					BitmapFactory.Options myOptions = new BitmapFactory.Options();
					myOptions.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(myFile.toString(), myOptions);
				
					if (myOptions.outHeight > 1000 || myOptions.outWidth > 1000) {
						chooseFileSize(myFile);
					} else if (myNameFotoDialog != null) {
						mySampleSize = 1;
						showNameFotoDialog();
					}
		        } catch (Exception e) {
					PALogger.LogException(Log.ERROR, "ContactActivity", e.getLocalizedMessage(), e);
		        }	
		    } else if (requestCode == kPick_Photo) {
		        try {
			        // The gallery result is a content URI. Its filesystem path is read from the
			        // MediaStore DATA column; a null path leaves myFile as it was, and nothing
			        // more happens.
			        Uri selectedImage = data.getData();
			        String[] filePathColumn = {MediaStore.Images.Media.DATA};

			        Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			        cursor.moveToFirst();

			        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			        String filePath = cursor.getString(columnIndex);
			        cursor.close();
			
			        if (filePath != null) {
			        	myFile = new File(filePath);
			        	BitmapFactory.Options myOptions = new BitmapFactory.Options();
						myOptions.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(myFile.toString(), myOptions);
					
						if (myOptions.outHeight > 1000 || myOptions.outWidth > 1000) {
							chooseFileSize(myFile);
						} else if (myNameFotoDialog != null) {
							mySampleSize = 1;
							showNameFotoDialog();
						}
					}
				} catch (Exception e) {
					PALogger.LogException(Log.ERROR, "ContactActivity", e.getLocalizedMessage(), e);
				}	
		    }
		} else if (requestCode == kFile_Preview){
		    if (myFile.exists()) {
				myFile.delete();
			}
	    }
    }
	
	@Override
	public boolean onBackPressed(){		
		boolean result = false;		
		
		if (this.operatingMode != kMode_Browse) {
			this.operatingMode = kMode_Browse;
			this.changeTitleBar();
			resetMarkedRow();
			
		} else if (actualPath.length() <= 1) {
			result = true;
			
		} else {			
			this.showProcessing();			
			// Cuts the last segment off. For "/a/b/", the last "/" is at 4, and the one before it
			// is at 2, so substring(0, 2) gives "/a" and the result is "/a/".
			actualPath = actualPath.substring(0, actualPath.lastIndexOf("/", actualPath.lastIndexOf("/")-1))+"/";
			this.createListView();
			
		}
		
		return result;
	}
			
	/**
	 * Hook run by refreshContent before the configuration is loaded again; it does nothing here
	 * and is protected so it can be overridden.
	 */
	protected void resetContent() {
		
	}

	/**
	 * Loads the Configuration from the URL for WebDAV
	 */
	private void loadConfiguration() {
		PABaseXMLParser parser = new PABaseXMLParser(myConfigURL, this.getActivity());
		parser.setConnectionType(0);
		WebDAVXMLHandler webdavXMLHandler = new WebDAVXMLHandler();
	    parser.setXMLHandler(webdavXMLHandler);
	    
	    showProcessing();
	    
	    parser.setOnBaseXMLParserStateChangedListener(new PABaseXMLParser.OnBaseXMLParserStateChangedListener() {
			
			@Override
			public void onBaseXMLParserDidFinish(PABaseXMLParser pParser) {
				WebDAVXMLHandler handler = (WebDAVXMLHandler) pParser.getXMLHandler();
				myConfiguration = handler.getMyConfiguration();
				// Credentials count only when both user name and password are non-null and
				// non-empty; the same test is repeated for each source.
				if (myConfiguration.getUserName() != null && !myConfiguration.getUserName().equals("") && myConfiguration.getPassword() != null && !myConfiguration.getPassword().equals("")) {					
					createLayout();
					hideProcessing();
				} else {
					WebDAVConfiguration myTempConfig = loadWebDAVConfiguration();
					if (myTempConfig != null && myTempConfig.getUserName() != null && !myTempConfig.getUserName().equals("") && myTempConfig.getPassword() != null && !myTempConfig.getPassword().equals("")) {
						myConfiguration.setUserName(myTempConfig.getUserName());
						myConfiguration.setPassword(myTempConfig.getPassword());
						// The progress bar is not hidden here; CreateListTask hides it when the
						// listing finishes.
						createLayout();
					} else {
						myConfiguration.setUserName(SettingsHelper.getValue("AuthUsername", getActivity()));
						myConfiguration.setPassword(SettingsHelper.getCryptedValue("AuthPassword", getActivity()));
						if (myConfiguration.getUserName() == null || myConfiguration.getUserName().equals("") || myConfiguration.getPassword() == null || myConfiguration.getPassword().equals("")) {
							// The progress bar stays visible behind the login dialog; a successful
							// login hides it.
							createLogin();
						} else {
							createLayout();
							hideProcessing();
						}
					}
				}
			}
			
			@Override
			public void onBaseXMLParserDidFail(PABaseXMLParser pParser) {
				PALogger.LogMessage(Log.DEBUG, "WebDAVFragment", "WebDAVXMLParser didFail");
				hideProcessing();
				showErrorCodeInformation(0);
			}
		});
	    parser.parse();
	}
	
	/**
	 * Creates the Login Dialog
	 */
	private void createLogin() {
		final Dialog myLoginDialog = new Dialog(this.getActivity(), R.style.PhotoDialog);
		myLoginDialog.setContentView(R.layout.dialog_webdav_login);
		final EditText myLoginUserInput = (EditText) myLoginDialog.findViewById(R.id.webdav_login_user_input);
		myLoginUserInput.setHint(StringResource.getStringValue("STR_Username", this.getActivity()));
		final EditText myLoginPasswordInput = (EditText) myLoginDialog.findViewById(R.id.webdav_login_password_input);
		myLoginPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		myLoginPasswordInput.setHint(StringResource.getStringValue("STR_Password", this.getActivity()));
		
		// Authorization -- OK
		Button btnLoginOK = (Button) myLoginDialog.findViewById(R.id.webdav_login_ok);
		if (btnLoginOK != null) {
			btnLoginOK.setText(StringResource.getStringValue("STR_LoginOK", this.getActivity()));
			LayoutHelper.setStateSelectorOldChooserButtonDrawable(btnLoginOK, this.getActivity());
			btnLoginOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The user name is checked first. An empty field gets focus and a toast that
					// fills STR_CheckInput with that field's label.
					if (!myLoginUserInput.getText().toString().equals("")) {
						myConfiguration.setUserName(myLoginUserInput.getText().toString());
						if (!myLoginPasswordInput.getText().toString().equals("")) {
							myConfiguration.setPassword(myLoginPasswordInput.getText().toString());
							SettingsHelper.setValue("AuthUsername", myLoginUserInput.getText().toString(), getActivity());
							SettingsHelper.setCryptedValue("AuthPassword", myLoginPasswordInput.getText().toString(), getActivity());
							myLoginDialog.dismiss();
							createLayout();
							hideProcessing();
						} else {
							myLoginPasswordInput.requestFocus();
							Toast.makeText(getActivity(), String.format(StringResource.getStringValue("STR_CheckInput", getActivity().getApplicationContext()),StringResource.getStringValue("STR_Password", getActivity())), Toast.LENGTH_SHORT).show();
						}
					} else {
						myLoginUserInput.requestFocus();
						Toast.makeText(getActivity(), String.format(StringResource.getStringValue("STR_CheckInput", getActivity().getApplicationContext()),StringResource.getStringValue("STR_Username", getActivity())), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		
		//Authorization -- Cancel
		Button btnLoginCancel = (Button) myLoginDialog.findViewById(R.id.webdav_login_cancel);
		if (btnLoginCancel != null) {
			btnLoginCancel.setText(StringResource.getStringValue("STR_Cancel", this.getActivity()));
			LayoutHelper.setStateSelectorOldChooserButtonDrawable(btnLoginCancel, this.getActivity());
			btnLoginCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myLoginDialog.cancel();
				}
			});
		}
		
		//Cancel
		myLoginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				getActivity().onBackPressed();
			}
		});
		
		//Default
		myLoginDialog.setTitle(StringResource.getStringValue("STR_LoginCredentials", getActivity().getApplicationContext()));
		myLoginDialog.setOwnerActivity(this.getActivity());
		myLoginDialog.show();
	}
	
	/**
	 * Creates the Layout using the external XML for the WebDAV Data
	 */
	private void createLayout() {
		saveWebDAVConfiguration();
		
		myWebDAVLayout = (PABaseListView) this.mContentView.findViewById(R.id.webdav_listContainer);
		myAbsolutePathView = (TextView) this.mContentView.findViewById(R.id.webdav_absolutePath);
		
		// The path text's parent is the header row; tagging it with kAbsolutPathView matches the
		// search list tag name given to the list view below.
		LinearLayout searchListHeader = (LinearLayout) myAbsolutePathView.getParent();
		searchListHeader.setTag(kAbsolutPathView);
		
		myWebDAVLayout.setHasSearchList(true);
		myWebDAVLayout.setMySearchListTagName(kAbsolutPathView);
		myWebDAVLayout.createNewList();
		
		if (myWebDAVLayout != null) {
			myWebDAVLayout.setEnablePullToRefresh(true, true);
			myWebDAVLayout.setPullToRefreshBarrier(PABaseListView.kBarrierNone);
			
			// Pull-to-refresh reloads everything from the configuration and leaves copy, move or
			// edit mode (1 is kMode_Browse).
			myWebDAVLayout.setOnRefreshListener(new PABaseListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					refreshContent();
					operatingMode = 1;
					changeTitleBar();
				}
			});
			
			//Create the WebDAV HTTP Client
			myHttpClient = PAWebDAVUtils.createClient(myConfiguration.getUserName(), myConfiguration.getPassword());
			createListView();
			
			if (this.myWebDAVLayout != null) {
				this.myWebDAVLayout.endWithDate(new Date());
			}
			
			PAHelper.disableOverscroll(this.myWebDAVLayout);
		}
	}
	
	/**
	 * Method to refresh the Content
	 */
	protected void refreshContent() {
		this.resetContent();
		this.loadConfiguration();
	}

	/**
	 * Displays the Progress Bar
	 */
	private void showProcessing() {
		ProgressBar mProgressBar = (ProgressBar) this.mContentView.findViewById(R.id.webdav_listProgress);
		TextView mNoInternetConnectionTextView = (TextView) this.mContentView.findViewById(R.id.webdav_listNoConnectionText);
		
		if (PAReachabilityHelper.isConnected(getActivity().getApplicationContext())) {
			if (mProgressBar != null)
				mProgressBar.setVisibility(View.VISIBLE);
	
			if (mNoInternetConnectionTextView != null)
				mNoInternetConnectionTextView.setVisibility(View.GONE);
		} else {
			if (mProgressBar != null)
				mProgressBar.setVisibility(View.GONE);
	
			if (mNoInternetConnectionTextView != null)
				mNoInternetConnectionTextView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Hides the Progressbar from the Screen
	 */
	private void hideProcessing() {
		ProgressBar mProgressBar = (ProgressBar) this.mContentView.findViewById(R.id.webdav_listProgress);
		TextView mNoInternetConnectionTextView = (TextView) this.mContentView.findViewById(R.id.webdav_listNoConnectionText);
		
		if (mProgressBar != null)
			mProgressBar.setVisibility(View.GONE);

		if (mNoInternetConnectionTextView != null)
			mNoInternetConnectionTextView.setVisibility(View.GONE);
	}
	
	/**
	 * Opens the Dialog to choose the size of the File
	 * @param file
	 */
	protected void chooseFileSize(File file) {
		if (file != null) {
			this.showProcessing();
			
			ImageFileSizeAsync myAsyncTask = new ImageFileSizeAsync(mSelectSizeDialog , this.getActivity(), (ProgressBar) this.mContentView.findViewById(R.id.webdav_listProgress));
			myAsyncTask.execute(file);
		}
	}
	/**
	 * Creates the List View from the WebDAV Configuration
	 */
	private void createListView() {

		PAWebDAVPropFind myPropFind = new PAWebDAVPropFind(myConfiguration.getServerURL()+actualPath);
		PAWebDAVUtils.setHeaderCredentials(myPropFind, myConfiguration.getUserName(), myConfiguration.getPassword());
		
		CreateListTask myTask = new CreateListTask();
		myTask.execute(myPropFind);
	}
	
	/**
	 * Displays the List View
	 * @param myResponseEntity
	 */
	private void showListView(HttpEntity myResponseEntity) {
		if (myResponseEntity != null) {
			try {
				StringWriter writer = new StringWriter();
				IOUtils.copy(myResponseEntity.getContent(), writer, "UTF-8");
				PABaseXMLParser parser = new PABaseXMLParser(writer.toString().getBytes(), this.getActivity());
			    parser.setConnectionType(0);
				WebDAVItemXMLHandler webDAVItemXMLHandler = new WebDAVItemXMLHandler();
			    parser.setXMLHandler(webDAVItemXMLHandler);
				parser.setOnBaseXMLParserStateChangedListener(new PABaseXMLParser.OnBaseXMLParserStateChangedListener() {
					
					@Override
					public void onBaseXMLParserDidFinish(PABaseXMLParser pParser) {
						try {
							// Shows the decoded path after "..": "/My%20Docs/" is shown as "../My
							// Docs/". If decoding fails, the raw path is shown.
							myAbsolutePathView.setText(".."+URLDecoder.decode(actualPath, "UTF-8"));
						} catch (UnsupportedEncodingException e1) {
							myAbsolutePathView.setText(".."+actualPath);
						}
						WebDAVItemXMLHandler handler = (WebDAVItemXMLHandler) pParser.getXMLHandler();
						List<WebDAVItem> myWebDAVItemList = handler.getMyWebDAVItemList();
						// Sorts by WebDAVItem's own ordering. At the root, the first row after
						// sorting is dropped. Below the root, row 0 stays and the click handlers
						// treat it as the row leading to the parent folder.
						Collections.sort(myWebDAVItemList);
						if (actualPath.length() <= 1) {
							myWebDAVItemList.remove(0);
						}
						ListView myList = myWebDAVLayout.getListView();
						myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								selectedSize = 0;
								WebDAVItem myItem = (WebDAVItem) ((Adapter) parent.getAdapter()).getItem(position);
								if (operatingMode != kMode_Edit) {
									// The folder test compares the source URL with the server URL
									// plus the folder path up to its last "/". For a folder
									// "/a/b/", that is the server URL plus "/a/b". This equals the
									// source recorded when "b" was picked inside "/a/", so that
									// folder cannot be opened.
									if (myItem.isFolder() && (operatingMode ==  kMode_Browse || ((operatingMode ==  kMode_Copy|| operatingMode ==  kMode_Move) && !selectedOperationPathComplete.equals(myConfiguration.getServerURL()+myItem.getPath().substring(0, myItem.getPath().lastIndexOf("/")))))) {
										if (position == 0 && actualPath.length() > 1) {
											if (myItem.getPath().length() > 1) {
												showProcessing();
												// Row 0 below the root leads to the parent of its
												// own path: "/a/b/" gives "/a/". A path of length 1
												// or less does nothing.
												actualPath = myItem.getPath().substring(0, myItem.getPath().lastIndexOf("/", myItem.getPath().lastIndexOf("/")-1))+"/";
												createListView();
											}
										} else {
											showProcessing();
											actualPath = myItem.getPath();
											createListView();
										}
									} else if (operatingMode == kMode_Browse && !myItem.isFolder()) {
										selectedSize= myItem.getContentLength();
										DownloadTask myDownloadTask = new DownloadTask();
										// Builds the download URL from actualPath plus the item's
										// last segment; the same segment is the local file name.
										// An item "/a/doc.pdf" gives "doc.pdf".
										myDownloadTask.execute(myConfiguration.getServerURL()+actualPath+myItem.getPath().substring(myItem.getPath().lastIndexOf("/")+1), myItem.getPath().substring(myItem.getPath().lastIndexOf("/")+1));
									}
								} else if (!(position == 0 && actualPath.length() > 1)){
									myAdapter.setMarkedRow(view);
									showFileOperationDialog(myItem);
								}
							}
						});
						// A long press opens the file operations dialog in any mode, except on the
						// row that leads up. It returns true to consume the press, which stops a
						// normal click from following.
						myList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

							@Override
							public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
								WebDAVItem myItem = (WebDAVItem) ((Adapter) parent.getAdapter()).getItem(position);
								if (myFileOperationDialog != null && !(position == 0 && actualPath.length() > 1)) {
									myAdapter.setMarkedRow(view);
									showFileOperationDialog(myItem);
									return true;
								}
								return false;
							}
							
						});
						// In copy or move mode the adapter also receives selectedItem. The boolean
						// argument is true only at the root.
						if ((operatingMode == kMode_Copy || operatingMode == kMode_Move) && selectedItem != null) {
							myAdapter = new WebDAVSharedMethods.WebDAVListViewAdapter(getActivity(), R.layout.row_webdav, myWebDAVItemList, (actualPath.length()>1?false:true), selectedItem);
						} else {
							myAdapter = new WebDAVSharedMethods.WebDAVListViewAdapter(getActivity(), R.layout.row_webdav, myWebDAVItemList, (actualPath.length()>1?false:true));
						}						
						myList.setAdapter(myAdapter);
						myList.setScrollingCacheEnabled(false);
						myList.setFooterDividersEnabled(false);
						
						hideProcessing();
					}
					
					@Override
					public void onBaseXMLParserDidFail(PABaseXMLParser pParser) {
						PALogger.LogMessage(Log.DEBUG, "WebDAVFragment", "WebDAVParser didFail");
						hideProcessing();
						showErrorCodeInformation(0);
					}
				});
			    parser.parse();
			} catch (Exception e) {
				PALogger.LogException(Log.ERROR, "WebDAVFragment - showListView", "Unable to show the ListView", e);
			}
		}
	}
		
	/**
	 * Shows the File Operations Dialog
	 * @param myItem
	 */
	private void showFileOperationDialog(WebDAVItem myItem) {
		if (myFileOperationDialog != null) {
			Button myPreviewButton = (Button) myFileOperationDialog.findViewById(R.id.webdav_fo_preview);
			if (myItem.isFolder()) {
				selectedItem = myItem.getPath().substring(myItem.getPath().lastIndexOf("/", myItem.getPath().lastIndexOf("/")-1)+1, myItem.getPath().lastIndexOf("/"));
				selectionIsFolder = true;
				myPreviewButton.setVisibility(View.GONE);
			} else {
				selectedItem = myItem.getPath().substring(myItem.getPath().lastIndexOf("/")+1);
				selectionIsFolder = false;
				myPreviewButton.setVisibility(View.VISIBLE);
			}
			try {
				selectedItemDecoded = URLDecoder.decode(selectedItem, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				selectedItemDecoded = selectedItem;
			}
			selectedSize= myItem.getContentLength();
			myFileOperationDialog.setTitle(selectedItemDecoded);
			myFileOperationDialog.show();
		}
	}
	
	/**
	 * Shows the Name for Foto Dialog
	 */
	private void showNameFotoDialog() {
		if (myNameFotoDialog != null) {
			((EditText) myNameFotoDialog.findViewById(R.id.webdav_create_folder_input)).setText(null);
			myNameFotoDialog.show();
		}
	}
	
	/**
	 * Shows the Create Folder Dialog
	 */
	private void showCreateFolderDialog() {
		if (myCreateFolderDialog != null) {
			((EditText) myCreateFolderDialog.findViewById(R.id.webdav_create_folder_input)).setText(null);
			myCreateFolderDialog.show();
		}
	}
	
	/**
	 * Creates the given Folder in the Filesystem
	 * @param folderName
	 */
	private void createFolder(String folderName) {
		PAWebDAVMkCol myMKCol = new PAWebDAVMkCol(myConfiguration.getServerURL()+actualPath+Uri.encode(folderName));
		PAWebDAVUtils.setHeaderCredentials(myMKCol, myConfiguration.getUserName(), myConfiguration.getPassword());
		
		ExecuteTask myTask = new ExecuteTask();
		myTask.execute(myMKCol);
	}
	
	/**
	 * Deletes the Item from the Filesystem
	 * @param itemName
	 */
	private void deleteItem(String itemName) {
		PAWebDAVDelete myDelete = new PAWebDAVDelete(myConfiguration.getServerURL()+actualPath+itemName);
		PAWebDAVUtils.setHeaderCredentials(myDelete, myConfiguration.getUserName(), myConfiguration.getPassword());
		
		ExecuteTask myTask = new ExecuteTask();
		myTask.execute(myDelete);
	}
	
	/**
	 * Moves the given Item to the target in the Filesystem
	 * @param source
	 * @param destination
	 */
	private void moveItem(String source, String destination) {
		PAWebDAVMove myMove = new PAWebDAVMove(source, destination);
		PAWebDAVUtils.setHeaderCredentials(myMove, myConfiguration.getUserName(), myConfiguration.getPassword());
		
		ExecuteTask myTask = new ExecuteTask();
		myTask.execute(myMove);
	}
	
	/**
	 * Copies the given item to the given target in the Filesystem
	 * @param source
	 * @param destination
	 */
	private void copyItem(String source, String destination) {
		PAWebDAVCopy myCopy = new PAWebDAVCopy(source, destination);
		PAWebDAVUtils.setHeaderCredentials(myCopy, myConfiguration.getUserName(), myConfiguration.getPassword());
		
		ExecuteTask myTask = new ExecuteTask();
		myTask.execute(myCopy);
	}
	
	/**
	 * Handles the taking of a photo
	 * @param v
	 */
	public void takePhoto(View v) {
		if (myMenuDialog.isShowing()) {
			myMenuDialog.dismiss();
		}
    	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile(getActivity(),false)));
		startActivityForResult(intent, kTake_Photo);
	}
	
	/**
	 * Handles the picking of a photo
	 * @param v
	 */
	public void pickPhoto(View v) {
		if (myMenuDialog.isShowing()) {
			myMenuDialog.dismiss();
		}
		Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI);
		intent.setType("image/*");
		startActivityForResult(intent, kPick_Photo);
	}

	/**
	 * Creates a temporary File for the photo
	 * @param context
	 * @param files
	 * @return
	 */
	private File getTempFile(Context context, boolean files){
	    File path = new File(Environment.getExternalStorageDirectory(), StringResource.getStringValue("app_name", context));
	    if (!path.exists()) path.mkdir();
	    path = new File(path, "WebDAV");
	    if (!path.exists()) path.mkdir();
	    
	    if (files) {
		    path = new File(path, "files");
		    if (!path.exists()) path.mkdir();
	    } else {
	    	path = new File(path, "image_webdav.jpg");
	    }
	    return path;
	}
	
	/**
	 * Sends the image to the described file
	 * @param fileName
	 */
	protected void sendImage(String fileName) {
		try {
			if (myFile != null) {
				// With a sample size above 1, the decoded, downscaled bitmap is written as a JPEG at
				// quality 100 to the fixed photo file, which the upload task then reads; a picked
				// gallery photo stays as it is. The sample size goes back to 1, so a retry under
				// another name sends that copy unchanged.
				if (mySampleSize > 1) {
					BitmapFactory.Options myOptions = new BitmapFactory.Options();
					myOptions.inSampleSize = mySampleSize;
					Bitmap myBitmapToSend= BitmapFactory.decodeFile(myFile.toString(), myOptions);
					myFile = getTempFile(getActivity(), false);
					FileOutputStream out = new FileOutputStream(myFile);
					myBitmapToSend.compress(Bitmap.CompressFormat.JPEG, 100, out);
					myBitmapToSend.recycle();
					mySampleSize = 1;
				}
				UploadTask myTask = new UploadTask();
				myTask.execute(fileName);
			}
		} catch (Exception e) {
			PALogger.LogException(Log.ERROR, "WebDAVFragment - uploadItem", "Unable to upload the item", e);
		}
	}
	
	/**
	 * Displays the Error Code Information
	 * @param myStatusCode
	 */
	private void showErrorCodeInformation(int myStatusCode) {
		Toast.makeText(getActivity(), StringResource.getStringValueForErrorCode("STR_Code_"+myStatusCode, getActivity()) , Toast.LENGTH_SHORT).show();
		switch (myStatusCode) {
		case 401:
			createLogin();
			break;
		}
	}
	
	/**
	 * Method to reset the actual maarked row
	 */
	
	private void resetMarkedRow() {
		if (myAdapter != null) {
			myAdapter.resetRow();
		}
	}
	
	/**
	 * Method to open a file with the selected programs
	 * @param myFile
	 * @param contentType
	 * @param context
	 */
	public void openFile(File myFile, String contentType, Context context) {
		try{
			if (myFile == null) {
				throw new Exception(StringResource.getStringValue("STR_DefaultError", getActivity()));
			} else {
				this.myFile = myFile;
			}
			String myType = contentType;
			if (contentType == null) {
				MimeTypeMap myMime = MimeTypeMap.getSingleton();
				myType = myMime.getMimeTypeFromExtension(myFile.getName().substring(myFile.getName().lastIndexOf(".") + 1));
			}
			if (contentType != null) {
				Intent myIntent = new Intent(Intent.ACTION_VIEW);
				myIntent.setDataAndType(Uri.fromFile(myFile), (contentType == null ? "application/pdf" : contentType));
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(myIntent, kFile_Preview);
			} 
			else {						
				Toast.makeText(getActivity(), StringResource.getStringValue("STR_UnknownFileFormat", getActivity()), Toast.LENGTH_SHORT).show();
				
				if (myFile.exists()) {
					myFile.delete();
				}
			}
			
		} catch (Exception e) {
			PALogger.LogException(Log.ERROR, "WebDAVFragment - openItem", "Unable to open the item", e);
			if (myFile.exists()) {
				myFile.delete();
			}
			Toast.makeText(getActivity(), StringResource.getStringValue("STR_DefaultError", getActivity()), Toast.LENGTH_SHORT).show();
		}	
	}

	
	/**
	 * method to create the Actionbar for the WebDAV Fragment
	 */
	private void createTitleBar() {
		customTitle = CompanyInfoApplication.customTitleBar;
		
		if (customTitle != null) {
			ViewGroup btnContainer = (ViewGroup) customTitle.findViewById(R.id.customtitle_buttoncontainer);
			
			// Whatever buttons the container already holds are removed first, so repeated calls
			// from onShow do not add duplicates.
			if (btnContainer.getChildCount() > 0)
				btnContainer.removeAllViews();
			
			LinearLayout.LayoutParams myButtonParams = new LinearLayout.LayoutParams(PAHelper.dpToPx(125, getActivity()),LinearLayout.LayoutParams.MATCH_PARENT);
			myButtonParams.setMargins(0, PAHelper.dpToPx(3, getActivity()), 0, 0);
			myEditButton = new Button(getActivity());
			myEditButton.setText(StringResource.getStringValue("STR_Edit", getActivity()));
			myEditButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Enters edit mode: row taps now open the file operations dialog, and the menu
					// becomes available.
					operatingMode = kMode_Edit;
					changeTitleBar();
				}
			});
			myEditButton.setBackgroundColor(Color.TRANSPARENT);
			myEditButton.setTextColor(Color.WHITE);
			myEditButton.setTypeface(null, Typeface.BOLD);
			myEditButton.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			myEditButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			myFinishedButton = new Button(getActivity());
			myFinishedButton.setText(StringResource.getStringValue("STR_Finished", getActivity()));
			myFinishedButton.setVisibility(View.GONE);
			myFinishedButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					operatingMode = kMode_Browse;
					changeTitleBar();
				}
			});
			myFinishedButton.setBackgroundColor(Color.TRANSPARENT);
			myFinishedButton.setTextColor(Color.WHITE);
			myFinishedButton.setTypeface(null, Typeface.BOLD);
			myFinishedButton.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			myMenuButton = new Button(getActivity());
			myMenuButton.setText(StringResource.getStringValue("STR_Menu", getActivity()));
			myMenuButton.setVisibility(View.GONE);
			myMenuButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(myMenuDialog != null) {
						myMenuDialog.show();
					}
				}
			});
			myMenuButton.setBackgroundColor(Color.TRANSPARENT);
			myMenuButton.setTextColor(Color.WHITE);
			myMenuButton.setTypeface(null, Typeface.BOLD);
			myMenuButton.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			myCancelButton = new Button(getActivity());
			myCancelButton.setText(StringResource.getStringValue("STR_Cancel", getActivity()));
			myCancelButton.setVisibility(View.GONE);
			myCancelButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					operatingMode = kMode_Browse;
					resetMarkedRow();
					changeTitleBar();
				}
			});
			myCancelButton.setBackgroundColor(Color.TRANSPARENT);
			myCancelButton.setTextColor(Color.WHITE);
			myCancelButton.setTypeface(null, Typeface.BOLD);
			myCancelButton.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			myPasteButton = new Button(getActivity());
			myPasteButton.setText(StringResource.getStringValue("STR_Paste", getActivity()));
			myPasteButton.setVisibility(View.GONE);
			myPasteButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Pastes under the same name into the folder on screen, using the source URL
					// recorded when copy or move was chosen. The mode returns to browse at once;
					// ExecuteTask lists the folder again when the request ends.
					if (operatingMode == kMode_Move) {
						moveItem(selectedOperationPathComplete, myConfiguration.getServerURL()+actualPath+selectedItem);
					} else if (operatingMode == kMode_Copy) {
						copyItem(selectedOperationPathComplete, myConfiguration.getServerURL()+actualPath+selectedItem);						
					}
					operatingMode = kMode_Browse;
					changeTitleBar();
				}
			});
			myPasteButton.setBackgroundColor(Color.TRANSPARENT);
			myPasteButton.setTextColor(Color.WHITE);
			myPasteButton.setTypeface(null, Typeface.BOLD);
			myPasteButton.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			btnContainer.addView(myPasteButton, myButtonParams);
			btnContainer.addView(myCancelButton, myButtonParams);
			btnContainer.addView(myMenuButton, myButtonParams);
			btnContainer.addView(myFinishedButton, myButtonParams);
			btnContainer.addView(myEditButton, myButtonParams);
			btnContainer.setPadding(0, 0, 0, 0);
		}
	}
	
	/**
	 * Method to change the titlebar
	 */
	
	private void changeTitleBar() {
		if (operatingMode == kMode_Browse) {
			myEditButton.setVisibility(View.VISIBLE);
			myFinishedButton.setVisibility(View.GONE);
			myMenuButton.setVisibility(View.GONE);
			myCancelButton.setVisibility(View.GONE);
			myPasteButton.setVisibility(View.GONE);
		} else if (operatingMode == kMode_Edit) {
			myEditButton.setVisibility(View.GONE);
			myFinishedButton.setVisibility(View.VISIBLE);
			myMenuButton.setVisibility(View.VISIBLE);
			myCancelButton.setVisibility(View.GONE);
			myPasteButton.setVisibility(View.GONE);
		} else if (operatingMode == kMode_Copy || operatingMode == kMode_Move) {
			myEditButton.setVisibility(View.GONE);
			myFinishedButton.setVisibility(View.GONE);
			myMenuButton.setVisibility(View.GONE);
			myCancelButton.setVisibility(View.VISIBLE);
			myPasteButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Method to clear the titlebar
	 */
	private void clearTitleBar() {
		customTitle = CompanyInfoApplication.customTitleBar;
		
		if (customTitle != null) {
			ViewGroup btnContainer = (ViewGroup) customTitle.findViewById(R.id.customtitle_buttoncontainer);
			
			if (btnContainer.getChildCount() > 0)
				btnContainer.removeAllViews();
		}
	}
	
	/**
	 * Method to set up the dialogs
	 */
	private void createDialog() {
		myMenuDialog = new Dialog(getActivity(),R.style.PhotoDialog);
		myMenuDialog.setContentView(R.layout.dialog_webdav_menu);
		Button btnCamera = (Button) myMenuDialog.findViewById(R.id.webdav_menu_camera);
		if (btnCamera != null) {
			btnCamera.setText(StringResource.getStringValue("STR_Camera", getActivity()));
			LayoutHelper.setStateSelectorOldChooserButtonDrawable(btnCamera, getActivity());
			btnCamera.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					takePhoto(v);
				}
			});
		}
		
		Button btnGalery = (Button) myMenuDialog.findViewById(R.id.webdav_menu_galery);
		if (btnGalery != null) {
			btnGalery.setText(StringResource.getStringValue("STR_Picture", getActivity()));
			LayoutHelper.setStateSelectorOldChooserButtonDrawable(btnGalery, getActivity());
			btnGalery.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pickPhoto(v);
				}
			});
		}
		
		Button btnCreateFolder = (Button) myMenuDialog.findViewById(R.id.webdav_menu_createFolder);
		if (btnCreateFolder != null) {
			btnCreateFolder.setText(StringResource.getStringValue("STR_CreateFolder", getActivity()));
			LayoutHelper.setStateSelectorOldChooserButtonDrawable(btnCreateFolder, getActivity());
			btnCreateFolder.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					myMenuDialog.dismiss();
					showCreateFolderDialog();
				}
			});
		}

		
		Button btnCancel = (Button) myMenuDialog.findViewById(R.id.webdav_menu_cancel);
		if (btnCancel != null) {
			btnCancel.setText(StringResource.getStringValue("STR_Cancel", getActivity()));
			LayoutHelper.setStateSelectorOldChooserButtonDrawable(btnCancel, getActivity());
			btnCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					myMenuDialog.dismiss();
				}
			});
		}
		myMenuDialog.setTitle(StringResource.getStringValue("STR_Menu", getActivity().getApplicationContext()));
		myMenuDialog.setOwnerActivity(this.getActivity());		
		
		myCreateFolderDialog = new Dialog(this.getActivity(), R.style.PhotoDialog);
		myCreateFolderDialog.setContentView(R.layout.dialog_webdav_create_folder);
		final EditText myCreateFolderInput = (EditText) myCreateFolderDialog.findViewById(R.id.webdav_create_folder_input);
		final Button btnCreateFolderOK = (Button) myCreateFolderDialog.findViewById(R.id.webdav_create_folder_ok);
		// OK starts disabled; the text watcher below enables it once the field is non-empty.
		btnCreateFolderOK.setEnabled(false);
		if (btnCreateFolderOK != null) {
			btnCreateFolderOK.setText(StringResource.getStringValue("STR_CreateFolderOK", this.getActivity()));
			LayoutHelper.setStateSelectorOldChooserButtonDrawable(btnCreateFolderOK, this.getActivity());
			btnCreateFolderOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The length is checked again before the folder is created.
					if (myCreateFolderInput.length() > 0) {
						createFolder(myCreateFolderInput.getText().toString());
						myCreateFolderDialog.dismiss();
					}
				}
			});
		}
		
		myCreateFolderInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s != null && !s.toString().equals("")) {
					btnCreateFolderOK.setEnabled(true);
				} else {
					btnCreateFolderOK.setEnabled(false);
				}
			}
		});
		
		Button btnCreateFolderCancel = (Button) myCreateFolderDialog.findViewById(R.id.webdav_create_folder_cancel);
		if (btnCreateFolderCancel != null) {
			btnCreateFolderCancel.setText(StringResource.getStringValue("STR_Cancel", this.getActivity()));
			LayoutHelper.setStateSelectorOldChooserButtonDrawable(btnCreateFolderCancel, this.getActivity());
			btnCreateFolderCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myCreateFolderDialog.dismiss();
				}
			});
		}
		myCreateFolderDialog.setTitle(StringResource.getStringValue("STR_CreateFolder", getActivity().getApplicationContext()));
		myCreateFolderDialog.setOwnerActivity(this.getActivity());
		
		myFileOperationDialog = new Dialog(getActivity(),R.style.PhotoDialog);
		myFileOperationDialog.setContentView(R.layout.dialog_webdav_file_operations);
		Button btnFileOperationPreview = (Button) myFileOperationDialog.findViewById(R.id.webdav_fo_preview);
		if (btnFileOperationPreview != null) {
			btnFileOperationPreview.setText(StringResource.getStringValue("STR_Preview", getActivity()));
			LayoutHelper.setStateSelectorOldChooserButtonDrawable(btnFileOperationPreview, getActivity());
			btnFileOperationPreview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					myFileOperationDialog.dismiss();
					resetMarkedRow();
					DownloadTask myDownloadTask = new DownloadTask();
					// Downloads selectedItem from the current folder into the files directory and
					// opens it. selectedSize, set when the dialog opened, decides whether
					// percentage progress is shown.
					myDownloadTask.execute(myConfiguration.getServerURL()+actualPath+selectedItem, selectedItem);
				}
			});
		}
				
		Button btnFileOperationCopy = (Button) myFileOperationDialog.findViewById(R.id.webdav_fo_copy);
		if (btnFileOperationCopy != null) {
			btnFileOperationCopy.setText(StringResource.getStringValue("STR_Copy", getActivity()));
			LayoutHelper.setStateSelectorOldChooserButtonDrawable(btnFileOperationCopy, getActivity());
			btnFileOperationCopy.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {					
					// Records the full source URL and enters copy mode; the user then moves to a
					// target folder and presses Paste.
					selectedOperationPathComplete = myConfiguration.getServerURL()+actualPath+selectedItem;
					operatingMode = kMode_Copy;
					changeTitleBar();
					myFileOperationDialog.dismiss();
				}
			});
		}
		Button btnFileOperationMove = (Button) myFileOperationDialog.findViewById(R.id.webdav_fo_move);
		if (btnFileOperationMove != null) {
			btnFileOperationMove.setText(StringResource.getStringValue("STR_Move", getActivity()));
			LayoutHelper.setStateSelectorOldChooserButtonDrawable(btnFileOperationMove, getActivity());
			btnFileOperationMove.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Like copy, but Paste will send MOVE, so the source disappears after pasting.
					selectedOperationPathComplete = myConfiguration.getServerURL()+actualPath+selectedItem;
					operatingMode = kMode_Move;
					changeTitleBar();
					myFileOperationDialog.dismiss();
				}
			});
		}
		
		Button btnFileOperationRename = (Button) myFileOperationDialog.findViewById(R.id.webdav_fo_rename);
		if (btnFileOperationRename != null) {
			btnFileOperationRename.setText(StringResource.getStringValue("STR_Rename", getActivity()));
			LayoutHelper.setStateSelectorOldChooserButtonDrawable(btnFileOperationRename, getActivity());
			btnFileOperationRename.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					myFileOperationDialog.dismiss();
					// Files show the decoded name without the text after the last dot:
					// "report.final.pdf" shows "report.final". Folders, and names without a dot,
					// show the whole name.
					if (selectionIsFolder || selectedItemDecoded.lastIndexOf(".") < 0) {
						((EditText) myRenameDialog.findViewById(R.id.webdav_rename_input)).setText(selectedItemDecoded);
					} else {
						((EditText) myRenameDialog.findViewById(R.id.webdav_rename_input)).setText(selectedItemDecoded.substring(0, selectedItemDecoded.lastIndexOf(".")));
					}
					myRenameDialog.show();
				}
			});
		}
		
		Button btnFileOperationDelete = (Button) myFileOperationDialog.findViewById(R.id.webdav_fo_delete);
		if (btnFileOperationDelete != null) {
			btnFileOperationDelete.setText(StringResource.getStringValue("STR_Delete", getActivity()));
			LayoutHelper.setStateSelectorOldChooserButtonDrawable(btnFileOperationDelete, getActivity());
			btnFileOperationDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Asks for confirmation with the decoded name. Cancel closes the question and
					// the file operations dialog; Delete clears the marked row and deletes
					// selectedItem in the current folder.
					AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(getActivity());
					myAlertDialog.setTitle(StringResource.getStringValue("STR_Delete", getActivity()));
					myAlertDialog.setMessage(String.format(StringResource.getStringValue("STR_DeleteQuestion", getActivity()), selectedItemDecoded));
					myAlertDialog.setNegativeButton(StringResource.getStringValue("STR_Cancel", getActivity()), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							myFileOperationDialog.dismiss();
						}
					});
					myAlertDialog.setPositiveButton(StringResource.getStringValue("STR_Delete", getActivity()), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							resetMarkedRow();
							deleteItem(selectedItem);
							myFileOperationDialog.dismiss();
						}
					});
					myAlertDialog.show();
				}
			});
		}
		
		Button btnFileOperationCancel = (Button) myFileOperationDialog.findViewById(R.id.webdav_fo_cancel);
		if (btnFileOperationCancel != null) {
			btnFileOperationCancel.setText(StringResource.getStringValue("STR_Cancel", this.getActivity()));
			LayoutHelper.setStateSelectorOldChooserButtonDrawable(btnFileOperationCancel, this.getActivity());
			btnFileOperationCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myFileOperationDialog.cancel();
				}
			});
		}
		// Closing the dialog by cancel also removes the row highlight set when it opened.
		myFileOperationDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				resetMarkedRow();
				
			}
		});
		myFileOperationDialog.setOwnerActivity(this.getActivity());
		
		myRenameDialog = new Dialog(getActivity(), R.style.PhotoDialog);
		myRenameDialog.setContentView(R.layout.dialog_webdav_rename);
		final EditText myRenameInput = (EditText) myRenameDialog.findViewById(R.id.webdav_rename_input);
		final Button btnRenameOK = (Button) myRenameDialog.findViewById(R.id.webdav_rename_ok);
		if (btnRenameOK != null) {
			btnRenameOK.setText(StringResource.getStringValue("STR_Rename", getActivity()));
			LayoutHelper.setStateSelectorOldChooserButtonDrawable(btnRenameOK, this.getActivity());
			btnRenameOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (myRenameInput.length() > 0) {
						String target;
						try {
							// URLEncoder writes spaces as "+", which are turned into "%20": "my
							// file" becomes "my%20file". If encoding fails, the raw text is used.
							target = myConfiguration.getServerURL()+actualPath+URLEncoder.encode(myRenameInput.getText().toString(), "UTF-8").replace("+", "%20");
						} catch (UnsupportedEncodingException e) {
							target = myConfiguration.getServerURL()+actualPath+myRenameInput.getText().toString();
						}						
						if (!selectionIsFolder && selectedItem.lastIndexOf(".") >= 0) {
							// Files keep their original extension: the rename field shows the name
							// without it, and it is appended again here. For example, "a.pdf"
							// renamed to "b" becomes "b.pdf". Folders and files without an
							// extension get no suffix.
							target += selectedItem.substring(selectedItem.lastIndexOf("."));
						}
						// Rename is a MOVE from the old URL to the new one in the same folder.
						moveItem(myConfiguration.getServerURL()+actualPath+selectedItem, target);
						myRenameDialog.dismiss();
					}
				}
			});
		}
		
		myRenameInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s != null && !s.toString().equals("")) {
					btnRenameOK.setEnabled(true);
				} else {
					btnRenameOK.setEnabled(false);
				}
			}
		});
		
		Button btnRenameCancel = (Button) myRenameDialog.findViewById(R.id.webdav_rename_cancel);
		if (btnRenameCancel != null) {
			btnRenameCancel.setText(StringResource.getStringValue("STR_Cancel", this.getActivity()));
			LayoutHelper.setStateSelectorOldChooserButtonDrawable(btnRenameCancel, this.getActivity());
			btnRenameCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myRenameDialog.cancel();
				}
			});
		}
		// Cancelling a rename goes back to the file operations dialog instead of closing both.
		myRenameDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				myFileOperationDialog.show();
			}
		});
		myRenameDialog.setTitle(StringResource.getStringValue("STR_Rename", getActivity().getApplicationContext()));
		myRenameDialog.setOwnerActivity(this.getActivity());
		
		// All four size buttons share uploadImageSizeOnClickListener, which tells them apart by
		// view ID.
		this.mSelectSizeDialog = new Dialog(getActivity(),R.style.PhotoDialog);
		mSelectSizeDialog.setContentView(R.layout.dialog_contact_sizeoperation);
		Button btnOriginal = (Button) mSelectSizeDialog.findViewById(R.id.dialog_fullQuality);
		if (btnOriginal != null){
			LayoutHelper.setStateSelectorOldChooserButtonDrawable(btnOriginal, getActivity());
			btnOriginal.setOnClickListener(uploadImageSizeOnClickListener);
		}
		
		Button btnBig = (Button) mSelectSizeDialog.findViewById(R.id.dialog_threeQuarterQuality);
		if (btnBig != null){
			LayoutHelper.setStateSelectorOldChooserButtonDrawable(btnBig, getActivity());
			btnBig.setOnClickListener(uploadImageSizeOnClickListener);
		}
		
		Button btnMedium = (Button) mSelectSizeDialog.findViewById(R.id.dialog_halfQuality);
		if (btnMedium != null){
			LayoutHelper.setStateSelectorOldChooserButtonDrawable(btnMedium, getActivity());
			btnMedium.setOnClickListener(uploadImageSizeOnClickListener);
		}
		
		Button btnSmall = (Button) mSelectSizeDialog.findViewById(R.id.dialog_quarterQuality);
		if (btnSmall != null){
			LayoutHelper.setStateSelectorOldChooserButtonDrawable(btnSmall, getActivity());
			btnSmall.setOnClickListener(uploadImageSizeOnClickListener);
		}
		this.mSelectSizeDialog.setTitle(StringResource.getStringValue("STR_SizeOperation", getActivity().getApplicationContext()));
		this.mSelectSizeDialog.setOwnerActivity(this.getActivity());
		
		// The photo name dialog reuses the create-folder layout and its view IDs, and only changes
		// texts and actions.
		myNameFotoDialog = new Dialog(this.getActivity(), R.style.PhotoDialog);
		myNameFotoDialog.setContentView(R.layout.dialog_webdav_create_folder);
		final EditText myNameFotoInput = (EditText) myNameFotoDialog.findViewById(R.id.webdav_create_folder_input);
		myNameFotoInput.setSingleLine(true);
		// The keyboard action sends the photo just as Upload does. It returns true, consuming the
		// action even when the field is empty.
		myNameFotoInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (myNameFotoInput.length() > 0) {
					sendImage(myNameFotoInput.getText().toString());
					myNameFotoDialog.dismiss();
				}
		        return true;
		    }
		});
		final Button btnNameFotoOK = (Button) myNameFotoDialog.findViewById(R.id.webdav_create_folder_ok);
		if (btnNameFotoOK != null) {
			btnNameFotoOK.setText(StringResource.getStringValue("STR_Upload", this.getActivity()));
			LayoutHelper.setStateSelectorOldChooserButtonDrawable(btnNameFotoOK, this.getActivity());
			// Upload starts disabled; the text watcher below enables it once a name is typed.
			btnNameFotoOK.setEnabled(false);
			btnNameFotoOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (myNameFotoInput.length() > 0) {
						sendImage(myNameFotoInput.getText().toString());
						myNameFotoDialog.dismiss();
					}
				}
			});
		}
		
		myNameFotoInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s != null && !s.toString().equals("")) {
					btnNameFotoOK.setEnabled(true);
				} else {
					btnNameFotoOK.setEnabled(false);
				}
			}
		});
		
		Button btnNameFotoCancel = (Button) myNameFotoDialog.findViewById(R.id.webdav_create_folder_cancel);
		if (btnNameFotoCancel != null) {
			btnNameFotoCancel.setText(StringResource.getStringValue("STR_Cancel", this.getActivity()));
			LayoutHelper.setStateSelectorOldChooserButtonDrawable(btnNameFotoCancel, this.getActivity());
			btnNameFotoCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myNameFotoDialog.dismiss();
				}
			});
		}
		myNameFotoDialog.setTitle(StringResource.getStringValue("STR_FileName", getActivity().getApplicationContext()));
		myNameFotoDialog.setOwnerActivity(this.getActivity());
	}	
	
	/*
	 * Listeners für Buttons im Dialog
	 */
	public View.OnClickListener uploadImageSizeOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.dialog_quarterQuality) {
				mySampleSize = 8;
			} else if (v.getId() == R.id.dialog_halfQuality) {
				mySampleSize = 4;
			} else if (v.getId() == R.id.dialog_threeQuarterQuality) {
				mySampleSize = 2;
			} else if (v.getId() == R.id.dialog_fullQuality) {
				mySampleSize = 1;
			}
			mSelectSizeDialog.dismiss();
			showNameFotoDialog();
			
		}
	};
	
	/**
	 * Method to save the WebDAVConfiguration Item to the Filesystem
	 */
	protected void saveWebDAVConfiguration() {
		try	{
			FileOutputStream fos = getActivity().openFileOutput(kWebDAVConfigFileName, Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(myConfiguration);
			oos.close();
		} catch (Exception e) {
			PALogger.LogException(Log.ERROR, "WebDAVFragment - save Configuration",
					"Unable to save the configuration", e);
		}
	}
	
	/**
	 * Method to load the WebDAVConfiguration Item from the Filesystem
	 * @return the saved configuration or null
	 */
	protected WebDAVConfiguration loadWebDAVConfiguration() {
		WebDAVConfiguration mySavedConfigItem = null;
		try	{
			FileInputStream fis = getActivity().openFileInput(kWebDAVConfigFileName);
			ObjectInputStream ois = new ObjectInputStream(fis);
			mySavedConfigItem = (WebDAVConfiguration) ois.readObject();
			ois.close();
		} catch (Exception e) {
			PALogger.LogException(Log.ERROR, "WebDAVFragment - load Configuration",
					"Unable to load the configuration", e);
		}
		return mySavedConfigItem;
	}
	
	/**
	 * Runs the PROPFIND on a background thread with the shared client; an exception leaves the
	 * result null.
	 */
	private class CreateListTask extends AsyncTask<HttpEntityEnclosingRequestBase, Void, HttpResponse> {

		@Override
		protected HttpResponse doInBackground(HttpEntityEnclosingRequestBase... params) {
			HttpResponse result = null;

			try {
				result = myHttpClient.execute(params[0]);
			} catch (Exception e) {
				PALogger.LogException(Log.ERROR, "WebDAVFragment - executeTask", "Unable to execute the task", e);
			}

			return result;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			// On the UI thread: a 2xx reply with a body other than 204 is shown through
			// showListView; other statuses show their error. A null result or 204 only hides the
			// progress bar.
			if (result != null && result.getStatusLine().getStatusCode() != 204) {
				HttpEntity myResponseEntity = result.getEntity();
				if (result.getStatusLine().getStatusCode() >= 200 && result.getStatusLine().getStatusCode() < 300) {
					if (myResponseEntity != null) {
						showListView(myResponseEntity);					
					}
				} else {
					showErrorCodeInformation(result.getStatusLine().getStatusCode());
				}
				PAWebDAVUtils.closeEntityStream(myResponseEntity);
			}
			hideProcessing();
		}

	}
	

	/**
	 * Runs MKCOL, DELETE, MOVE and COPY. It reads and discards the reply, shows an error for
	 * statuses outside 2xx, and lists the current folder again in every case, including failure.
	 */
	private class ExecuteTask extends AsyncTask<HttpEntityEnclosingRequestBase, Void, HttpResponse> {

		@Override
		protected void onPreExecute() {
			showProcessing();
		}


		@Override
		protected HttpResponse doInBackground(HttpEntityEnclosingRequestBase... params) {
			HttpResponse result = null;

			try {
				result = myHttpClient.execute(params[0]);
			} catch (Exception e) {
				PALogger.LogException(Log.ERROR, "WebDAVFragment - executeTask", "Unable to execute the task", e);
			}

			return result;
		}

		@Override
		protected void onPostExecute(HttpResponse result) {
			if (result != null && result.getStatusLine().getStatusCode() != 204) {
				HttpEntity myResponseEntity = result.getEntity();
				if (result.getStatusLine().getStatusCode() >= 200 && result.getStatusLine().getStatusCode() < 300) {
					if (myResponseEntity != null) {
						// Reads the body to its end so the entity is fully used before it is
						// closed.
						StringWriter writer = new StringWriter();
						try {
							//Consume the Response
							IOUtils.copy(myResponseEntity.getContent(), writer, "UTF-8");
						} catch (Exception e) {
							PALogger.LogException(Log.ERROR, "WebDAVFragment - executeTask onPostExecute", "Unable to execute the task", e);
						}
					}
				} else {
					showErrorCodeInformation(result.getStatusLine().getStatusCode());
				}
				PAWebDAVUtils.closeEntityStream(myResponseEntity);
			} 
			createListView();
		}

	}
	/**
	 * Parameters are the file URL and the local file name. The file is written into the downloads
	 * directory, and progress is shown against selectedSize.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, File>  {
		
		/**
		 * Set to false when the user cancels the progress dialog, either by its button or by back.
		 * The running GET is then aborted.
		 */
		boolean isActive = true;
		HttpGet myGet;
		ProgressDialog pd;	
		String contentType;
		int statusCode;
		
		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(getActivity());					
			// Percentage progress needs a known size; with size 0 a spinner is shown instead.
			if (selectedSize > 0) {	
				pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pd.setMax(100);
				pd.setProgress(0);
			} else {
				pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			}
			pd.setMessage(StringResource.getStringValue("STR_Download", getActivity().getApplicationContext()));
			pd.setCancelable(true);
			pd.setButton(
					DialogInterface.BUTTON_NEGATIVE,
					StringResource.getStringValue("STR_Cancel", getActivity().getApplicationContext()),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							isActive = false;
							if (myGet != null) {
								myGet.abort();
							}
						}
					});
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					isActive = false;
					if (myGet != null) {
						myGet.abort();
					}
				}
			});
			pd.show();
		}
		
		@Override
		protected File doInBackground(String... location) {		
			File result = null;
			try {
				myGet = new HttpGet(location[0]);
				PAWebDAVUtils.setHeaderCredentials(myGet, myConfiguration.getUserName(), myConfiguration.getPassword());
				HttpResponse myResponse = myHttpClient.execute(myGet);
				HttpEntity myResponseEntity = myResponse.getEntity();
				statusCode = myResponse.getStatusLine().getStatusCode();
		
				// Only a 2xx reply is the file; any other status is shown by onPostExecute.
				if (myResponseEntity != null && statusCode >= 200 && statusCode < 300) {
					File downloadFolder = getTempFile(getActivity(), true);
					File target = new File(downloadFolder, location[1]);
					// Refuses a name whose canonical path falls outside the downloads directory; a
					// name such as "../x" is rejected with an IOException before anything is
					// written.
					if (!target.getCanonicalPath().startsWith(downloadFolder.getCanonicalPath() + File.separator)) {
						PAWebDAVUtils.closeEntityStream(myResponseEntity);
						throw new IOException("Invalid file name: " + location[1]);
					}
					// The server's content type is kept for openFile, which chooses a viewer by
					// it.
					contentType = myResponseEntity.getContentType().getValue();
					InputStream input = myResponseEntity.getContent();
					result = target;	
					OutputStream output = new FileOutputStream(result);		
		
					byte data[] = new byte[1024];
					long total = 0;
					int count;
					// Copies in 1024-byte chunks and stops early once the GET is aborted.
					while (!myGet.isAborted()&& (count = input.read(data)) != -1) {
						total += count;
						// publishing the progress....
						if (selectedSize > 0) {
							// total is a long, so total * 100 does not overflow; 512000 of 1024000
							// bytes gives 50.
							publishProgress((int) (total * 100 / selectedSize));
						}
						output.write(data, 0, count);
					}
					output.flush();
					output.close();
					input.close();
				}
				PAWebDAVUtils.closeEntityStream(myResponseEntity);		
			} catch (Exception e) {
				PALogger.LogException(Log.ERROR, "ContactActivity", "Error while downloading request: " 
						+ e.getLocalizedMessage(), e);
			}
			return result;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			pd.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(File result){
			if (pd != null){
				pd.dismiss();
			}
			// An active download with a file opens it; a cancelled one deletes the partial file.
			// With no file and a status of 300 or more, the error for that status is shown.
			if (isActive && result != null){
				openFile(result, contentType, getActivity());
			} else if (!isActive && result != null) {
				if (result.exists()) {
					result.delete();
				}
			} else if (isActive && statusCode >= 300) {
				showErrorCodeInformation(statusCode);
			}
		}
	}
	
	/**
	 * The parameter is the photo's base name. A PROPFIND first checks the target; only a 404 leads
	 * on to the PUT built by PAWebDAVUpload. A false result means the name is taken: a toast for
	 * code 412 appears, and the name dialog opens again. A true result lists the folder again.
	 */
	private class UploadTask extends AsyncTask<String, Integer, Boolean>  {
		
		boolean isActive = true;
		/**
		 * Status code of a failed upload, or 0 for a request that could not be made, shown by
		 * onPostExecute. Null when nothing failed.
		 */
		Integer errorCode;
		ProgressDialog pd;	
		PAWebDAVUpload myUpload;
		
		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(getActivity());					
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMax(100);
			pd.setProgress(0);
			pd.setMessage(StringResource.getStringValue("STR_SendRequest", getActivity().getApplicationContext()));
			pd.setCancelable(true);
			pd.setButton(
					DialogInterface.BUTTON_NEGATIVE,
					StringResource.getStringValue("STR_Cancel", getActivity().getApplicationContext()),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Before the name check has finished there is no upload yet, and
							// none is started.
							isActive = false;
							if (myUpload != null) {
								myUpload.abort();
							}
						}
					});
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					isActive = false;
					if (myUpload != null) {
						myUpload.abort();
					}
				}
			});
			pd.show();
		}
		
		@Override
		protected Boolean doInBackground(String... location) {			
			try {										
				// Target is the current folder plus the typed name plus myFile's extension with
				// its dot, so "holiday" and "image_webdav.jpg" give "holiday.jpg".
				PAWebDAVPropFind myCheck = new PAWebDAVPropFind(myConfiguration.getServerURL()+actualPath+location[0]+myFile.getName().substring(myFile.getName().lastIndexOf(".")));
				PAWebDAVUtils.setHeaderCredentials(myCheck, myConfiguration.getUserName(), myConfiguration.getPassword());
	
				HttpResponse myCheckResponse = myHttpClient.execute(myCheck);
				PAWebDAVUtils.closeEntityStream(myCheckResponse.getEntity());
				// A cancel during the name check ends the task as a success, so the folder is
				// listed again without an upload.
				if (!isActive) {
					return true;
				}
				if (myCheckResponse.getStatusLine().getStatusCode() != 404) {
					return false;
				}
				
				myUpload = new PAWebDAVUpload(myConfiguration.getServerURL()+actualPath+location[0]+myFile.getName().substring(myFile.getName().lastIndexOf(".")), MimeTypeMap.getSingleton().getMimeTypeFromExtension(myFile.getName().substring(myFile.getName().lastIndexOf(".")+1)),
					myFile, new PAOutputStreamProgress.OnProgressChangedListener() {						
						@Override
						public void onProgressChanged(long progress) {
							// Converts the bytes written into a percentage of the file length;
							// 300000 of 1200000 gives 25.
							publishProgress((int) (((float) progress/myFile.length())*100));														
						}
				});
				PAWebDAVUtils.setHeaderCredentials(myUpload, myConfiguration.getUserName(), myConfiguration.getPassword());
				
				HttpResponse myResponse = myHttpClient.execute(myUpload);

				// A 204 reply has no body to read. Other 2xx bodies are read and discarded; other
				// statuses are kept in errorCode for onPostExecute.
				if (myResponse.getStatusLine().getStatusCode() != 204) {
					HttpEntity myResponseEntity = myResponse.getEntity();
					if (myResponse.getStatusLine().getStatusCode() >= 200 && myResponse.getStatusLine().getStatusCode() < 300) {
						if (myResponseEntity != null) {
							StringWriter writer = new StringWriter();
							
							//Consume the Response
							IOUtils.copy(myResponseEntity.getContent(), writer, "UTF-8");
						}
					} else {
						errorCode = myResponse.getStatusLine().getStatusCode();
					}
					
					PAWebDAVUtils.closeEntityStream(myResponseEntity);
				}				
			} catch (Exception e) {
				PALogger.LogException(Log.ERROR, "ContactActivity", "Error while sending request: " 
						+ e.getLocalizedMessage(), e);
				// An upload aborted by the user shows no error.
				if (isActive) {
					errorCode = 0;
				}
			}
			// Returns true both when the upload succeeded and when it failed; failures are told
			// apart by errorCode.
			return true;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
			pd.setProgress(progress[0]);
		}

		@Override
		protected void onPostExecute(Boolean result){
			if (pd != null){
				pd.dismiss();
			}
			if (errorCode != null) {
				showErrorCodeInformation(errorCode);
			}
			// Any recorded error has already been shown; the folder is listed again so a
			// successful upload appears.
			if (result){
				createListView();
			} else {
				Toast.makeText(getActivity(), StringResource.getStringValueForErrorCode("STR_Code_412", getActivity()) , Toast.LENGTH_SHORT).show();
				if (myNameFotoDialog != null) {
					showNameFotoDialog();
				}
			}
		}
	}
}
