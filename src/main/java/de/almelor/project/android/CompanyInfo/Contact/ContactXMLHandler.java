/*
 * Builds a ContactConfiguration object tree from SAX events and exposes it, plus a tabs flag,
 * through two getters once parsing ends. startElement creates each object when its element opens
 * and attaches it to the parent already built: users, tabs, content lists, contents, and select or
 * check items. endElement copies element text from currentPropertyContent into the current object.
 * Items can hold nested contactcontents, so two stacks save the enclosing content list and the
 * enclosing item, and endElement restores both. The isItem flag, set in both callbacks, tells item
 * fields from content fields on shared path prefixes.
 */
package de.almelor.project.android.CompanyInfo.Contact;

import de.almelor.lib.android.AlmeLor.XMLParser.PABaseXMLHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * XMLHandler für die Kontaktbereicherung
 *
 */
public class ContactXMLHandler extends PABaseXMLHandler{

	/**
	 * The user list created when assignusers opens; the handler keeps its own reference and
	 * appends one ContactUserItem per user element.
	 */
	private List<ContactUserItem>						myContactUserItemList;
	/**
	 * The list that new contactcontent elements are appended to; it is switched to a fresh list
	 * when items/item/contactcontents opens and switched back from myContactContentListList when
	 * contactcontents closes.
	 */
	private List<ContactContent>						myContactContentList;
	/**
	 * Stack of enclosing content lists, one entry per open nested contactcontents level; the last
	 * entry is the innermost.
	 */
	private List<List<ContactContent>>					myContactContentListList;
	/**
	 * Stack of enclosing items, pushed and popped in step with myContactContentListList; an entry
	 * is null when the enclosing item was neither a select nor a check item.
	 */
	private List<Object>								myItemList;
	
	private List<ContactContentTabItem>					myContactContentTabItemList;
	/**
	 * The tab whose title and contactcontents are being read; it is replaced at each tab element.
	 */
	private ContactContentTabItem						myContactContentTabItem;
	
	private ContactUserItem								myContactUserItem;
	/**
	 * Receives content fields and new items; it is switched to nested contents and restored to the
	 * owning content when nested contents close.
	 */
	private ContactContent								mCurrentContactContent;
	private ContactContentSelectItem					mCurrentSelectItem;
	private ContactContentCheckItem						mCurrentCheckItem;
	/**
	 * True while the path is inside an item rather than a content.
	 */
	private boolean										isItem = false;
	
	private ContactConfiguration	mCurrentContactConfiguration;
	private boolean										usingTabs = false;
	
	/**
	 * get the ContactConfiguration
	 * @return
	 */
	public ContactConfiguration getCurrentContactConfiguration(){
		// Null until a contactconfiguration element opens; each further such element replaces it
		// with a new empty configuration.
		return mCurrentContactConfiguration;
	}
	
	
	/**
	 * is tabs used for contactcontents
	 * @return
	 */
	public boolean isUsingTabs(){
		// Set when tabs opens inside a configuration and never cleared by this handler.
		return usingTabs;
	}

	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// The base call runs first; the checks below then expect currentPath to include the
		// element just opened, e.g. "contactconfiguration" for the root.
		super.startElement(uri, localName, qName, attributes);

		// Each branch also requires its parent object, so an element whose parent was never built
		// is skipped; the explicit paths ignore case, but the endsWith branches further down do
		// not.
		if(currentPath.equalsIgnoreCase("contactconfiguration")){
			mCurrentContactConfiguration= new ContactConfiguration();
		}else if(currentPath.equalsIgnoreCase("contactconfiguration/assignusers") && mCurrentContactConfiguration != null){
			myContactUserItemList = new ArrayList<ContactUserItem>();
			mCurrentContactConfiguration.setMyContactUserItemList(myContactUserItemList);
		}else if(currentPath.equalsIgnoreCase("contactconfiguration/assignusers/user") && myContactUserItemList != null){
			myContactUserItem = new ContactUserItem();
			myContactUserItemList.add(myContactUserItem);
		}else if(currentPath.equalsIgnoreCase("contactconfiguration/tabs") && mCurrentContactConfiguration != null){
			usingTabs = true;
			mCurrentContactConfiguration.setUsingTabs(true);
			myContactContentTabItemList = new ArrayList<ContactContentTabItem>();
			mCurrentContactConfiguration.setMyContactContentTabItemList(myContactContentTabItemList);
		}else if(currentPath.equalsIgnoreCase("contactconfiguration/tabs/tab") && myContactContentTabItemList != null){
			myContactContentTabItem = new ContactContentTabItem();
			myContactContentTabItemList.add(myContactContentTabItem);
		}else if(currentPath.equalsIgnoreCase("contactconfiguration/tabs/tab/contactcontents") && myContactContentTabItem != null){
			myContactContentList = new ArrayList<ContactContent>();
			myContactContentTabItem.setMyContactContent(myContactContentList);
		}
			
		else if(currentPath.equalsIgnoreCase("contactconfiguration/tabs/tab/contactcontents/contactcontent") && myContactContentList != null){
			// Clearing both item pointers stops endElement from writing this content's item fields
			// into an item of the previous content.
			mCurrentContactContent = new ContactContent();
			myContactContentList.add(mCurrentContactContent);
			mCurrentSelectItem = null;
			mCurrentCheckItem = null;
		}else if(currentPath.equalsIgnoreCase("contactconfiguration/tabs/tab/contactcontents/contactcontent/items/item") && mCurrentContactContent != null){
			// The item list is created lazily on the first item of a content.
			if(mCurrentContactContent.getContentItems() == null){
				mCurrentContactContent.setContentItems(new ArrayList<Object>());
			}
			
			// content type 2: single choice, 3: multiple choice
			if(mCurrentContactContent.getContentType() == 2){
				mCurrentSelectItem = new ContactContentSelectItem();
				mCurrentContactContent.getContentItems().add(mCurrentSelectItem);
			}else if(mCurrentContactContent.getContentType() == 3){
				mCurrentCheckItem = new ContactContentCheckItem();
				mCurrentContactContent.getContentItems().add(mCurrentCheckItem);
			}
			
		}else if(currentPath.equalsIgnoreCase("contactconfiguration/contactcontents/contactcontent") && mCurrentContactConfiguration != null){
			// Top-level contents are appended to the configuration's list; that list also becomes
			// myContactContentList, so a nested level opened below it saves and later restores it.
			if(mCurrentContactConfiguration.getContactContents() == null){
				mCurrentContactConfiguration.setContactContents(new ArrayList<ContactContent>());
			}
			myContactContentList = mCurrentContactConfiguration.getContactContents();
			
			mCurrentContactContent= new ContactContent();
			mCurrentContactConfiguration.getContactContents().add(mCurrentContactContent);
			mCurrentSelectItem = null;
			mCurrentCheckItem = null;
		}else if(currentPath.equalsIgnoreCase("contactconfiguration/contactcontents/contactcontent/items/item") && mCurrentContactContent != null){
			if(mCurrentContactContent.getContentItems() == null){
				mCurrentContactContent.setContentItems(new ArrayList<Object>());
			}
			
			if(mCurrentContactContent.getContentType() == 2){
				mCurrentSelectItem = new ContactContentSelectItem();
				mCurrentContactContent.getContentItems().add(mCurrentSelectItem);
			}else if(mCurrentContactContent.getContentType() == 3){
				mCurrentCheckItem = new ContactContentCheckItem();
				mCurrentContactContent.getContentItems().add(mCurrentCheckItem);
			}
			
		}else if(currentPath.endsWith("items/item/contactcontents")){
			// remember the enclosing content list while parsing nested contents
			if(myContactContentListList == null){
				myContactContentListList = new ArrayList<List<ContactContent>>();
			}
			myContactContentListList.add(myContactContentList);
			myContactContentList = new ArrayList<ContactContent>();
			
			if(mCurrentCheckItem != null){
				mCurrentCheckItem.setMyContactContentList(myContactContentList);
			}
			if(myItemList == null){
				myItemList = new ArrayList<Object>();
			}
			// remember the enclosing item while parsing nested contents
			myItemList.add(mCurrentCheckItem != null ? mCurrentCheckItem : mCurrentSelectItem);
		}else if(currentPath.endsWith("items/item/contactcontents/contactcontent") && myContactContentList != null){
			
			// A nested content goes into the list created when its contactcontents opened.
			mCurrentContactContent = new ContactContent();
			myContactContentList.add(mCurrentContactContent);
			
			if(myItemList == null){
				myItemList = new ArrayList<Object>();
			}
			
			// the enclosing item was remembered when the nested contents opened
			mCurrentCheckItem = null;
			// The enclosing item is cleared so the nested content's own items are not mixed with
			// it; endElement restores it when the nested contactcontents close.
			mCurrentSelectItem = null;
			
		}else if(currentPath.endsWith("contactcontents/contactcontent/items/item") ){
			if(mCurrentContactContent.getContentItems() == null){
				mCurrentContactContent.setContentItems(new ArrayList<Object>());
			}
			
			if(mCurrentContactContent.getContentType() == 2){
				mCurrentSelectItem = new ContactContentSelectItem();
				mCurrentContactContent.getContentItems().add(mCurrentSelectItem);
			}else if(mCurrentContactContent.getContentType() == 3){
				mCurrentCheckItem = new ContactContentCheckItem();
				mCurrentContactContent.getContentItems().add(mCurrentCheckItem);
			}
			
		}
		
		// isItem is set when an element opens and is updated again in endElement when items or
		// nested contactcontents close. endElement uses it to tell item fields from content fields with
		// the same path prefix, e.g. a nested content's title below items/item.
		if(currentPath.endsWith("contactcontent")){
			isItem = false;
		}else if(currentPath.endsWith("item")){
			isItem = true;
		}
		
	
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		
		// Nothing is stored before a configuration exists; the base handler is still called at the
		// end.
		if(mCurrentContactConfiguration != null){
			
			// Each scalar field is stored only when the element has text, so empty elements keep
			// the configuration's existing value.
			if(currentPath.equalsIgnoreCase("contactconfiguration/contacturl") && (currentPropertyContent.length() > 0) ){
				mCurrentContactConfiguration.setContactURL(currentPropertyContent.toString());
			}else if(currentPath.equalsIgnoreCase("contactconfiguration/contacttype") && (currentPropertyContent.length() > 0) ){
				mCurrentContactConfiguration.setContactType(currentPropertyContent.toString());
			}else if(currentPath.equalsIgnoreCase("contactconfiguration/saveurl") && (currentPropertyContent.length() > 0) ){
				mCurrentContactConfiguration.setmSaveURL(currentPropertyContent.toString());
			}else if(currentPath.equalsIgnoreCase("contactconfiguration/listurl") && (currentPropertyContent.length() > 0) ){
				mCurrentContactConfiguration.setmListURL(currentPropertyContent.toString());
			}else if(currentPath.equalsIgnoreCase("contactconfiguration/saveownreportslocal") && (currentPropertyContent.length() > 0) ){
				// Only the exact text "0" gives false; "1" or "yes" both give true.
				mCurrentContactConfiguration.setSaveOwnReportsLocal((currentPropertyContent.toString().equals("0")) ? false : true);
			}else if(currentPath.equalsIgnoreCase("contactconfiguration/listrefreshseconds") && (currentPropertyContent.length() > 0) ){
				// Integer.parseInt throws NumberFormatException on text such as "30s", and that
				// unchecked exception leaves endElement.
				mCurrentContactConfiguration.setMyListRefreshInterval(Integer.parseInt(currentPropertyContent.toString()));
			}else if(currentPath.equalsIgnoreCase("contactconfiguration/allowdelete") && (currentPropertyContent.length() > 0) ){
				mCurrentContactConfiguration.setAllowDelete((currentPropertyContent.toString().equals("0")) ? false : true);
			}else if(currentPath.equalsIgnoreCase("contactconfiguration/ocrurl") && (currentPropertyContent.length() > 0) ){
				mCurrentContactConfiguration.setmOCRUrl(currentPropertyContent.toString());
				
			}else if(currentPath.equalsIgnoreCase("contactconfiguration/tabs/tab/title") && (currentPropertyContent.length() > 0) ){
				myContactContentTabItem.setTitle(currentPropertyContent.toString());
				
			}else if(currentPath.toLowerCase(Locale.getDefault()).startsWith("contactconfiguration/assignusers/user") && myContactUserItem != null){
				
				if(currentPath.equalsIgnoreCase("contactconfiguration/assignusers/user/userid") && (currentPropertyContent.length() > 0) ){
					myContactUserItem.setUserID(Integer.parseInt(currentPropertyContent.toString()));
				}else if(currentPath.equalsIgnoreCase("contactconfiguration/assignusers/user/name") && (currentPropertyContent.length() > 0) ){
					myContactUserItem.setUserName(currentPropertyContent.toString());
				}
			
			}else if((currentPath.toLowerCase(Locale.getDefault()).startsWith("contactconfiguration/contactcontents/contactcontent/items/item")
					|| currentPath.toLowerCase(Locale.getDefault()).startsWith("contactconfiguration/tabs/tab/contactcontents/contactcontent/items/item"))
					&& isItem)
			{

				// If both pointers are set, the select item wins; a select item takes only key and
				// value, while a check item also takes title, text and image.
				if(mCurrentSelectItem != null){

					if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/key") && (currentPropertyContent.length() > 0) ){
						mCurrentSelectItem.setKey(currentPropertyContent.toString());
					}else if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/value") && (currentPropertyContent.length() > 0) ){
						mCurrentSelectItem.setValue(currentPropertyContent.toString());
					}
					
				}else if(mCurrentCheckItem != null){
					
					if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/key") && (currentPropertyContent.length() > 0) ){
						mCurrentCheckItem.setKey(currentPropertyContent.toString());
					}else if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/value") && (currentPropertyContent.length() > 0) ){
						mCurrentCheckItem.setValue(currentPropertyContent.toString());
					}else if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/title") && (currentPropertyContent.length() > 0) ){
						mCurrentCheckItem.setTitle(currentPropertyContent.toString());
					}else if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/text") && (currentPropertyContent.length() > 0) ){
						mCurrentCheckItem.setText(currentPropertyContent.toString());
					}else if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/image") && (currentPropertyContent.length() > 0) ){
						mCurrentCheckItem.setImageURL(currentPropertyContent.toString());
					}
				}
				
			}else if((currentPath.toLowerCase(Locale.getDefault()).startsWith("contactconfiguration/contactcontents/contactcontent") 
					|| currentPath.toLowerCase(Locale.getDefault()).startsWith("contactconfiguration/tabs/tab/contactcontents/contactcontent"))
					&& !isItem){
				
				if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/title") && (currentPropertyContent.length() > 0) ){
					mCurrentContactContent.setLabelText(currentPropertyContent.toString());
				}else if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/name") && (currentPropertyContent.length() > 0) ){
					mCurrentContactContent.setName(currentPropertyContent.toString());
				}else if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/contactfield") && (currentPropertyContent.length() > 0) ){
					mCurrentContactContent.setContactFieldFromString(currentPropertyContent.toString());
				}else if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/hinttext") && (currentPropertyContent.length() > 0) ){
					mCurrentContactContent.setHintText(currentPropertyContent.toString());
				}else if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/text") && (currentPropertyContent.length() > 0) ){
					mCurrentContactContent.setContentText(currentPropertyContent.toString());
				}else if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/type") && (currentPropertyContent.length() > 0) ){
					// startElement reads the content type when each item opens, so type must close
					// before items open, or the items get no object.
					mCurrentContactContent.setContentTypeFromString(currentPropertyContent.toString());
				}else if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/required") && (currentPropertyContent.length() > 0) ){
					// Required, useforhash and savecontent are true only for the integer 1, e.g.
					// "2" gives false; non-numeric text throws.
					mCurrentContactContent.setRequired((Integer.parseInt(currentPropertyContent.toString()) == 1) ? true : false);
				}else if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/useforhash") && (currentPropertyContent.length() > 0) ){
					mCurrentContactContent.setUseForHash((Integer.parseInt(currentPropertyContent.toString()) == 1) ? true : false);
				}else if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/savecontent") && (currentPropertyContent.length() > 0) ){
					mCurrentContactContent.setSaveContent((Integer.parseInt(currentPropertyContent.toString()) == 1) ? true : false);
				}
				
			}
			
			// restore the enclosing content list / item after nested contents
			if(currentPath.endsWith("contactcontents")){
				if(myContactContentListList != null && myContactContentListList.size() > 0){
					myContactContentList = myContactContentListList.get(myContactContentListList.size() - 1);
					mCurrentContactContent = myContactContentList.get(myContactContentList.size() - 1);
					myContactContentListList.remove(myContactContentListList.size() - 1);
				}
			}else if(currentPath.endsWith("items")){
				// After items close, fields such as a following name belong to the content again.
				isItem = false;
			}
			// Runs in the same call as the list pop above; the enclosing item is restored by its
			// exact class, and isItem goes back to true so further key or value fields of that
			// item still reach it.
			if(currentPath.endsWith("items/item/contactcontents") && myItemList != null && myItemList.size() > 0){

				Object enclosingItem = myItemList.get(myItemList.size() - 1);
				mCurrentCheckItem = null;
				mCurrentSelectItem = null;
				if(enclosingItem != null && enclosingItem.getClass().equals(ContactContentCheckItem.class)){
					mCurrentCheckItem = (ContactContentCheckItem) enclosingItem;
				}else if(enclosingItem != null && enclosingItem.getClass().equals(ContactContentSelectItem.class)){
					mCurrentSelectItem = (ContactContentSelectItem) enclosingItem;
				}
				myItemList.remove(myItemList.size() - 1);
				isItem = true;
			}
			
		}
		
		// Called last, so every path check above runs before the base handler handles the closing
		// element.
		super.endElement(uri, localName, qName);
	}
	


	
}
