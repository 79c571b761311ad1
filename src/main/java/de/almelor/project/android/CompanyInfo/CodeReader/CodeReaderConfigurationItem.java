package de.almelor.project.android.CompanyInfo.CodeReader;

import java.io.Serializable;

/**
 * This class is used to store the user configuration for the code reader functionality.
 * The data is loaded from the user configuration XML file.
 */
public class CodeReaderConfigurationItem implements Serializable {

  /**
   * This is the fixed version id for serialized instances. Changing the fields incompatibly
   * without changing this id breaks reading instances that were stored earlier.
   */
  private static final long serialVersionUID = 1L;
  
  /**
   * With the empty constructor, the flags start as false and the strings as null. The XML handler
   * uses that constructor and then fills each field only when its element has non-empty text.
   */
  private boolean isOfflineAvailable;
  private String defaultURL;
  private String idParameter;
  private boolean isQREnabled;
  private boolean isBarCodeEnabled;
  
  /**
   * Empty constructor
   */
  public CodeReaderConfigurationItem()
  {
  }
  
  /**
   * Constructor with all parameters
   * @param isOfflineAvailable <code>true</code> if the app should store the request if it is created in
   *                           offline mode, that is the device has no internet connection -&gt; <code>false</code>
   * @param defaultURL Default URL which should be requested if an scanned code is not from another host if
   *                   it is QR encoded. This URL will only be handled if it is used within CompanyInfo.
   * @param idParameter Parameter name for "idParameter" QR/bar code parameter name
   * @param isQREnabled <code>true</code> if QR codes should be handled
   * @param isBarCodeEnabled <code>true</code> if bar codes should be handled
   */
  public CodeReaderConfigurationItem(final boolean isOfflineAvailable, final String defaultURL, 
      final String idParameter, final boolean isQREnabled, final boolean isBarCodeEnabled)
  {
    this.isOfflineAvailable = isOfflineAvailable;
    this.defaultURL = defaultURL;
    this.idParameter = idParameter;
    this.isQREnabled = isQREnabled;
    this.isBarCodeEnabled = isBarCodeEnabled;
  }

  /**
   * @return <code>true</code> if the app should store the request if it is created in
   *         offline mode, that is the device has no internet connection 
   */
  public boolean isOfflineAvailable() {
    // This is false unless the configuration file held a non-empty offline value other than "0".
    return isOfflineAvailable;
  }
  
  /**
   * @param isOfflineAvailable <code>true</code> if the app should store the request if it is created in
   *         offline mode, that is the device has no internet connection 
   */
  public void setOfflineAvailable(final boolean isOfflineAvailable) {
    this.isOfflineAvailable = isOfflineAvailable;
  }

  /**
   * @return Default URL which should be requested if an scanned code is not from another host if
   *         it is QR encoded. This URL will only be handled if it is used within CompanyInfo.
   */
  public String getDefaultURL() {
    // This is null if the configuration file had no defaulturl element or the element was empty.
    return defaultURL;
  }

  /**
   * @param defaultURL Default URL which should be requested if an scanned code is not from another host if
   *                   it is QR encoded. This URL will only be handled if it is used within CompanyInfo.
   */
  public void setDefaultURL(final String defaultURL) {
    this.defaultURL = defaultURL;
  }

  /**
   * @return Parameter name for "idParameter" QR/bar code parameter name
   */
  public String getIdParameter() {
    // This is null if the configuration file had no idparameter element or the element was empty.
    return idParameter;
  }

  /**
   * @param idParameter Parameter name for "idParameter" QR/bar code parameter name
   */
  public void setIdParameter(final String idParameter) {
    this.idParameter = idParameter;
  }

  /**
   * @return <code>true</code> if QR codes should be handled
   */
  public boolean isQREnabled() {
    // This is false unless the configuration file held a non-empty qrenabled value other than "0".
    return isQREnabled;
  }

  /**
   * @param isQREnabled <code>true</code> if QR codes should be handled
   */
  public void setQREnabled(final boolean isQREnabled) {
    this.isQREnabled = isQREnabled;
  }

  /**
   * @return <code>true</code> if bar codes should be handled
   */
  public boolean isBarCodeEnabled() {
    // This is false unless the configuration file held a non-empty barenabled value other than
    // "0".
    return isBarCodeEnabled;
  }

  /**
   * @param isBarCodeEnabled <code>true</code> if bar codes should be handled
   */
  public void setBarCodeEnabled(final boolean isBarCodeEnabled) {
    this.isBarCodeEnabled = isBarCodeEnabled;
  }
  
}
