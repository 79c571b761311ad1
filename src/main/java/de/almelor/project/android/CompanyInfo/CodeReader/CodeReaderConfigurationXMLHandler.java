/*
 * Reads the scanner configuration from the user configuration XML with a SAX handler and builds
 * one CodeReaderConfigurationItem from it. The base handler tracks the element path (currentPath)
 * and the collected text (currentPropertyContent). startElement creates the item when
 * scanner/configuration opens. endElement copies each known child value into it. The parser must
 * visit the configuration element before its children, because the setters act on the item created
 * there.
 */
package de.almelor.project.android.CompanyInfo.CodeReader;

import de.almelor.lib.android.AlmeLor.XMLParser.PABaseXMLHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This class extends the PABaseXMLHandler class for user configuration
 * parameters handling inside the code reader configuration file
 * 
 * @see PABaseXMLHandler
 */
public class CodeReaderConfigurationXMLHandler extends PABaseXMLHandler {

  /**
   * Holds the item being filled. It stays null until a scanner/configuration element opens, and a
   * second such element replaces it with a fresh item.
   */
  private CodeReaderConfigurationItem myConfigItem;

  /**
   * Returns the CodeReaderConfigurationItem item generated from the the user
   * configuration XML file
   * 
   * @return CodeReaderConfigurationItem object
   */
  public CodeReaderConfigurationItem getMyConfigItem() {
    return myConfigItem;
  }

  @Override
  public void startElement(String uri, String localName, String name,
      Attributes attributes) throws SAXException {
    // The base class runs first, so currentPath already includes the element that is opening when
    // the path is compared.
    super.startElement(uri, localName, name, attributes);
    if (currentPath.equalsIgnoreCase("scanner/configuration")) {
      // configuration definition begins
      myConfigItem = new CodeReaderConfigurationItem();
    }
  }

  @Override
  public void endElement(String uri, String localName, String name)
      throws SAXException {
    // The checks run before super.endElement, so the path and text still belong to the element
    // that is closing. Empty text leaves the field at its Java default of false or null.
    if (currentPath.toLowerCase().endsWith("/offline") && currentPropertyContent.length() > 0) {
      // Only the exact text "0" gives false; any other non-empty text, such as "1" or "no", gives
      // true.
      if (currentPropertyContent.toString().equals("0"))
        myConfigItem.setOfflineAvailable(false);
      else
        myConfigItem.setOfflineAvailable(true);
    }
    else if (currentPath.toLowerCase().endsWith("/defaulturl") && currentPropertyContent.length() > 0) {
      myConfigItem.setDefaultURL(currentPropertyContent.toString());
    }
    else if (currentPath.toLowerCase().endsWith("/idparameter") && currentPropertyContent.length() > 0) {
      myConfigItem.setIdParameter(currentPropertyContent.toString());
    }
    else if (currentPath.toLowerCase().endsWith("/qrenabled") && currentPropertyContent.length() > 0) {
      if (currentPropertyContent.toString().equals("0"))
        myConfigItem.setQREnabled(false);
      else
        myConfigItem.setQREnabled(true);
    }
    else if (currentPath.toLowerCase().endsWith("/barenabled") && currentPropertyContent.length() > 0) {
      if (currentPropertyContent.toString().equals("0"))
        myConfigItem.setBarCodeEnabled(false);
      else
        myConfigItem.setBarCodeEnabled(true);
    }
    super.endElement(uri, localName, name);
  }

}
