/*
 * Declares an empty class in the preview package with no fields or methods.
 */
package de.almelor.project.android.CompanyInfo.Preview;

public class PreviewActivity {
}
