/*
 * View that draws one small circle per page of a bound ViewPager and fills the circle of the
 * current page. setViewPager registers the view as the pager's page change listener.
 * onPageSelected then updates mCurrentPage and redraws, and every page event goes on to the
 * optional listener from setOnPageChangeListener. The page count is read from the pager's adapter
 * at each measure and draw, and notifyDataSetChanged asks for both again after the adapter
 * changes.
 */
package de.almelor.lib.android.AlmeLor.ViewPager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one dot per page of the bound ViewPager, centered: an outlined circle in the page color
 * for each page, filled for the current one.
 */
public class PACirclePageIndicator extends View implements PAPageIndicator {

	private float mRadius;
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager;
	private OnPageChangeListener mListener;
	private int mCurrentPage;

	public PACirclePageIndicator(Context context) {
		this(context, null);
	}

	public PACirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Sizes are in pixels scaled by screen density: the radius is 3 dp and the stroke 1 dp.
		final float density = getResources().getDisplayMetrics().density;
		mRadius = 3 * density;
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setStrokeWidth(1 * density);
		mPaintFill.setStyle(Paint.Style.FILL);
		// One colour serves both paints: an outline for the other pages and a fill for the current
		// one.
		setPageColor(0xFFFFFFFF);
	}

	public void setPageColor(int pageColor) {
		mPaintStroke.setColor(pageColor);
		mPaintFill.setColor(pageColor);
		invalidate();
	}

	private int getPageCount() {
		// No pager or no adapter counts as zero pages: nothing is drawn, and the view measures as
		// padding plus one dot.
		if (mViewPager == null || mViewPager.getAdapter() == null)
			return 0;
		return mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		final int count = getPageCount();
		if (count == 0)
			return;

		// Dot centers are three radii apart.
		final float distance = mRadius * 3;
		final float totalWidth = (count - 1) * distance;
		// The row of centers is centered between the paddings. At density 2 the radius is 6 and
		// the distance 18, so 4 pages span 54 pixels between the outer centers; in a 100-pixel
		// view without padding the centers fall at 23, 41, 59 and 77.
		final float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - totalWidth) / 2f;
		final float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

		for (int i = 0; i < count; i++) {
			float cx = left + i * distance;
			canvas.drawCircle(cx, cy, mRadius, (i == mCurrentPage) ? mPaintFill : mPaintStroke);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final float diameter = 2 * mRadius + mPaintStroke.getStrokeWidth();
		final int count = getPageCount();
		// The width covers one dot including its stroke, plus the gaps between centers. At density
		// 2 with 4 pages that is 12 + 2 + 3 × 18 = 68 pixels, and resolveSize then keeps it within
		// the parent's limit.
		int desiredWidth = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + diameter + Math.max(0, count - 1) * mRadius * 3);
		int desiredHeight = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + diameter);
		setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Binding the same pager again does nothing, so the listener is never added twice; a
		// previous pager loses this listener.
		if (mViewPager == view)
			return;
		if (mViewPager != null)
			mViewPager.removeOnPageChangeListener(this);
		mViewPager = view;
		mViewPager.addOnPageChangeListener(this);
		// Starts from the pager's current page, because no onPageSelected has arrived yet.
		mCurrentPage = mViewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		// setViewPager must come first. The pager may also report onPageSelected, which sets the
		// same value.
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null)
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		// The dot follows the page that became selected; scrolling alone does not move it.
		mCurrentPage = position;
		invalidate();
		if (mListener != null)
			mListener.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null)
			mListener.onPageScrollStateChanged(state);
	}
}
