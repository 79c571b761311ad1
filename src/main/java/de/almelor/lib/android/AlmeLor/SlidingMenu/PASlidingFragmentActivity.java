/*
 * Activity that puts a PASlidingMenu into its window and sends the content views into it. onCreate
 * makes the menu. The first call to setContentView or setBehindContentView makes the menu the
 * window's content, and later calls only replace the above or behind view. The animate flag given
 * with the behind view is kept for toggle, showBehind and showAbove.
 */
package de.almelor.lib.android.AlmeLor.SlidingMenu;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import de.almelor.lib.android.AlmeLor.PABaseActivity;
import de.almelor.lib.android.AlmeLor.R;

/**
 * A PABaseActivity whose window holds a PASlidingMenu: setContentView puts the content above the
 * menu, setBehindContentView fills the menu on the right. The menu exists from onCreate on, and
 * the back key closes an open menu before anything else.
 */
public class PASlidingFragmentActivity extends PABaseActivity implements PASlidingActivityBase {

	private PASlidingMenu mSlidingMenu;
	/**
	 * Makes sure the menu becomes the window's content only once.
	 */
	private boolean mIsMenuInWindow = false;
	// Whether toggle(), showBehind() and showAbove() animate, as given with the behind view.
	private boolean mIsAnimated = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Call setContentView and setBehindContentView only after this method has made
		// mSlidingMenu, for example from a subclass's onCreate after its call to super.
		super.onCreate(savedInstanceState);
		mSlidingMenu = new PASlidingMenu(this);
		mSlidingMenu.setId(R.id.slidingmenumain);
	}

	private void putMenuInWindow() {
		if (!mIsMenuInWindow) {
			mIsMenuInWindow = true;
			// super.setContentView skips this class's override, which would otherwise try to put
			// the menu into itself.
			super.setContentView(mSlidingMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		// The layout is inflated without a parent, so its root's layout parameters are dropped and
		// the view fills the menu's content area.
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, LayoutParams params) {
		putMenuInWindow();
		mSlidingMenu.setContent(view, params);
	}

	public void setBehindContentView(int layoutResID, boolean isAnimated) {
		setBehindContentView(getLayoutInflater().inflate(layoutResID, null), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), isAnimated);
	}

	@Override
	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams, boolean isAnimated) {
		putMenuInWindow();
		mIsAnimated = isAnimated;
		mSlidingMenu.setMenu(view, layoutParams);
	}

	@Override
	public PASlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	@Override
	public void toggle() {
		toggle(mIsAnimated);
	}

	public void toggle(boolean isAnimated) {
		mSlidingMenu.toggle(isAnimated);
	}

	@Override
	public void showBehind() {
		mSlidingMenu.showBehind(mIsAnimated);
	}

	@Override
	public void showAbove() {
		mSlidingMenu.showAbove(mIsAnimated);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back only closes the menu when it is open or opening; otherwise the base activity
		// handles the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && mSlidingMenu.isRightBehindShowing()) {
			showAbove();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
