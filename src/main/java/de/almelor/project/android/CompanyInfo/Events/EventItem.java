/*
 * Holds one event's data, its options and its location, and carries it between components as a
 * Parcelable, as EventDetailsFragment does through its arguments. Dates are stored as int seconds
 * and turned into java.util.Date on request. writeToParcel and the Parcel constructor must write
 * and read the same fields in the same order. The bitmap, the image-processing flag and the delete
 * flag are not written, so a rebuilt copy has them at null and false.
 */
package de.almelor.project.android.CompanyInfo.Events;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import de.almelor.project.android.CompanyInfo.Configuration.AppConfigurationItem;
import de.almelor.project.android.CompanyInfo.Database.LocationItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventItem implements Parcelable
{
    private int mEventID;
    private String mEventTitle;
    private String mEventSubtitle;
    private String mEventText;
    private String mEventURL;
    private String mEventContent;
    private String mEventImageURL;
    /**
     * Start and end dates are in seconds since the epoch; EventDetailsFragment treats values of 0
     * or less as no date.
     */
    private int mEventStartDate;
    private int mEventEndDate;
    private boolean mEventAllDayFlag;
    private int mSortID;
    private boolean mEnabled;
    private boolean mDelete;
    private int mTimestamp;

    /**
     * UI state: a loaded image and a flag marking image work in progress. Neither is carried
     * through a parcel.
     */
    private Bitmap mBitmap;
    private boolean mIsImageProcessing;

    // relationships
    private List<AppConfigurationItem> mEventOptions;
    /**
     * Options and location are set from outside and stay null until then.
     */
    private LocationItem mLocation;


    public EventItem()
    {
    }

    public int getEventID()
    {
        return mEventID;
    }

    /**
     * The setters only assign, so the inequality test does not change the result. Strings and
     * objects are compared by reference, not by content.
     */
    public void setEventID(int eventID)
    {
        if (mEventID != eventID)
            mEventID = eventID;
    }

    public String getEventTitle()
    {
        return mEventTitle;
    }

    public void setEventTitle(String eventTitle)
    {
        if (mEventTitle != eventTitle)
            mEventTitle = eventTitle;
    }

    public String getEventSubtitle()
    {
        return mEventSubtitle;
    }

    public void setEventSubtitle(String eventSubtitle)
    {
        if (mEventSubtitle != eventSubtitle)
            mEventSubtitle = eventSubtitle;
    }

    public String getEventText()
    {
        return mEventText;
    }

    public void setEventText(String eventText)
    {
        if (mEventText != eventText)
            mEventText = eventText;
    }

    public String getEventURL()
    {
        return mEventURL;
    }

    public void setEventURL(String eventURL)
    {
        if (mEventURL != eventURL)
            mEventURL = eventURL;
    }

    public String getEventContent()
    {
        return mEventContent;
    }

    public void setEventContent(String eventContent)
    {
        if (mEventContent != eventContent)
            mEventContent = eventContent;
    }

    public String getEventImageURL()
    {
        return mEventImageURL;
    }

    public void setEventImageURL(String eventImageURL)
    {
        if (mEventImageURL != eventImageURL)
            mEventImageURL = eventImageURL;
    }

    public int getEventStartDate()
    {
        return mEventStartDate;
    }

    public Date getStartDate()
    {
        // 1000L makes the multiplication long: 2000000000 seconds becomes 2000000000000 ms, which
        // int arithmetic would overflow.
        return new Date(mEventStartDate * 1000L);
    }

    public void setEventStartDate(int eventStartDate)
    {
        if (mEventStartDate != eventStartDate)
            mEventStartDate = eventStartDate;
    }

    public int getEventEndDate()
    {
        return mEventEndDate;
    }

    public Date getEndDate()
    {
        // Same seconds-to-milliseconds conversion as getStartDate.
        return new Date(mEventEndDate * 1000L);
    }

    public void setEventEndDate(int eventEndDate)
    {
        if (mEventEndDate != eventEndDate)
            mEventEndDate = eventEndDate;
    }

    public boolean getEventAllDayFlag()
    {
        return mEventAllDayFlag;
    }

    public void setEventAllDayFlag(boolean eventAllDayFlag)
    {
        if (mEventAllDayFlag != eventAllDayFlag)
            mEventAllDayFlag = eventAllDayFlag;
    }

    public int getSortID()
    {
        return mSortID;
    }

    public void setSortID(int sortID)
    {
        if (mSortID != sortID)
            mSortID = sortID;
    }

    public boolean getEnabled()
    {
        return mEnabled;
    }

    public void setEnabled(boolean enabled)
    {
        if (mEnabled != enabled)
            mEnabled = enabled;
    }

    public boolean getDelete()
    {
        return mDelete;
    }

    public void setDelete(boolean delete)
    {
        if (mDelete != delete)
            mDelete = delete;
    }

    public int getTimestamp()
    {
        return mTimestamp;
    }

    public void setTimestamp(int timestamp)
    {
        if (mTimestamp != timestamp)
            mTimestamp = timestamp;
    }

    public LocationItem getLocation()
    {
        return mLocation;
    }

    public void setLocation(LocationItem location)
    {
        if (mLocation != location)
            mLocation = location;
    }

    public List<AppConfigurationItem> getEventOptions()
    {
        return mEventOptions;
    }

    public void setEventOptions(List<AppConfigurationItem> eventOptions)
    {
        if (mEventOptions != eventOptions)
            mEventOptions = eventOptions;
    }

    public Bitmap getBitmap()
    {
        return mBitmap;
    }

    public void setBitmap(Bitmap bitmap)
    {
        if (mBitmap != bitmap)
            mBitmap = bitmap;
    }

    public boolean getIsImageProcessing()
    {
        return mIsImageProcessing;
    }

    public void setIsImageProcessing(boolean isImageProcessing)
    {
        if (mIsImageProcessing != isImageProcessing)
            mIsImageProcessing = isImageProcessing;
    }

    @Override
    public int describeContents()
    {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The field order here is the parcel layout. The Parcel constructor reads in exactly this
        // order, so a new field must go at the same position in both.
        dest.writeInt(this.mEventID);
        dest.writeString(this.mEventTitle);
        dest.writeString(this.mEventSubtitle);
        dest.writeString(this.mEventText);
        dest.writeString(this.mEventURL);
        dest.writeString(this.mEventContent);
        dest.writeString(this.mEventImageURL);
        dest.writeInt(this.mEventStartDate);
        dest.writeInt(this.mEventEndDate);
        // Booleans are written as 1 or 0, and the reader treats only 1 as true.
        dest.writeInt(this.mEventAllDayFlag ? 1 : 0);
        dest.writeInt(this.mSortID);
        dest.writeInt(this.mEnabled ? 1 : 0);
        dest.writeInt(this.mTimestamp);
        dest.writeList(this.mEventOptions);
        dest.writeParcelable(this.mLocation, 1);
    }

    /**
     * Android uses CREATOR to rebuild EventItem instances and arrays from a parcel.
     */
    public static final Creator<EventItem> CREATOR = new Creator<EventItem>()
    {
        @Override
        public EventItem createFromParcel(Parcel source)
        {
            return new EventItem(source);
        }

        @Override
        public EventItem[] newArray(int size)
        {
            return new EventItem[size];
        }
    };

    /**
     * Rebuilds an item in the same order that writeToParcel used.
     */
    public EventItem(Parcel source)
    {
        this.mEventID = source.readInt();
        this.mEventTitle = source.readString();
        this.mEventSubtitle = source.readString();
        this.mEventText = source.readString();
        this.mEventURL = source.readString();
        this.mEventContent = source.readString();
        this.mEventImageURL = source.readString();
        this.mEventStartDate = source.readInt();
        this.mEventEndDate = source.readInt();
        this.mEventAllDayFlag = source.readInt() == 1;
        this.mSortID = source.readInt();
        this.mEnabled = source.readInt() == 1;
        this.mTimestamp = source.readInt();
        // readList fills a new ArrayList, using AppConfigurationItem's class loader to resolve its
        // elements.
        this.mEventOptions = new ArrayList<AppConfigurationItem>();
        source.readList(this.mEventOptions, AppConfigurationItem.class.getClassLoader());
        // LocationItem's class loader lets the parcel resolve the location's class.
        this.mLocation = source.readParcelable(LocationItem.class.getClassLoader());
    }
}
