package de.almelor.lib.android.AlmeLor.ZoomImageView;

/**
 * Call dispose to free the resources this object holds.
 */
public interface PAIDisposable {
	/**
	 * Dispose this object, freeing all its used resources.
	 */
	public void dispose();
}
