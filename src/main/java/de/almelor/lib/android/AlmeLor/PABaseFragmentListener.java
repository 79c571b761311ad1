/*
 * Show, hide and refresh callbacks that PABaseActivity sends to the fragments it manages.
 */
package de.almelor.lib.android.AlmeLor;

public
interface PABaseFragmentListener {
	void onShow();
	void onHide();
	void onNeedsRefresh(Object itm);
	void onCheckRefreshForID(int id);
}
