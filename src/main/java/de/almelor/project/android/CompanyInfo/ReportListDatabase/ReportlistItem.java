/*
 * Carries one report list entry between Android components as a Parcelable: its report ID, title,
 * owner and assigning user IDs, deleted flag, two timestamps, three serialized-data URLs and its
 * database row ID. ReportlistItemDBHelper builds items from query rows through the full
 * constructor and stores them through the getters. writeToParcel and the Parcel constructor must
 * list the fields in the same order and types, or values land in the wrong fields.
 */
package de.almelor.project.android.CompanyInfo.ReportListDatabase;

import android.os.Parcel;
import android.os.Parcelable;

public class ReportlistItem implements Parcelable {

	/**
	 * id is stored in the reportID column. upsertReportlistItem only looks for an existing row
	 * when id is 0 or more, so -1 always leads to an insert, or to no action when the item is
	 * deleted.
	 */
	private int id, assignedFromUserID, userID;
	private String title, serializedAttributeURL, serializedFotoURL, serializedBusinessCardURL;
	/**
	 * databaseID mirrors the table's _id column, which deleteProductItem uses to find the row to
	 * remove.
	 */
	private long timestamp, sendTimestamp, databaseID;
	private boolean deleted;
	
	
	/**
	 * Leaves title and the three URLs null, sets id, both timestamps and databaseID to -1, and
	 * sets both user IDs to 0.
	 */
	public ReportlistItem() {
		super();
		
		this.id=-1;
		this.assignedFromUserID=0;
		this.timestamp=-1;
		this.sendTimestamp=-1;
		
		this.userID=0;
		
		this.deleted=false;
		
		this.databaseID=-1;
	}
	
	
	/**
	 * The parameter order matches the column order of the cursor in
	 * getReportlistItemForDatabaseID, so reordering either one breaks that mapping.
	 */
	public ReportlistItem(int id, String title, long timestamp, long sendTimestamp, int userID, int assignedFromUserID, boolean deleted, String serializedAttributeURL, String serializedFotoURL, String serializedBusinessCardURL, long databaseID) {
		super();
		
		this.id=id;
		this.title=title;
		this.timestamp=timestamp;
		
		this.serializedAttributeURL=serializedAttributeURL;
		this.serializedFotoURL=serializedFotoURL;
		this.serializedBusinessCardURL=serializedBusinessCardURL;
		
		this.userID=userID;
		
		this.deleted=deleted;
		this.assignedFromUserID=assignedFromUserID;
		this.sendTimestamp=sendTimestamp;
		
		this.databaseID=databaseID;
	}


	public int getId() {
		return id;
	}


	public void setId(int id) {
		this.id = id;
	}


	public String getTitle() {
		return title;
	}


	public void setTitle(String title) {
		this.title = title;
	}


	public long getTimestamp() {
		return timestamp;
	}


	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}


	public String getSerializedAttributeURL() {
		return serializedAttributeURL;
	}


	public void setSerializedAttributeURL(String serializedAttributeURL) {
		this.serializedAttributeURL = serializedAttributeURL;
	}


	public String getSerializedFotoURL() {
		return serializedFotoURL;
	}


	public void setSerializedFotoURL(String serializedFotoURL) {
		this.serializedFotoURL = serializedFotoURL;
	}


	public String getSerializedBusinessCardURL() {
		return serializedBusinessCardURL;
	}


	public void setSerializedBusinessCardURL(String serializedBusinessCardURL) {
		this.serializedBusinessCardURL = serializedBusinessCardURL;
	}


	public int getUserID() {
		return userID;
	}


	public void setUserID(int userID) {
		this.userID = userID;
	}


	public boolean isDeleted() {
		return deleted;
	}


	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}


	public int getAssignedFromUserID() {
		return assignedFromUserID;
	}


	public void setAssignedFromUserID(int assignedFromUserID) {
		this.assignedFromUserID = assignedFromUserID;
	}
	

	public long getSendTimestamp() {
		return sendTimestamp;
	}


	public void setSendTimestamp(long sendTimestamp) {
		this.sendTimestamp = sendTimestamp;
	}


	public long getDatabaseID() {
		return databaseID;
	}


	public void setDatabaseID(long databaseID) {
		this.databaseID = databaseID;
	}


	public ReportlistItem(Parcel source) {
		/*
		 * Reconstruct from the Parcel
		 */
		this.id = source.readInt();
		this.title = source.readString();
		this.timestamp = source.readLong();
		
		this.serializedAttributeURL = source.readString();
		this.serializedFotoURL = source.readString();
		this.serializedBusinessCardURL = source.readString();
		
		this.userID = source.readInt();
		
		// Any stored int other than 1 reads as false, and writeToParcel only ever writes 1 or 0.
		this.deleted = source.readInt()==1;
		this.assignedFromUserID=source.readInt();
		this.sendTimestamp=source.readLong();
		
		this.databaseID=source.readLong();
	}

	/**
	 * Returns 0 because no field is a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.title);
		dest.writeLong(this.timestamp);
		
		dest.writeString(this.serializedAttributeURL);
		dest.writeString(this.serializedFotoURL);
		dest.writeString(this.serializedBusinessCardURL);
		
		dest.writeInt(this.userID);
		
		// The flag travels as an int, 1 for true and 0 for false, which the Parcel constructor
		// decodes.
		dest.writeInt((this.deleted==true)?1:0);
		dest.writeInt(this.assignedFromUserID);
		dest.writeLong(this.sendTimestamp);
		
		dest.writeLong(this.databaseID);
	}

	/**
	 * Android uses this to rebuild single items and arrays of items when it reads them back from a
	 * Parcel, such as one holding Intent extras.
	 */
	public static final Parcelable.Creator<ReportlistItem> CREATOR = new Creator<ReportlistItem>() {		
		@Override
		public ReportlistItem[] newArray(int size) {
			return new ReportlistItem[size];
		}
		
		@Override
		public ReportlistItem createFromParcel(Parcel source) {
			return new ReportlistItem(source);
		}
	};
}
