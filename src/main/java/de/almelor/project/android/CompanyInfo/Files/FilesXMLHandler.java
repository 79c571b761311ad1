/*
 * Builds FileItem objects from a files XML feed using SAX callbacks, matching on the path tracked
 * by the base handler. Each files/file element starts a new item; the text of its child elements
 * is stored into that item when the child closes.
 */
package de.almelor.project.android.CompanyInfo.Files;

import de.almelor.lib.android.AlmeLor.XMLParser.PABaseXMLHandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class FilesXMLHandler extends PABaseXMLHandler {

	protected List<FileItem> mFilesList;
	protected FileItem mCurrentFileItem;

	/**
	 * Returns null when the feed contained no files/file element, since the list is created only
	 * on the first one.
	 */
	public List<FileItem> getFilesList() {
		// return the files list
		return mFilesList;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		// The list is created lazily and each new item is added to it at once, so later child
		// elements fill an item already in the list.
		if(currentPath.equalsIgnoreCase("files/file")){
			if(mFilesList == null){
				mFilesList = new ArrayList<FileItem>();
			}

			mCurrentFileItem = new FileItem();
			mFilesList.add(mCurrentFileItem);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Child values are read before super.endElement runs, and empty text leaves a field unset.
		// Path matching ignores case.
		if(mCurrentFileItem != null && currentPath.toLowerCase().startsWith("files/file/")) {
			if(currentPath.toLowerCase().endsWith("/title") && currentPropertyContent.length() > 0) {
				mCurrentFileItem.setTitle(currentPropertyContent.toString());
			} else if(currentPath.toLowerCase().endsWith("/subtitle") && currentPropertyContent.length() > 0) {
				mCurrentFileItem.setSubtitle(currentPropertyContent.toString());
			} else if(currentPath.toLowerCase().endsWith("/subtitle2") && currentPropertyContent.length() > 0) {
				mCurrentFileItem.setMySubtitle2(currentPropertyContent.toString());
			} else if(currentPath.toLowerCase().endsWith("/type") && currentPropertyContent.length() > 0) {
				mCurrentFileItem.setType(currentPropertyContent.toString());
			} else if(currentPath.toLowerCase().endsWith("/size") && currentPropertyContent.length() > 0) {
				// Zero or negative sizes become 0; a non-numeric size throws
				// NumberFormatException, which ends the parse.
				if(Integer.parseInt(currentPropertyContent.toString()) > 0) {
					mCurrentFileItem.setSize(Integer.parseInt(currentPropertyContent.toString()));
				} else {
					mCurrentFileItem.setSize(0);
				}
			} else if(currentPath.toLowerCase().endsWith("/imageurl") && currentPropertyContent.length() > 0) {
				mCurrentFileItem.setImageURL(currentPropertyContent.toString());
			} else if(currentPath.toLowerCase().endsWith("/link") && currentPropertyContent.length() > 0) {
				mCurrentFileItem.setLink(currentPropertyContent.toString());
			} else if(currentPath.toLowerCase().endsWith("/timestamp") && currentPropertyContent.length() > 0) {
				// Timestamps are parsed as int, so non-numeric text or values beyond int range
				// throw NumberFormatException.
				mCurrentFileItem.setTimestamp(Integer.parseInt(currentPropertyContent.toString()));
			}
		}
		
		super.endElement(uri, localName, qName);
	}
}
