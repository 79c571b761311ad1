/*
 * Carries one entry of a directory listing, filled through setters for display, and orders entries
 * by path so that a sorted list can be built.
 */
package de.almelor.project.android.CompanyInfo.WebDAV;

/**
 * One entry of a PROPFIND reply. A folder's path ends with "/". Sorting by path puts the listed
 * collection first, because its path is the start of every entry's path inside it.
 */
public class WebDAVItem implements Comparable<WebDAVItem> {

	private String path;
	private String name;
	private String contentType;
	private long contentLength;
	private String lastModified;
	/**
	 * Set by whoever builds the item; it is not derived from the path here.
	 */
	private boolean folder;
	
	public String getPath() {
		return this.path;
	}
	
	public void setPath(String path) {
		this.path = path;
	}
	
	public String getName() {
		return this.name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getContentType() {
		return this.contentType;
	}
	
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	
	public long getContentLength() {
		return this.contentLength;
	}
	
	public void setContentLength(long contentLength) {
		this.contentLength = contentLength;
	}
	
	/**
	 * The modification date as shown in the list, see PAWebDAVUtils.parseDate.
	 */
	public String getLastModified() {
		return this.lastModified;
	}
	
	public void setLastModified(String lastModified) {
		this.lastModified = lastModified;
	}
	
	public boolean isFolder() {
		return this.folder;
	}
	
	public void setFolder(boolean folder) {
		this.folder = folder;
	}

	@Override
	public int compareTo(WebDAVItem another) {
		// Compares paths ignoring case. For example, "/Dav/b" and "/dav/a" compare as lowercase,
		// so "/dav/a" comes first. Paths that differ only in case compare equal. Both items must
		// have a path, or the call throws NullPointerException.
		return this.path.compareToIgnoreCase(another.path);
	}
}
