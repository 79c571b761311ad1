package de.almelor.lib.android.AlmeLor.Helper;

public class PAStringHelper {
	/*
	 * stringByAppendingPathComponent
	 * 
	 * This will add the Path component to the string, to create a new path, without
	 * using file-objects. And will check, if the inital string is empty
	 */
	public static String stringByAppendingPathComponent(String pathPrefix, String pathExtension) {
		// A null or empty prefix returns the extension alone. Slashes are not normalized, e.g.
		// "a/" and "b" give "a//b".
		if (pathPrefix != null && pathPrefix.length() > 0) {
			pathPrefix = String.format("%s/%s", pathPrefix, pathExtension);
		} else
			pathPrefix = pathExtension;

		return pathPrefix;
	}

	public static String stringByDeletingLastPathComponent(String pathString) {
		String returnString = "";
		int lastSlashPosition = pathString.lastIndexOf("/");
		// A path with no slash, or only a leading one, gives "", e.g. "/file" gives "" and "a/b/c"
		// gives "a/b".
		if (lastSlashPosition > 0) {
			returnString = pathString.substring(0, lastSlashPosition);
		}
		return returnString;
	}

	/**
	 * This will strip off all HTML tags
	 */
	public static String stripHTML(String html) {
		// The non-greedy match removes each tag separately. (.|\n) lets a tag span lines.
		return html.replaceAll("<(.|\n)*?>", "");
	}

	/**
	 * this is a little helper to append the given timestamp to the URL as a query parameter.
	 */
	public static String getUrlWithTimestampAddition(String myURL, int currentTimestamp) {
		// Any "?" in the URL selects "&" as the separator.
		if (myURL.contains("?"))
			myURL += "&timestamp=" + currentTimestamp;
		else
			myURL += "?timestamp=" + currentTimestamp;
		return myURL;
	}
}
