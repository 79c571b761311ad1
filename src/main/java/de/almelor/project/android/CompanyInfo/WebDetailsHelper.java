package de.almelor.project.android.CompanyInfo;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class WebDetailsHelper {

	/**
	 * Returns false for a null address or when no activity matches the intent. Checking the
	 * resolve list first avoids launching an intent that nothing handles.
	 */
	public static boolean checkOpenExternalWebContent(Context context, String linkAddress)
	{
		Boolean result = false;
		
		if (linkAddress != null)
		{
	    	Uri uri = Uri.parse(linkAddress);
	        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	        PackageManager packageManager = context.getPackageManager();
	        
	        List<ResolveInfo> list =
	                    packageManager.queryIntentActivities(intent,
	                            PackageManager.MATCH_DEFAULT_ONLY);
	        
	        if (list.size() > 0)
	        {
	        	result = true;
	        	try
	            {
	            	context.startActivity(intent);
	            }
	            catch (ActivityNotFoundException e)
	            {
	            	result = false;
	            	
	            	//For Facebook we want to use the app if installed
	            	//try to open external http Facebook address
	            	if (linkAddress.startsWith("fb://") == true)
					{
	            		String httpAddress = linkAddress.replace("fb://pages/", "http://www.facebook.com/");
	            		if (WebDetailsHelper.checkOpenExternalWebContent(context, httpAddress) == true)
	        			{
	            			result = true;
	        			}
					}
	            }
	        }
		}
		
		return result;
	}
	
}
