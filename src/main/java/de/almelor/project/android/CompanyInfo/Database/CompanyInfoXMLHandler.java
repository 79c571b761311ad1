/*
 * Streams a company-info XML document through SAX and writes its data into the database as it is
 * parsed. The path tests rely on currentPath and currentPropertyContent, which the base handler
 * supplies. One company-info record is written once, right before its first image or content part,
 * or when its element closes if it has none. Images and content parts are filled from their child
 * elements, then deleted or upserted when their element closes, but only if their timestamp is
 * newer than the one set through setConfigurationTimestamp.
 */
package de.almelor.project.android.CompanyInfo.Database;

import de.almelor.lib.android.AlmeLor.XMLParser.PABaseXMLHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CompanyInfoXMLHandler extends PABaseXMLHandler {
	
	// used to get only recent information
	private int mMaxDBTimestamp;
	
	private CompanyInfoItem mCurrentCompanyInfoItem;
	private CompanyInfoContent mCurrentCompanyInfoContent;
	private CompanyInfoImage mCurrentCompanyInfoImage;

	/**
	 * Guards against writing the company-info row twice. Nothing in this class clears it, so one
	 * handler instance upserts at most one such row.
	 */
	private boolean mCompanyInfoItemDBProcessed;

	/**
	 * Should be called before parsing. Images and content parts whose timestamp is not greater
	 * than this value are skipped. With the default of 0, any positive timestamp passes.
	 */
	public void setConfigurationTimestamp(int confTimestamp)
	{
		if(mMaxDBTimestamp != confTimestamp) {
			mMaxDBTimestamp = confTimestamp;
		}
	}

	
	/**
	 * Upserts the record without any timestamp or delete check, unlike the image and content
	 * handlers.
	 */
	private void processCompanyInfoDBOperation(CompanyInfoItem companyinfoItem)
	{
		mCompanyInfoItemDBProcessed = true;
		
		CompanyInfoItemDBHelper.upsertCompanyInfoItem(companyinfoItem);
	}

	private void processCompanyInfoImageDBOperation(CompanyInfoImage companyinfoImage)
	{
		// A strict comparison, so a record stamped exactly at the threshold is ignored. For
		// example, with the threshold at 500, stamps 500 and below are dropped and 501 is applied.
		// A delete flag only takes effect when the timestamp passes this check.
		if(companyinfoImage.getTimestamp() > mMaxDBTimestamp)
		{
			if(companyinfoImage.getDelete())
			{
				CompanyInfoImageDBHelper.deleteCompanyInfoImage(companyinfoImage);
			}
			else
			{
				CompanyInfoImageDBHelper.upsertCompanyInfoImage(companyinfoImage);
			}
		}
	}
	
	private void processCompanyInfoContentDBOperation(CompanyInfoContent companyinfoContent)
	{
		if(companyinfoContent.getTimestamp() > mMaxDBTimestamp)
		{
			if(companyinfoContent.getDelete())
			{
				CompanyInfoContentDBHelper.deleteCompanyInfoContent(companyinfoContent);
			}
			else
			{
				CompanyInfoContentDBHelper.upsertCompanyInfoContent(companyinfoContent);
			}
		}
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		// The base call runs first, so the path tests below see the element being opened.
		super.startElement(namespaceURI, localName, qName, atts);
	
		if (currentPath.equalsIgnoreCase("companyinfo")) {
			mCurrentCompanyInfoItem = new CompanyInfoItem();
		}

		else if (currentPath.equalsIgnoreCase("companyinfo/images/image")
				&& mCurrentCompanyInfoItem != null) {
			// The parent row is written before any child, so the parent's id element must come
			// before its images and content parts. Otherwise the children copy the ID the item has
			// at that moment.
			if(!mCompanyInfoItemDBProcessed)
			{
				processCompanyInfoDBOperation(mCurrentCompanyInfoItem);
			}

			mCurrentCompanyInfoImage = new CompanyInfoImage();
			mCurrentCompanyInfoImage.setCompanyInfoItemID(mCurrentCompanyInfoItem.getCompanyInfoItemID());
		}
		
		else if (currentPath.equalsIgnoreCase("companyinfo/contentparts/contentpart")
				&& mCurrentCompanyInfoItem != null) {
			if(!mCompanyInfoItemDBProcessed)
			{
				processCompanyInfoDBOperation(mCurrentCompanyInfoItem);
			}
			
			mCurrentCompanyInfoContent = new CompanyInfoContent();
			mCurrentCompanyInfoContent.setCompanyInfoItemID(mCurrentCompanyInfoItem.getCompanyInfoItemID());
		}
		
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {

		// The exact-path tests must come before the prefix tests. Each child is only applied on
		// its own closing tag, after all its fields have been set.
		if (currentPath.equalsIgnoreCase("companyinfo/images/image")
				&& mCurrentCompanyInfoImage != null) {
			processCompanyInfoImageDBOperation(mCurrentCompanyInfoImage);
		}
		else if (currentPath.equalsIgnoreCase("companyinfo/contentparts/contentpart")
				&& mCurrentCompanyInfoContent != null) {
			processCompanyInfoContentDBOperation(mCurrentCompanyInfoContent);
		}
		else if (currentPath.equalsIgnoreCase("companyinfo") && mCurrentCompanyInfoItem != null && !mCompanyInfoItemDBProcessed) {
			processCompanyInfoDBOperation(mCurrentCompanyInfoItem);
		}
		
		// image
		else if (currentPath.toLowerCase().startsWith("companyinfo/images/image/")) {
			if (mCurrentCompanyInfoImage != null && currentPropertyContent.length() > 0) {
				if (currentPath.toLowerCase().endsWith("/id")) {
					mCurrentCompanyInfoImage.setImageID(Integer.parseInt(currentPropertyContent.toString()));
				} else if (currentPath.toLowerCase().endsWith("/imageurl")) {
					mCurrentCompanyInfoImage.setImageURL(currentPropertyContent.toString());
				} else if (currentPath.toLowerCase().endsWith("/orderid")) {
					mCurrentCompanyInfoImage.setSortID(Integer.parseInt(currentPropertyContent.toString()));
				} else if (currentPath.toLowerCase().endsWith("/timestamp")) {
					mCurrentCompanyInfoImage.setTimestamp(Integer.parseInt(currentPropertyContent.toString().trim()));
				} else if (currentPath.toLowerCase().endsWith("/delete")) { 
					// Only the value 1 means delete; any other integer keeps the record. Text that
					// is not a number throws NumberFormatException out of the parser, and only the
					// timestamp fields are trimmed before parsing.
					mCurrentCompanyInfoImage.setDelete((Integer.parseInt(currentPropertyContent.toString()) == 1) ? true : false);
				}
			}
		}
		
		// content
		else if (currentPath.toLowerCase().startsWith("companyinfo/contentparts/contentpart/")) {
			if (mCurrentCompanyInfoContent != null && currentPropertyContent.length() > 0) {
				if (currentPath.toLowerCase().endsWith("/id")) {
					mCurrentCompanyInfoContent.setContentID(Integer.parseInt(currentPropertyContent.toString()));
				} else if (currentPath.toLowerCase().endsWith("/htmlcontent")) {
					mCurrentCompanyInfoContent.setHTMLContent(currentPropertyContent.toString());
				} else if (currentPath.toLowerCase().endsWith("/textcontent")) {
					mCurrentCompanyInfoContent.setTextContent(currentPropertyContent.toString());
				} else if (currentPath.toLowerCase().endsWith("/orderid")) {
					mCurrentCompanyInfoContent.setSortID(Integer.parseInt(currentPropertyContent.toString()));
				} else if (currentPath.toLowerCase().endsWith("/timestamp")) {
					mCurrentCompanyInfoContent.setTimestamp(Integer.parseInt(currentPropertyContent.toString().trim()));
				} else if (currentPath.toLowerCase().endsWith("/delete")) { 
					mCurrentCompanyInfoContent.setDelete((Integer.parseInt(currentPropertyContent.toString()) == 1) ? true : false);
				}
			}
		}

		// companyinfo
		else if (currentPath.toLowerCase().startsWith("companyinfo/")) {
			// An empty element leaves the field unchanged instead of failing in Integer.parseInt.
			if (mCurrentCompanyInfoItem != null && currentPropertyContent.length() > 0) {
				if (currentPath.toLowerCase().endsWith("/id")) {
					mCurrentCompanyInfoItem.setCompanyInfoItemID(Integer.parseInt(currentPropertyContent.toString()));
				} else if (currentPath.toLowerCase().endsWith("/htmlcontenturl")) {
					mCurrentCompanyInfoItem.setHTMLContentURL(currentPropertyContent.toString());
				} else if (currentPath.toLowerCase().endsWith("/timestamp")) {
					mCurrentCompanyInfoItem.setTimestamp(Integer.parseInt(currentPropertyContent.toString().trim()));
				}
			}
		}

		// The base class is called last, so the branches above still see the closing element's
		// path and the text collected for it.
		super.endElement(namespaceURI, localName, qName);
	}
}
