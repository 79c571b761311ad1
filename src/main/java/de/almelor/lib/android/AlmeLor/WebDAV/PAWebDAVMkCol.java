/*
 * Builds a WebDAV MKCOL request, which asks the server to create a collection at the given URI.
 * The string constructor parses the URI with URI.create, which throws IllegalArgumentException for
 * a malformed string.
 */
package de.almelor.lib.android.AlmeLor.WebDAV;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.protocol.HTTP;

public class PAWebDAVMkCol extends HttpEntityEnclosingRequestBase {
	public final static String METHOD_NAME = "MKCOL";

	public PAWebDAVMkCol(final String uri) {
		this(URI.create(uri));
	}
	
	public PAWebDAVMkCol(final URI uri) {
		super();	
		setURI(uri);
		setHeader("Content-Type", "text/xml; charset=" + HTTP.UTF_8.toLowerCase());
	}
	
	@Override
	public String getMethod() {
		return METHOD_NAME;
	}
}
