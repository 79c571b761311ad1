package de.almelor.lib.android.AlmeLor.SlidingMenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * A menu that lies behind the content on the right. The content (above) slides to the left and
 * uncovers the menu (behind), leaving behindOffset pixels of the content visible. The behind view
 * scrolls along by behindScrollScale, a shadow is drawn at the right edge of the content and the
 * menu is darkened while it is only partly open. It is opened by a drag from the right margin
 * or in code (toggle, showBehind), and closed by a drag or a tap on the content beside it.
 */
public class PASlidingMenu extends ViewGroup {

	private static final int kMarginThresholdDP = 48;
	private static final int kMaxDurationMS = 600;
	private static final int kMinFlingDP = 400;

	private FrameLayout mViewAbove;
	private FrameLayout mViewBehind;

	// How dark the menu is while it is only starting to open.
	private static final float kFadeDegree = 0.66f;

	private int mBehindOffset;
	private float mBehindScrollScale = 0.33f;
	private Drawable mShadowDrawable;
	private int mShadowWidth;
	private final Paint mFadePaint = new Paint();

	// How far the content is moved to the left, 0 (closed) to getBehindWidth() (open).
	private int mOffset;
	private boolean mIsOpen = false;

	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	private final int mMinFling;
	private final int mMarginThreshold;
	private float mDownX, mDownY, mLastX;
	private boolean mIsDragging = false;
	private boolean mIsUnableToDrag = false;

	public PASlidingMenu(Context context) {
		super(context);

		mViewBehind = new FrameLayout(context);
		mViewAbove = new FrameLayout(context);
		// The behind view is added first, so the content is drawn over it.
		addView(mViewBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mViewAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mViewBehind.setVisibility(View.INVISIBLE);

		mScroller = new Scroller(context);
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		final float density = context.getResources().getDisplayMetrics().density;
		mMinFling = (int) (kMinFlingDP * density);
		mMarginThreshold = (int) (kMarginThresholdDP * density);
	}

	/**
	 * Puts the view into the content (above) part.
	 */
	public void setContent(View view, ViewGroup.LayoutParams params) {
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
		requestLayout();
	}

	/**
	 * Like setBehindOffset, for a running screen (e.g. after a rotation): a menu that is open stays
	 * open at the new width.
	 */
	public void changeBehindOffset(int offset) {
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
		scrollToOffset(getBehindWidth(), animate, 0);
	}

	public void showAbove(boolean animate) {
		mIsOpen = false;
		scrollToOffset(0, animate, 0);
	}

	private int getBehindWidth() {
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		return Math.max(0, width - mBehindOffset);
	}

	private void scrollToOffset(int target, boolean animate, float velocity) {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		int dx = target - mOffset;
		if (!animate || dx == 0 || getWidth() == 0) {
			mOffset = target;
			applyOffset();
			return;
		}
		int duration = (int) (kMaxDurationMS * Math.abs((float) dx) / Math.max(1, getBehindWidth()));
		if (velocity != 0) {
			duration = Math.min(duration, (int) (1000 * Math.abs((float) dx) / Math.abs(velocity)));
		}
		mScroller.startScroll(mOffset, 0, dx, 0, Math.max(duration, 1));
		postInvalidateOnAnimation();
	}

	@Override
	public void computeScroll() {
		if (!mScroller.isFinished() && mScroller.computeScrollOffset()) {
			mOffset = mScroller.getCurrX();
			applyOffset();
			postInvalidateOnAnimation();
		}
	}

	private void applyOffset() {
		mViewAbove.setTranslationX(-mOffset);
		// The menu starts behindScrollScale of its width further right and moves in with the
		// content.
		mViewBehind.setTranslationX((getBehindWidth() - mOffset) * mBehindScrollScale);
		mViewBehind.setVisibility(mOffset > 0 ? View.VISIBLE : View.INVISIBLE);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int behindWidth = Math.max(0, width - mBehindOffset);
		mViewAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		mViewBehind.measure(MeasureSpec.makeMeasureSpec(behindWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		mViewAbove.layout(0, 0, width, height);
		mViewBehind.layout(width - mViewBehind.getMeasuredWidth(), 0, width, height);
		if (mScroller.isFinished() && !mIsDragging) {
			mOffset = mIsOpen ? getBehindWidth() : 0;
		}
		applyOffset();
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean result = super.drawChild(canvas, child, drawingTime);
		// Darkens the menu the less it is open.
		if (child == mViewBehind && mOffset > 0 && getBehindWidth() > 0) {
			float closed = 1f - (float) mOffset / getBehindWidth();
			mFadePaint.setColor(Color.argb((int) (kFadeDegree * 255 * closed), 0, 0, 0));
			canvas.drawRect(getWidth() - mOffset, 0, getWidth(), getHeight(), mFadePaint);
		}
		return result;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mShadowDrawable != null && mShadowWidth > 0 && mOffset > 0) {
			int left = getWidth() - mOffset;
			mShadowDrawable.setBounds(left, 0, left + mShadowWidth, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}

	/**
	 * Whether a drag may start at x: a closed menu is opened from the right margin, an open one is
	 * closed from the visible content.
	 */
	private boolean canStartDrag(float x) {
		if (!mIsOpen) {
			return x >= getWidth() - mMarginThreshold;
		}
		return isOnVisibleContent(x);
	}

	private boolean isOnVisibleContent(float x) {
		return x < getWidth() - mOffset;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			endDrag();
			return false;
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mIsDragging = false;
			mIsUnableToDrag = !canStartDrag(mDownX);
			if (mIsOpen && isOnVisibleContent(mDownX)) {
				// The content beside an open menu takes no touches of its own.
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsUnableToDrag) {
				float dx = ev.getX() - mDownX;
				float dy = ev.getY() - mDownY;
				if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
					startDrag(ev.getX());
				} else if (Math.abs(dy) > mTouchSlop) {
					mIsUnableToDrag = true;
				}
			}
			break;
		}
		return mIsDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getActionMasked();
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mIsUnableToDrag = !canStartDrag(mDownX);
			return !mIsUnableToDrag || (mIsOpen && isOnVisibleContent(mDownX));
		case MotionEvent.ACTION_MOVE:
			if (!mIsDragging && !mIsUnableToDrag && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				startDrag(ev.getX());
			}
			if (mIsDragging) {
				float x = ev.getX();
				mOffset = Math.max(0, Math.min(getBehindWidth(), mOffset + (int) (mLastX - x)));
				mLastX = x;
				applyOffset();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mIsDragging) {
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocity = mVelocityTracker.getXVelocity();
				boolean open;
				if (Math.abs(velocity) > mMinFling) {
					// Moving the finger to the left opens the right-hand menu.
					open = velocity < 0;
				} else {
					open = mOffset > getBehindWidth() / 2;
				}
				mIsDragging = false;
				mIsOpen = open;
				scrollToOffset(open ? getBehindWidth() : 0, true, velocity);
			} else if (mIsOpen && isOnVisibleContent(ev.getX())) {
				// A tap on the content beside an open menu closes the menu.
				showAbove(true);
			}
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mIsDragging) {
				mIsDragging = false;
				scrollToOffset(mIsOpen ? getBehindWidth() : 0, true, 0);
			}
			endDrag();
			break;
		}
		return true;
	}

	private void startDrag(float x) {
		mIsDragging = true;
		mLastX = x;
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		mViewBehind.setVisibility(View.VISIBLE);
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	private void endDrag() {
		mIsDragging = false;
		mIsUnableToDrag = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
}
