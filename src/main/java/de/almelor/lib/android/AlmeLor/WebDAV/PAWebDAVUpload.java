/*
 * Builds an HTTP PUT that uploads a local file to a WebDAV URL. The file is sent as a
 * PAFileEntity, so the listener is told about progress as the bytes are written. The string
 * constructor parses the URL with URI.create and passes it to the URI constructor.
 */
package de.almelor.lib.android.AlmeLor.WebDAV;

import java.io.File;
import java.net.URI;

import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.FileEntity;

import de.almelor.lib.android.AlmeLor.WebDAV.PAOutputStreamProgress.OnProgressChangedListener;

public class PAWebDAVUpload extends HttpPut {
	public final static String METHOD_NAME = "PUT";

	public PAWebDAVUpload(final URI destinationUrl, String contentType, File inputFile, OnProgressChangedListener listener) {
		super();
		// The same content type goes into both the request header and the file entity.
		setHeader("Content-Type", contentType);
		setURI(destinationUrl);
		FileEntity entity = new PAFileEntity(inputFile, contentType, listener);
		setEntity(entity);
	}
	
	public PAWebDAVUpload(final String destinationUrl, String contentType, File inputFile, OnProgressChangedListener listener) {
		this(URI.create(destinationUrl),contentType,inputFile, listener);
	}
	
	@Override
	public String getMethod() {
		return METHOD_NAME;
	}
}
