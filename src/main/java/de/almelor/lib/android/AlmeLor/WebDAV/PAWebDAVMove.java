/*
 * WebDAV MOVE request: the request URI is the source and the Destination header holds the target.
 * The class extends the entity-enclosing base so a body can be set, and getMethod gives the client
 * the MOVE verb.
 */
package de.almelor.lib.android.AlmeLor.WebDAV;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.protocol.HTTP;

/**
 * MOVE request from the source URI to the absolute destination URL given in the Destination
 * header.
 */
public class PAWebDAVMove extends HttpEntityEnclosingRequestBase {
	public final static String METHOD_NAME = "MOVE";

	public PAWebDAVMove(final String sourceUri, final String destinationUri) {
		// URI.create throws IllegalArgumentException for a string that is not a valid URI.
		this(URI.create(sourceUri), URI.create(destinationUri));
	}
	
	public PAWebDAVMove(final URI sourceUri, final URI destinationUri) {
		super();	
		setURI(sourceUri);
		setHeader("Destination", destinationUri.toString());
		// HTTP.UTF_8 lowercased gives "utf-8" in the charset parameter.
		setHeader("Content-Type", "text/xml; charset=" + HTTP.UTF_8.toLowerCase());
	}
	
	@Override
	public String getMethod() {
		return METHOD_NAME;
	}
}
