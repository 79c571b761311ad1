/*
 * Counting wrapper around an output stream: each write goes straight to the wrapped stream, then
 * its length is added to the running total, and the listener gets the total since the stream was
 * made.
 */
package de.almelor.lib.android.AlmeLor.WebDAV;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that counts the bytes written through it and reports the running total to its
 * listener after every write.
 */
public class PAOutputStreamProgress extends FilterOutputStream {

	/** This listener will handle updates on send requests */
	public static interface OnProgressChangedListener {
		public void onProgressChanged(long progress);
	}

	private final OnProgressChangedListener mOnProgressChangedListener;
	private long transferred;

	public PAOutputStreamProgress(final OutputStream out, final OnProgressChangedListener progressListener) {
		super(out);
		mOnProgressChangedListener = progressListener;
		transferred = 0;
	}

	/**
	 * This form is overridden so a block is written and counted once, not byte by byte as in
	 * FilterOutputStream's default; write(byte[]) also ends up here. The listener is called
	 * without a null check, so one must be given.
	 */
	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
		transferred += len;
		mOnProgressChangedListener.onProgressChanged(transferred);
	}

	public void write(int b) throws IOException {
		out.write(b);
		transferred++;
		mOnProgressChangedListener.onProgressChanged(transferred);
	}
}
