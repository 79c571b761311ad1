/*
 * Supplies the HTML for the about-company page shown by a WebViewFragment subclass. init() fixes
 * the display flags and builds the page before handing over to the base init(). addHtmlContent()
 * takes the page text from the string resources. If the lookup gives back its own key, a built-in
 * full HTML document is used; otherwise the resource text is put between the shared header and
 * footer, and the result goes to setHTMLContent().
 */
package de.almelor.project.android.CompanyInfo.More;

import de.almelor.lib.android.AlmeLor.WebView.PAWebViewSharedMethods;
import de.almelor.project.android.CompanyInfo.StringResources.StringResource;
import de.almelor.project.android.CompanyInfo.WebView.WebViewFragment;

public class AboutAlmeLorFragment extends WebViewFragment {
	
	@Override
	protected void init() {
		
		mLoadingProgressbarEnabled = false;
		mStartProgressEnabled = false;
		mFadeAnimationEnabled = true;
		mSelfProcessingRedirects = false;
		
		// Flags and content are set before super.init(), so both are already in place when the
		// base initialisation runs.
		addHtmlContent();
		
		super.init();
	}	
	
	protected void addHtmlContent() {
		
		// getActivity() must not be null here, which holds only while the fragment is attached;
		// the lookup uses the application context.
		String htmlContent = StringResource.getStringValue("STR_AlmeLor_Content", getActivity().getApplicationContext());
		
		// The resource lookup returns the key itself when no content is defined
		if (htmlContent.equals("STR_AlmeLor_Content")) {
			
			htmlContent = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">" +
							"<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />" +
							"<style type=\"text/css\">*{ font-size:12px; color:#000000; }" +
							"a:link {color: #000000;}a:visited {color: #000000;}a:active {color: #000000;}a:hover {color: #000000;}" +
							"a {text-decoration: none; font-weight:bold;}li { padding-top:5px; padding-bottom:5px; }</style></head><body>" +
							"<p style=\"font-weight:bold; font-size:16px;\">Über Acme</p>" + 
							"<p><b>Diese App ist konzeptioniert und entwickelt worden von der Acme GmbH</b></p>" +
							"<div><p>Die von der Acme GmbH entwickelten mobilen Applikationen werden vorwiegend bei mittelständischen Unternehmen integriert. " +
							"Hier stehen die Punkte Kundenbindung und Optimierung von internen Prozessen durch mobile Anwendungen im Mittelpunkt. " +
							"Durch Erfahrung ist es möglich auch bestehende Software oder Bussysteme zu integrieren. Wir unterstützen folgende Prozesse zur Erstellung von Apps:</p>" +
							"<ul>" +
							"<li>Ideenfindung</li>" +
							"<li>Planung</li>" +
							"<li>Umsetzung</li>" +
							"<li>Publizieren</li>" +
							"</ul>" +
							"<p>Meist ist eine Anbindung über weitere Programme und/oder Datenbanken erforderlich:</p>" +
							"<ul>" +
							"<li>Warenwirtschaft</li>" +
							"<li>ERP</li>" +
							"<li>CRM</li>" +
							"<li>CMS</li>" +
							"<li>Bussysteme</li>" +
							"<li>Messaging Systeme</li>" +
							"<li>und weitere Schnittstellen</li>" +
							"</ul>" +
							"<p>Das Technologieprofil können Sie auf unserer WebSite unter <a href=\"http://www.acme.example/leistungen\">www.acme.example/leistungen</a> als PDF einsehen.</p></div>" +
							"</body></html>";
		}
		else {
			// Only resource text gets the shared header and footer; the built-in page above is
			// already a complete document with its own style block.
			htmlContent = PAWebViewSharedMethods.getHTMLHeader(getActivity()) + htmlContent + PAWebViewSharedMethods.getHTMLFooter(getActivity());
		}
		
		setHTMLContent(htmlContent);
	}
}
