/*
 * Builds a WebDAV DELETE request for a URI. The string constructor parses the URI with URI.create
 * and passes it to the URI constructor. Each instance also sets an XML Content-Type header with a
 * UTF-8 charset.
 */
package de.almelor.lib.android.AlmeLor.WebDAV;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.protocol.HTTP;

public class PAWebDAVDelete extends HttpEntityEnclosingRequestBase {
	public final static String METHOD_NAME = "DELETE";

	public PAWebDAVDelete(final String uri) {
		this(URI.create(uri));
	}
	
	public PAWebDAVDelete(final URI uri) {
		super();	
		setURI(uri);
		// HTTP.UTF_8 is lower-cased here, so the header ends in charset=utf-8.
		setHeader("Content-Type", "text/xml; charset=" + HTTP.UTF_8.toLowerCase());
	}
	
	@Override
	public String getMethod() {
		return METHOD_NAME;
	}
}
