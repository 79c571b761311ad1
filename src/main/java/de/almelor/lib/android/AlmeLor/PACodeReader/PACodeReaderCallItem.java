/*
 * Holds one calendar event (title, location, description, start and end), either passed to the
 * constructor or filled in by parsing iCalendar-style text read from a QR code. createCallItem
 * splits the text into lines, skips BEGIN/END markers and routes each recognised property to a
 * field. Date values go through getDateFromString, which picks a SimpleDateFormat pattern from the
 * string's length. Fields not present in the text keep their previous values.
 */
package de.almelor.lib.android.AlmeLor.PACodeReader;

import android.util.Log;
import de.almelor.lib.android.AlmeLor.Helper.PALogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class PACodeReaderCallItem {

	private String title;
	private String location;
	private String description;
	private Date startDate;
	private Date endDate;
	
	public PACodeReaderCallItem()
	{
		// nothing to do
	}
	
	public PACodeReaderCallItem( String title, String location, String description, Date startDate, Date endDate )
	{
		this.title = title;
		this.location = location;
		this.description = description;
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public String getTitle() {
		return title;
	}

	public String getLocation() {
		return location;
	}

	public String getDescription() {
		return description;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}
	
	/**
	 * Creates a CallItem from QR code
	 * @param data
	 */
	public void createCallItem( String data )
	{
		// Null or empty input leaves every field unchanged.
		if( (data != null) && (!data.equalsIgnoreCase("")) )
		{
			String[] myCallItemArray = data.split("\\r?\\n");
			for (String myData : myCallItemArray)
			{
				if( (!myData.equalsIgnoreCase("BEGIN:VEVENT")) &&
					(!myData.equalsIgnoreCase("BEGIN:VCALENDAR")) &&
					(!myData.equalsIgnoreCase("END:VEVENT")) &&
					(!myData.equalsIgnoreCase("END:VCALENDAR")) )
				{
					// split only at the first colon so values may contain colons
					String[] myDataArray = myData.split(":", 2);
					if( (myDataArray != null) && (myDataArray.length > 1) )
					{
						String myDetailsKey = myDataArray[0];
						String myDetailsData = myDataArray[1];
						// Property parameters follow the name after semicolons, so a key like
						// "DTSTART;VALUE=DATE" still matches on "DTSTART" and its parameters are
						// ignored.
						String[] myDetailsKeyArray = myDetailsKey.split(";");
						if(myDetailsKeyArray.length > 0)
						{
							// Names match case-insensitively, a repeated property overwrites the
							// earlier value, and unknown properties are skipped.
							if(myDetailsKeyArray[0].equalsIgnoreCase("SUMMARY"))
							{
								this.title = myDetailsData;
							}
							else if(myDetailsKeyArray[0].equalsIgnoreCase("DTSTART"))
							{
								this.startDate = getDateFromString(myDetailsData);
							}
							else if(myDetailsKeyArray[0].equalsIgnoreCase("DTEND"))
							{
								this.endDate = getDateFromString(myDetailsData);
							}
							else if(myDetailsKeyArray[0].equalsIgnoreCase("LOCATION"))
							{
								this.location = myDetailsData;
							}
							else if(myDetailsKeyArray[0].equalsIgnoreCase("DESCRIPTION"))
							{
								this.description = myDetailsData;
							}
						}
					}
				}
			}
		}
	}	
	
	/**
	 * Parses a date string and returns as a Date object.
	 * It handles the following formats: 
	 * yyyyMMdd'T'HHmmss'Z'
	 * yyyyMMdd'T'HHmmss
	 * yyyyMMdd
	 *  
	 * @param myDateString - string of dateTime to parse
	 * @return Date representing the string value
	 */
	private Date getDateFromString( String myDateString )
	{
		// The current time is the fallback, returned when the input is null or parsing fails.
		Date myDate = new Date();
		if( myDateString != null )
		{
			String myFormat = "yyyyMMdd'T'HHmmss'Z'";
			boolean setTimeZone = false;
			
			// 16 characters with T and Z is the UTC form, 15 with T is local time, and 8 is
			// date-only, which parses to local midnight. Any other length keeps the first pattern
			// without switching to UTC.
			if(	(myDateString.length()==16) &&
				(myDateString.toUpperCase().indexOf("T")>0) &&
				(myDateString.toUpperCase().indexOf("Z")>0) )
			{
				setTimeZone = true;
			}
			else if(	(myDateString.length()==15) &&
						(myDateString.toUpperCase().indexOf("T")>0) )
			{
				myFormat = "yyyyMMdd'T'HHmmss";				
			}
			else if(	(myDateString.length()==8) )
			{
				myFormat = "yyyyMMdd";
			}
			
			// Unless UTC is set below, the formatter uses the device's default time zone.
			SimpleDateFormat myDateFormat = new SimpleDateFormat( myFormat );
			if( setTimeZone )
			{
				// a trailing 'Z' marks the time as UTC
				myDateFormat.setTimeZone( TimeZone.getTimeZone("UTC") );  				
			}
			
			try 
			{
				myDate = (Date)myDateFormat.parse( myDateString );
			} 
			catch (ParseException e) 
			{
				// The error is only logged, and the caller receives the current time.
				PALogger.LogMessage(Log.ERROR,"CallItem.getDateFromString", e.getMessage() );
			}
		}
		
		return myDate;
	}
}
