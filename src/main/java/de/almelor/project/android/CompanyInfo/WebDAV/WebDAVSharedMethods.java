/*
 * Renders WebDAV items in an Android list. The adapter inflates or reuses a row and highlights it
 * with the theme mark colour when its path matches the selected item. It then lets the
 * WebDAVItemHolder stored in the row's tag fill in the icon, title, date and size. In a non-root
 * listing, position 0 is the parent entry, shown as "..". The adapter remembers the last
 * highlighted row so that resetRow and setMarkedRow can move the highlight later.
 */
package de.almelor.project.android.CompanyInfo.WebDAV;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.almelor.lib.android.AlmeLor.Helper.PAHelper;
import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.Helper.LayoutHelper;
import de.almelor.project.android.CompanyInfo.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class WebDAVSharedMethods {
    /**
     * One holder per row view, attached through setTag. It looks up each child view only on first
     * use and then keeps it.
     */
    static class WebDAVItemHolder {
		private View row = null;
    	private Context context;
    	/**
    	 * When false, position 0 is the parent entry: it is titled ".." and its date is hidden.
    	 */
    	private boolean isRoot;
		
    	public WebDAVItemHolder(View row, Context context, boolean isRoot) {
			this.row = row;
    		this.context = context;    
    		this.isRoot = isRoot;
    	}

		private ImageView webDAVImage = null;
    	/**
    	 * May return null if the row layout lacks this view; populateFrom checks every getter for
    	 * that.
    	 */
    	private ImageView getWebDAVImage() {
    		if (webDAVImage == null)
    			webDAVImage = (ImageView)row.findViewById(R.id.webdav_Image);
    			
    		return webDAVImage;
    	}
    	
    	private TextView webDAVTitle = null;
    	private TextView getWebDAVTitle() {
    		if (webDAVTitle == null)
    			webDAVTitle = (TextView)row.findViewById(R.id.webdav_Title);
    			
    		return webDAVTitle;
    	}
    	
    	private TextView webDAVSubtitle = null;
    	private TextView getWebDAVSubtitle() {
    		if (webDAVSubtitle == null)
    			webDAVSubtitle = (TextView)row.findViewById(R.id.webdav_Subtitle);
    			
    		return webDAVSubtitle;
    	}
    	
    	private TextView webDAVFilesize = null;
    	private TextView getWebDAVFilesize() {
    		if (webDAVFilesize == null)
    			webDAVFilesize = (TextView)row.findViewById(R.id.webdav_Filesize);
    			
    		return webDAVFilesize;
    	}
    	
    	/**
    	 * Every optional field is either set or hidden with GONE, so a reused row never keeps the
    	 * date or size of its previous item.
    	 */
    	public void populateFrom(WebDAVItem item, int position) {
    		ImageView imgView = getWebDAVImage();
    		
    		if (imgView != null) {
	    		int drawableID = getDrawableID(item);
	    		
	    		if (drawableID > 0)
	    			imgView.setImageDrawable(context.getResources().getDrawable(drawableID));
    		}
    		
    		TextView txtTitle = getWebDAVTitle();
    		
    		if (txtTitle != null) { 
	    		String myTitle = getShowName(item, position);
	    		txtTitle.setText(myTitle);
    		}
    			
    		TextView txtSubtitle = getWebDAVSubtitle();
    	
    		if (txtSubtitle != null) {
	    		// The ".." entry shows no date
	    		if (item.getLastModified() != null && (position != 0 || isRoot)) {
	    			txtSubtitle.setText(item.getLastModified());
	    			txtSubtitle.setVisibility(View.VISIBLE);
	    		} else 
	    			// Otherwise hide
	    			txtSubtitle.setVisibility(View.GONE);
    		}
    		
    		TextView txtFilesize = getWebDAVFilesize();
    		
    		if (txtFilesize != null) {
	    		
	    		// A zero or negative length hides the size.
	    		if (item.getContentLength() > 0) {
	    			txtFilesize.setText(PAHelper.stringFromFileSize(item.getContentLength()));
	    			txtFilesize.setVisibility(View.VISIBLE);
	    		} else
	    			txtFilesize.setVisibility(View.GONE);
    		}
    	}
    	
    	/**
    	 * Folders win over content type. Otherwise the MIME prefix picks the icon, and for
    	 * "application" the suffix decides: "application/pdf" gives PDF, "application/zip" gives
    	 * ZIP, and "application/json" stays a document. A file item must carry a non-null content
    	 * type here.
    	 */
    	private int getDrawableID(WebDAVItem myItem)
    	{
    		// Default: document
    		int drawableID = R.drawable.default_documents;
    		
    		if (myItem.isFolder())
    			drawableID = R.drawable.default_folderclose;
    		else {
    			if (myItem.getContentType().startsWith("image"))
    				// Image
    				drawableID = R.drawable.default_images3;
    			else if (myItem.getContentType().startsWith("video"))
    				// Video
					drawableID = R.drawable.default_filevideo;
    			else if (myItem.getContentType().startsWith("application")) {
    				if (myItem.getContentType().endsWith("pdf"))
    					// Files - PDF
    					drawableID = R.drawable.default_filepdf;
    				else if (myItem.getContentType().endsWith("zip"))
    					// Files - ZIP
    					drawableID = R.drawable.default_filezip;
    			} 
    		}
    		
    		return drawableID;
    	}
    	
    	/**
    	 * The order of precedence is the ".." parent entry, then a non-empty name, then the
    	 * URL-decoded last path segment.
    	 */
    	private String getShowName(WebDAVItem myItem, int position) {
    		String showName = "";
    		
    		if (position == 0 && !isRoot) 
        		// First Item
    			showName = "..";
        	else if (myItem.getName() != null && !myItem.getName().equals(""))
        		// Not null && not empty
        		showName = myItem.getName();
        	else {
        		// Use path
        		if (myItem.getPath().endsWith("/")) {
        			// Folder
        			try {
						// For folder "/dav/My%20Docs/" the two lastIndexOf calls frame
						// "My%20Docs", which decodes to "My Docs". The catch keeps the raw
						// segment, but UTF-8 is a charset every Java platform must support.
						showName = URLDecoder.decode(myItem.getPath().substring(myItem.getPath().lastIndexOf("/", myItem.getPath().lastIndexOf("/") - 1) + 1, myItem.getPath().lastIndexOf("/")), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						showName = myItem.getPath().substring(myItem.getPath().lastIndexOf("/", myItem.getPath().lastIndexOf("/") - 1) + 1, myItem.getPath().lastIndexOf("/"));
					}
        		} else {
        			// File
					try {
						// For file "/dav/a%2Bb.txt" this takes "a%2Bb.txt" and decodes it to
						// "a+b.txt".
						showName = URLDecoder.decode(myItem.getPath().substring(myItem.getPath().lastIndexOf("/") + 1), "UTF-8");
					} catch (UnsupportedEncodingException e) {
						showName = myItem.getPath().substring(myItem.getPath().lastIndexOf("/") + 1);
					}
        		}
        	}
    		
    		return showName;
    	}
    };

    /**
     * Keeps its own reference to the list passed to ArrayAdapter, and counts and fetches through
     * that reference.
     */
    public static class WebDAVListViewAdapter extends ArrayAdapter<WebDAVItem> {
    	
    	private final Context context;
    	
    	private final int rowResource;
    	
    	private List<WebDAVItem> myWebDAVItemList = null;
    	
    	private boolean isRoot = true;
    	
    	/**
    	 * A path without its leading slash. "docs" matches folder "/docs/" or file "/docs".
    	 */
    	private String selectedItem = null;
    	/**
    	 * The last row given the mark colour, by getView or by setMarkedRow. Because rows are
    	 * reused, this view may later show a different item.
    	 */
    	private View myMarkedRow = null;
    	
    	public WebDAVListViewAdapter(Context context, int rowResourceID, List<WebDAVItem> webDAVItemList, boolean isRoot, String selectedItem) {
    		super(context, rowResourceID, webDAVItemList);
    		
    		this.context = context;
    		this.rowResource = rowResourceID;
    		this.myWebDAVItemList = webDAVItemList;
    		this.isRoot = isRoot;
    		this.selectedItem = selectedItem;
    	}
    	
       	public WebDAVListViewAdapter(Context context, int rowResourceID, List<WebDAVItem> webDAVItemList, boolean isRoot) {
    		this(context, rowResourceID, webDAVItemList, isRoot, null);
    	}
       	
    	@Override
    	public int getCount() {
       		return this.myWebDAVItemList.size();
    	}

    	@Override
    	public WebDAVItem getItem(int position) {
    		
    		if (myWebDAVItemList != null)
    			return this.myWebDAVItemList.get(position);
    		 else 
    			 return null;
    	}

    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {

    	  if (myWebDAVItemList != null) {

    	    // Positions past the end of the list yield null instead of a row.
    	    if (this.myWebDAVItemList.size() <= position)
    	        // Avoid IndexOutOfBoundsException
    	        return null;
    	      
    	    View webDAVRow = convertView;
    	    WebDAVItem item = myWebDAVItemList.get(position);
    	    
    	    WebDAVItemHolder holder = null;
    	    
    	    // The mark color is decided for every row, so a recycled convertView is updated for
    	    // its new item.
    	    if (webDAVRow == null) {

    	      // Inflated without a parent, so the row's layout parameters come from the list when
    	      // the row is added.
    	      LayoutInflater inflater = LayoutInflater.from(context);   
    	      webDAVRow = inflater.inflate(rowResource, null);    	      
    	    }
              
              // Check if this WebDAV Record is in selectedItem and set color
    	      boolean setColor = false;
    	      
              // With selectedItem "docs", a folder matches only as "/docs/" and a file only as
              // "/docs".
              if (selectedItem != null) {
      	    	  if ((item.isFolder() 
      	    		   && (item.getPath().equals("/" + selectedItem + "/")))
      	    		   || (!item.isFolder() 
      	    		   && (item.getPath().equals("/" + selectedItem)))) {
      	    		   webDAVRow.setBackgroundColor(CompanyInfoApplication.getAppThemeConfiguration().getMarkColor());

      	    		   myMarkedRow = webDAVRow;
      	    		   setColor = true;
      	    	  } 
              } 
              
              // Otherwise use the default selector background
              if (!setColor)
            	  LayoutHelper.setStateSelectorListDrawable(webDAVRow);
    	      	            	          
    	    // Only freshly inflated rows get a new holder. Reused rows already carry one in their
    	    // tag from an earlier getView.
    	    if (convertView == null) {
    	      // Create the Holder for this Row
    	      holder = new WebDAVItemHolder(webDAVRow, context, isRoot);
    	      webDAVRow.setTag(holder);
    	    } else {
    	    	
    	    	holder = (WebDAVItemHolder)webDAVRow.getTag();
    	    }
    	    
    	    holder.populateFrom(item, position);
    	    
    		return webDAVRow;
    	  }
    	  
    	  return null;
    	}
    	
    	/**
    	 * Restores the selector background on the last marked row but keeps the reference.
    	 */
    	public void resetRow() {
    		if (myMarkedRow != null)
    			LayoutHelper.setStateSelectorListDrawable(myMarkedRow);
    	}
    	
    	/**
    	 * The previously marked row keeps its colour, so call resetRow first to move the
    	 * highlight.
    	 */
    	public void setMarkedRow(View row) {
    		
			if (row != null) {
				myMarkedRow = row;
				
				myMarkedRow.setBackgroundColor(CompanyInfoApplication.getAppThemeConfiguration().getMarkColor());
			}
    	}
    }
}
