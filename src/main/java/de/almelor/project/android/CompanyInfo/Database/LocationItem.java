/*
 * Holds one contact location (company and person names, postal address, contact channels,
 * coordinates, a timestamp, a bitmask and a type) as a map item derived from PALocationItem.
 * LocationItemDBHelper fills instances through the setters and stores them field by field.
 * Parcelable support lets an item pass between Android components, with the Parcel constructor
 * reading back the same sequence that writeToParcel writes. Map display reads getGeoPoint,
 * getTitle and getSnippet. Lists can be sorted by ascending distance through compareTo, using the
 * value callers set with setDistanceToCurrentLocation.
 */
package de.almelor.project.android.CompanyInfo.Database;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import de.almelor.lib.android.AlmeLor.Helper.PAHelper;
import de.almelor.lib.android.AlmeLor.Location.PALocationItem;

public class LocationItem extends PALocationItem implements Parcelable, Comparable<LocationItem>
{
	/**
	 * Primary key of the row in the LocationItem table; LocationItemDBHelper matches on it to
	 * choose between insert and update, and to delete.
	 */
	private int mLocationID;
	private double mLatitude;
	private double mLongitude;
	private String mCompany;
	private String mFirstName;
	private String mLastName;
	private String mStreet;
	private String mZip;
	private String mCity;
	private String mCountry;
	private String mEmail;
	private String mPhone;
	private String mMobile;
	private String mFax;
	private String mWebsite;
	private String mKeywords;
	private String mImageURL;
	private String mDescription;
	/**
	 * Stored in the integer timestamp column; LocationItemDBHelper.getMaxLocationItemTimestamp
	 * returns the largest stored value across the table.
	 */
	private int mTimestamp;
	private String mOrganizationUnit;
	private long mBitmask;
	/**
	 * Holds one of the LocationType_ constants below; the DB helper filters rows on this value.
	 */
	private int mLocationType;
	private boolean mDelete;
	/**
	 * Neither writeToParcel nor LocationItemDBHelper touches this field or mIsImageProcessing, so
	 * both live only in this object in memory.
	 */
	private Bitmap mBitmap;
	private boolean mIsImageProcessing;
	
	/**
	 * Built on the first getGeoPoint call from mLatitude and mLongitude, then reused by later
	 * calls.
	 */
	private LatLng mGeoPoint;
	
	/**
	 * Values for mLocationType; getOwnLocationItem in the DB helper selects rows holding
	 * LocationType_OwnLocation.
	 */
	public static final int LocationType_Location = 0;
	public static final int LocationType_OwnLocation = 1;
	public static final int LocationType_Address = 2;
	
	//distance from current user's GPS Location to item location
	private float mDistanceToCurrentLocation;
	
	public int getLocationID()
	{
		return mLocationID;
	}
	
	public void setLocationID(int locationID)
	{
		if(this.mLocationID != locationID)
		{
			this.mLocationID = locationID;
		}
	}
	
	public double getLatitude()
	{
		return mLatitude;
	}
	
	public void setLatitude(double latitude)
	{
		if(this.mLatitude != latitude)
		{
			this.mLatitude = latitude;
		}
	}
	
	public double getLongitude()
	{
		return mLongitude;
	}
	
	public void setLongitude(double longitude)
	{
		if(this.mLongitude != longitude)
		{
			this.mLongitude = longitude;
		}
	}
	
	public String getFirstName()
	{
		return mFirstName;
	}
	
	public void setFirstName(String firstName)
	{
		if(this.mFirstName != firstName)
		{
			this.mFirstName = firstName;
		}
	}
	
	public String getLastName()
	{
		return mLastName;
	}
	
	public void setLastName(String lastName)
	{
		if(this.mLastName != lastName)
		{
			this.mLastName = lastName;
		}
	}
	
	public String getCompany()
	{
		return mCompany;
	}
	
	public void setCompany(String company)
	{
		if(this.mCompany != company)
		{
			this.mCompany = company;
		}
	}
	
	public String getStreet()
	{
		return mStreet;
	}
	
	public void setStreet(String street)
	{
		if(this.mStreet != street)
		{
			this.mStreet = street;
		}
	}
	
	public String getZip()
	{
		return mZip;
	}
	
	public void setZip(String zip)
	{
		if(this.mZip != zip)
		{
			this.mZip = zip;
		}
	}
	
	public String getCity()
	{
		return mCity;
	}
	
	public void setCity(String city)
	{
		if(this.mCity != city)
		{
			this.mCity = city;
		}
	}
	
	public String getCountry()
	{
		return mCountry;
	}
	
	public void setCountry(String country)
	{
		if(this.mCountry != country)
		{
			this.mCountry = country;
		}
	}
	
	public String getEmail()
	{
		return mEmail;
	}
	
	public void setEmail(String email)
	{
		if(this.mEmail != email)
		{
			this.mEmail = email;
		}
	}
	
	public String getPhone()
	{
		return mPhone;
	}
	
	public void setPhone(String phone)
	{
		if(this.mPhone != phone)
		{
			this.mPhone = phone;
		}
	}
	
	public String getMobile()
	{
		return mMobile;
	}
	
	public void setMobile(String mobile)
	{
		if(this.mMobile != mobile)
		{
			this.mMobile = mobile;
		}
	}
	
	public String getFax()
	{
		return mFax;
	}
	
	public void setFax(String fax)
	{
		if(this.mFax != fax)
		{
			this.mFax = fax;
		}
	}
	
	public String getWebsite()
	{
		return mWebsite;
	}
	
	public void setWebsite(String website)
	{
		if(this.mWebsite != website)
		{
			this.mWebsite = website;
		}
	}
		
	public String getKeywords() {
		return mKeywords;
	}

	public void setKeywords(String keywords) {
		if(this.mKeywords != keywords)
		{
			this.mKeywords = keywords;
		}
	}

	public String getImageURL() {
		return mImageURL;
	}

	public void setImageURL(String imageURL) {
		if(this.mImageURL != imageURL)
		{
			this.mImageURL = imageURL;
		}
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		if(this.mDescription != description)
		{
			this.mDescription = description;
		}
	}

	public int getTimestamp() {
		return mTimestamp;
	}

	public void setTimestamp(int timestamp) {
		if(this.mTimestamp != timestamp)
		{
			this.mTimestamp = timestamp;
		}
	}

	public String getOrganizationUnit() {
		return mOrganizationUnit;
	}

	public void setOrganizationUnit(String organizationUnit) {
		if(this.mOrganizationUnit != organizationUnit)
		{
			this.mOrganizationUnit = organizationUnit;
		}
	}

	public long getBitmask() {
		return mBitmask;
	}

	public void setBitmask(long bitmask) {
		if(this.mBitmask != bitmask)
		{
			this.mBitmask = bitmask;
		}
	}

	public int getLocationType(){
		return mLocationType;
	}
	
	public void setLocationType(int locationType){
		if(this.mLocationType != locationType)
		{
			this.mLocationType = locationType;
		}
	}
	
	public boolean getDelete() {
		return mDelete;
	}

	public void setDelete(boolean delete) {
		if(this.mDelete != delete)
		{
			this.mDelete = delete;
		}
	}	
	
	public Bitmap getBitmap() {
		return mBitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		if(this.mBitmap != bitmap)
		{
			this.mBitmap = bitmap;
		}
	}
	
	public boolean getIsImageProcessing() {
		return mIsImageProcessing;
	}
	
	public void setIsImageProcessing(boolean isImageProcessing) {
		if(this.mIsImageProcessing != isImageProcessing)
		{
			this.mIsImageProcessing = isImageProcessing;
		}
	}
	
	/**
	 * On the first call, builds the point through PAHelper.getPoint from the stored coordinates
	 * and caches it; later calls return the cached object.
	 */
	@Override
	public LatLng getGeoPoint() {
		if(mGeoPoint == null){
			mGeoPoint = PAHelper.getPoint(mLatitude,mLongitude);
		}
		return mGeoPoint;
	}
	/**
	 * Prefers the company name, then "first last", then whichever single name exists, else null.
	 * Example: company null, first "A", last "B" gives "A B"; company null, first null, last "B"
	 * gives "B".
	 */
	@Override
	public String getTitle() {
		return mCompany != null ? mCompany : ( mFirstName != null && mLastName != null ? (mFirstName + " " + mLastName) :( mLastName != null ? mLastName : ( mFirstName != null ? mFirstName : null)));
	}

	/**
	 * Joins street and "zip city" with ", ". A zip is shown only together with a city, and an
	 * all-null address gives "". Example: street "Main 1", zip "12345", city "Town" gives "Main 1,
	 * 12345 Town"; street null, city "Town" gives "Town".
	 */
	@Override
	public String getSnippet() {
		StringBuilder text = new StringBuilder();
		if(mStreet != null)
			text.append(mStreet);
		if(mCity != null){
			if(mStreet != null)
				text.append(", ");
			if(mZip != null)
				text.append(mZip + " " + mCity);
			else
				text.append(mCity);
		}
		
		return text.toString();
	}
	public float getDistanceToCurrentLocation(){
		return mDistanceToCurrentLocation;
	}
	
	public void setDistanceToCurrentLocation(float distanceToCurrentLocation){
		if(this.mDistanceToCurrentLocation != distanceToCurrentLocation)
		{
			this.mDistanceToCurrentLocation = distanceToCurrentLocation;
		}
	}
	
	/**
	 * -1 marks the distance as not yet measured. Because compareTo sorts ascending, such items
	 * come before every item with a real non-negative distance.
	 */
	public LocationItem(){		
		super();
		this.mDistanceToCurrentLocation = -1f;
	}
	
	/**
	 * Passes the point and two empty strings to PALocationItem, and also keeps the raw
	 * coordinates, which getGeoPoint, the Parcel and the DB helper read.
	 */
	public LocationItem(double latitude, double longitude) {
		super(PAHelper.getPoint(latitude, longitude), "", "");
		mLatitude = latitude;
		mLongitude = longitude;
		mDistanceToCurrentLocation = -1f;
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them. Any change to one order shifts
	 * every later value in the other. The distance is not read here and keeps its default of 0.
	 */
	public LocationItem(Parcel sourceParcel)
	{
		mLocationID = sourceParcel.readInt();
		mLatitude = sourceParcel.readDouble();
		mLongitude = sourceParcel.readDouble();
		mCompany = sourceParcel.readString();
		mFirstName = sourceParcel.readString();
		mLastName = sourceParcel.readString();
		mStreet = sourceParcel.readString();
		mZip = sourceParcel.readString();
		mCity = sourceParcel.readString();
		mCountry = sourceParcel.readString();
		mEmail = sourceParcel.readString();
		mPhone = sourceParcel.readString();
		mMobile = sourceParcel.readString();
		mFax = sourceParcel.readString();
		mWebsite = sourceParcel.readString();
		mImageURL = sourceParcel.readString();
		mDescription = sourceParcel.readString();
		mTimestamp = sourceParcel.readInt();
		mOrganizationUnit = sourceParcel.readString();
		mLocationType = sourceParcel.readInt();

	}
	
	/**
	 * The Android Parcelable contract looks up this public static field named CREATOR to rebuild
	 * items from a Parcel.
	 */
	public static final Parcelable.Creator<LocationItem> CREATOR = new Creator<LocationItem>() 
	{	
		@Override
		public LocationItem createFromParcel(Parcel source) {
			return new LocationItem(source);
		}

		@Override
		public LocationItem[] newArray(int size) {
			return new LocationItem[size];
		}
	};

	/**
	 * 0 declares that the parcelled data contains no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * This sequence is the wire format that the Parcel constructor reads. A new field must be
	 * added at the same position in both places.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mLocationID);
		dest.writeDouble(mLatitude);
		dest.writeDouble(mLongitude);
		dest.writeString(mCompany);
		dest.writeString(mFirstName);
		dest.writeString(mLastName);
		dest.writeString(mStreet);
		dest.writeString(mZip);
		dest.writeString(mCity);
		dest.writeString(mCountry);
		dest.writeString(mEmail);
		dest.writeString(mPhone);
		dest.writeString(mMobile);
		dest.writeString(mFax);
		dest.writeString(mWebsite);
		dest.writeString(mImageURL);
		dest.writeString(mDescription);
		dest.writeInt(mTimestamp);
		dest.writeString(mOrganizationUnit);
		dest.writeInt(mLocationType);
	}

	/**
	 * Orders by distance ascending via Float.compare. Example: distances 2.5, -1 and 0.8 sort to
	 * -1, 0.8, 2.5, so unmeasured items come first.
	 */
	@Override
	public int compareTo(LocationItem another) {
		
		return Float.compare(mDistanceToCurrentLocation, another.mDistanceToCurrentLocation);
	}	
	
}
