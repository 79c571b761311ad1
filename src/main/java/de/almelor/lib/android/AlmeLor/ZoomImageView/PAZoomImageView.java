/*
 * Adds touch handling to PAZoomImageViewBase: pinch zoom through a ScaleGestureDetector, stepped
 * double-tap zoom, and one-finger scroll and fling through a GestureDetector. onTouchEvent gives
 * every event to the scale detector and passes it to the gesture detector only when no pinch is in
 * progress. mCurrentScaleFactor is the scale that pinch factors multiply. Base-class zoom
 * callbacks update it only outside a pinch, so the pinch's own value is not overwritten. Lifting
 * the last finger below minimum zoom animates back to minimum.
 */
package de.almelor.lib.android.AlmeLor.ZoomImageView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

public class PAZoomImageView extends PAZoomImageViewBase {

	public interface OnImageViewTouchDoubleTapListener {
		public void onDoubleTap();
	}

	final static float SCROLL_DELTA_THRESHOLD = 1.0f;

	/**
	 * Step size for double-tap zoom, reset to a third of max zoom whenever a drawable is set.
	 */
	protected float mScaleFactor;
	protected float mCurrentScaleFactor;

	protected ScaleGestureDetector mScaleDetector;
	protected GestureDetector mGestureDetector;
	protected int mTouchSlop;

	/**
	 * 1 means the next double tap zooms in by mScaleFactor. -1 means the next double tap returns
	 * to scale 1.
	 */
	protected int mDoubleTapDirection;
	private OnImageViewTouchDoubleTapListener mDoubleTapListener;

	protected boolean mDoubleTapEnabled = true;
	protected boolean mScaleEnabled = true;
	protected boolean mScrollEnabled = true;

	protected GestureDetector.OnGestureListener mGestureListener;
	protected ScaleGestureDetector.OnScaleGestureListener mScaleListener;

	public PAZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PAZoomImageView(Context context, AttributeSet attrs, float zoomLevel) {
		super(context, attrs, zoomLevel);
	}

	@Override
	protected void init() {
		super.init();

		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		mGestureListener = getGestureListener();
		mScaleListener = getScaleListener();

		mScaleDetector = new ScaleGestureDetector(getContext(), mScaleListener);
		mGestureDetector = new GestureDetector(getContext(), mGestureListener, null, true);

		mCurrentScaleFactor = 1f;
		mDoubleTapDirection = 1;
	}
	
	public void resetDoubleTapDirection() {
		mDoubleTapDirection = 1;
	}
	
	public void setDoubleTapListener(OnImageViewTouchDoubleTapListener listener) {
		mDoubleTapListener = listener;
	}
	
	public void setDoubleTapEnabled(boolean value) {
		mDoubleTapEnabled = value;
	}

	public void setScaleEnabled(boolean value) {
		mScaleEnabled = value;
	}

	public void setScrollEnabled(boolean value) {
		mScrollEnabled = value;
	}

	public boolean getDoubleTapEnabled() {
		return mDoubleTapEnabled;
	}

	protected GestureDetector.OnGestureListener getGestureListener() {
		return new GestureListener();
	}

	protected ScaleGestureDetector.OnScaleGestureListener getScaleListener() {
		return new ScaleListener();
	}

	public class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (mDoubleTapEnabled) {
				float scale = getScale();
				float targetScale = scale;
				// onDoubleTapPost picks the next step and may flip the direction. The result is
				// then clamped into the range from min to max zoom.
				targetScale = onDoubleTapPost(scale, getMaxZoom());
				targetScale = Math.min(getMaxZoom(), Math.max(targetScale, getMinZoom()));
				mCurrentScaleFactor = targetScale;
				zoomTo(targetScale, e.getX(), e.getY(), 200);
				invalidate();
			}
			
			if(mDoubleTapListener != null){
				mDoubleTapListener.onDoubleTap();
			}
			// The listener is notified even when double-tap zooming is disabled.
			return super.onDoubleTap(e);
		}

		@Override
		public void onLongPress(MotionEvent e) {
			if (isLongClickable()) {
				// A long press is ignored while a pinch is running.
				if (!mScaleDetector.isInProgress()) {
					setPressed(true);
					performLongClick();
				}
			}
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return PAZoomImageView.this.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return PAZoomImageView.this.onFling(e1, e2, velocityX, velocityY);
		}
	}

	public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float scale = (detector.getCurrentSpan() - detector.getPreviousSpan());

			// Pinch target is the tracked scale times the detector's factor. For example, a
			// tracked scale of 2.0 and a factor of 1.1 give 2.2, which is capped at max zoom.
			float targetScale = mCurrentScaleFactor * detector.getScaleFactor();
			if (mScaleEnabled && targetScale > getMinZoom()) {
				targetScale = Math.min(getMaxZoom(), Math.max(targetScale, getMinZoom() - 0.1f));
				
				zoomTo(targetScale, detector.getFocusX(), detector.getFocusY());
				
				mCurrentScaleFactor = Math.min(getMaxZoom(), Math.max(targetScale, getMinZoom() - 1f));
				// After a pinch, the next double tap zooms in again.
				mDoubleTapDirection = 1;
				invalidate();
				if (myOnZoomListener != null) {
					myOnZoomListener.onZoom(targetScale);
				}
				return true;
			}

			// The scale is disabled or the target is not above min zoom. Returning false makes the
			// detector keep accumulating the factor from its previous event.
			if (myOnZoomListener != null) {
				myOnZoomListener.onZoom(getMinZoom());
			}

			return false;
		}
	}
	
	@Override
	protected void onBitmapChanged(Drawable drawable) 
	{
		super.onBitmapChanged(drawable);
		float[] values = new float[9];
		mSuppMatrix.getValues(values);
		// Takes the X scale of mSuppMatrix after the base setup, so the next pinch starts from the
		// drawable's current scale.
		mCurrentScaleFactor = values[Matrix.MSCALE_X];
		
	}

	@Override
	protected void _setImageDrawable(final Drawable drawable, final boolean reset, final Matrix initial_matrix, float initial_max_zoom) 
	{
		super._setImageDrawable(drawable, reset, initial_matrix, initial_max_zoom);
		// For example, a max zoom of 3 gives double-tap steps of 1.
		this.mScaleFactor = this.getMaxZoom() / 3;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);

		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}

		int action = event.getAction();
		// Every event is consumed. On the last finger's lift, a scale left below minimum springs
		// back to minimum.
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP:
			if (getScale() < getMinZoom()) {
				zoomTo(getMinZoom(), 50);
			}
			break;
		}

		return true;
	}

	@Override
	protected void onZoom(float scale) {
		super.onZoom(scale);
		// During a pinch, ScaleListener keeps mCurrentScaleFactor itself.
		if (!mScaleDetector.isInProgress()) {
			mCurrentScaleFactor = scale;
		}
	}

	@Override
	protected void onZoomAnimationCompleted(float scale) {
		super.onZoomAnimationCompleted(scale);
		if (!mScaleDetector.isInProgress()) {
			mCurrentScaleFactor = scale;
		}
		// A zoom animation that ends below minimum triggers another zoom back to minimum.
		if (scale < getMinZoom()) {
			zoomTo(getMinZoom(), 50);
		}
	}

	/**
	 * Zooms in while two more steps still fit under maxZoom, otherwise jumps to maxZoom and flips
	 * the direction. For example, with a step of 1 and maxZoom 3: scale 1 gives 2 (1+2 ≤ 3), then
	 * scale 2 gives 3 and flips the direction, then the next tap gives 1.
	 */
	protected float onDoubleTapPost(float scale, float maxZoom) {
		float zoom = 0;
		if (mDoubleTapDirection == 1) {
			if ((mScaleFactor * 2) + scale <= maxZoom) {
				zoom = scale + mScaleFactor;
			} else {
				zoom = maxZoom;
				mDoubleTapDirection = -1;
			}
		} else {
			zoom = 1;
			mDoubleTapDirection = 1;
		}
		return zoom;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		boolean handled = false;
		
		if ( mScrollEnabled && e1 != null && e2 != null ) {
			// Multi-finger moves and active pinches never pan.
			if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) return false;
			if (mScaleDetector.isInProgress()) return false;
			
			// nothing to pan when not zoomed
			if( getScale() != 1f ){
				// GestureDetector reports the previous position minus the current one, so negating
				// it makes the image follow the finger.
				scrollBy(-distanceX, -distanceY);
				invalidate();
				handled = true;
			}
		}
		
		return handled;
	}
	
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean handled = false;
		
		if (!mScrollEnabled || e1 == null || e2 == null || e1.getPointerCount() > 1 || e2.getPointerCount() > 1) return false;
		if (mScaleDetector.isInProgress()) return false;
		
		float diffX = e2.getX() - e1.getX();
		float diffY = e2.getY() - e1.getY();

		// Needs more than 800 in either velocity axis. It then scrolls by half the whole drag from
		// the down event, so a 400-pixel drag to the right scrolls 200.
		if (Math.abs(velocityX) > 800 || Math.abs(velocityY) > 800) {
			scrollBy(diffX / 2, diffY / 2, 300);
			invalidate();
			handled = true;
		}
		
		return handled;
	}
	
	/**
	 * Returns false when there is no bitmap. When direction is negative and the bitmap's right
	 * edge reaches the view's visible right edge, the answer depends on whether it extends more
	 * than 1 pixel past that edge. Otherwise the answer depends on whether the bitmap's left edge
	 * differs by more than 1 pixel from mScrollRect.left after updateRect.
	 */
	public boolean canScroll( int direction ){
		boolean result = true;
		
		RectF bitmapRect = getBitmapRect();
		if( bitmapRect != null ){
			updateRect(bitmapRect, mScrollRect);

			Rect imageViewRect = new Rect();
			getGlobalVisibleRect(imageViewRect);

			if (bitmapRect.right >= imageViewRect.right && direction < 0) {
				if (Math.abs(bitmapRect.right - imageViewRect.right) > 1f) {
					result = true;
				} else {
					result = false;
				}
			} else {
				if (Math.abs(bitmapRect.left - mScrollRect.left) > 1f) {
					result = true;
				} else {
					result = false;
				}
			}
		} else {
			result = false;
		}
		
		return result;
	}
}
