/*
 * Holds one report's ID and three integer-keyed maps of attributes, photos and business card data,
 * and writes or reads them on Java object streams. A new instance starts with ID -1 and three
 * empty maps, and the setters replace whole maps. writeObject and readObject must handle the
 * fields in the same order, so change them together.
 */
package de.almelor.project.android.CompanyInfo.ReportListDatabase;

import android.annotation.SuppressLint;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

public class ReportListSerializeObject implements Serializable {

	/**
	 * A fixed stream version, so data written earlier still reads back after compatible changes to
	 * the class.
	 */
	private static final long serialVersionUID = 1L;

	private long reportID;
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Object> myAttributeHashMap;
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Object> myPhotoHashMap;
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Object> myBusinesscardHashMap;
	
	/**
	 * Gives each map an empty instance, so the getters return a usable map until a setter replaces
	 * it.
	 */
	@SuppressLint("UseSparseArrays")
	public ReportListSerializeObject() {
		super();
		this.reportID=-1;
		this.myAttributeHashMap=new HashMap<Integer, Object>();
		this.myPhotoHashMap=new HashMap<Integer, Object>();
		this.myBusinesscardHashMap=new HashMap<Integer, Object>();
	}

	/**
	 * Returns the held map itself, not a copy, so a caller's changes show up in this object.
	 */
	public HashMap<Integer, Object> getMyAttributeHashMap() {
		return myAttributeHashMap;
	}
	
	public void setMyAttributeHashMap(HashMap<Integer, Object> myAttributeHashMap) {
		this.myAttributeHashMap = myAttributeHashMap;
	}

	public HashMap<Integer, Object> getMyPhotoHashMap() {
		return myPhotoHashMap;
	}
	
	public void setMyPhotoHashMap(HashMap<Integer, Object> myPhotoHashMap) {
		this.myPhotoHashMap = myPhotoHashMap;
	}
	
	public HashMap<Integer, Object> getMyBusinesscardHashMap() {
		return myBusinesscardHashMap;
	}

	public void setMyBusinesscardHashMap(
			HashMap<Integer, Object> myBusinesscardHashMap) {
		this.myBusinesscardHashMap = myBusinesscardHashMap;
	}

	public long getReportID() {
		return reportID;
	}

	public void setReportID(long reportID) {
		this.reportID = reportID;
	}

	/**
	 * Writes the ID as a long, then the three maps as objects: attributes, photos, business cards.
	 */
	public void writeObject(ObjectOutputStream out) throws IOException {
		out.writeLong(this.reportID);
		out.writeObject(this.myAttributeHashMap);
		out.writeObject(this.myPhotoHashMap);
		out.writeObject(this.myBusinesscardHashMap);
	}
	
	@SuppressLint("UseSparseArrays")
	@SuppressWarnings("unchecked")
	public void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		// Reads in the order writeObject wrote. A stored object that is not a HashMap fails the
		// cast with ClassCastException.
		this.reportID=in.readLong();
		this.myAttributeHashMap=new HashMap<Integer, Object>();
		this.myAttributeHashMap=(HashMap<Integer, Object>)in.readObject();
		this.myPhotoHashMap=new HashMap<Integer, Object>();
		this.myPhotoHashMap=(HashMap<Integer, Object>)in.readObject();
		this.myBusinesscardHashMap=new HashMap<Integer, Object>();
		this.myBusinesscardHashMap=(HashMap<Integer, Object>)in.readObject();
	}
}
