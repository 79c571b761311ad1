/*
 * Builds an AppConfiguration from SAX events for configuration XML. It relies on the base
 * handler's currentPath (a slash-joined element path) and currentPropertyContent (the collected
 * element text). startElement creates container objects and lists as their opening tags appear.
 * endElement copies text values into whichever object the path points at, and endDocument
 * post-processes the ad list. Nested tab entries are tracked with a stack of item lists, so
 * closing an entries block resumes filling the list that owns it. The static doCreate helpers map
 * element-name suffixes to setters and work on any target object passed in.
 */
package de.almelor.project.android.CompanyInfo.Configuration;

import de.almelor.lib.android.AlmeLor.XMLParser.PABaseXMLHandler;
import de.almelor.project.android.CompanyInfo.Ads.AdItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AppConfigurationXMLHandler extends PABaseXMLHandler {
	
	/**
	 * The result object. It is created with an empty theme already attached, so theme values
	 * always have a target even if no other theme setup happens.
	 */
	private AppConfiguration mCurrentAppConfiguration;
	private AppConfigurationItem mCurrentAppConfigurationItem;
	/**
	 * List that newly opened entry elements are appended to. It switches between the tab bar list
	 * and nested entries lists as blocks open and close.
	 */
	private List<AppConfigurationItem> mCurrentItemsArr;
	/**
	 * Stack of item lists. A list is pushed when a tab or an entries block opens, and popped when
	 * an entries block closes.
	 */
	private List<List<AppConfigurationItem>> myAppConfigListList;
	private List<String> mySupportedLanguages;
	private AppUserItem myAppUserItem;
	private AdItem myAdItem;
	private List<AdItem> myAdItemList;
	private AppThemeConfiguration myAppThemeConfiguration;
	/**
	 * Held until endDocument, where it is copied onto every ad, so the pausehours element may
	 * appear before or after the ad items.
	 */
	private int myAdPauseHours;

    public AppConfigurationXMLHandler() {
		super();
		mCurrentAppConfiguration = new AppConfiguration();
		myAppThemeConfiguration = new AppThemeConfiguration();
		mCurrentAppConfiguration.setMyAppThemeConfiguration(myAppThemeConfiguration);
	}
	
	public AppConfiguration getCurrentAppConfiguration(){
		return this.mCurrentAppConfiguration;
	}
	
	public String getCurrentPath() {
		return currentPath;
	}
	
	@Override
	public void startElement(String url, String localName, String qName, Attributes attributes) throws SAXException {
		// The base handler processes the opening tag before any of the path checks below.
		super.startElement(url, localName, qName, attributes);
		
		if(mCurrentAppConfiguration != null){
		    if(currentPath.equalsIgnoreCase("configuration/tabbar")){
                // Opening a tab bar replaces any earlier tab list and resets the stack, so a
                // second tabbar element discards the items of the first.
                mCurrentAppConfiguration.setTabBarItems(new ArrayList<AppConfigurationItem>());
                myAppConfigListList = new ArrayList<List<AppConfigurationItem>>();
            }else if(currentPath.equalsIgnoreCase("configuration/user")){
                myAppUserItem = new AppUserItem();
                mCurrentAppConfiguration.setMyUserItem(myAppUserItem);
            }else if(currentPath.equalsIgnoreCase("configuration/ads")){
                myAdItemList = new ArrayList<AdItem>();
                mCurrentAppConfiguration.setMyAdItemList(myAdItemList);
            }else if(currentPath.equalsIgnoreCase("configuration/ads/aditem")){
                myAdItem = new AdItem();
                // The ad is added to the list at once. endElement fills it in later through the
                // shared myAdItem reference.
                myAdItemList.add(myAdItem);
            }else if(currentPath.equalsIgnoreCase("configuration/general/supportedlanguages")){
                mySupportedLanguages = new ArrayList<String>();
                mCurrentAppConfiguration.setMySupportedLanguages(mySupportedLanguages);
            }else if(currentPath.equalsIgnoreCase("configuration/tabbar/tab") && mCurrentAppConfiguration.getTabBarItems() != null){
				mCurrentItemsArr = mCurrentAppConfiguration.getTabBarItems();
				mCurrentAppConfigurationItem = new AppConfigurationItem();
				mCurrentItemsArr.add(mCurrentAppConfigurationItem);
				myAppConfigListList.add(mCurrentItemsArr);
			}else if((currentPath.equalsIgnoreCase("configuration/tabbar/tab/entries") || currentPath.endsWith("entry/entries")) && mCurrentAppConfigurationItem != null){
				mCurrentAppConfigurationItem.setEntries(new ArrayList<AppConfigurationItem>());
				mCurrentItemsArr = mCurrentAppConfigurationItem.getEntries();
				myAppConfigListList.add(mCurrentItemsArr);
			}else if((currentPath.equalsIgnoreCase("configuration/tabbar/tab/entries/entry") || currentPath.endsWith("entry/entries/entry")) && mCurrentItemsArr != null){
				mCurrentAppConfigurationItem = new AppConfigurationItem();
				mCurrentItemsArr.add(mCurrentAppConfigurationItem);
			}



		}
	}
	
	@Override
	public void endElement(String url, String localName, String qName) throws SAXException {
		if(mCurrentAppConfiguration != null){
		    if(currentPath.equalsIgnoreCase("configuration/database/dbversion") && currentPropertyContent.length() > 0){
		        // Branches are tried in order and the first match wins. Elements with empty text
		        // are ignored, so an empty element keeps the existing value. Numeric fields go
		        // through Integer.parseInt, which throws NumberFormatException on non-numeric text
		        // and aborts the parse.
		        mCurrentAppConfiguration.setDatabaseVersion(Integer.parseInt(currentPropertyContent.toString()));
            }else if(currentPath.equalsIgnoreCase("configuration/strings/url") && currentPropertyContent.length() > 0){
                mCurrentAppConfiguration.setMyStringResourceURL(currentPropertyContent.toString());
            }else if(currentPath.equalsIgnoreCase("configuration/strings/forcestrings") && currentPropertyContent.length() > 0){
                mCurrentAppConfiguration.setForceStrings(Integer.parseInt(currentPropertyContent.toString()) == 1);
            }else if(currentPath.equalsIgnoreCase("configuration/general/defaultlanguage") && currentPropertyContent.length() > 0){
                mCurrentAppConfiguration.setMyDefaultLanguage(currentPropertyContent.toString());

            }else  if(currentPath.equalsIgnoreCase("configuration/ads/pausehours") && currentPropertyContent.length() > 0){
                myAdPauseHours = Integer.parseInt(currentPropertyContent.toString());
            } else if(myAppUserItem != null && currentPath.toLowerCase(Locale.getDefault()).startsWith("configuration/user")){
                // User and ad fields are routed by path prefix to the static helpers, which then
                // choose the setter by the last path segment.
                doCreateUserEndElement(url, localName, qName, myAppUserItem, currentPath, currentPropertyContent);
            } else if(myAdItem != null && currentPath.toLowerCase(Locale.getDefault()).startsWith("configuration/ads/aditem")){
                doCreateAdEndElement(url, localName, qName, myAdItem, currentPath, currentPropertyContent);
            }else if(currentPath.toLowerCase(Locale.getDefault()).startsWith("configuration/general/supportedlanguages") && currentPropertyContent.length() > 0){
                if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/language") && currentPropertyContent.length() > 0){
                    // Only language elements inside supportedlanguages are collected, in document
                    // order; duplicates are kept.
                    mySupportedLanguages.add(currentPropertyContent.toString());
                }
            }else if(mCurrentAppConfigurationItem != null && (
                    currentPath.toLowerCase(Locale.getDefault()).startsWith("configuration/tabbar/tab") ||
                    currentPath.toLowerCase(Locale.getDefault()).startsWith("configuration/tabbar/tab/entries/entry") ||
                    currentPath.toLowerCase(Locale.getDefault()).endsWith("entry/entries/entry")
                    )
                    ){
                // Any path under a tab or a nested entry is written to the current item. That is
                // the item opened most recently, or the one restored by the stack pop below.
                doCreateEndElement(url, localName, qName, mCurrentAppConfigurationItem, currentPath, currentPropertyContent);
            } else if(myAppThemeConfiguration != null && currentPath.toLowerCase(Locale.getDefault()).startsWith("configuration/theme")){
                // Theme values go into the same object that the constructor attached to the
                // configuration, so no copy is needed afterwards.
                doCreateThemeEndElement(url, localName, qName, myAppThemeConfiguration, currentPath, currentPropertyContent);
            }

		    // Closing an entries block returns to the enclosing item list
		    if(currentPath.endsWith("entries") && myAppConfigListList.size() > 0){
                // Example: a tab T1 opens, then its entries, giving the stack [tabs, tabs,
                // T1.entries]. Closing entries sets the target list back to tabs and the current
                // item to its last element, T1, then pops the stack to [tabs, tabs]. Later fields
                // under the tab therefore land on T1 again.
                mCurrentItemsArr = myAppConfigListList.get(myAppConfigListList.size() - 2);
                mCurrentAppConfigurationItem = mCurrentItemsArr.get(mCurrentItemsArr.size() - 1);
                myAppConfigListList.remove(myAppConfigListList.size() - 1);
            }
		}
		// The base handler is called only after the checks above, which read currentPath and
		// currentPropertyContent for the element being closed.
		super.endElement(url, localName, qName);
	}

    @Override
    public void endDocument() throws SAXException {
        // Ads with a higher rating are repeated in the list according to their rating
        if(myAdItemList != null && myAdItemList.size() > 0){
            int j = 1;
            // The loop bound is fixed before copies are appended, so the copies are never visited
            // or repeated themselves. Example: A with rating 3 and B with rating 1 give [A, B, A,
            // A]. The copies are the same object references, not new ads.
            int origListSize = myAdItemList.size();
            for(int i = 0; i < origListSize; i++){
                // Set on each original before its copies are appended. The copies share the
                // object, so they carry the same value.
                myAdItemList.get(i).setPauseHours(myAdPauseHours);
                if(myAdItemList.get(i).getAdRating() > 1){
                    for(j = 1; j < myAdItemList.get(i).getAdRating(); j++){
                        myAdItemList.add(myAdItemList.get(i));
                    }
                    j = 1;
                }
            }
        }

        super.endDocument();
    }

	/**
	 * Sets one AppConfigurationItem field, chosen by the last path segment compared in lower case.
	 * Empty text, unknown segments and a null item change nothing. Each suffix starts with a
	 * slash, so for example a headertitle element matches only /headertitle and never /title.
	 */
	public static void doCreateEndElement(String url, String localName, String qName, AppConfigurationItem myAppConfigItem, String currentPath, StringBuilder currentPropertyContent) {
		if(myAppConfigItem != null){
			if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/id") && currentPropertyContent.length() > 0){
				myAppConfigItem.setItemID(Integer.parseInt(currentPropertyContent.toString()));
			}else if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/title") && currentPropertyContent.length() > 0){
				myAppConfigItem.setTitle(currentPropertyContent.toString());
			}else if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/image") && currentPropertyContent.length() > 0){
				myAppConfigItem.setImageName(currentPropertyContent.toString());
			}else if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/type") && currentPropertyContent.length() > 0){
				myAppConfigItem.setTypeFromString(currentPropertyContent.toString());
			}else if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/url") && currentPropertyContent.length() > 0){
				myAppConfigItem.setURL(currentPropertyContent.toString());
			}else if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/content") && currentPropertyContent.length() > 0){
				myAppConfigItem.setContent(currentPropertyContent.toString());
			}else if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/timestamp") && currentPropertyContent.length() > 0){
				// id, timestamp and sortid are parsed as int. Values outside the int range throw
				// NumberFormatException just like non-numeric text.
				myAppConfigItem.setTimestamp(Integer.parseInt(currentPropertyContent.toString()));
			}else if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/sortid") && currentPropertyContent.length() > 0){
				myAppConfigItem.setSortID(Integer.parseInt(currentPropertyContent.toString()));
			}else if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/enabled") && currentPropertyContent.length() > 0){
				// Only the number 1 enables the item; any other integer disables it.
				myAppConfigItem.setEnabled(Integer.parseInt(currentPropertyContent.toString()) == 1);
			}else if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/tablettype") && currentPropertyContent.length() > 0){
				myAppConfigItem.setTabletTypeFromString(currentPropertyContent.toString());
			}else if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/headerimage") && currentPropertyContent.length() > 0){
				myAppConfigItem.setHeaderImageName(currentPropertyContent.toString());
			}else if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/headertitle") && currentPropertyContent.length() > 0){
				myAppConfigItem.setHeaderTitle(currentPropertyContent.toString());
			}else if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/headertext") && currentPropertyContent.length() > 0){
				myAppConfigItem.setHeaderText(currentPropertyContent.toString());
			}
		}
	}

	/**
	 * Uses the same suffix matching for theme values. Every value is passed on as the unparsed
	 * element text.
	 */
	public static void doCreateThemeEndElement(String url, String localName, String qName, AppThemeConfiguration myAppThemeConfiguration, String currentPath, StringBuilder currentPropertyContent) {
		if(myAppThemeConfiguration != null){
			if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/maincolorstart") && currentPropertyContent.length() > 0){
				myAppThemeConfiguration.setMainColorStart(currentPropertyContent.toString());
			}else if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/maincolorstop") && currentPropertyContent.length() > 0){
				myAppThemeConfiguration.setMainColorStop(currentPropertyContent.toString());
			}else if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/tabbarcolorstart") && currentPropertyContent.length() > 0){
				myAppThemeConfiguration.setTabBarColorStart(currentPropertyContent.toString());
			}else if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/tabbarcolorstop") && currentPropertyContent.length() > 0){
				myAppThemeConfiguration.setTabBarColorStop(currentPropertyContent.toString());
			}else if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/tabbartextcolor") && currentPropertyContent.length() > 0){
				myAppThemeConfiguration.setTabBarTextColor(currentPropertyContent.toString());
			}else if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/tabbartexthighlightcolor") && currentPropertyContent.length() > 0){
				myAppThemeConfiguration.setTabBarTextHighlightColor(currentPropertyContent.toString());
			}else if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/markcolor") && currentPropertyContent.length() > 0){
				myAppThemeConfiguration.setMarkColor(currentPropertyContent.toString());
			}else if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/gradientstart") && currentPropertyContent.length() > 0){
				myAppThemeConfiguration.setGradientStart(currentPropertyContent.toString());
			}else if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/gradientstop") && currentPropertyContent.length() > 0){
				myAppThemeConfiguration.setGradientStop(currentPropertyContent.toString());
			}else if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/progressbarcolor") && currentPropertyContent.length() > 0){
				myAppThemeConfiguration.setProgressBarColor(currentPropertyContent.toString());
			}else if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/tabbarimagecolor") && currentPropertyContent.length() > 0){
				myAppThemeConfiguration.setTabBarImageColor(currentPropertyContent.toString());
			}else if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/tabbarimagehighlightcolor") && currentPropertyContent.length() > 0){
				myAppThemeConfiguration.setTabBarImageHighlightColor(currentPropertyContent.toString());
			}else if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/logochooser") && currentPropertyContent.length() > 0){
				myAppThemeConfiguration.setChooserLogo(currentPropertyContent.toString());
			}else if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/logoplaceholder") && currentPropertyContent.length() > 0){
				myAppThemeConfiguration.setChooserLogoPlaceholder(currentPropertyContent.toString());
			}
		}
	}

	/**
	 * userid is parsed as int; displayname is stored through setShowName.
	 */
	public static void doCreateUserEndElement(String url, String localName, String qName, AppUserItem myAppUserItem, String currentPath, StringBuilder currentPropertyContent) {
		if(myAppUserItem != null){
			if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/userid") && currentPropertyContent.length() > 0){
				myAppUserItem.setUserID(Integer.parseInt(currentPropertyContent.toString()));
			}else if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/displayname") && currentPropertyContent.length() > 0){
				myAppUserItem.setShowName(currentPropertyContent.toString());
			}
		}
	}

	/**
	 * The rating set here drives the repetition in endDocument: a rating of 1 or less keeps a
	 * single entry in the ad list.
	 */
	public static void doCreateAdEndElement(String url, String localName, String qName, AdItem myAdItem, String currentPath, StringBuilder currentPropertyContent) {
		if(myAdItem != null){
			if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/rating") && currentPropertyContent.length() > 0){
				myAdItem.setAdRating(Integer.parseInt(currentPropertyContent.toString()));
			}else if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/adurl") && currentPropertyContent.length() > 0){
				myAdItem.setAdURL(currentPropertyContent.toString());
			}else if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/imageurlportrait") && currentPropertyContent.length() > 0){
				myAdItem.setAdImagePortrait(currentPropertyContent.toString());
			}else if(currentPath.toLowerCase(Locale.getDefault()).endsWith("/imageurllandscape") && currentPropertyContent.length() > 0){
				myAdItem.setAdImageLandscape(currentPropertyContent.toString());
			}
		}
	}
}
