/*
 * Builds a WebDAV PROPPATCH request for the given URI and sets an XML UTF-8 Content-Type header.
 * No body is set here, so the caller attaches the XML through the setEntity method of the
 * entity-enclosing base class.
 */
package de.almelor.lib.android.AlmeLor.WebDAV;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.protocol.HTTP;

public class PAWebDAVPropPatch extends HttpEntityEnclosingRequestBase {
	public final static String METHOD_NAME = "PROPPATCH";

	public PAWebDAVPropPatch(final String uri) {
		this(URI.create(uri));
	}
	
	public PAWebDAVPropPatch(final URI uri) {
		super();	
		setURI(uri);
		setHeader("Content-Type", "text/xml; charset=" + HTTP.UTF_8.toLowerCase());
	}
	
	@Override
	public String getMethod() {
		return METHOD_NAME;
	}
}
