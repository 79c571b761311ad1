/*
 * Supplies the HTML for the product about page. init() sets the display flags and builds the page
 * before the base init() runs. addHtmlContent() reads the installed version name from the package
 * manager, then takes the page from the string resources. When the lookup returns its own key, it
 * falls back to a built-in template filled with a product version and the app version. Otherwise
 * it wraps the resource text in the shared header and footer.
 */
package de.almelor.project.android.CompanyInfo.More;

import android.content.pm.PackageManager;

import de.almelor.lib.android.AlmeLor.WebView.PAWebViewSharedMethods;
import de.almelor.project.android.CompanyInfo.StringResources.StringResource;
import de.almelor.project.android.CompanyInfo.WebView.WebViewFragment;

public class AboutSmingoFragment extends WebViewFragment {
	
	@Override
	protected void init() {
		
		mLoadingProgressbarEnabled = false;
		mStartProgressEnabled = false;
		mFadeAnimationEnabled = true;
		mSelfProcessingRedirects = false;
		
		addHtmlContent();
		
		super.init();
	}

	
	protected void addHtmlContent() {
		
		String appVersionName = "";
		
		try {
			// Flag 0 requests no extra package data; if the package is not found, the exception is
			// swallowed and the version stays empty.
			appVersionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e) {}
		
		String htmlContent = StringResource.getStringValue("STR_About_Content", getActivity().getApplicationContext());
		// The resource lookup returns the key itself when no content is defined
		if (htmlContent.equals("STR_About_Content")) {
			
			htmlContent = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">" +
							"<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />" +
							"<style type=\"text/css\">*{ font-size:12px; color:#000000; }" +
							"a:link {color: #000000;}a:visited {color: #000000;}a:active {color: #000000;}a:hover {color: #000000;}" +
							"a {text-decoration: none; font-weight:bold;}li { padding-top:5px; padding-bottom:5px; }</style></head><body>" +
							"<p style=\"font-weight:bold; font-size:16px;\">\u00dcber SMINGO</p>" + 
							"<p><b>Dieses App ist ein SMINGO Produkt</b></p>" +
							"<div>Produkt: %s" +
							"<br>Version: %s<br>" +
							"</div>" +
							"<div><p>SMINGO steht f\u00fcr SMart INformation GOal, was umgangssprachlich bedeutet, dass der Zugriff auf zielgenaue Informationen schnell und einfach erm\u00f6glicht wird. SMINGO stellt die zielgenauen Informationen \u00fcber ein mobiles Ger\u00e4t (Smartphone oder Tablett PC) zur Verf\u00fcgung. Hier werden die Vorteile und Funktionen der mobilen Ger\u00e4te genutzt und optimiert.</p>" +
							"<p>Folgende SMINGO Produkte sind erh\u00e4ltlich: </p>" +
							"<ul>" +
							"<li>SMINGO Start</li>" +
							"<li>SMINGO Light</li>" +
							"<li>SMINGO Professional</li>" +
							"</ul>" +
							"<p>Preise und weitere Informationen zu SMINGO finden Sie auf <a href=\"http://www.produkt.example\">www.produkt.example</a></p></div>" +
							"</body></html>";
			
			// The template's two %s are filled in order: first the product version from the
			// "smingoVersion" resource, then the app version, e.g. "Version: 1.2" for versionName
			// 1.2. The template must hold no other % sign, or format() will fail or misread it.
			htmlContent = String.format(htmlContent, StringResource.getStringValue("smingoVersion", getActivity().getApplicationContext()), appVersionName);
		}
		else {
			htmlContent = PAWebViewSharedMethods.getHTMLHeader(getActivity()) + htmlContent + PAWebViewSharedMethods.getHTMLFooter(getActivity());
		}
		
		setHTMLContent(htmlContent);
	}
}
