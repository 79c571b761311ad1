/*
 * Sends a file as an HTTP request body and reports write progress. writeTo wraps the stream it is
 * given in a PAOutputStreamProgress bound to the listener from the constructor, then lets
 * FileEntity copy the file through that wrapper.
 */
package de.almelor.lib.android.AlmeLor.WebDAV;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.FileEntity;

import de.almelor.lib.android.AlmeLor.WebDAV.PAOutputStreamProgress.OnProgressChangedListener;

// extended FileEntity to count the written bytes
public class PAFileEntity extends FileEntity {
	
	private PAOutputStreamProgress outstream;
	private final OnProgressChangedListener myOnProgressChangedListener;

	public PAFileEntity(File file, String contentType, OnProgressChangedListener listener) {
		super(file, contentType);
		myOnProgressChangedListener = listener;
	}
	
	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		// Each call builds a new wrapper and stores it here, replacing any wrapper from an earlier
		// write.
		this.outstream = new PAOutputStreamProgress(outstream, myOnProgressChangedListener);
		super.writeTo(this.outstream);
	}
}
