/*
 * Supplies static helpers and list adapters for showing report entries. Two helpers build image
 * bytes, either by joining up to four numbered byte parts or by reading a whole file.
 * ReportListListViewAdapter builds rows from an in-memory list of ReportlistItem objects. It
 * creates one ReportListItemHolder per inflated row and stores it as the row's tag, so recycled
 * rows reuse its cached views; the holder fills title, subtitle and icon, looking up a user name
 * in the contact list. CategoryListViewAdapter fills the same kind of row straight from cursor
 * columns, and the list adapter also keeps one marked row highlighted until resetRow restores its
 * selector background.
 */
package de.almelor.project.android.CompanyInfo.ReportList;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;
import de.almelor.project.android.CompanyInfo.Contact.ContactUserItem;
import de.almelor.project.android.CompanyInfo.Helper.LayoutHelper;
import de.almelor.project.android.CompanyInfo.R;
import de.almelor.project.android.CompanyInfo.ReportListDatabase.ReportlistItem;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.util.ByteArrayBuffer;

public class ReportListSharedMethods {
	
	/**
	 * Retrieves image parts 1 to 4 from array and returns them joined as byte array
	 * 
	 * @param myFotoArray
	 * @return byte array
	 */
	public static byte[] getImageFromArray(SparseArray<byte[]> myFotoArray) {
		// Parts are appended in key order 1, 2, 3, 4; other keys are ignored and absent keys are
		// skipped, so parts of 3, none and 2 bytes at keys 1, 2 and 4 give a 5-byte result. An
		// array with none of these keys yields an empty array.
		ByteArrayInputStream bais = null;
		BufferedInputStream bis = null;
		// The buffer starts at 1024 bytes and grows as bytes are appended, so larger images are
		// not cut off.
		ByteArrayBuffer baf = new ByteArrayBuffer(1024);
		int current = 0;

		if (myFotoArray.get(1) != null) {
			try {
				bais = new ByteArrayInputStream(myFotoArray.get(1));
				bis = new BufferedInputStream(bais);

				// Bytes are copied one at a time; read returns -1 only once the part is exhausted.
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
			} catch (Exception e) {
				// a part that cannot be read is skipped
			} finally {
				try {
					if (bais != null) {
						bais.close();
					}
					if (bis != null) {
						bis.close();
					}
				} catch (IOException e) {
				}
			}
		}

		if (myFotoArray.get(2) != null) {
			try {
				bais = new ByteArrayInputStream(myFotoArray.get(2));
				bis = new BufferedInputStream(bais);

				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
			} catch (Exception e) {
				// a part that cannot be read is skipped
			} finally {
				try {
					if (bais != null) {
						bais.close();
					}
					if (bis != null) {
						bis.close();
					}
				} catch (IOException e) {
				}
			}
		}
		
		if (myFotoArray.get(3) != null) {
			try {
				bais = new ByteArrayInputStream(myFotoArray.get(3));
				bis = new BufferedInputStream(bais);

				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
			} catch (Exception e) {
				// a part that cannot be read is skipped
			} finally {
				try {
					if (bais != null) {
						bais.close();
					}
					if (bis != null) {
						bis.close();
					}
				} catch (IOException e) {
				}
			}
		}
			
		if (myFotoArray.get(4) != null) {
			try {
				bais = new ByteArrayInputStream(myFotoArray.get(4));
				bis = new BufferedInputStream(bais);

				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
			} catch (Exception e) {
				// a part that cannot be read is skipped
			} finally {
				try {
					if (bais != null) {
						bais.close();
					}
					if (bis != null) {
						bis.close();
					}
				} catch (IOException e) {
				}
			}
		}

		// toByteArray returns exactly the appended length, not the buffer capacity.
		return baf.toByteArray();
	}

	/**
	 * Reads image file and returns byte array
	 * 
	 * @param myFile
	 * @return byte array
	 */
	public static byte[] getImage(File myFile) {
		
		// On any failure, whether opening or reading, the exception is logged and whatever was
		// read before it is returned, so a missing file gives an empty array rather than null.
		ByteArrayBuffer baf = new ByteArrayBuffer(500);
		try {
		
			FileInputStream fis = new FileInputStream(myFile);
            BufferedInputStream bis = new BufferedInputStream(fis);
            int current = 0;
            
            // Copies one byte at a time until read returns -1 at end of file.
            while ((current = bis.read()) != -1) {
            	baf.append((byte) current);
            }
            
            fis.close();
            bis.close();
		} catch(Exception ex) {
			Log.d("ImageManager", "Error: " + ex.toString());
		}
		return baf.toByteArray();
	}
	
	/**
	 * Linear search that returns the name of the first contact whose user ID equals ID, or null
	 * when none matches or the list is empty.
	 */
	private static String getUserForID(int ID, List<ContactUserItem> myContactUserItemList) {
		String name = null;
		for(int i=0; i<myContactUserItemList.size(); i++) {
			if(myContactUserItemList.get(i).getUserID() == ID) {
				name = myContactUserItemList.get(i).getUserName();
				break;
			}
		}
		return name;
	}
	
	/**
	 * ReportListItemHolder
	 * 
	 */
	static class ReportListItemHolder {
		/**
		 * Child views of the row, each null until its getter first looks it up, so a view that
		 * exists is found with findViewById only once per row.
		 */
		private TextView reportlistTitle = null;
		private TextView reportlistSubtitle = null;
		private ImageView reportlistImage = null;
		/**
		 * The inflated row whose children are looked up; set once by the constructor.
		 */
		private View row = null;
		/**
		 * Used only to load the icon drawables in populateFrom.
		 */
		private Context myContext = null;

		/**
		 * Constructor
		 * 
		 * @param row
		 * @param context
		 */
		public ReportListItemHolder(View row, Context context) {
			this.row = row;
			this.myContext = context;
		}
		
		/**
		 * Returns reportlist title textview
		 * 
		 * @return TextView
		 */
		private TextView getReportListTitle() {
			// If the layout lacks this id the field stays null, and populateFrom leaves the title
			// untouched.
			if (reportlistTitle == null) {
				reportlistTitle = (TextView) row.findViewById(R.id.reportlist_Title);
			}
			return reportlistTitle;
		}
		
		/**
		 * Returns reportlist subtitle textview
		 * 
		 * @return TextView
		 */
		private TextView getReportListSubtitle() {
			if (reportlistSubtitle == null) {
				reportlistSubtitle = (TextView) row.findViewById(R.id.reportlist_Subtitle);
			}
			return reportlistSubtitle;
		}
		
		/**
		 * Returns reportlist imageview
		 * 
		 * @return ImageView
		 */
		private ImageView getReportListImage() {
			if (reportlistImage == null) {
				reportlistImage = (ImageView) row.findViewById(R.id.reportlist_Image);
			}
			return reportlistImage;
		}
		
		/**
		 * Populates TextView/ImageView for reportlist
		 * 
		 * @param item
		 * @param position
		 */
		public void populateFrom(ReportlistItem item, int position, List<ContactUserItem> myContactUserItemList) {
			TextView txtTitle = this.getReportListTitle();
			if (txtTitle != null) {
				// Setting an empty string matters because rows are recycled: without it a reused
				// row would keep the previous item's title.
				if(item.getTitle() != null && item.getTitle().length() > 0) {
					txtTitle.setText(item.getTitle());
				} else {
					txtTitle.setText("");
				}
			}
			TextView txtSubtitle = this.getReportListSubtitle();
			if (txtSubtitle != null) {
				// Three subtitle cases: an item assigned from another user shows only the time of
				// day, an arrow and that user's name; otherwise a non-negative timestamp shows
				// full date and time; a negative timestamp hides the subtitle.
				if (item.getAssignedFromUserID() != 0) {
					// The timestamp is in seconds and Date takes milliseconds, so 3600 becomes
					// 3,600,000 ms, one hour after the epoch, shown in the default time zone; the
					// 1000L literal makes the product long so it cannot overflow int.
					Date myDate = new Date(item.getTimestamp() * 1000L);
					SimpleDateFormat mFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
					txtSubtitle.setText(mFormat.format(myDate) + " \u21d2 " + getUserForID(item.getAssignedFromUserID(),myContactUserItemList));
	                txtSubtitle.setVisibility(View.VISIBLE);
				} else if(item.getTimestamp() >= 0) {
					Date myDate = new Date(item.getTimestamp() * 1000L);
					SimpleDateFormat mFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
					txtSubtitle.setText(mFormat.format(myDate));
	                txtSubtitle.setVisibility(View.VISIBLE);
				} else {
					// GONE removes the line from the layout; the other branches set VISIBLE again
					// because a recycled row may have been hidden.
					txtSubtitle.setVisibility(View.GONE);
				}
			}

			ImageView myImage = this.getReportListImage();
			if (myImage != null) {
				// The tag carries the item id, e.g. "Image_42" for id 42, so the image view can
				// later be matched to its item.
				myImage.setTag(String.format("Image_%d", item.getId()));
				// Icon order: assigned items first, then items whose timestamp is anything other
				// than -1, and the device icon only for -1.
				if (item.getAssignedFromUserID() != 0) {
					myImage.setImageDrawable(this.myContext.getResources().getDrawable(R.drawable.default_assigned));
				} else if (item.getTimestamp() != -1) {
					myImage.setImageDrawable(this.myContext.getResources().getDrawable(R.drawable.default_database));
				} else {
					myImage.setImageDrawable(this.myContext.getResources().getDrawable(R.drawable.default_device));
				}
			}
		}
	}
	
	/**
	 * ReportListListViewAdapter
	 * 
	 */
	public static class ReportListListViewAdapter extends ArrayAdapter<ReportlistItem> {
		/**
		 * Same list reference passed to the superclass; getCount, getItem and getView read it
		 * directly.
		 */
		private List<ReportlistItem> myReportListItemList;
		private List<ContactUserItem> myContactUserItemList;
		private final int rowResource;
		private final Context context;
		/**
		 * Row currently highlighted by setMarkedRow; null until a row is marked, and resetRow does
		 * not clear it.
		 */
		private View myMarkedRow = null;
	
		/**
		 * Constructor
		 * 
		 * @param context
		 * @param rowResource
		 * @param itemList
		 */
		public ReportListListViewAdapter(Context context, int rowResource, List<ReportlistItem> itemList, List<ContactUserItem> myContactUserItemList) {
			super(context, rowResource, itemList);
			this.context = context;
			this.rowResource = rowResource;
			this.myReportListItemList = itemList;
			this.myContactUserItemList = myContactUserItemList;
		}
		
		/**
		 * Returns count of list entries
		 * 
		 * @return int
		 */
		public int getCount() {
			// Counts the list held by this adapter rather than asking the superclass.
			return this.myReportListItemList.size();
		}
		
		/**
		 * Get selected list item
		 * 
		 * @param position
		 * @return null / type
		 */
		public ReportlistItem getItem(int position) {
			// Null only when the list itself is null; an out-of-range position still reaches
			// List.get.
			return this.myReportListItemList == null ? null : this.myReportListItemList.get(position);
		}
		
		/**
		 * Returns row view
		 * 
		 * @param position
		 * @param convertView
		 * @param parent
		 * @return View
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View reportlistRow = null;
			ReportlistItem item = null;
	
			// When the list is null or the position is past its end, no row is built and null is
			// returned.
			if (this.myReportListItemList != null && this.myReportListItemList.size() > position) {
				item = this.myReportListItemList.get(position);
				reportlistRow = convertView;
				ReportListItemHolder holder = null;
	
				// With no recycled view, a new row is inflated, given the selector background and
				// tagged with a new holder; otherwise that tag is read back, so every row made
				// here carries a holder.
				if (reportlistRow == null) {
					LayoutInflater inflater = LayoutInflater.from(this.context);
					reportlistRow = inflater.inflate(this.rowResource, null);
					LayoutHelper.setStateSelectorListDrawable(reportlistRow);
				
					holder = new ReportListItemHolder(reportlistRow, this.context);
					reportlistRow.setTag(holder);
				} else {
					holder = (ReportListItemHolder) reportlistRow.getTag();
				}
	
				holder.populateFrom(item, position, myContactUserItemList);
			}
	
			return reportlistRow;
		}
		
		/**
		 * Resets clicked row
		 * 
		 */
		public void resetRow() {
			// Restores the selector background on the last marked row; call it before setMarkedRow
			// to move the highlight, because setMarkedRow does not clear the previous one.
			if(this.myMarkedRow != null) {
				LayoutHelper.setStateSelectorListDrawable(this.myMarkedRow);
			}
		}
		
		/**
		 * Sets clicked row
		 * 
		 * @param markedRow
		 */
		public void setMarkedRow(View markedRow) {
			// A null view is ignored and the previously marked row stays recorded.
			if(markedRow != null) {
				this.myMarkedRow = markedRow;
				this.myMarkedRow.setBackgroundColor(CompanyInfoApplication.getAppThemeConfiguration().getMarkColor());
			}
		}
	}
	
	
	/**
	 * CategoryListViewAdapter
	 * 
	 */
	public static class CategoryListViewAdapter extends CursorAdapter {
		
		/**
		 * Constructor
		 * 
		 * @param context
		 * @param cursor
		 * @param flags
		 */
		public CategoryListViewAdapter(Context context, Cursor cursor, int flags) {
			super(context, cursor, flags);
		}
		
		/**
		 * Populates subviews for the given view
		 * 
		 * @param view View to bind information to
		 * @param context Context
		 * @param cursor Cursor to fill view with
		 */
		public void bindView(View view, Context context, Cursor cursor) {
			// Cursor columns are read by position: 0 is the id, 1 the title, 2 a timestamp in
			// seconds.
			TextView txtTitle = (TextView) view.findViewById(R.id.reportlist_Title);
			if (txtTitle != null) {
				txtTitle.setText(cursor.getString(1));
			}
			
			TextView txtSubtitle = (TextView) view.findViewById(R.id.reportlist_Subtitle);
			if (txtSubtitle != null) {
				// A negative value in column 2 hides the subtitle; otherwise it is converted from
				// seconds like the list rows but shown as yyyy-MM-dd HH:mm.
				if (cursor.getInt(2) >= 0) {
					Date myDate = new Date(cursor.getInt(2) * 1000L);
					SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
					txtSubtitle.setText(mFormat.format(myDate));
	                txtSubtitle.setVisibility(View.VISIBLE);
				} else {
					txtSubtitle.setVisibility(View.GONE);
				}
			}
			
			ImageView myImage = (ImageView) view.findViewById(R.id.reportlist_Image);
			myImage.setTag(String.format("Image_%d", cursor.getInt(0)));
			if (myImage != null) {
				// Every category row shows the same placeholder drawable chosen by LayoutHelper.
				myImage.setImageDrawable(context.getResources().getDrawable(LayoutHelper.getPlaceholder(context))); 
			}
		}
		
		/**
		 * Creates a new view that will display the information provided by the given cursor
		 * 
		 * @param context Context
		 * @param cursor Cursor
		 * @param parent ViewGroup
		 * @return View View that was created for the new row
		 */
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Inflated against parent without attaching, so the parent's layout parameters apply;
			// bound at once so the new row is filled before it is returned.
			View myView = LayoutInflater.from(context).inflate(R.layout.row_reportlist, parent, false);
			LayoutHelper.setStateSelectorListDrawable(myView);
			bindView(myView, context, cursor);
			return myView;
		}
	}
}
