/*
 * Builds the markup that PAWebViewFragment wraps around local HTML: a full XHTML head with an
 * inline style sheet ending in an open body tag, plus matching closing tags. The style is chosen
 * by comparing the context's package name against three fixed names, with a default for every
 * other package, so one library serves several apps with different fonts and colors. Both methods
 * are static and keep no state; each call rebuilds the string.
 */
package de.almelor.lib.android.AlmeLor.WebView;

import android.content.Context;

public class PAWebViewSharedMethods {
	/**
	 * Every branch writes the same doctype, namespace and UTF-8 meta tag; only the CSS rules
	 * differ. The result ends inside an open body, so it forms a document only when followed by
	 * content and getHTMLFooter.
	 */
	public static String getHTMLHeader(Context context) {
		String html;
		
		if (context.getPackageName().equals("de.edoc.smingo.android")) {
			html = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" ";
			html+= "\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">";
			html+= "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head>";
			html+= "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />";
			html+= "<style type=\"text/css\">";
			// Each font face points by file URL at a file in the app's private files directory.
			// The four rules register regular, bold, italic and bold italic under one family name,
			// so those files must exist there for these faces to load.
			html+= "@font-face { font-family:'lsans'; src: url('file://" + context.getFilesDir().getAbsolutePath() + "/lsans.ttf'); } ";
			html+= "@font-face { font-family:'lsans'; src: url('file://" + context.getFilesDir().getAbsolutePath() + "/lsansd.ttf'); font-weight: bold;} ";
			html+= "@font-face { font-family:'lsans'; src: url('file://" + context.getFilesDir().getAbsolutePath() + "/lsansi.ttf'); font-style: italic, oblique;} ";
			html+= "@font-face { font-family:'lsans'; src: url('file://" + context.getFilesDir().getAbsolutePath() + "/lsansdi.ttf'); font-weight:bold; font-style: italic, oblique;} ";
			// All text defaults to 12px in this family and color. The link rules below keep that
			// same color and add no underline.
			html+= "* { font-family:'lsans'; font-size:12px; color:#787878; } ";
			html+= "html { -webkit-text-size-adjust: none; /* Never autoresize text */}";
			html+= "p { text-align:justify; }";
			html+= "div { text-align:justify; }";
			html+= "a:link {color: #787878;}";
			html+= "a:visited {color: #787878;}";
			html+= "a:active {color: #787878;}";
			html+= "a:hover {color: #787878;}";
			html+= "a {text-decoration: none;}";
			// List items get 5px of padding above and below, a rule repeated in every branch.
			html+= "li { padding-top:5px; padding-bottom:5px; }";
			html+= "</style></head><body>";
		} else if (context.getPackageName().equals("de.ppls.paperless")) {
			html = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" ";
			html+= "\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">";
			html+= "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head>";
			html+= "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />";
			html+= "<style type=\"text/css\">";
			// The font stack ends in the generic sans-serif, so devices without the named fonts
			// still get a sans face. Headings h1 to h3 get their own color only in this branch,
			// and links are bold, underlined and black.
			html+= "*{ font-family:Arial,Helvetia,sans-serif; font-size:12px; color:#517E95; }";
			html+= "html { -webkit-text-size-adjust: none; /* Never autoresize text */}";
			html+= "h1 { color:#064769; }";
			html+= "h2 { color:#064769; }";
			html+= "h3 { color:#064769; }";
			html+= "a:link {color: #000000; font-weight:bold; text-decoration:underline; }";
			html+= "a:visited {color: #000000; font-weight:bold; text-decoration:underline; }";
			html+= "a:active {color: #000000; font-weight:bold; text-decoration:underline; }";
			html+= "a:hover {color: #000000; font-weight:bold; text-decoration:underline; }";
			html+= "a {text-decoration: none;}";
			html+= "li { padding-top:5px; padding-bottom:5px; }";
			html+= "</style></head><body>";
		} else if (context.getPackageName().equals("de.calmero.project.android.smingo.calmero")) {
			html = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" ";
			html+= "\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">";
			html+= "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head>";
			html+= "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />";
			html+= "<style type=\"text/css\">";
			// Matches the default branch except that the font stack leaves out Arial.
			html+= "*{ font-family:Helvetia,sans-serif; font-size:12px; color:#000000; }";
			html+= "html { -webkit-text-size-adjust: none; /* Never autoresize text */}";
			html+= "a:link {color: #000000; font-weight:bold; text-decoration:underline; }";
			html+= "a:visited {color: #000000; font-weight:bold; text-decoration:underline; }";
			html+= "a:active {color: #000000; font-weight:bold; text-decoration:underline; }";
			html+= "a:hover {color: #000000; font-weight:bold; text-decoration:underline; }";
			html+= "a {text-decoration: none;}";
			html+= "li { padding-top:5px; padding-bottom:5px; }";
			html+= "</style></head><body>";
		} else {
			// The default branch, used for any package not matched above.
			html = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" ";
			html+= "\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">";
			html+= "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head>";
			html+= "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />";
			html+= "<style type=\"text/css\">";
			html+= "*{ font-family:Arial,Helvetia,sans-serif; font-size:12px; color:#000000; }";
			html+= "html { -webkit-text-size-adjust: none; /* Never autoresize text */}";
			html+= "a:link {color: #000000; font-weight:bold; text-decoration:underline; }";
			html+= "a:visited {color: #000000; font-weight:bold; text-decoration:underline; }";
			html+= "a:active {color: #000000; font-weight:bold; text-decoration:underline; }";
			html+= "a:hover {color: #000000; font-weight:bold; text-decoration:underline; }";
			html+= "a {text-decoration: none;}";
			html+= "li { padding-top:5px; padding-bottom:5px; }";
			html+= "</style></head><body>";
		}
		
		return html;		
	}

	/**
	 * Returns the closing body and html tags; both branches give the same string, so the package
	 * name does not change the result.
	 */
	public static String getHTMLFooter(Context context) {
		String footer;
		
		if (context.getPackageName().equals("de.edoc.smingo.android")) {
			footer = "</body></html>";
		} else {
			footer = "</body></html>";
		}
		
		return footer;
	}
}
