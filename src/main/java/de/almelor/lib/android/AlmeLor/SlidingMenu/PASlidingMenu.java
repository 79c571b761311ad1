/*
 * View group with two full-height frames: the content above and the menu behind. The content moves
 * left by mOffset pixels through translationX. The behind frame is narrower by behindOffset, sits
 * at the right edge and moves in at behindScrollScale of the content's speed. toggle, showBehind
 * and showAbove set mIsOpen and then either jump or start a Scroller, whose steps computeScroll
 * applies while drawing. Layout and changeBehindOffset derive mOffset again from mIsOpen, and
 * dispatchDraw adds the shadow at the content's moving edge.
 */
package de.almelor.lib.android.AlmeLor.SlidingMenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * A menu that lies behind the content on the right. The content (above) slides to the left and
 * uncovers the menu (behind), leaving behindOffset pixels of the content visible. The behind view
 * scrolls along by behindScrollScale and a shadow is drawn at the right edge of the content. It is
 * opened and closed in code (toggle, showBehind, showAbove).
 */
public class PASlidingMenu extends ViewGroup {

	/**
	 * A move over the full menu width takes this long; a shorter move takes a proportional part.
	 */
	private static final int kMaxDurationMS = 600;

	private FrameLayout mViewAbove;
	private FrameLayout mViewBehind;

	private int mBehindOffset;
	private float mBehindScrollScale = 0.33f;
	private Drawable mShadowDrawable;
	private int mShadowWidth;

	// How far the content is moved to the left, 0 (closed) to getBehindWidth() (open).
	private int mOffset;
	/**
	 * Holds the target state and is set before an animation starts, so a toggle while one runs
	 * turns it back.
	 */
	private boolean mIsOpen = false;

	private final Scroller mScroller;

	public PASlidingMenu(Context context) {
		super(context);

		mViewBehind = new FrameLayout(context);
		mViewAbove = new FrameLayout(context);
		// The behind view is added first, so the content is drawn over it.
		addView(mViewBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mViewAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Stays hidden while the menu is fully closed; applyOffset shows it as soon as the content
		// moves.
		mViewBehind.setVisibility(View.INVISIBLE);

		mScroller = new Scroller(context);
	}

	/**
	 * Puts the view into the content (above) part.
	 */
	public void setContent(View view, ViewGroup.LayoutParams params) {
		// Removes any earlier content, so each call replaces it.
		mViewAbove.removeAllViews();
		if (params != null) {
			mViewAbove.addView(view, params);
		} else {
			mViewAbove.addView(view);
		}
	}

	/**
	 * Puts the view into the menu (behind) part.
	 */
	public void setMenu(View view, ViewGroup.LayoutParams params) {
		mViewBehind.removeAllViews();
		if (params != null) {
			mViewBehind.addView(view, params);
		} else {
			mViewBehind.addView(view);
		}
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setRightShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	public void setBehindScrollScale(float scale) {
		mBehindScrollScale = scale;
		// Applied at once so the menu's position matches the new scale.
		applyOffset();
	}

	public void setBehindOffsetRes(int resId) {
		setBehindOffset(getResources().getDimensionPixelOffset(resId));
	}

	/**
	 * Width of the content that stays visible while the menu is open.
	 */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		// onMeasure uses the offset for the menu's width, so a new layout is needed, and onLayout
		// then sets mOffset again.
		requestLayout();
	}

	/**
	 * Like setBehindOffset, for a running screen (e.g. after a rotation): a menu that is open stays
	 * open at the new width.
	 */
	public void changeBehindOffset(int offset) {
		// Stops a running animation so that its old target does not override the new position.
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		mBehindOffset = offset;
		mOffset = mIsOpen ? getBehindWidth() : 0;
		applyOffset();
		requestLayout();
	}

	public boolean isRightBehindShowing() {
		return mIsOpen;
	}

	public void toggle(boolean animate) {
		if (mIsOpen) {
			showAbove(animate);
		} else {
			showBehind(animate);
		}
	}

	public void showBehind(boolean animate) {
		mIsOpen = true;
		scrollToOffset(getBehindWidth(), animate);
	}

	public void showAbove(boolean animate) {
		mIsOpen = false;
		scrollToOffset(0, animate);
	}

	private int getBehindWidth() {
		// Before the first layout the width is 0, so the screen width is used instead. A width of
		// 1080 and an offset of 200 give a menu 880 pixels wide, and an offset larger than the
		// width gives 0.
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		return Math.max(0, width - mBehindOffset);
	}

	private void scrollToOffset(int target, boolean animate) {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		int dx = target - mOffset;
		// Without animation, with nothing to move or before layout, the offset jumps straight to
		// the target.
		if (!animate || dx == 0 || getWidth() == 0) {
			mOffset = target;
			applyOffset();
			return;
		}
		// The duration grows with the distance: with an 880-pixel menu, a 440-pixel move takes 600
		// × 440 / 880 = 300 ms. max(1, …) avoids dividing by zero, and the last max keeps the
		// duration at 1 ms or more.
		int duration = (int) (kMaxDurationMS * Math.abs((float) dx) / Math.max(1, getBehindWidth()));
		mScroller.startScroll(mOffset, 0, dx, 0, Math.max(duration, 1));
		// Asks for a redraw on the next frame, and computeScroll runs during that redraw.
		postInvalidateOnAnimation();
	}

	@Override
	public void computeScroll() {
		// Each frame takes the Scroller's current x as the offset and asks for another frame until
		// the Scroller has finished.
		if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
			mOffset = mScroller.getCurrX();
			applyOffset();
			postInvalidateOnAnimation();
		}
	}

	private void applyOffset() {
		// Example with an 880-pixel menu and scale 0.33: closed (offset 0), the content is not
		// moved and the menu sits 290.4 pixels right of its place. Open (offset 880), the content
		// is moved 880 to the left so 200 pixels of it stay at the left edge, and the menu sits at
		// 0.
		mViewAbove.setTranslationX(-mOffset);
		// The menu starts behindScrollScale of its width further right and moves in with the
		// content.
		mViewBehind.setTranslationX((getBehindWidth() - mOffset) * mBehindScrollScale);
		// The menu is visible whenever any part of it is uncovered, during animations too.
		mViewBehind.setVisibility(mOffset > 0 ? View.VISIBLE : View.INVISIBLE);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the size the parent offers; an UNSPECIFIED spec gives 0.
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		// Uses the same width rule as getBehindWidth, but from the measured width.
		int behindWidth = Math.max(0, width - mBehindOffset);
		mViewAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		mViewBehind.measure(MeasureSpec.makeMeasureSpec(behindWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		mViewAbove.layout(0, 0, width, height);
		// The menu sits flush with the right edge and so starts at behindOffset.
		mViewBehind.layout(width - mViewBehind.getMeasuredWidth(), 0, width, height);
		// Unless an animation is running, the offset is set again from mIsOpen, so an open menu
		// stays fully open after a size change.
		if (mScroller.isFinished()) {
			mOffset = mIsOpen ? getBehindWidth() : 0;
		}
		applyOffset();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the children, so the shadow lies over the menu, and only while the content
		// is moved.
		if (mShadowDrawable != null && mShadowWidth > 0 && mOffset > 0) {
			// getWidth() − mOffset is where the content's right edge is now, and the shadow
			// reaches mShadowWidth pixels to the right of it.
			int left = getWidth() - mOffset;
			mShadowDrawable.setBounds(left, 0, left + mShadowWidth, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}
}
