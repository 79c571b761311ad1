/*
 * Application class for this app, adding nothing to CompanyInfoApplication.
 */
package de.calmero.project.android.smingo.calmero;

import de.almelor.project.android.CompanyInfo.CompanyInfoApplication;

public class SMINGO_CalmeroApplication extends CompanyInfoApplication {

}
