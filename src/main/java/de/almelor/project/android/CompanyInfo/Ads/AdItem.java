/*
 * Carries one advertisement's link string, portrait and landscape image strings, a rating and a
 * pause value, and lets it cross Android component boundaries as a Parcelable. Writing happens in
 * writeToParcel and reading in the Parcel constructor. Both must handle the five fields in the
 * same order, because a Parcel holds values by position and not by name. The CREATOR field is how
 * the platform rebuilds instances from a Parcel.
 */
package de.almelor.project.android.CompanyInfo.Ads;

import android.os.Parcel;
import android.os.Parcelable;

public class AdItem implements Parcelable {
	
	private String adURL;
	private String adImagePortrait;
	private String adImageLandscape;
	private int adRating;
	private int pauseHours;
	
	/**
	 * Leaves the three strings null and both ints at zero until the setters fill them.
	 */
	public AdItem() {
		
	}
	
	public AdItem(String adURL, String adImagePortrait, String adImageLandscape, int adRating, int pauseHours) {
		this.adURL = adURL;
		this.adImagePortrait = adImagePortrait;
		this.adImageLandscape = adImageLandscape;
		this.adRating = adRating;
		this.pauseHours = pauseHours;
	}
	
	public String getAdURL() {
		return adURL;
	}
	
	public void setAdURL(String adURL) {
		this.adURL = adURL;
	}

	public String getAdImagePortrait() {
		return adImagePortrait;
	}

	public void setAdImagePortrait(String adImagePortrait) {
		this.adImagePortrait = adImagePortrait;
	}

	public String getAdImageLandscape() {
		return adImageLandscape;
	}

	public void setAdImageLandscape(String adImageLandscape) {
		this.adImageLandscape = adImageLandscape;
	}

	public int getAdRating() {
		return adRating;
	}

	public void setAdRating(int adRating) {
		this.adRating = adRating;
	}

	public int getPauseHours() {
		return pauseHours;
	}

	public void setPauseHours(int pauseHours) {
		this.pauseHours = pauseHours;
	}
	
	//******************************************************************************
	
	public AdItem(Parcel in)
	{
		// Reads three strings and then two ints, mirroring writeToParcel exactly. Swapping any two
		// reads would shift every later value into the wrong field without any error being raised.
		this.adURL = in.readString();
		this.adImagePortrait = in.readString();
		this.adImageLandscape = in.readString();
		
		this.adRating = in.readInt();
		this.pauseHours = in.readInt();
	}
	
	//******************************************************************************
	
	@Override
	public int describeContents() {
		// Zero declares that the parcelled contents include no file descriptors.
		return 0;
	}

	//******************************************************************************

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeString accepts null, and readString later returns null for it, so unset strings
		// survive the round trip.
		dest.writeString(this.adURL);
		dest.writeString(this.adImagePortrait);
		dest.writeString(this.adImageLandscape);
		
		dest.writeInt(this.adRating);
		dest.writeInt(this.pauseHours);
	}
	
	//******************************************************************************
	
	public static final Parcelable.Creator<AdItem> CREATOR
		= new Parcelable.Creator<AdItem>() {
		// The platform finds CREATOR by its name when it unmarshals. createFromParcel hands the
		// parcel to the Parcel constructor, and newArray only allocates an array of nulls of the
		// requested size.
		@Override
		public AdItem createFromParcel(Parcel in) {
	    	return new AdItem(in);
		}

	    @Override
	    public AdItem[] newArray(int size) {
	    	return new AdItem[size];
	    }
	};
}
