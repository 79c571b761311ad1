/*
 * Image view that shows its drawable through the product of two matrices. The base matrix fits and
 * centers the drawable in the view, and the supplementary matrix holds the user's zoom and pan, so
 * its x scale is the zoom level. After each change to the supplementary matrix, center clamps or
 * centers the picture and sets base × supplementary as the image matrix. A drawable set before the
 * view has a width waits in mOnLayoutRunnable until the next layout, and later layouts compute the
 * base matrix again and go back to the initial zoom. Animated zooms and scrolls post themselves
 * again on mHandler and ease each step with mEasing.
 */
package de.almelor.lib.android.AlmeLor.ZoomImageView;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its drawable through two matrices: mBaseMatrix places the drawable in the
 * view (fitted and centered), mSuppMatrix adds the user's zoom and scroll on top. getScale() is
 * the zoom of mSuppMatrix, so 1 is the fitted picture. Animated zooms and scrolls use a cubic
 * ease-out.
 */
public class PAZoomImageViewBase extends ImageView implements PAIDisposable {

	public interface OnZoomListener {
		public void onZoom(float scale);
	}

	/**
	 * The drawable that setImageBitmap makes from a bitmap.
	 */
	protected static class PABitmapDrawable extends BitmapDrawable implements PAIBitmapDrawable {
		public PABitmapDrawable(Resources res, Bitmap bitmap) {
			super(res, bitmap);
		}
	}

	/**
	 * Marks a zoom limit as not set: getMinZoom then returns 1 and getMaxZoom computes a value.
	 */
	public static final float ZOOM_INVALID = -1f;

	protected PAEasing mEasing = new PACubic();
	protected Matrix mBaseMatrix = new Matrix();
	protected Matrix mSuppMatrix = new Matrix();
	/**
	 * getImageViewMatrix fills and returns this same object on every call, so a caller must copy
	 * it to keep it.
	 */
	protected final Matrix mDisplayMatrix = new Matrix();
	/**
	 * Buffer for getValue, shared by every read of matrix values.
	 */
	protected final float[] mMatrixValues = new float[9];
	/**
	 * Bound to the thread that made the view, so animation steps posted to it run on that thread.
	 */
	protected Handler mHandler = new Handler();
	/**
	 * Set while a drawable waits for the first layout, then run and cleared by onLayout.
	 */
	protected Runnable mOnLayoutRunnable = null;
	protected float mMaxZoom = ZOOM_INVALID;
	protected float mMinZoom = ZOOM_INVALID;
	protected float mInitialZoom = 1f;
	protected boolean mFitToScreen = false;
	protected RectF mBitmapRect = new RectF();
	protected RectF mScrollRect = new RectF();
	protected OnZoomListener myOnZoomListener;

	public PAZoomImageViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * zoomLevel is the zoom each new picture and each new layout starts at.
	 */
	public PAZoomImageViewBase(Context context, AttributeSet attrs, float zoomLevel) {
		super(context, attrs);
		mInitialZoom = zoomLevel;
		init();
	}

	protected void init() {
		// MATRIX makes ImageView draw with the matrix given to setImageMatrix instead of its own
		// scaling.
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	public void setMyOnZoomListener(OnZoomListener listener) {
		myOnZoomListener = listener;
	}

	public void setmInitialZoom(float zoom) {
		mInitialZoom = zoom;
	}

	/**
	 * With true the picture is scaled to fit the view, up or down; otherwise only a picture larger
	 * than the view is scaled down.
	 */
	public void setFitToScreen(boolean value) {
		if (value != mFitToScreen) {
			mFitToScreen = value;
			// The base matrix depends on this flag, and onLayout computes it again.
			requestLayout();
		}
	}

	public void setMinZoom(float value) {
		mMinZoom = value;
	}

	public float getMinZoom() {
		if (mMinZoom == ZOOM_INVALID)
			return 1f;
		return mMinZoom;
	}

	public float getMaxZoom() {
		// Computed on first use and kept until a new drawable is set.
		if (mMaxZoom == ZOOM_INVALID)
			mMaxZoom = computeMaxZoom();
		return mMaxZoom;
	}

	public float getScale() {
		// Assumes the same scale on both axes and no rotation; every zoom here uses one factor for
		// x and y.
		return getValue(mSuppMatrix, Matrix.MSCALE_X);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The field is cleared before the runnable runs, so the drawable placed now is not placed
		// a second time at the next layout.
		Runnable r = mOnLayoutRunnable;
		if (r != null) {
			// A picture set before the view had a size is shown now.
			mOnLayoutRunnable = null;
			r.run();
		} else if (getDrawable() != null) {
			// Every new layout starts again from the fitted picture at the initial zoom.
			getProperBaseMatrix(getDrawable(), mBaseMatrix);
			mSuppMatrix.reset();
			// After the reset the scale is 1, so this zooms straight to mInitialZoom around the
			// view's center.
			zoomTo(mInitialZoom);
		}
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		// The bitmap is wrapped in PABitmapDrawable so it goes the same way as any other drawable.
		setImageDrawable(bitmap != null ? new PABitmapDrawable(getResources(), bitmap) : null);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// A plain set starts the picture over at the initial zoom and lets the view compute its
		// maximum zoom.
		setImageDrawable(drawable, true, null, ZOOM_INVALID);
	}

	/**
	 * reset starts the new picture at the initial zoom (or at initial_matrix if one is given);
	 * initial_max_zoom below 1 lets the view compute its maximum zoom.
	 */
	public void setImageDrawable(final Drawable drawable, final boolean reset, final Matrix initial_matrix, final float initial_max_zoom) {
		// Before the first layout the view has no size for the base matrix, so the call is kept
		// and repeated by onLayout; a later call before layout replaces an earlier one.
		if (getWidth() <= 0) {
			mOnLayoutRunnable = new Runnable() {
				@Override
				public void run() {
					setImageDrawable(drawable, reset, initial_matrix, initial_max_zoom);
				}
			};
			return;
		}
		_setImageDrawable(drawable, reset, initial_matrix, initial_max_zoom);
	}

	protected void _setImageDrawable(final Drawable drawable, final boolean reset, final Matrix initial_matrix, float initial_max_zoom) {
		if (drawable != null) {
			// The base matrix is built from the new drawable before ImageView gets it.
			getProperBaseMatrix(drawable, mBaseMatrix);
		} else {
			mBaseMatrix.reset();
		}
		super.setImageDrawable(drawable);

		// This must come after super.setImageDrawable because computeMaxZoom reads getDrawable();
		// ZOOM_INVALID (−1) always takes this branch.
		if (initial_max_zoom < 1)
			mMaxZoom = computeMaxZoom();
		else
			mMaxZoom = initial_max_zoom;

		// Without reset, the supplementary matrix keeps the previous zoom and pan for the new
		// picture.
		if (reset) {
			mSuppMatrix.reset();
			if (initial_matrix != null) {
				mSuppMatrix.set(initial_matrix);
				// A given matrix may leave gaps at the edges, and centering closes them.
				center(true, true);
			} else if (drawable != null) {
				zoomTo(mInitialZoom);
			}
		}
		// Applies base × supplementary in every branch, even when nothing was reset.
		setImageMatrix(getImageViewMatrix());
		onBitmapChanged(drawable);
	}

	/**
	 * Called after a new picture has been placed.
	 */
	protected void onBitmapChanged(final Drawable drawable) {
	}

	/**
	 * Called with the new scale after every zoom step.
	 */
	protected void onZoom(float scale) {
	}

	/**
	 * Called with the final scale when an animated zoom has ended.
	 */
	protected void onZoomAnimationCompleted(float scale) {
	}

	/**
	 * Four times the zoom that shows the picture at its own size, and at least 4.
	 */
	protected float computeMaxZoom() {
		final Drawable drawable = getDrawable();
		if (drawable == null || getWidth() <= 0 || getHeight() <= 0)
			return 1f;
		// A 2000×1000 drawable in a 500×800 view gives 4 and 1.25, so the maximum is 4 × 4 = 16; a
		// drawable smaller than the view gives 4.
		float fw = (float) drawable.getIntrinsicWidth() / (float) getWidth();
		float fh = (float) drawable.getIntrinsicHeight() / (float) getHeight();
		return Math.max(1f, Math.max(fw, fh)) * 4f;
	}

	public Matrix getImageViewMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		// postConcat applies the supplementary matrix after the base one, so zoom and pan work in
		// view coordinates.
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	/**
	 * Scales the drawable into the view (down only, unless fit to screen) and centers it.
	 */
	protected void getProperBaseMatrix(Drawable drawable, Matrix matrix) {
		float viewWidth = getWidth();
		float viewHeight = getHeight();
		float w = drawable.getIntrinsicWidth();
		float h = drawable.getIntrinsicHeight();
		matrix.reset();
		// A drawable without an intrinsic size, such as a plain colour, keeps the identity matrix.
		if (w <= 0 || h <= 0)
			return;

		// For 2000×1000 in a 500×800 view the scale is min(0.25, 0.8) = 0.25, which gives 500×250
		// moved down by (800 − 250) / 2 = 275. A 100×100 drawable would get 5, which is clamped to
		// 1 unless mFitToScreen, and would move to (200, 350).
		float scale = Math.min(viewWidth / w, viewHeight / h);
		if (!mFitToScreen)
			scale = Math.min(scale, 1f);
		matrix.postScale(scale, scale);
		matrix.postTranslate((viewWidth - w * scale) / 2f, (viewHeight - h * scale) / 2f);
	}

	protected float getValue(Matrix matrix, int whichValue) {
		matrix.getValues(mMatrixValues);
		return mMatrixValues[whichValue];
	}

	/**
	 * The picture's rectangle in view coordinates, or null without a picture.
	 */
	public RectF getBitmapRect() {
		final Drawable drawable = getDrawable();
		if (drawable == null)
			return null;
		// Fills and returns the shared mBitmapRect, which the next call overwrites.
		mBitmapRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		getImageViewMatrix().mapRect(mBitmapRect);
		return mBitmapRect;
	}

	/**
	 * Moves the picture so that it is centered along an axis where it is smaller than the view and
	 * leaves no gap at an edge where it is larger.
	 */
	protected void center(boolean horizontal, boolean vertical) {
		RectF rect = getBitmapRect();
		if (rect == null)
			return;

		float deltaX = 0, deltaY = 0;
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		if (vertical) {
			// In an 800-pixel-high view, a 250-high picture at top 100 moves by (800 − 250) / 2 −
			// 100 = 175. A 1000-high picture at top 50 moves by −50, so its top meets the view's
			// top.
			if (rect.height() < viewHeight)
				deltaY = (viewHeight - rect.height()) / 2 - rect.top;
			else if (rect.top > 0)
				deltaY = -rect.top;
			else if (rect.bottom < viewHeight)
				deltaY = viewHeight - rect.bottom;
		}
		if (horizontal) {
			if (rect.width() < viewWidth)
				deltaX = (viewWidth - rect.width()) / 2 - rect.left;
			else if (rect.left > 0)
				deltaX = -rect.left;
			else if (rect.right < viewWidth)
				deltaX = viewWidth - rect.right;
		}
		mSuppMatrix.postTranslate(deltaX, deltaY);
		setImageMatrix(getImageViewMatrix());
	}

	protected void zoomTo(float scale) {
		zoomTo(scale, getWidth() / 2f, getHeight() / 2f);
	}

	/**
	 * Zooms around (centerX, centerY) without animation. Only the maximum zoom is enforced, so a
	 * pinch may go below the minimum until the finger is lifted.
	 */
	protected void zoomTo(float scale, float centerX, float centerY) {
		if (scale > getMaxZoom())
			scale = getMaxZoom();

		// The supplementary matrix is scaled by the new zoom divided by the current one, so going
		// from 2 to 3 scales it by 1.5 around the given point.
		float deltaScale = scale / getScale();
		mSuppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
		onZoom(getScale());
		// Centering after each step keeps a zoomed picture free of edge gaps.
		center(true, true);
	}

	/**
	 * Zooms around the view's center, animated over durationMs.
	 */
	public void zoomTo(float scale, float durationMs) {
		zoomTo(scale, getWidth() / 2f, getHeight() / 2f, durationMs);
	}

	protected void zoomTo(float scale, final float centerX, final float centerY, final float durationMs) {
		if (scale > getMaxZoom())
			scale = getMaxZoom();

		final long startTime = System.currentTimeMillis();
		// Each step passes an absolute scale, oldScale plus the eased part of deltaScale, to the
		// immediate zoomTo, so errors do not add up from step to step.
		final float oldScale = getScale();
		final float deltaScale = scale - oldScale;

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				long now = System.currentTimeMillis();
				// Elapsed time is capped at the duration, so the last step uses the eased value
				// for the full time and the chain stops there.
				float currentMs = Math.min(durationMs, now - startTime);
				float newScale = (float) mEasing.easeOut(currentMs, 0, deltaScale, durationMs);
				zoomTo(oldScale + newScale, centerX, centerY);
				if (currentMs < durationMs) {
					mHandler.post(this);
				} else {
					// Called once, after the step whose elapsed time reached the duration.
					onZoomAnimationCompleted(getScale());
				}
			}
		});
	}

	public void scrollBy(float x, float y) {
		// With no duration the move happens at once, limited by panBy.
		panBy(x, y);
	}

	/**
	 * Scrolls by (distanceX, distanceY), animated over durationMs.
	 */
	protected void scrollBy(float distanceX, float distanceY, final double durationMs) {
		final double dx = distanceX;
		final double dy = distanceY;
		final long startTime = System.currentTimeMillis();

		mHandler.post(new Runnable() {
			// These hold the eased distance reached so far, and each step pans only by the
			// increase since the step before.
			double old_x = 0;
			double old_y = 0;

			@Override
			public void run() {
				long now = System.currentTimeMillis();
				double currentMs = Math.min(durationMs, now - startTime);
				double x = mEasing.easeOut(currentMs, 0, dx, durationMs);
				double y = mEasing.easeOut(currentMs, 0, dy, durationMs);
				panBy(x - old_x, y - old_y);
				old_x = x;
				old_y = y;
				if (currentMs < durationMs)
					mHandler.post(this);
			}
		});
	}

	/**
	 * Moves the picture by at most (dx, dy), so that no edge of a picture larger than the view
	 * comes inside it.
	 */
	protected void panBy(double dx, double dy) {
		RectF rect = getBitmapRect();
		if (rect == null)
			return;
		// mScrollRect only holds the wanted move, in left and top.
		mScrollRect.set((float) dx, (float) dy, 0, 0);
		updateRect(rect, mScrollRect);
		mSuppMatrix.postTranslate(mScrollRect.left, mScrollRect.top);
		center(true, true);
	}

	/**
	 * Limits the move held in scrollRect.left (x) and scrollRect.top (y) for the picture at
	 * bitmapRect: no move along an axis where the picture fits in the view, otherwise no further
	 * than to bring the picture's edge to the view's edge.
	 */
	protected void updateRect(RectF bitmapRect, RectF scrollRect) {
		float width = getWidth();
		float height = getHeight();

		// In a 500-wide view, a picture from −100 to 900 and a move of +150 give −100 + 150 > 0,
		// so the move is cut to 100 and the left edges meet.
		if (bitmapRect.width() <= width)
			scrollRect.left = 0;
		else if (bitmapRect.left + scrollRect.left > 0)
			scrollRect.left = -bitmapRect.left;
		else if (bitmapRect.right + scrollRect.left < width)
			scrollRect.left = width - bitmapRect.right;

		if (bitmapRect.height() <= height)
			scrollRect.top = 0;
		else if (bitmapRect.top + scrollRect.top > 0)
			scrollRect.top = -bitmapRect.top;
		else if (bitmapRect.bottom + scrollRect.top < height)
			scrollRect.top = height - bitmapRect.bottom;
	}

	@Override
	public void dispose() {
		// Once the view has a size, this also resets the base and supplementary matrices through
		// _setImageDrawable.
		setImageDrawable(null);
	}
}
