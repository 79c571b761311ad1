package de.almelor.lib.android.AlmeLor.WebDAV;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.protocol.HTTP;

public class PAWebDAVPropFind extends HttpEntityEnclosingRequestBase {
	public final static String METHOD_NAME = "PROPFIND";
	
	public final static String kDEPTH_0 = "0";
	public final static String kDEPTH_1 = "1";
	public final static String kDEPTH_INFINITE = "infinity";
	
	public PAWebDAVPropFind(final String uri) {
		this(URI.create(uri));
	}
	
	public PAWebDAVPropFind(final URI uri) {
		super();
		// set default
		setDepth(kDEPTH_1);
		
		setURI(uri);
		setHeader("Content-Type", "text/xml; charset=" + HTTP.UTF_8.toLowerCase());
	}
	
	@Override
	public String getMethod() {
		return METHOD_NAME;
	}
	
	/**
	 * Set depth to 0 to get only the directory information<br/>
	 * Set depth to 1 to get directory information + information of all files in this directory<br/>
	 * Set depth to infinity to get every information
	 */
	public void setDepth(String depth) {
		// Accepted values match case-insensitively and are sent as given, so "Infinity" keeps its
		// capital. Anything else falls back to "1". A null depth throws NullPointerException.
		if(depth.equalsIgnoreCase(kDEPTH_0) || depth.equalsIgnoreCase(kDEPTH_1) || depth.equalsIgnoreCase(kDEPTH_INFINITE))
			setHeader("Depth", String.valueOf(depth));
		else
			setHeader("Depth", String.valueOf(kDEPTH_1));
	}
}
