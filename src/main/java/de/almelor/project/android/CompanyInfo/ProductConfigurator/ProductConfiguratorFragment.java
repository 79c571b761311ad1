package de.almelor.project.android.CompanyInfo.ProductConfigurator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnShowListener;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import de.almelor.lib.android.AlmeLor.Helper.PAHelper;
import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.lib.android.AlmeLor.Helper.PAReachabilityHelper;
import de.almelor.lib.android.AlmeLor.ImageLoader.PAImageLoader;
import de.almelor.lib.android.AlmeLor.ImageLoader.PAImageLoader.OnImageLoaderListener;
import de.almelor.lib.android.AlmeLor.ImageLoader.PAImageQueueItem;
import de.almelor.lib.android.AlmeLor.XMLParser.PABaseXMLParser;
import de.almelor.lib.android.AlmeLor.XMLParser.PABaseXMLParser.OnBaseXMLParserStateChangedListener;
import de.almelor.project.android.CompanyInfo.BaseDialogFragment;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.Configuration.AppConfigurationItem;
import de.almelor.project.android.CompanyInfo.Helper.LayoutHelper;
import de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase.ConfigItem;
import de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase.ProductConfigItem;
import de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase.ProductConfigItemDBHelper;
import de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase.ProductConfiguratorQueries;
import de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase.PropertyItem;
import de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase.SavedProductItem;
import de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase.StepItem;
import de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase.StepItemDBHelper;
import de.almelor.project.android.CompanyInfo.ProductConfiguratorDatabase.ValueItem;
import de.almelor.project.android.CompanyInfo.R;
import de.almelor.project.android.CompanyInfo.StringResources.StringResource;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All wizard state lives in the fields below, and every screen change rebuilds its views from the
 * database instead of keeping old views around.
 */
public class ProductConfiguratorFragment extends BaseDialogFragment
{
    /**
     * Argument key for the configuration XML URL; onCreateView reads it and hands it to
     * setMyConfigURL, which starts loading.
     */
    public static final String kConfigURL = "ConfigURL";

    // Actions
    public static final int kMenuSelection = 0;
    public static final int kProductSelection = 1;
    public static final int kValueSelection = 2;
    public static final int kSummary = 3;
    public static final int kLoadingConfiguration = 4;

    /**
     * Name of the SavedProductItem row that holds the configuration being edited.
     * prepareProductTemp writes it with _id 0, the load list leaves it out, and saving copies its
     * SavedInformation rows to a new named row.
     */
    public static final String kWorkingProduct = "ProductConfigTemp";
    /**
     * Name used by every query that reads or writes the current selections; newProduct sets it
     * back to kWorkingProduct, and because it is static all instances of the fragment share it.
     */
    private static String productName = kWorkingProduct;

	public static final String kXLarge = "XLarge";
	public static final String kTabletType = "TabletType";
	/**
	 * Argument key for the app configuration id that onCheckRefreshForID compares against.
	 */
	public static final String kAppConfigurationID = "AppConfigurationID";

    /**
     * Containers from the inflated layout; changeVisibility shows one of menu, product and
     * selection and toggles the summary action row.
     */
    private LinearLayout myMenuContainer;
    private LinearLayout myProductContainer;
    private LinearLayout mySelectionContainer;
    private LinearLayout mySummaryActionContainer;

    /**
     * Built once per view by createDialog and reused; checkProductName and the decision dialog
     * hand the flow from one to another.
     */
    private Dialog mySaveDialog;
    private Dialog myDecisionDialog;
    private Dialog myRenameDialog;

    private String myConfigURL;
    /**
     * Config row for dataID loaded by getConfigItem; setProductPrice reads its showStepPrice flag,
     * so it has to be set before any price is shown.
     */
    private ConfigItem myConfigItem;

    /**
     * Id of the loaded configuration data set, set after parsing or from the newest timestamp on
     * failure. Almost every query filters on it, and picking a product from the list can change
     * it.
     */
    private int dataID;
    /**
     * Id of the product being configured; together with dataID and productName it identifies the
     * working selections.
     */
    private int productID;
    /**
     * _id of the named saved product shown in the summary, set when a product is loaded or saved;
     * renameSavedProduct updates that row.
     */
    private int savedProductID;
    /**
     * Display name of the saved product, taken from the load list or from the save and rename
     * dialogs, and used in the delete and overwrite messages.
     */
    private String productTempName;

    // Value array for checking the submit button
    // If true add 1 to array, if false subtract 1
    private SparseIntArray myCheckArray;
    /**
     * Price record per step, keyed by the step's database id, not its position. calculatePrice
     * stores the step's own sum and the product total reached after it, checkButton reads the
     * total of the last good step, and refreshSum trims the array on backward jumps.
     */
    private SparseArray<StepPriceItem> myStepSums;

    // Values to save in the next step
    private SparseArray<ValueItem> myValuesToSave;
    /**
     * Prepared ValueItem for each EditText and CheckBox, keyed by that view's id; it moves into
     * myValuesToSave when the field becomes valid or the box is ticked. Single selections skip
     * this map and put their value into myValuesToSave under the property id instead.
     */
    private SparseArray<ValueItem> myValuePreparation;

    /**
     * Values already selected for the single-choice property being built; createSingleSelection
     * replaces the list for each property, and checkForExtraValue reads it to decide whether to
     * add the placeholder.
     */
    private ArrayList<ValueItem> mySelectedValues;

    /**
     * clearVariables resets both counters before each step rebuild, so the same ids come back each
     * time. That is what lets a pending entry in myValuesToSave, keyed by a view id, find its
     * check box again after refresh() when the values come back in the same order.
     */
    private int idElementCounter;
    private int idContainerCounter;
    /**
     * Id of the EditText that last gained focus, or -1; checkForCompletion normalizes only that
     * field and then resets this.
     */
    private int actualEditText;
    /**
     * Watcher of that focused EditText. checkForCompletion detaches it while writing the
     * normalized text, so the write does not run validation again.
     */
    private GenericTextWatcher myTextWatcher;
    
    /**
     * Steps of the current product in stepNumber order; actualStep, lastGoodStep and stepArray
     * hold positions in this list, not step ids.
     */
    private List<StepItem> steps = new ArrayList<StepItem>();
    /**
     * Maps each reached step position to the position of the last completed step before it (-1 for
     * the first); back navigation and summary jumps find the previous step through it. No later
     * step points back to a step that was skipped for having no properties.
     */
    private SparseIntArray stepArray = new SparseIntArray();

    /**
     * Current screen, one of the kMenuSelection to kLoadingConfiguration constants. Each layout
     * builder sets it first, so changeVisibility and setProductPrice see the new screen.
     */
    private int actualAction;
    /**
     * Position in steps of the screen shown: -1 before the first step, steps.size() for the
     * summary.
     */
    private int actualStep = -1;
    /**
     * Position of the most recent step finished with OK, or -1; nextStep records it as the
     * predecessor of the next step.
     */
    private int lastGoodStep;

    /**
     * Tells checkProductName and the decision dialog whether the name being confirmed is for a new
     * save (true) or a rename (false). The summary Save button sets it to true and the rename OK
     * button sets it to false.
     */
    private boolean isSave;

    /**
     * Running product price across steps, changed by calculatePrice through the leading operator
     * of each step formula.
     */
    private double productPrice = 0;

    private ViewGroup mContentView;
	protected PAImageLoader mImageLoader;
    protected int mAppConfigurationID;

    /**
     * Decimal separator of the default locale, read in loadConfiguration. Stored numbers use '.',
     * and text shown in fields is converted to this character; if the default NumberFormat is not
     * a DecimalFormat, the field keeps its previous value.
     */
    private char actualSeparator;

    /**
     * Creates the collections and sets the same counter start values that clearVariables restores;
     * isSave starts as true.
     */
    public ProductConfiguratorFragment()
    {
        // Initialization
        myCheckArray = new SparseIntArray();
        myStepSums = new SparseArray<ProductConfiguratorFragment.StepPriceItem>();
        myValuesToSave = new SparseArray<ValueItem>();
        myValuePreparation = new SparseArray<ValueItem>();
        mySelectedValues = new ArrayList<ValueItem>();
        idElementCounter = 10000;
        idContainerCounter = 10;
        isSave = true;
    }
    
	/**
	 * Returns myImageLoader unchanged when it is not null. Otherwise it creates a loader that
	 * saves images to the filesystem, resizes them to the requested size and, when a bitmap
	 * arrives, puts it into the ImageView found by tag inside view. The view and tag are bound
	 * when the loader is created, so a loader passed back in keeps its first binding.
	 */
	protected PAImageLoader getImageLoader(PAImageLoader myImageLoader, final View view, final String tag, int reqWidth, int reqHeight)
	{
		if (myImageLoader == null)
		{
			myImageLoader = new PAImageLoader(getActivity());
			myImageLoader.setSaveImagesToFilesystem(true);
            myImageLoader.setNeedsResize(reqWidth, reqHeight);
			myImageLoader.setOnImageLoaderListener(new OnImageLoaderListener()
			{
				@Override
				public void didFinishLoadingFromQueue(Bitmap bitmap, PAImageQueueItem QueueItem)
				{
					// Check if itmes are still the same and assign image to correct view
					if (bitmap != null)
					{
						Drawable d = new BitmapDrawable(null, bitmap);
						try
						{
							// The ImageView is looked up when the image arrives. If the layout was
							// rebuilt in the meantime, no view carries the tag and the image is
							// dropped; any exception here, such as a tagged view that is not an
							// ImageView, is swallowed.
							ImageView myImage = (ImageView) view.findViewWithTag(tag);
							if (myImage != null)
							{
								myImage.setImageDrawable(d);
							}
						}
						catch (Exception e)
						{
						}
					}
				}
			});
		}
		return myImageLoader;
	}

    /**
     * Stores the URL and, when it is not null, reloads the whole configuration through
     * refreshContent; onCreateView calls this with the fragment argument, so each new view starts
     * a load.
     */
    public void setMyConfigURL(String myConfigURL)
    {
    	this.myConfigURL = myConfigURL;
    	if (this.myConfigURL != myConfigURL)
    	{
    		this.myConfigURL = myConfigURL;
    	}
    	if (this.myConfigURL != null)
    	{
    		refreshContent();
    	}
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

		if (getArguments() != null)
		{
			// Read once here; onCheckRefreshForID refreshes only when the id it receives equals
			// this value.
			mAppConfigurationID = getArguments().getInt(kAppConfigurationID);
		}
	}
    
    /**
     * Finds the containers, starts loading when arguments are present and then builds the dialogs;
     * the layout builders and dialogs later depend on mContentView and these containers being set
     * here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate layout and get containers
        mContentView = (ViewGroup) inflater.inflate(R.layout.fragment_product_configurator, container, false);
        if (mContentView != null)
        {
            myMenuContainer = (LinearLayout) mContentView.findViewById(R.id.product_configurator_menuContainer);
            myProductContainer = (LinearLayout) mContentView.findViewById(R.id.product_configurator_productContainer);
            mySelectionContainer = (LinearLayout) mContentView.findViewById(R.id.product_configurator_selectionContainer);
            mySummaryActionContainer = (LinearLayout) mContentView.findViewById(R.id.product_configurator_summaryActionContainer);
            
            Bundle b = getArguments();
            if (b != null)
            {
            	setMyConfigURL(b.getString(ProductConfiguratorFragment.kConfigURL));
            }
        }

        // Create dialogs
        PAHelper.disableOverscroll(mContentView);
        // Built after the load is started; the save, decision and rename dialogs are first used
        // from the summary screen.
        createDialog();
        
        return mContentView;
    }
    
    @Override
    public void onShow()
    {
        super.onShow();
    }

    @Override
    public void onHide()
    {
    	super.onHide();
    }

    @Override
    public void onNeedsRefresh(Object itm)
    {
        super.onNeedsRefresh(itm);

        // Compares classes exactly rather than with instanceof, so only an AppConfigurationItem
        // itself triggers a reload, not a subclass.
        if (itm != null && itm.getClass().equals(AppConfigurationItem.class))
        {
        	refreshContent();
        }
    }
    
    @Override
    public void onCheckRefreshForID(int id)
    {
        super.onCheckRefreshForID(id);

        // Check if it is me who needs to refresh
        if (id == mAppConfigurationID)
        {
        	refreshContent();
        }
    }

    /** Handle back press */
    @Override
    public boolean onBackPressed()
    {
    	boolean goBack = true;
    	// This is the state after a saved product was loaded, because loading clears
    	// myValuesToSave; back then reopens the load list instead of a step.
    	if (actualAction == kSummary && myValuesToSave.size() == 0)
    	{
    		createLoadLayout();
    		goBack = false;
    	}
    	else if ((actualAction == kSummary || actualAction == kValueSelection) && actualStep > 0)
    	{
    		// Steps back along stepArray: actualStep becomes the last completed step before the
    		// current one, and lastGoodStep the one before that. Example: after steps 0, 1 and 2
    		// the map is {0:-1, 1:0, 2:1, 3:2}, so back from the summary at 3 reopens step 2 with
    		// lastGoodStep 1.
    		actualStep = stepArray.get(actualStep);
    		lastGoodStep = stepArray.get(actualStep);
            // Pending values belong to the screen being left; refreshSum then drops the price
            // records of steps after the new position before the step is rebuilt.
            myValuesToSave.clear();

        	refreshSum();
            
            createStepLayout();
    		goBack = false;
    	}
    	else if (actualAction == kValueSelection && actualStep == 0)
    	{
    		// Counts products across all data sets, not only dataID. With two or more rows, back
    		// returns to product selection through createLayout; otherwise it returns to the menu.
    		Cursor myProductCursor = CompanyInfoApplication.companyInfoDatabase.query("ProductConfigItem", ProductConfigItemDBHelper.kAllColumns, null, null, null, null, null);
			if (myProductCursor != null && myProductCursor.moveToFirst() && myProductCursor.getCount() >= 2)
			{
				createLayout();
			}
			else
			{
				createMenuLayout();
			}
			goBack = false;
    	}
    	else if (actualAction == kProductSelection)
    	{
    		// Product selection and the load list both go back to the menu.
    		createMenuLayout();
			goBack = false;
    	}
    	else if (actualAction == kLoadingConfiguration)
    	{
    		createMenuLayout();
			goBack = false;
    	}
    	else
    	{
    		// On any other screen, the menu included, the base class decides whether to leave.
    		goBack = super.onBackPressed();
    	}
		

		return goBack;
    }

    /* Start layout generation */
    protected void refreshContent()
    {
    	// Every reload goes through loadConfiguration, which rebuilds the menu once data is
    	// available.
    	loadConfiguration();
    }

	private void loadConfiguration()
    {
		// Shows the spinner when online, or the no-connection text when offline, until
		// hideProcessing runs.
		showProcessing();
    	
    	// Get decimal separator
    	NumberFormat f = NumberFormat.getInstance(Locale.getDefault());
        if (f instanceof DecimalFormat) 
        {
            actualSeparator = ((DecimalFormat)f).getDecimalFormatSymbols().getDecimalSeparator();
        }
    	
    	final PABaseXMLParser parser = new PABaseXMLParser(myConfigURL, getActivity());
    	parser.setConnectionType(0);

    	final ProductConfiguratorXMLHandler productConfiguratorXMLHandler = new ProductConfiguratorXMLHandler();
        parser.setXMLHandler(productConfiguratorXMLHandler);
        parser.setOnBaseXMLParserStateChangedListener(new OnBaseXMLParserStateChangedListener()
        {
            @Override
            public void onBaseXMLParserDidFinish(PABaseXMLParser parser)
            {
                // On success the handler supplies dataID; getConfigItem must run before
                // createMenuLayout so that price display has its config row.
                final ProductConfiguratorXMLHandler handler = (ProductConfiguratorXMLHandler) parser.getXMLHandler();

                // Set dataID
                dataID = handler.getDataID();

                // Get configuration data
                getConfigItem();

                // Create menu
                createMenuLayout();

                hideProcessing();
            }

            @Override
            public void onBaseXMLParserDidFail(PABaseXMLParser parser)
            {
                PALogger.LogMessage(Log.DEBUG, "ProductConfiguratorFragment", "ProductConfigurationXMLParser didFail");

                // On failure the newest cached data set is used instead: all dataIDs that share
                // the maximum timestamp in PCConfigItem are read, and the first one returned is
                // taken.
                List<Integer> myDataIDList = new ArrayList<Integer>();

                // Get latest dataID's
                Cursor myDataIDCursor = CompanyInfoApplication.companyInfoDatabase
                        .rawQuery(
                                "SELECT DISTINCT PCConfigItem.dataID FROM PCConfigItem WHERE PCConfigItem.timestamp =  ( SELECT MAX(PCConfigItem.timestamp) FROM PCConfigItem) ",
                                null);
                if (myDataIDCursor != null && myDataIDCursor.moveToFirst())
                {
                    while (!myDataIDCursor.isAfterLast())
                    {
                        myDataIDList.add(myDataIDCursor.getInt(0));
                        myDataIDCursor.moveToNext();
                    }
                }
                myDataIDCursor.close();

                // With no cached data the processing indicator stays visible and no menu is built.
                if (myDataIDList.size() >= 1)
                {
                    // Set dataID
                    dataID = myDataIDList.get(0);

                    // Get configuration data
                    getConfigItem();

                    // Create menu
                    createMenuLayout();

                    hideProcessing();
                }
            }
        });

        parser.parse();
    }
	
	private void getConfigItem()
	{
		// Reads basicTable, showStepPrice and timestamp from the first PCConfigItem row for dataID
		// into myConfigItem; when no row matches, myConfigItem keeps its previous value.
		String[] myConfigArgs = new String[]{ Integer.toString(dataID) };
		Cursor myConfigCursor = CompanyInfoApplication.companyInfoDatabase
                .rawQuery(
                        "SELECT PCConfigItem.basicTable, PCConfigItem.showStepPrice, PCConfigItem.timestamp FROM PCConfigItem WHERE PCConfigItem.dataID = ? ",
                        myConfigArgs);
        if (myConfigCursor != null && myConfigCursor.moveToFirst())
        {
            myConfigItem = new ConfigItem(dataID, myConfigCursor.getString(0) , myConfigCursor.getInt(1) , myConfigCursor.getInt(2));
        }
        myConfigCursor.close();

	}
	
    private void createMenuLayout()
    {
    	// Set before changeVisibility so that the menu container is the one shown.
    	actualAction = kMenuSelection;
    	
    	changeVisibility();
    	
    	// Create container
    	LinearLayout myMenuLayout = (LinearLayout) mContentView.findViewById(R.id.product_configurator_menuContainer);
    	myMenuLayout.removeAllViews();
		
    	final LinearLayout.LayoutParams myMenuParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		myMenuParams.setMargins(0, PAHelper.dpToPx(20, getActivity()), 0, 0);
		
		final Button myNewProductButton = new Button(getActivity());
		myNewProductButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		LayoutHelper.setStateSelectorButtonDrawable(myNewProductButton, getActivity());
		myNewProductButton.setPadding(PAHelper.dpToPx(10, getActivity()), PAHelper.dpToPx(10, getActivity()), PAHelper.dpToPx(10, getActivity()), PAHelper.dpToPx(10, getActivity()));
		myNewProductButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		myNewProductButton.setText(StringResource.getStringValue("STR_CreateNewProduct", getActivity()));
		myNewProductButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	createLayout();
            }
        });
		
		final Button myLoadButton = new Button(getActivity());
		myLoadButton.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		LayoutHelper.setStateSelectorButtonDrawable(myLoadButton, getActivity());
		myLoadButton.setPadding(PAHelper.dpToPx(10, getActivity()), PAHelper.dpToPx(10, getActivity()), PAHelper.dpToPx(10, getActivity()), PAHelper.dpToPx(10, getActivity()));
		myLoadButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		myLoadButton.setText(StringResource.getStringValue("STR_LoadProductConfiguration", getActivity()));
		myLoadButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	createLoadLayout();
            }
        });
		
		// The load button is enabled only when at least two SavedProductItem rows exist for
		// dataID; the count includes the working entry named kWorkingProduct when it belongs to
		// this data set.
		String[] myCheckArgs = new String[]{ Integer.toString(dataID) };
		Cursor myCursor = CompanyInfoApplication.companyInfoDatabase.query("SavedProductItem", new String[]{"_id"}, "SavedProductItem.dataID = ? ;", myCheckArgs, null, null, null);
		if (myCursor == null || !myCursor.moveToFirst() || myCursor.getCount() < 2)
		{
			myLoadButton.setEnabled(false);
		}
		myCursor.close();
		
		// Add buttons
		myMenuLayout.addView(myNewProductButton, myMenuParams);
		myMenuLayout.addView(myLoadButton, myMenuParams);
    }

    private void createLoadLayout()
    {
    	// Load list screen: reads every named save of dataID, leaving out the working entry,
    	// joined with its product's display name and image, and shows them in a list.
    	actualAction = kLoadingConfiguration;
    	
    	changeVisibility();
    	
    	final List<SavedProductItem> savedProducts = new ArrayList<SavedProductItem>();
    	final LinearLayout.LayoutParams myListParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    	
    	// Arguments for the two placeholders: the data set, and the working entry's name, which
    	// the query excludes.
    	final String[] myLoadArgs = new String[]{ Integer.toString(dataID), kWorkingProduct };
		final Cursor loadProductCursor = CompanyInfoApplication.companyInfoDatabase
                .rawQuery(
                        "SELECT"
                        + "\tSavedProductItem._id, SavedProductItem.dataID, SavedProductItem.lastStepID, SavedProductItem.productID, SavedProductItem.name,"
                        + " ProductConfigItem.name, ProductConfigItem.image"
                        
                        + " FROM SavedProductItem, ProductConfigItem"
                        
                        + " WHERE SavedProductItem.dataID = ? "
                        + " AND SavedProductItem.productID = ProductConfigItem._id"
                        + " AND SavedProductItem.name != ?",
                        myLoadArgs);
        if (loadProductCursor != null && loadProductCursor.moveToFirst())
        {
        	while (!loadProductCursor.isAfterLast())
            {
        		// Column order follows the SELECT: 0 saved _id, 1 dataID, 2 lastStepID, 3
        		// productID, 4 saved name, 5 product name, 6 product image.
        		SavedProductItem mySavedProduct = new SavedProductItem(loadProductCursor.getInt(1), loadProductCursor.getString(4), loadProductCursor.getInt(2), loadProductCursor.getInt(3));
        		mySavedProduct.setTempID(loadProductCursor.getInt(0));
        		mySavedProduct.setShowName(loadProductCursor.getString(5));
        		mySavedProduct.setImage(loadProductCursor.getString(6));
        		savedProducts.add(mySavedProduct);
                loadProductCursor.moveToNext();
            }
        	
        	loadProductCursor.close();
        }
        
        final ListView myProductList = new ListView(getActivity());
        myProductList.setLayoutParams(myListParams);

        myProductList.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            	SavedProductItem mySelectedConfig = (SavedProductItem) ((Adapter) parent.getAdapter()).getItem(position);
            	
        		// Loading a saved product: the working entry is pointed at the saved product's
        		// productID and emptied, then the saved rows are copied into it. Later edits
        		// therefore change only the working copy, and the named save changes only through
        		// Save or Rename.
        		prepareProductTemp(mySelectedConfig.getProductID());
            	deleteAll(true);
            	
            	// Get all saved values of selected product
            	final String[] myCopyArgs = new String[] {
            		Integer.toString(0), 
            		Integer.toString(dataID), 
            		mySelectedConfig.getName(), 
            		Integer.toString(dataID), 
            		Integer.toString(mySelectedConfig.getProductID())
            	};
            	// The first argument, 0, is the working entry's _id set by prepareProductTemp. The
            	// subquery finds the saved product by name, dataID and productID, and all of its
            	// SavedInformation rows are copied under id 0.
            	CompanyInfoApplication.companyInfoDatabase
                .execSQL(
                    "INSERT INTO SavedInformation"
                    + " ( dataID, savedProductID, propertyID, valueID, stepID, selectedValue, selectedPrice )"
                    + " SELECT"
                    + " SavedInformation.dataID, " 
        				+ " ?"
        				+ ", SavedInformation.propertyID, SavedInformation.valueID, SavedInformation.stepID, SavedInformation.selectedValue, SavedInformation.selectedPrice FROM SavedInformation "
        				+ " WHERE SavedInformation.dataID = ? "
        				+ " AND SavedInformation.savedProductID = "
        				+ " ("
        					+ " SELECT SavedProductItem._id"
        					+ " FROM SavedProductItem"
        					+ " WHERE SavedProductItem.name = ? "
        					+ " AND SavedProductItem.dataID = ? "
        					+ " AND SavedProductItem.productID = ? "
        				+ " );",
        				myCopyArgs
        	        );
            	
            	productTempName = mySelectedConfig.getName();
            	productID = mySelectedConfig.getProductID();
            	savedProductID = mySelectedConfig.getTempID();
            	
            	// The price is rebuilt from zero by the calculatePrice calls below; pending values
            	// are cleared so that those calls read stored rows from the database.
            	productPrice = 0;
            	myValuesToSave.clear();
            	
            	// Get steps
            	getSteps();
            	
            	// Get correct step for load
            	String[] stepsArgs = new String[] {
                		Integer.toString(mySelectedConfig.getDataID()), 
                		Integer.toString(mySelectedConfig.getProductID()), 
                		Integer.toString(mySelectedConfig.getTempID()), 
                		Integer.toString(mySelectedConfig.getDataID())
                	};
                // Ids of the steps that have saved rows for this saved product, in stepNumber
                // order; steps without saved rows do not join the loaded chain.
                Cursor myStepsCursor = CompanyInfoApplication.companyInfoDatabase.rawQuery(
    			"SELECT"
    			+ " StepItem._id"
				+ " FROM StepItem WHERE StepItem.dataID = ? "
				+ " AND StepItem.productID = ? "
				+ " AND StepItem._id IN (SELECT DISTINCT SavedInformation.stepID FROM SavedInformation WHERE SavedInformation.savedProductID = ? "
										+ " AND SavedInformation.dataID = ? "
							+ " )"
				+ " ORDER BY StepItem.stepNumber",
        				stepsArgs);
                
                // Step id to position in steps, used to translate the ids the query returns.
                SparseIntArray myStepIDTempArray = new SparseIntArray();
                
                for (int i = 0 ; i < steps.size() ; i++)
                {
                	myStepIDTempArray.put(steps.get(i).getId(), i);
                }
                
                // Rebuilds stepArray as a chain over the saved steps, each found step pointing at
                // the previous one found. Example: saved rows only in positions 0 and 2 give
                // {0:-1, 2:0} and lastGoodStep 2.
                lastGoodStep = -1;
                if (myStepsCursor != null && myStepsCursor.moveToFirst())
                {
                	while (!myStepsCursor.isAfterLast())
                	{
                    	stepArray.put(myStepIDTempArray.get(myStepsCursor.getInt(0)), lastGoodStep);
                    	lastGoodStep = myStepIDTempArray.get(myStepsCursor.getInt(0));
                    	myStepsCursor.moveToNext();
                	}
                }
                myStepsCursor.close();
                
                // A SparseIntArray returns its keys in ascending order, so prices are applied step
                // by step, and each formula sees the productPrice left by the step before it.
                for (int j = 0 ; j < stepArray.size() ; j++)
                {
                	calculatePrice(true, stepArray.keyAt(j));
                }
                
                // The summary sits at position steps.size() and points back to the last saved
                // step, so back from the summary reaches that step.
                stepArray.put(steps.size(), lastGoodStep);
                actualStep = steps.size();
                
                // true marks a saved product: Save is disabled, and Rename and Delete are offered.
                createSummaryLayout(true);
            }
        });
        
        // Create adapter and add to list view
        final ProductConfiguratorSharedMethods.LoadConfigurationListViewAdapter adapter = new ProductConfiguratorSharedMethods.LoadConfigurationListViewAdapter(getActivity(), R.layout.row_pc_select_product, savedProducts);
        myProductList.setAdapter(adapter);
        
        PAHelper.disableOverscroll(myProductList);
        
        myProductContainer.addView(myProductList);
    }

    private void createLayout()
    {
    	// Get products from database
		final List<ProductConfigItem> myProductsList = new ArrayList<ProductConfigItem>();
		// Products of the current data set; each row becomes a ProductConfigItem with its columns
		// in ProductConfigItemDBHelper.kAllColumns order.
		Cursor myProductCursor = CompanyInfoApplication.companyInfoDatabase
                .query(
                        "ProductConfigItem",
                        ProductConfigItemDBHelper.kAllColumns,
                        "dataID = ?",
                        new String[] { Integer.toString(dataID) }, null, null,
                        null);
        if (myProductCursor != null && myProductCursor.moveToFirst())
        {
            while (!myProductCursor.isAfterLast())
            {
                final ProductConfigItem myProduct = new ProductConfigItem(
                        myProductCursor.getInt(0),
                        myProductCursor.getInt(1),
                        myProductCursor.getString(2),
                        myProductCursor.getInt(3),
                        myProductCursor.getString(4),
                        myProductCursor.getString(5),
                        myProductCursor.getString(6));
                myProductsList.add(myProduct);
                myProductCursor.moveToNext();
            }

            // With no product rows nothing changes on screen; otherwise the wizard state is reset
            // before the product is chosen.
            myProductCursor.close();

            // Set product name to default
            newProduct();

            // If there are more than one products 
        	if (myProductsList.size() > 1)
            {
            	// More than one product: the user picks one, and the click handler calls
            	// productSelected.
            	showProductSelection(myProductsList);
            }
        	else // We only have one product so we dont need to show the product selection
        	{
        		// Exactly one product: it is selected directly, without showing the list.
        		productID = myProductsList.get(0).getId();
        		productSelected();
        	}
        }
    }

    private void showProductSelection(List<ProductConfigItem> myProductList)
    {
    	actualAction = kProductSelection;
    	
    	changeVisibility();
    	
    	// Create selection
    	final TextView myProductSelectionTitle = new TextView(getActivity());
    	myProductSelectionTitle.setText(StringResource.getStringValue("STR_ChooseProduct", getActivity()));
    	myProductSelectionTitle.setTypeface(null, Typeface.BOLD);
    	
    	final ListView myProducts = new ListView(getActivity());
    	myProducts.addHeaderView(myProductSelectionTitle, null, false);
    	// The list has a header, so getAdapter returns a HeaderViewListAdapter whose getItem
    	// counts the header as position 0, and the clicked position maps to the right product.
    	// dataID is taken from the product too.
    	myProducts.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
			    // Set product ID and dataID
			    productID = ((ProductConfigItem) ((Adapter) parent
			            .getAdapter()).getItem(position)).getId();
			    dataID = ((ProductConfigItem) ((Adapter) parent
                        .getAdapter()).getItem(position)).getDataID();
			    productSelected();
			}
		});

        ProductConfiguratorSharedMethods.ProductConfiguratorListViewAdapter myAdapter = new ProductConfiguratorSharedMethods.ProductConfiguratorListViewAdapter(
                getActivity(), R.layout.row_pc_select_product, myProductList);
        myProducts.setAdapter(myAdapter);
        
        PAHelper.disableOverscroll(myProducts);
        
        myProductContainer.addView(myProducts);
    }
    
    /**
     * Starts the wizard for productID, and the order matters: the working entry must exist before
     * deleteAll(true) can find its id and clear old selections, steps must be loaded before
     * nextStep, and nextStep moves actualStep from -1 (set by newProduct) to the first step.
     */
    private void productSelected()
    {
    	// Set the product price
    	setProductPrice();
    	
    	// Prepare the product
    	prepareProductTemp(productID);
    	deleteAll(true);
    	
    	// Get steps
    	getSteps();
    	
    	// Start
    	nextStep(true);
    }
    
    /**
     * Builds the screen for steps[actualStep]: the step description, one block per property with
     * its selectable values, and an OK button. A step whose property query returns nothing is
     * skipped with nextStep(false), which moves on without recording the step as completed.
     */
    private void createStepLayout()
    {
    	actualAction = kValueSelection;
    	
    	changeVisibility();
    	
    	ScrollView myScrollView = (ScrollView) mySelectionContainer.findViewById(R.id.product_configurator_scrollView);
        myScrollView.setFillViewport(true);

        final LinearLayout myContentContainer = (LinearLayout) myScrollView.findViewById(R.id.product_configurator_contentContainer);
    	LinearLayout myButtonContainer = (LinearLayout) mySelectionContainer.findViewById(R.id.product_configurator_buttonContainer);
        
        PAHelper.disableOverscroll(myScrollView);
        
    	myContentContainer.removeAllViews();
    	myButtonContainer.removeAllViews();
    	
    	// Resets view ids, the focused field and the per-property counts, so that counts left from
    	// the previous screen cannot block the OK button.
    	clearVariables();
    	
    	// Get all properties for current step
    	final String[] fromStepstoProductArgs = createArgsForGettingProperties();
    	
    	// The query is generated for the number of pending values, and it must receive exactly the
    	// arguments that createArgsForGettingProperties builds for that same count.
    	final Cursor myCursor = CompanyInfoApplication.companyInfoDatabase
                .rawQuery(
                        ProductConfiguratorQueries.createFromStepToProducts(myValuesToSave.size()),
                        fromStepstoProductArgs);
        if (myCursor != null && myCursor.moveToFirst())
        {
            List<PropertyItem> myProperties = new ArrayList<PropertyItem>();
            while (!myCursor.isAfterLast())
            {
            	PropertyItem myProperty = new PropertyItem(myCursor.getInt(0), myCursor.getInt(1), myCursor.getString(2), myCursor.getString(3), myCursor.getInt(4), myCursor.getString(5), myCursor.getString(6));
            	myProperties.add(myProperty);
                
                myCursor.moveToNext();
            }
            
            myCursor.close();
            
            final Button myButton = new Button(getActivity());
        	myButton.setText(StringResource.getStringValue("STR_OK", getActivity()));
        	myButton.setFocusable(true);
        	// OK normalizes the focused field, deletes the stored rows of this step and of every
        	// later step, writes the pending values for this step and moves on; deleting first
        	// means no row stored earlier for this or a later step survives the new choice.
        	myButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                	// Hide keyboard
                	InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                	
                	// Here checkForCompletion only normalizes the focused field; it returns true
                	// on every path.
                	if (checkForCompletion(myContentContainer, 0, 0, false, myButton, 0))
                	{
	                	// Delete all saved values from current step
	                	deleteAll(false);
	                	
	                	// Write data to database
	                	saveStepSelection();
	                	
	                	nextStep(true);
                	}
                }
            });
        	
        	refreshDescription(false, myContentContainer);
        	
        	// Decides the argument passed to checkButton below. It ends as the value set by the
        	// last property processed: false after a multiple choice or an inline single list,
        	// true after a number field, unchanged after a spinner. When it ends true, checkButton
        	// also recalculates the price if every property is already complete.
        	boolean only1ValueToShow = true;
        	
        	// Loop through all properties of the current step -> show information
            for (PropertyItem property : myProperties)
            {
            	// Create label
        		TextView myLabel = new TextView(getActivity());
        		myLabel.setText(property.getName());
            	myLabel.setTypeface(null, Typeface.BOLD);
            	
            	// Fourteen arguments in placeholder order: the saved-selection subquery (name,
            	// dataID, productID, property), the value filter (property, dataID), the disabling
            	// rules (name, dataID, productID, property) and the enabling rules (name, dataID,
            	// productID, property).
            	final String[] valueArgs = new String[] {
                		productName, 
                		Integer.toString(dataID), 
                		Integer.toString(productID), 
                		Integer.toString(property.getId()), 
                		Integer.toString(property.getId()), 
                		Integer.toString(dataID), 
                		productName, 
                		Integer.toString(dataID), 
                		Integer.toString(productID), 
                		Integer.toString(property.getId()), 
                		productName, 
                		Integer.toString(dataID), 
                		Integer.toString(productID), 
                		Integer.toString(property.getId()) 
                	};
            	
            	// Returns the property's values, with column 10 'state' set to 'selected' when the
            	// working entry already stores that value and NULL otherwise. A value is left out
            	// when a stored selection disables it through DisabledRuleItem, unless another
            	// stored selection enables it again through EnabledRuleItem; only rules whose
            	// newMax and newMin are both NULL take part here.
            	final Cursor myValueCursor = CompanyInfoApplication.companyInfoDatabase
                        .rawQuery(
                                "SELECT ValueItem._id, ValueItem.dataID, ValueItem.propertyID, ValueItem.name, ValueItem.price, ValueItem.operand, ValueItem.max, ValueItem.min, ValueItem.image, ValueItem.refValues, "
                                + " CASE WHEN "
                                + " ValueItem._id IN ("
                                + " SELECT SavedInformation.valueID FROM SavedProductItem, SavedInformation WHERE SavedProductItem.name = ? "
                                + " AND SavedProductItem.dataID = ? "
                                + " AND SavedProductItem.productID = ? "
                                + " AND SavedProductItem._id = SavedInformation.savedProductID AND SavedInformation.dataID = SavedProductItem.dataID AND SavedInformation.propertyID = ? "
                                + ") THEN 'selected' END as 'state'"
                                + " FROM ValueItem" // Give all values to active property
                                + " WHERE ValueItem.propertyID = ? "
                                + " AND ValueItem.dataID = ? "
                                + " AND ValueItem._id NOT IN "
                                + " ("
                                + "     SELECT DisabledRuleItem.disabledValueID FROM SavedProductItem, SavedInformation, DisabledRuleItem WHERE SavedProductItem.name = ? AND SavedProductItem.dataID = ? "
                                + " AND SavedProductItem.productID = ? AND SavedProductItem._id = SavedInformation.savedProductID AND SavedInformation.dataID = SavedProductItem.dataID "
                                + " AND SavedInformation.valueID = DisabledRuleItem.valueID "
                                + " AND DisabledRuleItem.disabledPropertyID = ? " // Give list of not available values
                                + " AND DisabledRuleItem.dataID = SavedInformation.dataID AND DisabledRuleItem.productID = SavedProductItem.productID "
                                + " AND DisabledRuleItem.newMax IS NULL " 
                                + " AND DisabledRuleItem.newMin IS NULL " + " EXCEPT"
                                + " SELECT EnabledRuleItem.enabledValueID FROM SavedProductItem, SavedInformation, EnabledRuleItem WHERE SavedProductItem.name = ? AND SavedProductItem.dataID = ? "
                                + " AND SavedProductItem.productID = ? AND SavedProductItem._id = SavedInformation.savedProductID AND SavedInformation.dataID = SavedProductItem.dataID "
                                + " AND SavedInformation.valueID = EnabledRuleItem.valueID "
                                + " AND EnabledRuleItem.enabledPropertyID = ? AND EnabledRuleItem.productID = SavedProductItem.productID AND EnabledRuleItem.dataID = SavedInformation.dataID AND EnabledRuleItem.newMax IS NULL "
                                + " AND EnabledRuleItem.newMin IS NULL " + " );",
                                valueArgs);
            	
            	// Action 1 shows check boxes, 2 a single choice, and any other value number
            	// fields. The property's format, with ',' turned into '.', controls decimals, and
            	// an empty format becomes '#', which allows whole numbers only.
            	switch (property.getAction())
            	{
            		case 1: // Multiple choice
            			
	            		only1ValueToShow = false;
	            		createMultipleSelection(myValueCursor, myLabel, property.getId(), myButton, myContentContainer);
            		
	            		break;
	            	case 2: // Single choice
	            		
	            		// When this single-choice property is the step's only property it is shown
	            		// as an inline list; alongside other properties it becomes a spinner.
	            		if (myProperties.size() == 1)
	            		{
	            			only1ValueToShow = false;
	            			createSingleSelection(myValueCursor, myLabel, property.getId(), myButton, true, myContentContainer, property.getRefValueID(),
                                (property.getFormat() != null && !property.getFormat().equals("")) ? property.getFormat().replace(",", ".") : "#");
	            		}
	            		else
	            		{
	            			createSingleSelection(myValueCursor, myLabel, property.getId(), myButton, false, myContentContainer, property.getRefValueID(),
                                (property.getFormat() != null && !property.getFormat().equals("")) ? property.getFormat().replace(",", ".") : "#");
	            		}
	            		
	            		break;
	            	default:
	            		
	            		only1ValueToShow = true;
	            		createManualSelection(myValueCursor, myLabel, property.getId(), myButton, myContentContainer,
                            (property.getFormat() != null && !property.getFormat().equals("")) ? property.getFormat().replace(",", ".") : "#");
	            		if (property.getUnit() != null && !property.getUnit().equals(""))
	            		{
	            			// createManualSelection has already opened '(' with the range when max
	            			// is above 0, so the label reads, for example, 'Width (10 - 100 cm)'.
	            			myLabel.setText(myLabel.getText() + " " + property.getUnit() + ")");
	            		}
	            		
	            		break;
            	}
            	myValueCursor.close();
            }
            
            // fromLayoutCreation is the inverse of only1ValueToShow; the button state itself comes
            // from the counts the builders left in myCheckArray.
            checkButton(myButton, !only1ValueToShow);
            
            myButtonContainer.addView(myButton);
            
            // Returns early, so the two lines below run only when the step has no properties.
            return;
        }
        myCursor.close();        
        // false keeps lastGoodStep, so the next step is linked back to the last step that was
        // really completed.
        nextStep(false);
    }

    /**
     * Summary of the working entry: one line per property with its stored values, ordered by
     * stepNumber and property id, followed by buttons that depend on savedProduct, which is true
     * after loading, saving or renaming. When nothing is stored, the content area stays empty and
     * no buttons are added.
     */
    private void createSummaryLayout(boolean savedProduct)
    {
    	actualAction = kSummary;
    	
    	changeVisibility();
    	
    	int actualProperty = -1;
    	// View id of each property's value column; it goes up by one per property, so a later row
    	// of the same property can find its column by id.
    	int valueID = 12000;
    	SparseIntArray myStepArray = new SparseIntArray();
    	
    	ScrollView myScrollView = (ScrollView) mySelectionContainer.findViewById(R.id.product_configurator_scrollView);
        myScrollView.setFillViewport(false);

        LinearLayout myContentContainer = (LinearLayout) myScrollView.findViewById(R.id.product_configurator_contentContainer);
    	LinearLayout myButtonContainer = (LinearLayout) mySummaryActionContainer.findViewById(R.id.product_configurator_summaryButtonContainer);
    	LinearLayout myPropertyContainer = null;
    	
    	LinearLayout.LayoutParams myPropertyParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
    	LinearLayout.LayoutParams myValueParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        
    	myContentContainer.removeAllViews();
    	myButtonContainer.removeAllViews();
    	
    	final String[] summaryArgs = new String[]{
    			productName,
        		Integer.toString(dataID),
        		Integer.toString(productID)
        	};
    	
    	final Cursor summaryCursor = CompanyInfoApplication.companyInfoDatabase
                .rawQuery(
                        "SELECT PropertyItem.name, SavedInformation.selectedValue, SavedInformation.propertyID, SavedInformation.selectedPrice, SavedInformation.stepID FROM SavedProductItem, SavedInformation, StepItem, PropertyItem WHERE SavedProductItem.name = ? "
                        + " AND SavedProductItem.dataID = ? "
                        + " AND SavedProductItem.productID = ? "
                        + " AND	SavedProductItem._id = SavedInformation.savedProductID AND SavedInformation.dataID = SavedProductItem.dataID AND	SavedInformation.stepID = StepItem._id"
                        + " AND StepItem.dataID = SavedInformation.dataID"
                        + " AND StepItem.productID = SavedProductItem.productID"
                        + " AND SavedInformation.propertyID = PropertyItem._id"
                        + " AND PropertyItem.dataID = SavedInformation.dataID"
                        + " ORDER BY StepItem.stepNumber ,SavedInformation.propertyID",
                        summaryArgs);
        if (summaryCursor != null && summaryCursor.moveToFirst())
        {
        	refreshDescription(true, myContentContainer);
        	
            while (!summaryCursor.isAfterLast())
            {
            	// Rows arrive grouped by property, so a change of property id starts a new line,
            	// and further rows of the same property, as from a multiple choice, are added to
            	// the current value column.
            	if (actualProperty != summaryCursor.getInt(2)) // Only one time per property
            	{
            		actualProperty = summaryCursor.getInt(2);
            		valueID++;
            		
            		myStepArray.put(summaryCursor.getInt(2), summaryCursor.getInt(4));
            		
            		myPropertyContainer = new LinearLayout(getActivity());
            		myPropertyContainer.setPadding(0, 0, 0, PAHelper.dpToPx(5, getActivity()));

            		myContentContainer.addView(myPropertyContainer);
            		
            		LinearLayout myValueContainer = new LinearLayout(getActivity());
            		myValueContainer.setOrientation(LinearLayout.VERTICAL);
            		myValueContainer.setLayoutParams(myValueParams);
            		myValueContainer.setId(valueID);
            		
            		final TextView propertyView = new TextView(getActivity());
            		// The name view carries the stepID as its view id; a click looks up the step
            		// with that id and reopens it.
            		propertyView.setId(summaryCursor.getInt(4));
            		propertyView.setText(summaryCursor.getString(0));
            		propertyView.setLayoutParams(myPropertyParams);
            		propertyView.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                        	// Jumps back to that step: its position becomes actualStep,
                        	// lastGoodStep becomes its predecessor from stepArray, refreshSum
                        	// drops the price records after it, and the step is rebuilt with its
                        	// stored values preselected.
                        	for (int i = 0 ; i < steps.size() ; i++)
                        	{
                        		StepItem myStepItemToCheck = steps.get(i);
                        		if (myStepItemToCheck.getId() == v.getId())
                        		{
                        			actualStep = i;
                        			break;
                        		}
                        	}
                        	lastGoodStep = stepArray.get(actualStep);
                        	
                        	refreshSum();
                            myValuesToSave.clear();
                            
                            createStepLayout();
                        }
                    });
                    myPropertyContainer.addView(propertyView);
                    
                    final TextView valueView = new TextView(getActivity());
                    valueView.setText(summaryCursor.getString(1));
                    myValueContainer.addView(valueView);
                    
                    myPropertyContainer.addView(myValueContainer);
            	}
            	else // If the value is a multiple selection field we need to add more values
            	{
            		if (myPropertyContainer != null)
            		{
                        LinearLayout myValueContainer = (LinearLayout) myPropertyContainer.findViewById(valueID);
                        
                        TextView valueView = new TextView(getActivity());
                        valueView.setText(summaryCursor.getString(1));
                        myValueContainer.addView(valueView);
            		}
            	}
                summaryCursor.moveToNext();
            }
            summaryCursor.close();
            
            // The summary action row is visible now, so the total goes into its price field.
            setProductPrice();
            
            // Prepare buttons
            final Button mySaveButton = new Button(getActivity());
            mySaveButton.setText(StringResource.getStringValue("STR_Save", getActivity()));
            mySaveButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                	isSave = true;
                	mySaveDialog.show();
                }
            });
            if (savedProduct)
            {
            	mySaveButton.setEnabled(false);
            }
            
            final Button myResetButton = new Button(getActivity());
            myResetButton.setText(StringResource.getStringValue("STR_CreateNewProduct", getActivity()));
            myResetButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                	createLayout();
                }
            });
            
            final Button myDeleteButton = new Button(getActivity());
            myDeleteButton.setText(StringResource.getStringValue("STR_Delete", getActivity()));
            myDeleteButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
	            	AlertDialog myDeleteDialog = new AlertDialog.Builder(getActivity()).create();
	        		myDeleteDialog.setTitle(StringResource.getStringValue("STR_Delete", getActivity()));
	        		myDeleteDialog.setMessage(String.format(StringResource.getStringValue("STR_DeleteQuestion", getActivity()), productTempName));
	        		myDeleteDialog.setButton(AlertDialog.BUTTON_POSITIVE,
	                        StringResource.getStringValue("STR_OK", getActivity()),
	                        new DialogInterface.OnClickListener()
	                        {
	                            @Override
                                public void onClick(DialogInterface dialog, int which)
	                            {
	                            	// Deletes the saved rows by name and then acts like the back
	                            	// key on this screen.
	                            	deleteProduct(productTempName);	
	                            	
	                            	onBackPressed();
	                            }
	                        });
	        		myDeleteDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
	                        StringResource.getStringValue("STR_Cancel", getActivity()),
	                        new DialogInterface.OnClickListener()
	                        {
	                            @Override
                                public void onClick(DialogInterface dialog, int which)
	                            {
	                            }
	                        });
	        		myDeleteDialog.show();
                }
            });
            
            final Button myRenameButton = new Button(getActivity());
            myRenameButton.setText(StringResource.getStringValue("STR_Rename", getActivity()));
            myRenameButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                	myRenameDialog.show();
                }
            });
            
            // A saved product offers new product, rename and delete; an unsaved one offers new
            // product and save.
            if (savedProduct)
            {
            	myButtonContainer.addView(myResetButton);
            	myButtonContainer.addView(myRenameButton);
            	myButtonContainer.addView(myDeleteButton);
            }
            else
            {
            	myButtonContainer.addView(myResetButton);
            	myButtonContainer.addView(mySaveButton);
            }
        }
    }

    /* End Layout creation -> Start helper */    
    private String[] createArgsForGettingProperties()
    {
    	// Arguments for createFromStepToProducts(n), where n is the number of pending values: step
    	// id, dataID, name, dataID, the n value ids, dataID, productID, name, dataID, the n value
    	// ids, dataID, productID. That is 10 + 2n in all, so two pending values give 14, and the
    	// order must match the generated placeholders exactly.
    	List<String> myArgsList = new ArrayList<String>();
    	
    	myArgsList.add(Integer.toString(steps.get(actualStep).getId()));
    	myArgsList.add(Integer.toString(dataID));
    	myArgsList.add(productName);
    	myArgsList.add(Integer.toString(dataID));
    	if (myValuesToSave.size() > 0)
    	{
    		for (int i = 0 ; i < myValuesToSave.size() ; i++)
    		{
    			// Same as valueAt(i); SparseArray keys come in ascending order, so both id lists
    			// are in the same order.
    			myArgsList.add(Integer.toString(myValuesToSave.get(myValuesToSave.keyAt(i)).getId()));
    		}
    	}
    	myArgsList.add(Integer.toString(dataID));
    	myArgsList.add(Integer.toString(productID));
    	myArgsList.add(productName);
    	myArgsList.add(Integer.toString(dataID));
    	if (myValuesToSave.size() > 0)
    	{
    		for (int i = 0 ; i < myValuesToSave.size() ; i++)
    		{
    			myArgsList.add(Integer.toString(myValuesToSave.get(myValuesToSave.keyAt(i)).getId()));
    		}
    	}
    	myArgsList.add(Integer.toString(dataID));
    	myArgsList.add(Integer.toString(productID));
    	
    	return myArgsList.toArray(new String[myArgsList.size()]);
    }
    
    private String[] createArgsForGetSavedInformation(List<Integer> myValueIDs, int tempActualStep)
    {
    	// Arguments for createGetSavedInformation(k): dataID, the k value ids, name, productID,
    	// dataID, productID and the stepNumber of the given step, 6 + k in all, so one id gives 7.
    	List<String> myArgsList = new ArrayList<String>();

        myArgsList.add(Integer.toString(dataID));
        if (myValueIDs.size() > 0)
        {
            for (int i = 0; i < myValueIDs.size(); i++)
            {
                myArgsList.add(Integer.toString(myValueIDs.get(i)));
            }
        }
        myArgsList.add(productName);
        myArgsList.add(Integer.toString(productID));
        myArgsList.add(Integer.toString(dataID));
        myArgsList.add(Integer.toString(productID));
        myArgsList.add(Integer.toString(steps.get(tempActualStep).getStepNumber()));
    	
    	return myArgsList.toArray(new String[myArgsList.size()]);
    }
    
    private String[] createArgsForGetMaxAndMinNegative(int propertyID)
    {
    	// Arguments for createGetMaxAndMinNegativ(n): four groups of name, dataID, productID, the
    	// n pending value ids and the property id, with the property id and dataID added after the
    	// second and after the fourth group. That is 20 + 4n in all, so one pending value gives
    	// 24, and the order must match the generated placeholders.
    	List<String> myArgsList = new ArrayList<String>();
    	
    	myArgsList.add(productName);
    	myArgsList.add(Integer.toString(dataID));
    	myArgsList.add(Integer.toString(productID));
    	if (myValuesToSave.size() > 0)
		{
			for (int i = 0 ; i < myValuesToSave.size() ; i++)
			{
				myArgsList.add(Integer.toString(myValuesToSave.valueAt(i).getId()));
			}
		}
    	myArgsList.add(Integer.toString(propertyID));
    	myArgsList.add(productName);
    	myArgsList.add(Integer.toString(dataID));
    	myArgsList.add(Integer.toString(productID));
    	if (myValuesToSave.size() > 0)
		{
			for (int i = 0 ; i < myValuesToSave.size() ; i++)
			{
				myArgsList.add(Integer.toString(myValuesToSave.valueAt(i).getId()));
			}
		}
    	myArgsList.add(Integer.toString(propertyID));
    	myArgsList.add(Integer.toString(propertyID));
    	myArgsList.add(Integer.toString(dataID));
        myArgsList.add(productName);
        myArgsList.add(Integer.toString(dataID));
        myArgsList.add(Integer.toString(productID));
        if (myValuesToSave.size() > 0)
        {
            for (int i = 0; i < myValuesToSave.size(); i++)
            {
                myArgsList.add(Integer.toString(myValuesToSave.valueAt(i)
                        .getId()));
            }
        }
        myArgsList.add(Integer.toString(propertyID));

        myArgsList.add(productName);
        myArgsList.add(Integer.toString(dataID));
        myArgsList.add(Integer.toString(productID));
        if (myValuesToSave.size() > 0)
        {
            for (int i = 0; i < myValuesToSave.size(); i++)
            {
                myArgsList.add(Integer.toString(myValuesToSave.valueAt(i)
                        .getId()));
            }
        }
        myArgsList.add(Integer.toString(propertyID));
    	myArgsList.add(Integer.toString(propertyID));
    	myArgsList.add(Integer.toString(dataID));
    	
    	return myArgsList.toArray(new String[myArgsList.size()]);
    }

    private void changeVisibility()
    {
    	if (actualAction == kMenuSelection)
    	{
    		myMenuContainer.setVisibility(View.VISIBLE);
    		myProductContainer.setVisibility(View.GONE);
        	mySelectionContainer.setVisibility(View.GONE);
    	}
    	else if (actualAction == kProductSelection || actualAction == kLoadingConfiguration)
    	{
    		myMenuContainer.setVisibility(View.GONE);
    		myProductContainer.setVisibility(View.VISIBLE);
        	mySelectionContainer.setVisibility(View.GONE);
        	
        	// These two screens add a fresh list to the product container, so the old list is
        	// removed here.
        	myProductContainer.removeAllViews();
    	}
    	else if (actualAction == kValueSelection || actualAction == kSummary)
    	{
    		myMenuContainer.setVisibility(View.GONE);
    		myProductContainer.setVisibility(View.GONE);
        	mySelectionContainer.setVisibility(View.VISIBLE);
        	
        	// The summary uses its own action row and price field, so the step's button row and
        	// step price are hidden; a step screen reverses this.
        	if (actualAction == kSummary)
        	{
        		mySummaryActionContainer.setVisibility(View.VISIBLE);
        		mySelectionContainer.findViewById(R.id.product_configurator_buttonContainer).setVisibility(View.GONE);
                mySelectionContainer.findViewById(R.id.product_configurator_price).setVisibility(View.GONE);
        	}
        	else
        	{
        		mySummaryActionContainer.setVisibility(View.GONE);
                mySelectionContainer.findViewById(R.id.product_configurator_buttonContainer).setVisibility(View.VISIBLE);
        		mySelectionContainer.findViewById(R.id.product_configurator_price).setVisibility(View.VISIBLE);
        	}
    	}
    }

    /* Displays progress spinner or the no connection info while loading data */
    private void showProcessing()
    {
    	// The progress bar and the no-connection text may be missing from the layout, hence the
    	// null checks.
    	final ProgressBar mProgressBar = (ProgressBar)mContentView.findViewById(R.id.product_configurator_listProgress);
        final TextView mNoInternetConnectionTextView = (TextView)mContentView.findViewById(R.id.product_configurator_listNoConnectionText);

        if (PAReachabilityHelper.isConnected(getActivity().getApplicationContext()))
        {
            // Device is connected
            if (mProgressBar != null)
            {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            if (mNoInternetConnectionTextView != null)
            {
                mNoInternetConnectionTextView.setVisibility(View.GONE);
            }
        }
        else
        {
            // Device is not connected to the internet
            if (mProgressBar != null)
            {
                mProgressBar.setVisibility(View.GONE);
            }

            if (mNoInternetConnectionTextView != null)
            {
                mNoInternetConnectionTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    /* Hides Progress Spinner */
    private void hideProcessing()
    {
    	final ProgressBar mProgressBar = (ProgressBar)mContentView.findViewById(R.id.product_configurator_listProgress);
        final TextView mNoInternetConnectionTextView = (TextView)mContentView.findViewById(R.id.product_configurator_listNoConnectionText);
        
        if (mProgressBar != null)
        {
            mProgressBar.setVisibility(View.GONE);
        }

        if (mNoInternetConnectionTextView != null)
        {
            mNoInternetConnectionTextView.setVisibility(View.GONE);
        }
    }
    
    /* Delete temp data from database */
    private void deleteAll(boolean deleteAll)
    {
    	// true clears every stored selection of the working entry; false clears only the rows of
    	// steps whose stepNumber is the current step's or higher, keeping earlier steps.
    	// getSavedProductsID returns 0 when no entry named productName exists.
    	if (deleteAll)
    	{
    		// Delete all data
	    	String[] deletionArgs = new String[]{
	    			Integer.toString(dataID),
	    			Integer.toString(getSavedProductsID(productName))
	    	};
	    	CompanyInfoApplication.companyInfoDatabase
	        .delete(
	            "SavedInformation",
	            "SavedInformation.dataID = ? "
	            + " AND SavedInformation.savedProductID = ? ;",
	                deletionArgs);
    	}
    	else
    	{
    		// Delete all from this step forward
	    	String[] deletionArgs = new String[]{
	    			Integer.toString(dataID),
	    			Integer.toString(getSavedProductsID(productName)),
	    			Integer.toString(dataID),
	    			Integer.toString(productID),
	    			Integer.toString(steps.get(actualStep).getStepNumber())
	    	};
	    	CompanyInfoApplication.companyInfoDatabase
	        .delete(
	            "SavedInformation",
	            "SavedInformation.dataID = ? "
	            + " AND SavedInformation.savedProductID = ? "
	            + " AND SavedInformation.stepID IN ( SELECT StepItem._id FROM StepItem WHERE StepItem.dataID = ? "
	                + " AND StepItem.productID = ? " + " AND StepItem.stepNumber >= ? )" + " ;",
	                deletionArgs);
    	}
    }
    
    private void prepareProductTemp(int productID)
    {
    	// INSERT OR REPLACE with a fixed _id of 0 keeps one working row with that id, which any
    	// earlier one is replaced by and which now points at the given productID and dataID;
    	// callers then clear or refill its SavedInformation rows.
    	String[] insertArgs = new String[]{
	    		Integer.toString(0),
	    		kWorkingProduct,
	    		Integer.toString(productID),
	    		Integer.toString(dataID)
	    };
    	CompanyInfoApplication.companyInfoDatabase
        .execSQL(
            "INSERT OR REPLACE INTO SavedProductItem"
            + " ( _id, name, productID, dataID )" + " VALUES" + " ( ?, ?, ?, ?)", insertArgs);
    }
    
    /* Get steps for current product */
    private void getSteps()
    {
    	// Both are cleared because stepArray holds positions in steps, and those positions change
    	// with the product.
    	steps.clear();
        stepArray.clear();
    	String[] stepArgs = new String[]{
	    		Integer.toString(productID),
	    		Integer.toString(dataID)
	    	};
    	
    	// Ordered by stepNumber; positions in this list are what actualStep and stepArray use.
    	Cursor stepCursor = CompanyInfoApplication.companyInfoDatabase
                .query("StepItem", StepItemDBHelper.kAllColumns,
                        "productID = ? AND dataID = ? ", stepArgs, null, null,
                        "stepNumber");
    	if (stepCursor != null && stepCursor.moveToFirst())
        {
            while (!stepCursor.isAfterLast())
            {
            	StepItem step = new StepItem(
                        stepCursor.getInt(0),
                        stepCursor.getInt(1),
                        stepCursor.getInt(2),
                        stepCursor.getInt(3),
                        stepCursor.getString(4),
                        stepCursor.getInt(5),
                        stepCursor.getString(6),
                        stepCursor.getString(7));
                steps.add(step);
                
                stepCursor.moveToNext();
            }
        }
        stepCursor.close();
    }
    
    private void nextStep(boolean successful)
    {
    	// Save last valid step
    	if (successful)
    	{
    		// Only a step finished with OK becomes the predecessor of the one that follows.
    		lastGoodStep = actualStep;
    	}
    	
    	// Go to next step
    	if (actualStep < steps.size())
		{
			// Capped at steps.size(), the summary position.
			actualStep++;
		}
    	
    	// Example: OK on step 0 gives lastGoodStep 0, actualStep 1 and stepArray[1] = 0; if step 1
    	// is then skipped as empty, nextStep(false) gives actualStep 2 and stepArray[2] = 0.
    	stepArray.put(actualStep, lastGoodStep); // Save next step
    	
    	// Check if we reached end of step information
    	if (actualStep <= steps.size() - 1)
        {
			// Clear saved fields
    		myValuesToSave.clear();
            
    		// Create new layout
            createStepLayout();
        } 
        else //Show summary
        {
        	// Create new layout
        	createSummaryLayout(false);
        }
    }
    
    /* Check if all values are selected
     * If yes -> enable button 
     */
    private void checkButton(Button myButton, boolean fromLayoutCreation)
    {
    	// Check if there are no 0 values
    	if (myCheckArray.indexOfValue(0) < 0)
        {
        	// Every property holds a non-zero count in myCheckArray; a property with no entry does
        	// not block, and an empty array enables the button. Unless this call comes from
        	// building the layout, the price is recomputed: productPrice restarts from the total
        	// stored after lastGoodStep, and calculatePrice adds this step.
        	if (!fromLayoutCreation)
        	{
        		// Example: a total of 100 after the previous step and selections priced 20 under
        		// '+(SUM_PRICE)' give 120. With lastGoodStep -1, or with no stored record, the
        		// lookup throws and the base becomes 0.
        		try
        		{
        			// Set price for step
        			productPrice = myStepSums.get(steps.get(lastGoodStep).getId()).getProductPrice();
        		}
        		catch (Exception e)
        		{
        			productPrice = 0;
        		}
            	
            	calculatePrice(false, -1);
        	}
        	
            // Enable button
        	myButton.setEnabled(true);
        }
        else
        {
        	// Disable button
        	myButton.setEnabled(false);
        }
    }
    
    /* Add default value to list if needed */
    private ArrayList<ValueItem> checkForExtraValue(ArrayList<ValueItem> checkList, int propertyID, boolean isRefValue)
    {
    	// Copies the values and appends a placeholder with id -1, named by STR_ChooseValue, when
    	// nothing is selected for the property, and always for a reference-value property. The
    	// spinner then starts on the placeholder, and onItemSelected ignores it by name.
    	ArrayList<ValueItem> myArrayList = new ArrayList<ValueItem>();
    	for (ValueItem value : checkList)
    	{
    		myArrayList.add(value);
    	}
    	
    	if ((mySelectedValues.size() == 0 && myValuesToSave.get(propertyID) == null) || isRefValue)
		{
    		myArrayList.add(new ValueItem(-1, dataID, -1, StringResource.getStringValue("STR_ChooseValue", getActivity()), 0, 0, 0, 0, "", ""));
		}
    	
    	return myArrayList;
    }
    
    private void clearVariables()
    {
    	idContainerCounter = 10;
        idElementCounter = 10000;
        actualEditText = -1;
        myCheckArray = new SparseIntArray();
    }

	/* Database handling */
    private void saveStepSelection()
    {
    	// Writes one SavedInformation row per pending value, tagged with the working entry's id
    	// and the current step's id. The value's name is stored as selectedValue, so a typed
    	// number is saved as the text entered; callers delete the step's old rows first.
    	ValueItem myValue;
    	ContentValues myContentValues = new ContentValues();
        for (int i = 0; i < myValuesToSave.size(); i++)
        {
        	myValue = myValuesToSave.valueAt(i);
        	myContentValues.put("dataID", dataID);
        	myContentValues.put("savedProductID", getSavedProductsID(productName));
        	myContentValues.put("propertyID", myValue.getPropertyID());
        	myContentValues.put("valueID", myValue.getId());
        	myContentValues.put("stepID", steps.get(actualStep).getId());
            myContentValues.put("selectedValue", myValue.getName());
        	myContentValues.put("selectedPrice", myValue.getPrice());
        	CompanyInfoApplication.companyInfoDatabase.insert("SavedInformation", null, myContentValues);
        }
    }
    
    private int getSavedProductsID(String productName)
    {
    	// Returns 0 when no row matches. The working entry itself has _id 0, so 0 alone does not
    	// tell the two cases apart.
    	int ID = 0;
    	
    	// Get the ID from the SavedProductItem -> will be used to mark data
    	String[] myArgs = new String[]{
	    		productName,
	    		Integer.toString(dataID)
	    	};
    	Cursor myCursor = CompanyInfoApplication.companyInfoDatabase.rawQuery("SELECT SavedProductItem._id FROM SavedProductItem WHERE SavedProductItem.name = ? "
    	+ " AND SavedProductItem.dataID = ? ", myArgs);
    	if (myCursor != null && myCursor.moveToFirst())
		{
    		myCursor.moveToFirst();
    		ID = myCursor.getInt(0);
		}
    	myCursor.close();
    	
    	return ID;
    }
    
    /* Rebuild the step layout with the current selections */
    private void refresh()
    {
    	// The builders rebuild the counts, but myValuesToSave is kept, so pending choices go into
    	// the property query of the rebuilt step and preselect their controls.
    	myCheckArray.clear();
    	createStepLayout();
    }
    
    /* Restart the layout from the top*/
    public void newProduct()
    {
    	// Returns to the state before the first step, where nextStep will move actualStep to 0;
    	// price records and the running total are cleared, and the name goes back to the working
    	// entry.
    	actualStep = -1;
        productName = kWorkingProduct;
        productPrice = 0;
        myStepSums.clear();
    }
    
    /* Calculates the price for the step, product */
    private void calculatePrice(boolean isLoadProduct, int temporaryStep)
    {
    	// Computes one step's price from its formula and applies it to productPrice. isLoadProduct
    	// uses temporaryStep instead of actualStep, which is how a loaded product's prices are
    	// rebuilt. The result, the step sum plus the total after the step, is stored in myStepSums
    	// under the step id and shown by setProductPrice.
    	int myActualStep = actualStep;
    	if (isLoadProduct)
    	{
    		myActualStep = temporaryStep;
    	}
    	
    	// Get price formula for current step
    	String[] myFormulaArgs = new String[]{ Integer.toString(dataID), Integer.toString(steps.get(myActualStep).getId()) };
    	// Finds the step's formula through StepItem.formulaID. When a step has no formula, the
    	// record it stores has price and total both 0, and productPrice is left unchanged.
    	final Cursor formulaCursor = CompanyInfoApplication.companyInfoDatabase
                .rawQuery(
                        "SELECT FormulaItem.formula"
                        + " FROM FormulaItem, StepItem"
                        + " WHERE FormulaItem.dataID = ? "
                        + " AND FormulaItem._id = StepItem.formulaID"
                        + " AND StepItem.dataID = FormulaItem.dataID"
                        + " AND StepItem._id = ? ",
                        myFormulaArgs);

        String myFormula = null;
        StepPriceItem myPriceItem = new StepPriceItem();
        if (formulaCursor != null && formulaCursor.moveToFirst())
        {
            myFormula = formulaCursor.getString(0);
        }
        formulaCursor.close();
        
        if (myFormula != null)
        {
        	try
        	{
        		// A formula of '(SUM_PRICE)', with an optional leading + - * or / and in any
        		// letter case, makes the step sum the sum of value prices. The prices come from
        		// the pending values when there are any, and otherwise from the rows stored for
        		// the step.
        		if (myFormula.toUpperCase(Locale.getDefault()).matches("[\\+\\-\\*\\/]?\\(SUM_PRICE\\)"))
				{
					if (myValuesToSave.size() > 0)
					{
						for (int i = 0 ; i < myValuesToSave.size() ; i++)
						{
							myPriceItem.addToPrice(myValuesToSave.valueAt(i).getPrice());
						}
					}
					else
					{
						// No pending values, as when a loaded product is priced: the stored rows
						// for the step's value ids are read, and the price is taken from column 1.
						final String[] mySavedValuesArgs = createArgsForGetSavedInformation(getValueIDsForStep(myActualStep), myActualStep);
						final Cursor savedValuesCursor = CompanyInfoApplication.companyInfoDatabase
                                .rawQuery(
                                        ProductConfiguratorQueries.createGetSavedInformation(getValueIDsForStep(myActualStep).size()),
                                        mySavedValuesArgs);
                        if (savedValuesCursor != null && savedValuesCursor.moveToFirst())
						{
                            while (!savedValuesCursor.isAfterLast())
                            {
                                myPriceItem
                                        .addToPrice(savedValuesCursor
                                                .getDouble(1));
                                savedValuesCursor.moveToNext();
                            }
						}
                        savedValuesCursor.close();
					}
				}
	        	else if (myFormula.toUpperCase(Locale.getDefault()).matches("[\\+\\-\\*\\/]?\\(SUM_VALUE\\)"))
				{
					// '(SUM_VALUE)' adds up the values' names read as numbers, instead of their
					// prices.
					if (myValuesToSave.size() > 0)
					{
						for (int i = 0 ; i < myValuesToSave.size() ; i++)
						{
							// Each value's name must be a plain number such as "2.5" or "2,5". A
							// name that Double.parseDouble rejects throws into the catch below, and
							// the step keeps only the amount added before it.
							myPriceItem.addToPrice(Double.parseDouble(myValuesToSave.valueAt(i).getName().replace(",", ".")));
						}
					}
					else
					{
						// Column 0 of the stored rows holds the selected value text, which is
						// parsed the same way.
						final String[] mySavedValuesArgs = createArgsForGetSavedInformation(getValueIDsForStep(myActualStep), myActualStep);
						final Cursor savedValuesCursor = CompanyInfoApplication.companyInfoDatabase
                                .rawQuery(
                                        ProductConfiguratorQueries.createGetSavedInformation(getValueIDsForStep(myActualStep).size()),
                                        mySavedValuesArgs);
                        if (savedValuesCursor != null && savedValuesCursor.moveToFirst())
						{
                            while (!savedValuesCursor.isAfterLast())
                            {
                                myPriceItem
                                        .addToPrice(Double
                                                .parseDouble(savedValuesCursor
                                                        .getString(0).replace(",", ".")));
                                savedValuesCursor.moveToNext();
                            }
						}
                        savedValuesCursor.close();
					}
				}
	        	else
				{
	        		// Any other formula is an expression over tokens. The leading operator and all
	        		// brackets are removed, so '+(v12*p13)' becomes 'v12*p13', and splitting on
	        		// operators then yields 'v12' and 'p13'.
	        		String tempFormula = myFormula.replaceAll("^[\\+\\-\\*\\/]?|[\\(\\)]", "");
					if (tempFormula.length() > 0)
					{
						String[] myElements = tempFormula.split("[\\+\\-\\*\\/]");
						for (int i = 0 ; i < myElements.length ; i++)
						{
							String myValueForReplace = null;
							// The token's first letter picks the source and the rest is an id: v
							// takes the value's name (its number), p its price, s the sum stored
							// for the step with that id. A suffix that is not an integer throws
							// and is handled by the catch below.
							int myID = Integer.parseInt(myElements[i].substring(1));
							boolean valueFound = false;
							if (myElements[i].toLowerCase(Locale.getDefault()).startsWith("v") || myElements[i].toLowerCase(Locale.getDefault()).startsWith("p"))
							{
								// First check if values are in the current selection
								for (int j = 0 ; j < myValuesToSave.size() ; j++)
								{
									// Pending values are searched first, by value id; the stored
									// rows of the step are the fallback.
									ValueItem myValueItem = myValuesToSave.valueAt(j);
									if (myValueItem.getId() == myID)
									{
										if (myElements[i].toLowerCase(Locale.getDefault()).startsWith("v"))
										{
											myValueForReplace = myValuesToSave.valueAt(j).getName();
											valueFound = true;
										}
										else
										{
											myValueForReplace = Double.toString(myValuesToSave.valueAt(j).getPrice());
											valueFound = true;
										}
										break;
									}
								}
								if (!valueFound)
								{
									List<Integer> myValueIDs = new ArrayList<Integer>();
									myValueIDs.add(myID);
									// Second or last case check database
									if (myElements[i].toLowerCase(Locale.getDefault()).startsWith("v"))
									{
										final String[] mySavedValuesArgs = createArgsForGetSavedInformation(myValueIDs, myActualStep);
										final Cursor savedValuesCursor = CompanyInfoApplication.companyInfoDatabase
	                                            .rawQuery(
	                                                    ProductConfiguratorQueries.createGetSavedInformation(myValueIDs.size()),
	                                                    mySavedValuesArgs);
	                                    if (savedValuesCursor != null && savedValuesCursor.moveToFirst())
										{
	                                        myValueForReplace = savedValuesCursor
	                                                .getString(0);
										}
	                                    savedValuesCursor.close();
									}
									else if (myElements[i].toLowerCase(Locale.getDefault()).startsWith("p"))
									{
										final String[] mySavedValuesArgs = createArgsForGetSavedInformation(myValueIDs, myActualStep);
										final Cursor savedValuesCursor = CompanyInfoApplication.companyInfoDatabase
	                                            .rawQuery(
	                                                    ProductConfiguratorQueries.createGetSavedInformation(myValueIDs.size()),
	                                                    mySavedValuesArgs);
	                                    if (savedValuesCursor != null && savedValuesCursor.moveToFirst())
										{
	                                        myValueForReplace = Double
	                                                .toString(savedValuesCursor
	                                                        .getDouble(1));
										}
	                                    savedValuesCursor.close();
									}
								}
							}
							else if (myElements[i].toLowerCase(Locale.getDefault()).startsWith("s"))
							{
								// The step's own sum, not its running total.
								myValueForReplace = Double.toString(myStepSums.get(myID).getPrice());
							}
							if (myValueForReplace != null && !myValueForReplace.equalsIgnoreCase(""))
							{
								// Word boundaries keep 'v1' from matching inside 'v12'. Example:
								// v12 pending with name '2,5' and p13 stored with price 10 turn
								// 'v12*p13' into '2.5*10.0'. A token whose value was not found
								// stays in place and fails the check below.
								tempFormula = tempFormula.replaceAll("\\b" + myElements[i] + "\\b", myValueForReplace.replace(",", "."));
							}
						}
						// After substitution only numbers, exponents, operators and spaces may
						// remain; anything else throws, and the step sum stays 0.
						if (!tempFormula.matches("[0-9\\.eE\\+\\-\\*\\/\\s]+"))
						{
							throw new NumberFormatException("Invalid formula: " + tempFormula);
						}
						// SQLite evaluates the arithmetic. Two integer literals divide as integers
						// there, so '5/2' gives 2, while '5.0/2' gives 2.5.
						tempFormula = "SELECT " + tempFormula;

						final Cursor myResultCursor = CompanyInfoApplication.companyInfoDatabase
                                .rawQuery(tempFormula, null);
                        if (myResultCursor != null && myResultCursor.moveToFirst())
						{
                            myPriceItem.addToPrice(myResultCursor
                                    .getDouble(0));
						}
                        myResultCursor.close();
					}
				}
				
				// The leading operator applies the step sum to the running total: '+(' adds, '-('
				// subtracts, '*(' multiplies and '/(' divides, skipping a sum of 0. Example: a
				// total of 100 and a sum of 3 under '*(SUM_VALUE)' give 300. A formula without a
				// leading operator leaves the total unchanged.
				if (myFormula.startsWith("+("))
				{
					productPrice = productPrice + myPriceItem.getPrice();
				}
				else if (myFormula.startsWith("-("))
				{
					productPrice = productPrice - myPriceItem.getPrice();
				}
				else if (myFormula.startsWith("*("))
				{
					productPrice = productPrice * myPriceItem.getPrice();
				}
				else if (myFormula.startsWith("/("))
				{
					if (myPriceItem.getPrice() != 0)
					{
						productPrice = productPrice / myPriceItem.getPrice();
					}
				}
        		myPriceItem.setProductPrice(productPrice);
        	}
        	catch (Exception e)
        	{
        		// On any failure the sum keeps what was added before the error, and the total is
        		// recorded unchanged.
        		myPriceItem.addToPrice(0);
        		myPriceItem.setProductPrice(productPrice);
        	}
        }
        myStepSums.put(steps.get(myActualStep).getId(), myPriceItem);
        setProductPrice();
    }
    
    /* Set price for current step */
    private void setProductPrice()
    {
    	// Writes productPrice with two decimals, into the summary's price field on the summary and
    	// into the step price field otherwise. Because && binds tighter than ||, the price always
    	// shows on the summary, and on a step only when showStepPrice is 1 and the price is above
    	// 0; it is cleared when showStepPrice is 0 off the summary, or when the price is 0.
    	// Example: showStepPrice 1 and price -5 on a step match neither branch, so the old text
    	// stays.
    	if (mySelectionContainer != null)
    	{
	    	TextView myPrice;
	    	if (actualAction == kSummary)
	    	{
	    		myPrice = (TextView) mySummaryActionContainer.findViewById(R.id.product_configurator_summaryPrice);
	    	}
	    	else
	    	{
	    		myPrice = (TextView) mySelectionContainer.findViewById(R.id.product_configurator_price);
	    	}
	    	if (myPrice != null)
	    	{
	    		if (myConfigItem.getShowStepPrice() == 1 && productPrice > 0 || actualAction == kSummary)
		    	{
		    		NumberFormat f = NumberFormat.getInstance(Locale.getDefault());
		            if (f instanceof DecimalFormat) 
		            {
		            	// A DecimalFormat built from a pattern uses the default locale's symbols,
		            	// so 1234.5 shows as '1234.50' in English and '1234,50' in German.
		            	DecimalFormat myFormat = new DecimalFormat("0.00");
		        		myPrice.setText(String.format(StringResource.getStringValue("STR_ProductPrice", getActivity()), myFormat.format(productPrice)));
		            }
		    	}
		        else if (myConfigItem.getShowStepPrice() == 0 && actualAction != kSummary || productPrice == 0)
		        {
		        	myPrice.setText(null);
		        }
	    	}
    	}
    }
    
    /**
     * Every matching row is read, one ID per value saved for the step.
     */
    private List<Integer> getValueIDsForStep(int stepToUse)
    {
    	List<Integer> myValueIDs = new ArrayList<Integer>();
    	// Looks up the value ids stored for the given step position under the current productName;
    	// calculatePrice passes them on to createGetSavedInformation.
    	String[] searchIDArgs = new String[]{ Integer.toString(dataID), Integer.toString(steps.get(stepToUse).getId()), productName };
    	Cursor myCursor = CompanyInfoApplication.companyInfoDatabase
                .rawQuery(
                        "SELECT SavedInformation.valueID"
                        + " FROM SavedInformation, SavedProductItem"
                        + " WHERE SavedInformation.dataID = ? "
        				+ " AND SavedInformation.stepID = ? "
        				+ " AND SavedInformation.savedProductID = SavedProductItem._id"
        				+ " AND SavedProductItem.dataID = SavedInformation.dataID"
        				+ " AND SavedProductItem.name = ? ",
                        searchIDArgs);
        while (myCursor != null && myCursor.moveToNext())
    	{
    		myValueIDs.add(myCursor.getInt(0));
    	}
        myCursor.close();
        return myValueIDs;
    }
    
    // When jumping from step refresh the sums array for correct jumping
    private void refreshSum()
    {
    	// Keeps only the price records of steps on the chain up to actualStep. i is a step
    	// position used as a key of stepArray (SparseIntArray.get gives 0 for an absent key), and
    	// stepArray.get(i) is that step's predecessor.
    	SparseArray<StepPriceItem> myTempArray = new SparseArray<StepPriceItem>();
        productPrice = 0;
        for (int i = 1; i < stepArray.size(); i++)
        {
        	// Example: with {0:-1, 1:0, 2:1, 3:2} and actualStep 1, i=1 keeps the record of step
        	// 0, i=2 keeps step 1 and takes its stored total as productPrice, and i=3 stops the
        	// loop because its predecessor, 2, lies beyond actualStep.
        	if (stepArray.get(i) <= actualStep)
        	{
        		if (stepArray.get(i) == actualStep)
        		{
        			productPrice = myStepSums.get(steps.get(stepArray.get(i)).getId()).getProductPrice();
        		}
	    		myTempArray.put(steps.get(stepArray.get(i)).getId(), myStepSums.get(steps.get(stepArray.get(i)).getId()));
        	}
        	else
        	{
        		break;
        	}
        }
        // The trimmed copy replaces the old array, so records not copied are gone.
        myStepSums.clear();
        myStepSums = myTempArray;
        
        setProductPrice();
    }

	/**
	 * Price record of one step: price is the step's own sum, built with addToPrice, and
	 * productPrice is the running product total after the step.
	 */
	public static class StepPriceItem
	{
		private double price;
		private double productPrice;
		
		public StepPriceItem()
		{
			price = 0;
		}

		public double getPrice()
		{
			return price;
		}

		public void setPrice(double price)
		{
			this.price = price;
		}

		public double getProductPrice()
		{
			return productPrice;
		}

		public void setProductPrice(double productPrice)
		{
			this.productPrice = productPrice;
		}

		public void addToPrice(double priceToAdd)
		{
			price = price + priceToAdd;
		}
	}
	
	/**
	 * Input filter that refuses every further insertion once the field already holds the allowed
	 * number of decimals.
	 */
	private class DecimalDigitsInputFilter implements InputFilter
	{
		Pattern mPattern;
		
		public DecimalDigitsInputFilter(String format)
		{
			// The decimal count comes from the format after its last '.', so '0.00' gives 2; for a
			// format without '.', substring throws and the count stays 2.
			int digitsAfterZero = 2;
			try
			{
				digitsAfterZero = format.substring(format.lastIndexOf(".")).length() - 1;
			}
			catch (Exception e)
			{}
			// The pattern is checked against the text before the edit and allows one decimal fewer
			// than the format. With 2 decimals, '1.2' still accepts a new character, while '1.23'
			// refuses every further insertion, even one before the separator.
			mPattern = Pattern.compile("^[0-9]{0,}+([\\.|\\,]?[0-9]{0," + (digitsAfterZero - 1) + "})");
		}
		
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
				int dstart, int dend)
		{
			boolean isValid = true;
			Matcher matcher = mPattern.matcher(dest);
			if (!matcher.matches())
			{
				isValid = false;
			}
			// null keeps the edit as typed; an empty string replaces the inserted text with
			// nothing.
			return isValid ? null : "";
		}
	}
	
	private class StartDigitInputFilter implements InputFilter
	{
		Pattern mPattern;
		
		public StartDigitInputFilter()
		{
			// Checks only the inserted text: digits with at most one separator among them, so a
			// minus sign or a letter is refused, while pasting '12.5' or typing '.' is accepted.
			mPattern = Pattern.compile("^[0-9]{0,}+([\\.|\\,]?[0-9]{0,})");
		}
		
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
				int dstart, int dend)
		{
			boolean isValid = true;
			Matcher matcher = mPattern.matcher(source);
			if (!matcher.matches())
			{
				isValid = false;
			}
			return isValid ? null : "";
		}
	}
	
    /* Creators for layout */
    private void createManualSelection(Cursor myCursor, TextView myLabel, final int propertyID, final Button myButton, final LinearLayout myContainer, String format)
    {
    	// Builds a number field for each value row of the property. initialCheck counts the fields
    	// prefilled from stored selections and becomes the property's count, so with none
    	// prefilled the OK button stays disabled until a valid entry is typed.
    	int initialCheck = 0;
    	LinearLayout myContentContainer = new LinearLayout(getActivity());
    	myContentContainer.setId(idContainerCounter);
        myContentContainer.setOrientation(LinearLayout.VERTICAL);
    	myContentContainer.addView(myLabel);
    	
    	LinearLayout.LayoutParams myContainerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	myContainerParams.setMargins(0, PAHelper.dpToPx(2, getActivity()), 0, PAHelper.dpToPx(2, getActivity()));
    	myContentContainer.setLayoutParams(myContainerParams);
    	if (myCursor != null && myCursor.moveToFirst())
        {
    		// Limits changed by rules for the pending values override the value's own max and min
    		// (columns 6 and 7 of the first value row), and those limits then apply to every field
    		// of the property.
    		String[] myMaxAndMinArgs = createArgsForGetMaxAndMinNegative(propertyID);
    		Cursor myMaxAndMinCursor = CompanyInfoApplication.companyInfoDatabase
                    .rawQuery(
                            ProductConfiguratorQueries.createGetMaxAndMinNegativ(myValuesToSave.size()),
                            myMaxAndMinArgs);
        	
        	double tempMax = myCursor.getDouble(6);
            double tempMin = myCursor.getDouble(7);
            if (myMaxAndMinCursor != null && myMaxAndMinCursor.moveToFirst())
        	{
        		tempMax = myMaxAndMinCursor.getDouble(0);
        		tempMin = myMaxAndMinCursor.getDouble(1);
        	}
            myMaxAndMinCursor.close();
        	
        	final double max = tempMax;
        	final double min = tempMin;
        	
        	// The range is shown only when max is above 0; createStepLayout appends the property's
        	// unit together with the closing bracket.
        	if (max > 0)
        	{
	        	NumberFormat f = NumberFormat.getInstance(Locale.getDefault());
	            if (f instanceof DecimalFormat) 
	            {
	            	DecimalFormat myFormat = new DecimalFormat(format.replace("#", "0"));
	    		    myLabel.setText(myLabel.getText() + " (" + myFormat.format(min) + " - " + myFormat.format(max));
	            }
        	}
            
            while (!myCursor.isAfterLast())
            {
            	final EditText myText = new EditText(getActivity());
            	myText.setId(idElementCounter);
            	// The value id as plain tag lets a reference spinner find this field with
            	// findViewWithTag; the format goes into a keyed tag for checkForCompletion.
            	myText.setTag(myCursor.getInt(0));

            	myText.setTag(R.id.product_configurator_formula, format);
            	// A one-character format such as '#' allows whole numbers only; longer formats
            	// allow decimals.
            	if (format.length() == 1)
            	{
            		myText.setInputType(InputType.TYPE_CLASS_NUMBER);
            	}
            	else if (format.length() > 1)
            	{
            		myText.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
            	}
            	final String[] manualValueArgs = new String[] {
                		productName, 
                		Integer.toString(dataID),
                		Integer.toString(dataID),
                		Integer.toString(propertyID),
                		Integer.toString(myCursor.getInt(0))
                		};
    	    	Cursor manualValueCursor = CompanyInfoApplication.companyInfoDatabase
                        .rawQuery(
                                "SELECT SavedInformation.selectedValue FROM SavedProductItem, SavedInformation WHERE SavedProductItem.name = ? AND SavedProductItem.dataID = ? "
                                + " AND	SavedProductItem._id = SavedInformation.savedProductID AND SavedInformation.dataID = ? "
                                + " AND	SavedInformation.propertyID = ? AND SavedInformation.valueID = ?",
                                manualValueArgs);
    	    	// A stored entry is shown with the locale separator. It is set before the watcher
    	    	// and filters are attached, so the prefill is neither validated nor filtered.
    	    	if (manualValueCursor != null && manualValueCursor.moveToFirst())
    	    	{
    	    		manualValueCursor.moveToFirst();
    	    		myText.setText(manualValueCursor.getString(0).replace(".", Character.toString(actualSeparator)));
    	    		initialCheck++;
    	    	}
            	final GenericTextWatcher myWatcher = new GenericTextWatcher(myText, min, max, propertyID, myButton, format);
            	myText.addTextChangedListener(myWatcher);
            	
            	if (format.length() > 1)
            	{
            		myText.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(format), new StartDigitInputFilter()});
            	}
            	myText.setOnFocusChangeListener(new OnFocusChangeListener()
                {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus)
                    {
                    	if (!hasFocus)
						{
                    		checkForCompletion(myContainer, min, max, true, myButton, propertyID);
						}
                    	else
                    	{
                    		// Gaining focus records this field, so that checkForCompletion can
                    		// normalize it when focus leaves or Done is pressed.
                    		actualEditText = v.getId();
                    		myTextWatcher = myWatcher;
                    	}
                    }
                });
            	myText.setOnEditorActionListener(new OnEditorActionListener()
            	{

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event)
					{
						if (actionId == EditorInfo.IME_ACTION_DONE)
						{
							checkForCompletion(myContainer, min, max, true, myButton, propertyID);
						}
						return false;
					}
            	});
            	
            	myContentContainer.addView(myText);
            	
            	// Preparation entry for this field. A prefilled field also goes straight into
            	// myValuesToSave with its stored text, so OK writes it again after
            	// deleteAll(false) has removed the step's rows.
            	myValuePreparation.put(idElementCounter, new ValueItem(myCursor.getInt(0), myCursor.getInt(1), myCursor.getInt(2), myCursor.getString(3), 
            			myCursor.getDouble(4), myCursor.getDouble(5), myCursor.getDouble(6), myCursor.getDouble(7), myCursor.getString(8), myCursor.getString(9)));
            	
            	if (manualValueCursor != null && manualValueCursor.moveToFirst())
    	    	{
    	    		manualValueCursor.moveToFirst();
    	    		myValuePreparation.get(idElementCounter).setName(manualValueCursor.getString(0));
    	    		myValuesToSave.put(idElementCounter, myValuePreparation.get(idElementCounter));
    	    	}
    	    	manualValueCursor.close();
    	    	
                idElementCounter++;
                myCursor.moveToNext();
            }
            myCursor.close();
        }
    	
    	myContainer.addView(myContentContainer);
    	myCheckArray.put(propertyID, initialCheck);
    	idContainerCounter++;
    }
    
    private void createMultipleSelection(Cursor myCursor, TextView myLabel, final int propertyID, final Button myButton, final LinearLayout myContainer)
    {
    	// counter starts the property's count at the number of boxes already ticked; each later
    	// tick adds 1 and each untick subtracts 1, so OK is enabled only while at least one box is
    	// ticked.
    	int counter = 0;
    	LinearLayout myContentContainer = new LinearLayout(getActivity());
    	myContentContainer.setId(idContainerCounter);
        myContentContainer.setOrientation(LinearLayout.VERTICAL);
    	myContentContainer.addView(myLabel);
    	
    	LinearLayout.LayoutParams myContainerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	myContainerParams.setMargins(0, PAHelper.dpToPx(2, getActivity()), 0, PAHelper.dpToPx(2, getActivity()));
    	myContentContainer.setLayoutParams(myContainerParams);
    	if (myCursor != null && myCursor.moveToFirst())
        {
            while (!myCursor.isAfterLast())
            {
            	RelativeLayout myCheckBoxLine = new RelativeLayout(getActivity());
            	
            	RelativeLayout.LayoutParams myTextParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            	myTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            	myTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
            	RelativeLayout.LayoutParams myCheckParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            	myCheckParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            	myCheckParams.addRule(RelativeLayout.CENTER_VERTICAL);

            	TextView myCheckBoxTitle = new TextView(getActivity());
            	myCheckBoxTitle.setText(myCursor.getString(3));
            	
            	final CheckBox myCheckBox = new CheckBox(getActivity());
            	myCheckBox.setId(idElementCounter);
            	myCheckBox.setText("");
            	
            	// The box is checked before its listener is attached, so the initial state is not
            	// counted twice; counter supplies the starting count. A tick not stored yet is kept
            	// in myValuesToSave under the box's id.
            	if (myCursor.getString(10) != null // Selected value
            			|| myValuesToSave.get(idElementCounter) != null && myValuesToSave.get(idElementCounter).getId() == myCursor.getInt(0))
        		{
                	myCheckBox.setChecked(true);
        			counter++;
        		}
            	myCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                    	if (isChecked)
                    	{
                    		myValuesToSave.put(buttonView.getId(), myValuePreparation.get(buttonView.getId()));
                    		myCheckArray.put(propertyID, myCheckArray.get(propertyID) + 1);
                    	}
                    	else
                    	{
                    		myValuesToSave.remove(buttonView.getId());
                    		myCheckArray.put(propertyID, myCheckArray.get(propertyID) - 1);
                    	}
                    	checkButton(myButton, false);
                    }
                });
            	
            	myCheckBoxLine.addView(myCheckBoxTitle, myTextParams);
            	myCheckBoxLine.addView(myCheckBox, myCheckParams);
            	
            	// Tapping anywhere on the line toggles the box, which runs the box's change
            	// listener.
            	myCheckBoxLine.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                    	myCheckBox.toggle();
                    }
                });
            	
            	// Touch down paints the theme's mark colour and touch up restores the list
            	// selector; returning false lets the click go on to the line.
            	myCheckBoxLine.setOnTouchListener(new OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                    	if (event.getAction() == MotionEvent.ACTION_DOWN)
                    	{
                    		v.setBackgroundColor(CompanyInfoApplication.getAppThemeConfiguration().getMarkColor());
                    	}
                    	else if (event.getAction() == MotionEvent.ACTION_UP)
                    	{
                    		LayoutHelper.setStateSelectorListDrawable(v);
                    	}
                    	return false;
                    }
                });
            	
            	myContentContainer.addView(myCheckBoxLine);
            	
            	// Stored after the listener is attached but before any tick can happen, so the
            	// listener finds the entry under the box's id.
            	myValuePreparation.put(idElementCounter, new ValueItem(myCursor.getInt(0), myCursor.getInt(1), myCursor.getInt(2), myCursor.getString(3), 
            			myCursor.getDouble(4), myCursor.getDouble(5), myCursor.getDouble(6), myCursor.getDouble(7), myCursor.getString(8), myCursor.getString(9)));
            	
            	// Selections already stored become pending again, so OK writes them back after the
            	// step's rows are deleted.
            	if (myCursor.getString(10) != null) // Selected value
        		{
            		myValuesToSave.put(idElementCounter, myValuePreparation.get(idElementCounter));
        		}
            	
            	idElementCounter++;
            	
                myCursor.moveToNext();
            }
            myCursor.close();
        }
    	
    	myContainer.addView(myContentContainer);
    	myCheckArray.put(propertyID, counter);
    	idContainerCounter++;
    }
    
    private void createSingleSelection(Cursor myCursor, TextView myLabel, final int propertyID, final Button myButton, boolean isSingle, final LinearLayout myContainer, String refValueID, String format)
    {
    	// Shows the property's values either as an inline list (isSingle) or as a spinner. The
    	// starting selection is the stored one, replaced by a pending value for the property when
    	// there is one, and the property counts as complete from the start when a selection
    	// exists.
    	mySelectedValues = new ArrayList<ValueItem>();
    	
    	int initialCheck = 0;
    	ArrayList<ValueItem> values = new ArrayList<ValueItem>();
        LinearLayout myContentContainer = new LinearLayout(getActivity());
        myContentContainer.setId(idContainerCounter);
        myContentContainer.setOrientation(LinearLayout.VERTICAL);
        
        LinearLayout.LayoutParams myContainerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	myContainerParams.setMargins(0, PAHelper.dpToPx(2, getActivity()), 0, PAHelper.dpToPx(2, getActivity()));
    	myContentContainer.setLayoutParams(myContainerParams);
    	
    	if (myCursor != null && myCursor.moveToFirst())
        {
            while (!myCursor.isAfterLast())
            {
            	// Value names are shown with ',' turned into the locale separator.
            	final ValueItem value = new ValueItem(myCursor.getInt(0), myCursor.getInt(1), myCursor.getInt(2), 
            			myCursor.getString(3).replace(",", Character.toString(actualSeparator)), myCursor.getDouble(4), 
            			myCursor.getDouble(5), myCursor.getDouble(6), myCursor.getDouble(7), myCursor.getString(8), myCursor.getString(9));

            	// If any value is saved and selected add it to selected value list
            	if (myCursor.getString(10) != null) 
        		{
            		mySelectedValues.add(value);
        		}
            	
            	values.add(value);
            	
            	myCursor.moveToNext();
            }
            myCursor.close();
        }
    	
    	if (mySelectedValues.size() == 0 && myValuesToSave.get(propertyID) != null) // Selected value from a step before
		{
    		mySelectedValues.add(myValuesToSave.get(propertyID));
		}
    	else if (mySelectedValues.size() > 0 && myValuesToSave.get(propertyID) != null) // Selected value from a step before and one from this step
		{
    		mySelectedValues.clear();
    		mySelectedValues.add(myValuesToSave.get(propertyID));
		}
    	
    	if (mySelectedValues.size() > 0)
		{
			initialCheck = 1;
		}
    	
    	if (isSingle)
        {
        	final ListView myListView = new ListView(getActivity());
        	myListView.setId(idElementCounter);

        	// The label is a header that cannot be selected, so list positions are one higher than
        	// adapter positions.
        	myListView.addHeaderView(myLabel, null, false);
        	
        	final ArrayAdapter<ValueItem> myAdapter = new ArrayAdapter<ValueItem>(getActivity(), R.layout.row_pc_single_select, values);
            myListView.setAdapter(myAdapter);
            myListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            myListView.setDividerHeight(0);
            if (mySelectedValues.size() > 0)
    		{
            	// +1 skips the header. The selection is also put back into myValuesToSave, so OK
            	// writes it again.
            	myListView.setItemChecked(myAdapter.getPosition(mySelectedValues.get(0)) + 1, true);
            	myValuesToSave.put(mySelectedValues.get(0).getPropertyID(), mySelectedValues.get(0));
    		}
            
            myListView.setOnItemClickListener(new OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                	// getItemAtPosition counts the header, so the clicked position maps to its
                	// value.
                	myValuesToSave.put(propertyID, (ValueItem) parent.getItemAtPosition(position));
                	myCheckArray.put(propertyID, 1);
                	
                	checkButton(myButton, false);
                }
            });
            
            // The list sits inside the step's ScrollView, so its own scrolling is turned off and
            // its container is made tall enough to show every row.
            disableScrolling(myListView);
            PAHelper.disableOverscroll(myListView);
            LinearLayout.LayoutParams myListContainerParams = (LinearLayout.LayoutParams) myContentContainer.getLayoutParams();
            myListContainerParams.height = LayoutHelper.calculateHeight(myListView, myAdapter, myLabel);
            
            myContentContainer.addView(myListView);
        }
        else
        {
        	boolean isRefValueTemp = false;
        	String[] myRefValuesStringTemp = null;
        	
        	if (refValueID != null && !refValueID.equals(""))
        	{
        		// A reference-value property counts as complete from the start, whatever is
        		// chosen.
        		initialCheck = 1;
        		myRefValuesStringTemp = refValueID.split(";");
        		isRefValueTemp = true;
        	}
        	final boolean isRefValue = isRefValueTemp;
        	final String[] myRefValuesString = myRefValuesStringTemp;
        	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        	
        	// The placeholder is added when needed; as the last entry, it is what
        	// setSelection(count - 1) shows when nothing is selected.
        	values = checkForExtraValue(values, propertyID, isRefValue);
        	final ArrayAdapter<ValueItem> myAdapter = new ArrayAdapter<ValueItem>(getActivity(), android.R.layout.simple_spinner_item, values);
            myAdapter.setDropDownViewResource(R.layout.row_pc_single_select);
            
            final Spinner mySpinner = new Spinner(getActivity());
            mySpinner.setId(idElementCounter);
            mySpinner.setLayoutParams(layoutParams);
            mySpinner.setAdapter(myAdapter);
            
            if (mySelectedValues.size() > 0 && !isRefValue)
            {
            	// getPosition matches with equals; when that fails, the value is searched for by
            	// id instead, since the pending value can be an object from an earlier build.
            	if (myAdapter.getPosition(mySelectedValues.get(0)) != -1)
                {
                	mySpinner.setSelection(myAdapter.getPosition(mySelectedValues.get(0)));
                	myValuesToSave.put(mySelectedValues.get(0).getPropertyID(), mySelectedValues.get(0));
                }
                else // Check if selected value from a step before is in the spinner
                {
                	// The inner break leaves only the inner loop, so with several matches the last
                	// matching position is selected.
                	for (int i = 0 ; i < mySpinner.getCount() ; i++)
                	{
                		for (int j = 0 ; j < mySelectedValues.size() ; j++)
                    	{
                			if (((ValueItem) mySpinner.getItemAtPosition(i)).getId() == mySelectedValues.get(j).getId())
                    		{
                    			mySpinner.setSelection(i);
                    			break;
                    		}
                    	}
                	}
                }
            }
            else
            {
            	// Nothing selected, or a reference property: the spinner starts on the last entry.
            	mySpinner.setSelection(mySpinner.getCount() - 1);
            }

            mySpinner.setOnItemSelectedListener(new ProductConfiguratorOnItemSelectedListenerWrapper(new OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
            		final ValueItem myValueItem = (ValueItem) parent.getItemAtPosition(position);
                	// The placeholder is recognised by its name and ignored.
                	if (!myValueItem.getName().equals(StringResource.getStringValue("STR_ChooseValue", getActivity())))
                	{
	                	if (!isRefValue)
	                	{
	                		// A new choice invalidates the stored rows of this step and all later
	                		// ones; the choice becomes pending, and the step is rebuilt so that
	                		// properties and values depending on it are updated.
	                		deleteAll(false);
	                		myValuesToSave.put(propertyID, myValueItem);
		                	myCheckArray.put(propertyID, 1);
		            		
		            		refresh();
	                	}
		            	else // If value has references other text fields
		            	{
		            		// Reference property: the step is rebuilt first, and because refresh
		            		// refills the same content container, myContainer finds the new fields
		            		// below.
		            		refresh();
		            		
		            		if (myValueItem.getRefValues() != null && !myValueItem.getRefValues().equals("") && myRefValuesString != null)
		            		{
		            			// The selected value's refValues and the property's refValueID are
		            			// both ';'-separated lists paired by position, where id i names
		            			// the field that receives text i. Example: refValueID '31;32' and
		            			// refValues '1,5;2' put '1,5', with the locale separator, into the
		            			// field tagged 31 and '2' into field 32. Setting the text runs
		            			// those fields' watchers, which validate and store them.
		            			String[] myRefValuesValueString = myValueItem.getRefValues().split(";");
		            			for (int i = 0 ; i < myRefValuesValueString.length ; i++)
		            			{
		            				((TextView) myContainer.findViewWithTag(Integer.parseInt(myRefValuesString[i]))).setText(myRefValuesValueString[i].replace(",", Character.toString(actualSeparator)));
		            			}
		            		}
		            	}
                	}
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {
                }
            }));

            myContentContainer.addView(myLabel);
            myContentContainer.addView(mySpinner);
        }
    	
        myContainer.addView(myContentContainer);
        myCheckArray.put(propertyID, initialCheck);
        
        idElementCounter++;
        idContainerCounter++;
    }
    
    private void createDialog()
    {
    	// Save product alert dialog
        mySaveDialog = new Dialog(getActivity(), R.style.PhotoDialog);
        // Three dialogs are built once per view: save (name entry), decision (confirm overwriting
        // an existing name) and rename (the same layout as save). Closing any of them returns to
        // the summary in a matching mode.
        mySaveDialog.setContentView(R.layout.dialog_pc_save);
        final EditText myNameInput = (EditText) mySaveDialog.findViewById(R.id.product_configuration_name_input);
        final Button btnNameOK = (Button) mySaveDialog.findViewById(R.id.product_configuration_name_ok);
        if (btnNameOK != null)
        {
            btnNameOK.setText(StringResource.getStringValue("STR_Save", getActivity()));
            LayoutHelper.setStateSelectorOldChooserButtonDrawable(btnNameOK, getActivity());
            btnNameOK.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                	// If the name is free, it is saved at once and the summary shows as saved. If
                	// it is taken, checkProductName opens the decision dialog and returns false,
                	// and this handler does nothing more.
                	if (myNameInput.length() > 0)
                	{
                		productTempName = myNameInput.getText().toString();

                		boolean checkSave = checkProductName(productTempName);

                		if (checkSave)
                		{
	                		Toast.makeText(getActivity(), StringResource.getStringValue("STR_SaveSuccessful", getActivity()), 
	                		    Toast.LENGTH_LONG).show();

                            mySaveDialog.dismiss();
                			
                			createSummaryLayout(true);
                		}
                	}
                }
            });
        }
        // OK starts disabled; the watcher below enables it only while the name is not empty.
        btnNameOK.setEnabled(false);
        myNameInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            @Override
            public void afterTextChanged(Editable s)
            {
            	if (s != null && !s.toString().equals(""))
            	{
            		btnNameOK.setEnabled(true);
            	}
            	else
            	{
            		btnNameOK.setEnabled(false);
            	}
            }
        });

        final Button btnNameCancel = (Button) mySaveDialog.findViewById(R.id.product_configuration_name_cancel);
        if (btnNameCancel != null)
        {
            btnNameCancel.setText(StringResource.getStringValue("STR_Cancel", getActivity()));
            LayoutHelper.setStateSelectorOldChooserButtonDrawable(btnNameCancel, getActivity());
            btnNameCancel.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                	mySaveDialog.cancel();
                }
            });
        }

        // Cancelling rebuilds the summary as unsaved, which keeps Save available.
        mySaveDialog.setOnCancelListener(new OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                mySaveDialog.dismiss();
                createSummaryLayout(false);
            }
        });

        // The name field is emptied each time the dialog opens.
        mySaveDialog.setOnShowListener(new OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                myNameInput.setText("");
            }
        });
        
        mySaveDialog.setTitle(StringResource.getStringValue("STR_ProductConfigName",
                getActivity().getApplicationContext()));
        mySaveDialog.setOwnerActivity(getActivity());
        
        

    	// Decision alert dialog
        myDecisionDialog = new Dialog(getActivity(), R.style.PhotoDialog);
        myDecisionDialog.setContentView(R.layout.dialog_decision);

        final Button btnDecisionOK = (Button) myDecisionDialog.findViewById(R.id.dialog_decision_ok);
        if (btnDecisionOK != null)
        {
            btnDecisionOK.setText(StringResource.getStringValue("STR_OK", getActivity()));
            LayoutHelper.setStateSelectorOldChooserButtonDrawable(btnDecisionOK, getActivity());
            btnDecisionOK.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                	myDecisionDialog.dismiss();
                	// Confirmed overwrite: saveProduct deletes the existing product of that name
                	// before writing, and its result decides whether the summary shows as saved.
                	if (isSave)
                	{
                		createSummaryLayout(
                		saveProduct(productTempName)); // Check if the save worked -> create summary
                	}
                	else
                	{
                		// Confirmed rename onto an existing name: renameSavedProduct deletes that
                		// other product first.
                		renameSavedProduct(productTempName);
                		
                		createSummaryLayout(true);
                	}
                }
            });
        }

        final Button btnDecisionCancel = (Button) myDecisionDialog.findViewById(R.id.dialog_decision_cancel);
        if (btnDecisionCancel != null)
        {
            btnDecisionCancel.setText(StringResource.getStringValue("STR_Cancel", getActivity()));
            LayoutHelper.setStateSelectorOldChooserButtonDrawable(btnDecisionCancel, getActivity());
            btnDecisionCancel.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                	myDecisionDialog.cancel();
                }
            });
        }

        // Cancelling returns to the summary in the mode the dialog came from: unsaved for a save,
        // saved for a rename.
        myDecisionDialog.setOnCancelListener(new OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                myDecisionDialog.dismiss();
                if (isSave)
            	{
                    createSummaryLayout(false);
            	}
                else
            	{
                    createSummaryLayout(true);
            	}
            }
        });

        myDecisionDialog.setTitle(StringResource.getStringValue("STR_ProductConfigName",
                getActivity().getApplicationContext()));
        myDecisionDialog.setOwnerActivity(getActivity());
        
        

        // Rename product alert dialog
        myRenameDialog = new Dialog(getActivity(), R.style.PhotoDialog);
        myRenameDialog.setContentView(R.layout.dialog_pc_save);
        final EditText myRenameInput = (EditText) myRenameDialog.findViewById(R.id.product_configuration_name_input);
        final Button btnRenameOK = (Button) myRenameDialog.findViewById(R.id.product_configuration_name_ok);
        if (btnRenameOK != null)
        {
            btnRenameOK.setText(StringResource.getStringValue("STR_Rename", getActivity()));
            LayoutHelper.setStateSelectorOldChooserButtonDrawable(btnRenameOK, getActivity());
            btnRenameOK.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                	if (myRenameInput.length() > 0)
                	{
                		// Renaming keeps the summary in saved mode. Renaming to the product's
                		// current name finds that name taken and opens the decision dialog;
                		// renameSavedProduct then sees its own id and deletes nothing.
                		isSave = false;

                		productTempName = myRenameInput.getText().toString();

                		boolean checkSave = checkProductName(productTempName);

                		if (checkSave)
                		{
	                		Toast.makeText(getActivity(), StringResource.getStringValue("STR_SaveSuccessful", getActivity()), 
	                        Toast.LENGTH_SHORT).show();

                		    myRenameDialog.dismiss();

                			createSummaryLayout(true);
                		}
                	}
                }
            });
        }
        myRenameInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            @Override
            public void afterTextChanged(Editable s)
            {
            	if (s != null && !s.toString().equals(""))
            	{
            		btnRenameOK.setEnabled(true);
            	}
            	else
            	{
            		btnRenameOK.setEnabled(false);
            	}
            }
        });

        final Button btnRenameCancel = (Button) myRenameDialog.findViewById(R.id.product_configuration_name_cancel);
        if (btnRenameCancel != null)
        {
            btnRenameCancel.setText(StringResource.getStringValue("STR_Cancel", getActivity()));
            LayoutHelper.setStateSelectorOldChooserButtonDrawable(btnRenameCancel, getActivity());
            btnRenameCancel.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                	myRenameDialog.cancel();
                }
            });
        }

        myRenameDialog.setOnCancelListener(new OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                myRenameDialog.dismiss();
                createSummaryLayout(true);
            }
        });

        // Opens with the current name filled in.
        myRenameDialog.setOnShowListener(new OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                myRenameInput.setText(productTempName);
            }
        });
        
        myRenameDialog.setTitle(StringResource.getStringValue("STR_ProductConfigName",
                getActivity().getApplicationContext()));
        myRenameDialog.setOwnerActivity(getActivity());
    }

    /**
     * Validates one number field after each edit and keeps the field's pending value and its
     * property's count in step with the text; the field edited last decides the count of its
     * property.
     */
    private class GenericTextWatcher implements TextWatcher
    {

        private EditText myText;
        private double min;
        private double max;
        private int propertyID;
        private Button myButton;
        private String format;

        private GenericTextWatcher(EditText myText)
        {
            this.myText = myText;
        }

        private GenericTextWatcher(EditText myText, double min, double max, int propertyID, Button myButton, String format)
        {
            this.myText = myText;
            this.min = min;
            this.max = max;
            this.propertyID = propertyID;
            this.myButton = myButton;
            this.format = format;
        }
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }
        @Override
        public void afterTextChanged(Editable s)
        {
        	// An exception, such as text that is only a separator and cannot be parsed, skips the
        	// rest of the checks, but checkButton still runs below.
        	try
        	{
        		String input = s.toString();
            	
            	if (input != null && input.length() > 0)
            	{
            		// The raw text becomes the value's name, which is what gets stored and priced.
            		myValuePreparation.get(myText.getId()).setName(input.toString());
            		
            		DecimalFormat myFormat = null;
            		if (format != null)
            		{
                    	NumberFormat f = NumberFormat.getInstance(Locale.getDefault());
                        if (f instanceof DecimalFormat) 
                        {
        	            	myFormat = new DecimalFormat(format.replace("#", "0"));
                        }
            		}
            		String myError = null;
            		// The minimum is checked only when it is above 0, the maximum always.
            		if (min > 0 && Double.parseDouble(input.toString().replace(",", ".")) < min)
            		{
            			myError = String.format(StringResource.getStringValue("STR_InfoEditMin", getActivity()), myFormat.format(min));
            		}
            		// Example: max 100 and input '150' set the max error, with 100 formatted in
            		// the field's format, and the property count drops to 0, which disables OK.
            		if (Double.parseDouble(input.toString().replace(",", ".")) > max)
            		{
            			myError = String.format(StringResource.getStringValue("STR_InfoEditMax", getActivity()), myFormat.format(max));
            		}
            		myText.setError(myError);

                	// Check if default symbol is already set
                	if (!Character.toString(actualSeparator).equals("."))
                	{
                		// Need to replace the dot as decimal separator
                		myText.removeTextChangedListener(this);
                		// The watcher removes itself while it rewrites '.' to the locale
                		// separator; otherwise setText would call it again.
                		myText.setText(input.toString().replace(".", Character.toString(actualSeparator)));
                		myText.setSelection(input.length());
                		myText.addTextChangedListener(this);
                	}
            		
            		if (myError != null)
            		{
            			myCheckArray.put(propertyID, 0);
            		}
            		else
            		{
            			myValuesToSave.put(myText.getId(), myValuePreparation.get(myText.getId()));
                        myCheckArray.put(propertyID, 1);
            		}
            	}
            	else
            	{
            		// Empty text removes the pending value and marks the property as incomplete.
            		myValuesToSave.remove(myText.getId());
            		myCheckArray.put(propertyID, 0);
            	}
        	}
        	catch (Exception e)
        	{}
        	
        	checkButton(myButton, false);
        }
    }
    /*
     * Check if the product name is used or not -> if it is used ask user
     * whether to override it
     */
    private boolean checkProductName(String name)
    {
    	// Returns true only when the name was free and the save or rename succeeded. A taken name
    	// instead closes the open dialog and shows the decision dialog with productTempName in its
    	// message, and the write then happens from that dialog.
    	boolean success = false;
    	String[] myCheckNameArgs = new String[] {
                name,
                Integer.toString(dataID)
        };
    	final Cursor myCheckNameCursor = CompanyInfoApplication.companyInfoDatabase
                .rawQuery(
                        "SELECT SavedProductItem._id FROM SavedProductItem WHERE SavedProductItem.name = ? "
                        + " AND SavedProductItem.dataID = ? ",
                myCheckNameArgs);
        if (myCheckNameCursor != null)
        {
            if (myCheckNameCursor.getCount() == 0)
            {
            	if (isSave) // Standart save
            	{
            		success = saveProduct(name);
            	}
            	else
            	{
            		success = renameSavedProduct(name);
            	}
            }
            else
            {
            	// Dismiss all open dialogs
            	if (isSave)
            	{
            		mySaveDialog.dismiss();
            	}
            	else
            	{
            		myRenameDialog.dismiss();
            	}

            	TextView myInfo = (TextView) myDecisionDialog.findViewById(R.id.dialog_decision_info);
            	if (myInfo != null)
            	{
            		myInfo.setText(String.format(StringResource.getStringValue("STR_ProductNameAlreadyExist", getActivity()), productTempName));
            	}
            	myDecisionDialog.show();
            }
        }
        
        return success;
    }
    
    /*
     * Write current SavedProductItem to database -> will be used when saving and
     * overriding
     */
    private boolean saveProduct(String name)
    {
    	// Writes the working entry as a named product: any product with the same name is deleted,
    	// a SavedProductItem row is inserted, its new _id is looked up by name, and every
    	// SavedInformation row of the working entry is copied to it. Any exception returns false
    	// without the success toast.
    	boolean success = false;
    	try
    	{
			// An existing product with this name is removed together with its selections
			if (getSavedProductsID(name) != 0)
			{
				deleteProduct(name);
			}

			// Save SavedProductItem
        	String[] insertArgs = new String[]{
	        		Integer.toString(dataID),
	        		Integer.toString(steps.get(actualStep - 1).getId()),
	        		Integer.toString(productID),
	        		name
	        	};
        	// lastStepID is the step before actualStep. On the summary actualStep is steps.size(),
        	// so with 4 steps it is the id of step 3; with actualStep 0 the lookup throws and the
        	// save fails.
        	CompanyInfoApplication.companyInfoDatabase
            .execSQL(
                "INSERT OR REPLACE INTO SavedProductItem"
                + " ( dataID, lastStepID, productID, name )"
                + " VALUES"
                + " ( ?, ?, ?, ?);", insertArgs);
        	
        	// The new row is found again by name, which needs names to be unique within dataID;
        	// the deletion above provides that.
        	int lastInsertID = getSavedProductsID(name);
        	savedProductID = lastInsertID;
        	
        	// Copy all informations
            String[] myInformationArgs = new String[]{
            		Integer.toString(lastInsertID), 
            		Integer.toString(dataID), 
            		productName, 
            		Integer.toString(dataID), 
            		Integer.toString(productID)
            	};
            // The subquery finds the working entry by productName, dataID and productID, and its
            // rows are copied under the new id, leaving the working copy itself unchanged.
            CompanyInfoApplication.companyInfoDatabase
                    .execSQL(
                            "INSERT INTO SavedInformation"
                            + " ( dataID, savedProductID, propertyID, valueID, stepID, selectedValue, selectedPrice )"
                            + " SELECT"
                            + " SavedInformation.dataID, "
                        + " ?"
                        + ", SavedInformation.propertyID, SavedInformation.valueID, SavedInformation.stepID, SavedInformation.selectedValue, SavedInformation.selectedPrice FROM SavedInformation "
                        + " WHERE SavedInformation.dataID = "
                        + " ? "
                        + " AND SavedInformation.savedProductID = "
                        + " ("
                            + " SELECT SavedProductItem._id"
                            + " FROM SavedProductItem"
                            + " WHERE SavedProductItem.name = "
                            + " ? "
                            + " AND SavedProductItem.dataID = "
                            + " ? "
                            + " AND SavedProductItem.productID = " + " ? " + " );",
                                    myInformationArgs);
		}
    	catch (Exception e)
		{
    		success = false;
    		return success;
		}

    	Toast.makeText(getActivity(), StringResource.getStringValue("STR_SaveSuccessful", getActivity()), Toast.LENGTH_LONG).show();
    	
    	success = true;
        return success;
    }
    
    /**
     * Any other product that already has the new name is deleted first. The renamed product is
     * then copied back into the working entry, so the working copy matches it.
     */
    private boolean renameSavedProduct(String name)
    {
    	// Deletes the product that currently holds the name when it is not this one. The row
    	// itself is then renamed by savedProductID, using productTempName, which callers set to
    	// name.
    	if (getSavedProductsID(name) != savedProductID)
    	{
    		deleteProduct(name);
    	}
    	String[] myRenameArgs = new String[]{
	    		productTempName,
	    		Integer.toString(savedProductID)
	    	};
    	CompanyInfoApplication.companyInfoDatabase
        .execSQL(
        	"UPDATE SavedProductItem SET name = "
            + " ? "
            + " WHERE _id = "
            + " ? "
            , myRenameArgs);
    	// The working entry is emptied and refilled from the renamed product, found under its new
    	// name.
    	prepareProductTemp(productID);
    	deleteAll(true);
    	
    	String[] myCopyArgs = new String[] {
    		Integer.toString(0), 
    		Integer.toString(dataID), 
    		productTempName, 
    		Integer.toString(dataID), 
    		Integer.toString(productID)
    	};
    	CompanyInfoApplication.companyInfoDatabase
        .execSQL(
            "INSERT INTO SavedInformation"
            + " ( dataID, savedProductID, propertyID, valueID, stepID, selectedValue, selectedPrice )"
            + " SELECT"
            + " SavedInformation.dataID, " 
				+ " ?"
				+ ", SavedInformation.propertyID, SavedInformation.valueID, SavedInformation.stepID, SavedInformation.selectedValue, SavedInformation.selectedPrice FROM SavedInformation "
				+ " WHERE SavedInformation.dataID = ? "
				+ " AND SavedInformation.savedProductID = "
				+ " ("
					+ " SELECT SavedProductItem._id"
					+ " FROM SavedProductItem"
					+ " WHERE SavedProductItem.name = ? "
					+ " AND SavedProductItem.dataID = ? "
					+ " AND SavedProductItem.productID = ? "
				+ " );",
				myCopyArgs
	        );
        
        // Reports success on every path; failures in the statements above are not caught here.
        return true;
    }
    
    private void deleteProduct(String productName)
    {
    	// Selections are deleted first, while the SavedProductItem row still exists for the id
    	// lookup; then every product row with the name is removed.
    	String[] myDeletionArgs = new String[] {Integer.toString(getSavedProductsID(productName)), Integer.toString(dataID) };
        CompanyInfoApplication.companyInfoDatabase.execSQL("DELETE  FROM SavedInformation WHERE SavedInformation.savedProductID = ? "
        + " AND SavedInformation.dataID = ? ", myDeletionArgs);
        
        myDeletionArgs = new String[] {productName, Integer.toString(dataID) };
        CompanyInfoApplication.companyInfoDatabase.execSQL("DELETE  FROM SavedProductItem WHERE SavedProductItem.name = ? "
        + " AND SavedProductItem.dataID = ? ", myDeletionArgs);
    }
    
    /*
     * Disables scrolling in ListView, because complete content should be inside
     * a ScrollView
     */
    private void disableScrolling(ListView myListToDisable)
    {
    	// Drag moves are consumed, so the list does not scroll by itself, while taps and other
    	// events still reach it and item clicks keep working.
    	myListToDisable.setVerticalScrollBarEnabled(false);
        myListToDisable.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_MOVE)
                {
                    return true;
                }
                return false;
            }
        });
    }
    
    private boolean checkForCompletion(LinearLayout myParent, final double min, final double max, boolean isNotOKButton, final Button myButton, final int propertyID)
    {
    	// Normalizes the focused number field to its format and, on focus loss or Done
    	// (isNotOKButton true), clamps it into min..max. Nothing happens when no field is
    	// recorded, and the method returns true on every path.
    	if (actualEditText > 0)
        {
        	try
        	{
        		EditText myEditTextToCheck = (EditText) myParent.findViewById(actualEditText);
		    	if (myEditTextToCheck != null)
		    	{
		    		if (myEditTextToCheck.getText().length() > 0)
			    	{
		    			Object myTag = myEditTextToCheck.getTag(R.id.product_configurator_formula);
		    			String format = (String) myTag;
		    			if (format != null && format.length() > 0 && myTextWatcher != null)
			    		{
		    				String myTextToCheck = myEditTextToCheck.getText().toString().replace(",", ".");
		    				// Text that already has exactly the format's number of decimals is
		    				// left alone. That number is the format's length after its last '.',
		    				// so 2 for '0.00', or the whole length when there is no '.', so 1 for
		    				// '#'.
		    				if (!myTextToCheck.matches("[0-9]+\\.[0-9]{" + (format.length() - (format.lastIndexOf(".") + 1)) + "}"))
		    				{
		    					DecimalFormat myFormat = null;
		    					NumberFormat f = NumberFormat.getInstance(Locale.getDefault());
		    			        if (f instanceof DecimalFormat) 
		    			        {
		    			        	myFormat = new DecimalFormat(format.replace("#", "0"));
		    			        }
		    					// Padding example with format '0.00': '7' becomes '7.' and then
		    					// '7.00', while '12.5' already has the format's length and is left
		    					// for DecimalFormat to complete.
		    					if (myTextToCheck.lastIndexOf(".") == -1)
		    					{
		    						myTextToCheck += ".";
		    					}
		    					while (myTextToCheck.length() < format.length())
		    					{
		    						myTextToCheck += "0";
		    					}
		    					if (isNotOKButton)
				    			{
		    						// Out-of-range input is replaced by the limit and counted as
		    						// valid: with max 100, '150' becomes '100.0', which is then
		    						// formatted as '100.00'.
		    						if (Double.parseDouble(myTextToCheck) < min)
		    						{
		    							myTextToCheck = Double.toString(min);
		    							myEditTextToCheck.setError(null);
		    							myCheckArray.put(propertyID, 1);
		    						}
		    						else if (Double.parseDouble(myTextToCheck) > max)
		    						{
		    							myTextToCheck = Double.toString(max);
		    							myEditTextToCheck.setError(null);
		    							myCheckArray.put(propertyID, 1);
		    						}
		    						while (myTextToCheck.length() < format.length())
		    						{
		    							myTextToCheck += "0";
		    						}
				    			}
		    					// The result carries the locale's decimal symbol and becomes both
		    					// the value's name and the pending value; the watcher is detached
		    					// around setText so this write is not validated again.
		    					if (myFormat != null)
		    					{
		    						myTextToCheck = myFormat.format(Double.parseDouble(myTextToCheck));
		    					}
		    					myEditTextToCheck.removeTextChangedListener(myTextWatcher);
		    					myEditTextToCheck.setText(myTextToCheck);
		    					myValuePreparation.get(actualEditText).setName(myTextToCheck);
	                			myValuesToSave.put(actualEditText, myValuePreparation.get(actualEditText));
				    			myEditTextToCheck.addTextChangedListener(myTextWatcher);
				    			
				    			// Only the focus and Done paths recheck the button; the OK button
				    			// handler moves on by itself.
				    			if (isNotOKButton)
				    			{
					    			checkButton(myButton, false);
				    			}
		    				}
			    		}
			    	}
		    	}
        	}
        	catch (Exception e)
        	{}
        	// Reset after each check, so the field is normalized only once for each time it gains
        	// focus.
        	actualEditText = -1;
        	myTextWatcher = null;
        }
    	return true;
    }
    
    /**
     * Adds the header block to viewToAdd: on a step, a progress bar, the step image and the info
     * text; on the summary, the bold summary headline. Callers clear the container first, so the
     * block ends up at the top.
     */
    private void refreshDescription(boolean showSummary, LinearLayout viewToAdd)
	{
		// Create description
    	LinearLayout myDescriptionContainer = new LinearLayout(getActivity());
    	myDescriptionContainer.setOrientation(LinearLayout.VERTICAL);
    	LinearLayout.LayoutParams myContainerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	myDescriptionContainer.setLayoutParams(myContainerParams);
    	
    	if (!showSummary)
    	{
    		ProgressBar myProgressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
        	myProgressBar.setMax(steps.size());
        	// The bar shows the step's stepNumber against the number of steps in the product.
        	myProgressBar.setProgress(steps.get(actualStep).getStepNumber());
        	myProgressBar.setPadding(0, PAHelper.dpToPx(5, getActivity()), 0, PAHelper.dpToPx(5, getActivity()));
        	
        	myDescriptionContainer.addView(myProgressBar);
    	}
    	
    	RelativeLayout myDescriptionContentLayout = new RelativeLayout(getActivity());
    	myDescriptionContentLayout.setPadding(0, PAHelper.dpToPx(5, getActivity()), 0, PAHelper.dpToPx(10, getActivity()));
    	RelativeLayout.LayoutParams myDescriptionContentParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	myDescriptionContentLayout.setLayoutParams(myDescriptionContentParams);
    	
    	TextView myTextView = new TextView(getActivity());
    	if (actualStep >= 0 && !showSummary)
    	{
    		ViewGroup.LayoutParams myImageParams = new ViewGroup.LayoutParams(PAHelper.dpToPx(50, getActivity()), PAHelper.dpToPx(50, getActivity()));
    		ImageView imgView = new ImageView(getActivity());
    		imgView.setId(R.id.product_configurator_step_image);
    		imgView.setLayoutParams(myImageParams);
    		// The image loader uses this tag to find the ImageView when the download finishes.
    		imgView.setTag(String.format("Image_%d", steps.get(actualStep).getId()));
    		
    		if (steps.get(actualStep).getImage() != null && !steps.get(actualStep).getImage().equalsIgnoreCase("") )
    		{
    			// Prepare image download
                final PAImageQueueItem queueItem = new PAImageQueueItem();

                queueItem.setImageURL(steps.get(actualStep).getImage());
                
                // The loader searches the description layout for the tag, and the 50 dp size is
                // passed as the resize target.
                getImageLoader(mImageLoader, (View) myDescriptionContentLayout, imgView.getTag().toString(), imgView.getLayoutParams().width, imgView.getLayoutParams().height).addImageQueueItemToQueue(queueItem);
    		}
    		else
    		{
    			// Set placeholder from resources on image view
    			imgView.setImageDrawable(getActivity().getResources().getDrawable(
                        LayoutHelper.getPlaceholder(getActivity())));
    		}

    		myDescriptionContentLayout.addView(imgView);
    		
    		myTextView.setText(steps.get(actualStep).getInfo());
    		
    		RelativeLayout.LayoutParams myTextParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    		
    		// The info text is placed to the right of the image by the image's id.
    		myTextParams.addRule(RelativeLayout.RIGHT_OF, imgView.getId());
    		myTextParams.setMargins(PAHelper.dpToPx(5, getActivity()), 0, 0, 0);
    		
    		myDescriptionContentLayout.addView(myTextView, myTextParams);
    	}
    	else if (showSummary)
    	{
    		myTextView.setText(StringResource.getStringValue("STR_SummaryHeadline", getActivity()));
    		myTextView.setTypeface(null, Typeface.BOLD);
    		
    		myDescriptionContentLayout.addView(myTextView);
    	}
    	myDescriptionContainer.addView(myDescriptionContentLayout);
    	
    	viewToAdd.addView(myDescriptionContainer);
	}
}
