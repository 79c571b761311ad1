/*
 * Contract for an activity hosting a PASlidingMenu: it sets the behind view, exposes the menu, and
 * switches between behind and above.
 */
package de.almelor.lib.android.AlmeLor.SlidingMenu;

import android.view.View;
import android.view.ViewGroup;

public interface PASlidingActivityBase {
	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams, boolean isAnimated);
	public PASlidingMenu getSlidingMenu();
	public void toggle();
	public void showBehind();
	public void showAbove();
}
