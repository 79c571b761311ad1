package de.almelor.project.android.CompanyInfo.More;

import android.os.Bundle;

import de.almelor.lib.android.AlmeLor.WebView.PAWebViewSharedMethods;
import de.almelor.project.android.CompanyInfo.StringResources.StringResource;
import de.almelor.project.android.CompanyInfo.WebView.WebViewFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ImprintFragment extends WebViewFragment {
		
	/**
	 * Adds nothing to the base behaviour; the same holds for onResume, onPause and onStop below.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
        super.onResume();        
    }
	
	@Override
	public void onPause() {
		super.onPause();		
	}
	
	@Override
	public void onStop() {
		super.onStop();		
	}
	
    @Override
	protected void init() {
		
		mLoadingProgressbarEnabled = false;
		mStartProgressEnabled = false;
		mFadeAnimationEnabled = true;
		mSelfProcessingRedirects = false;
		
		// Content is set before super.init(), so the page exists when the base initialisation
		// runs.
		addHtmlContent();
		
		super.init();
	}
    
    protected void addHtmlContent() {
		
		String htmlContent;
        
        // Exact, case-sensitive comparison against one package name; any other build, including
        // one with a suffixed package name, takes the resource branch.
        if (getActivity().getPackageName().equals("com.dvelop.d.velop")) {
        	
        	SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
            String year = sdf.format(new Date());
            
            htmlContent = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">" +
					"<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />" +
					"<style type=\"text/css\">*{ font-size:12px; color:#000000; }" + 
					"a:link {color: #000000;}a:visited {color: #000000;}a:active {color: #000000;}a:hover {color: #000000;}" + 
					"a {text-decoration: none; font-weight:normal;}</style></head><body>" +
					"<p style=\"font-weight:bold; font-size:16px;\">Impressum</p><p><b>Unternehmen</b></p><p><b>Muster AG</b><br>digital business solutions</p>" +
					"<div>" +	
					"<p>Musterstra\ufb02e 1<br>12345 Musterstadt<br><br>Tel. <a href=\"tel:+49 000 0000 0\">+49 000 0000 0</a><br>Fax: +49 000 0000 20<br><br>E-Mail: <a href=\"mailto:info@muster.example\">info@muster.example</a></div>" +
					"<div>Handelsregister Musterstadt, HRB 0000, Ust-IdNr.: DE 000000000, vertreten durch ihren Vorstand: Max Mustermann (Vorsitzender), Erika Musterfrau, Hans Beispiel.<br><br>" +
					"Aufsichtratsvorsitzender ist Dr. Peter Muster</div>" +
					"<p style=\"font-weight:bold; font-size:16px;\">Urheberrecht</p><div>Copyright " + year + " Muster AG. Alle Rechte vorbehalten. " +
					"Alle Inhalte (Texte, Bilder, Grafiken, Ton-, Video- und Animationsdateien sowie deren Anordnung u.a.) in der Muster AG App unterliegen dem Schutz des " +
					"Urheberrechts und anderer Schutzgesetze. Der Rechtsschutz gilt auch gegen\u00b8ber Datenbanken und \u00e4hnlichen Einrichtungen. Die Inhalte sind nur f\u00fcr den " +
					"bestimmungsgem\u00e4\u00dfen Abruf frei nutzbar. Die Inhalte d\u00fcrfen au\ufb02erhalb der Grenzen des Urheberrechts ohne schriftliche Genehmigung nicht in irgendeiner " +
					"Form vervielf\u00e4ltigt, verbreitet, ver\u00e4ndert oder Dritten zug\u00e4nglich gemacht werden. Einige Bereiche der Muster AG App enthalten au\u00dferdem Bilder, " +
					"die dem Copyright Dritter unterliegen. Soweit nicht anders angegeben, sind alle Markenzeichen in der Muster AG App markenrechtlich gesch\u00fctzt.</div>" +
					"</body></html>"; 
        }
        else {
        	// Unlike the about pages, there is no check of the result against its key here, so a
        	// missing resource is not replaced by built-in text; the looked-up value is used as
        	// returned.
        	htmlContent = PAWebViewSharedMethods.getHTMLHeader(getActivity()) + 
        				  StringResource.getStringValue("STR_Imprint_Content", getActivity().getApplicationContext()) + 
        				  PAWebViewSharedMethods.getHTMLFooter(getActivity());
        }
		
		setHTMLContent(htmlContent);
	}
}
