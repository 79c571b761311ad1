/*
 * Draws a horizontal progress bar as rounded outlines: a thin border around the padded area, an
 * optional filled track inset inside it, and a filled progress shape whose right edge moves with
 * getProgress() against getMax(). The three colours are set through the setters and read only
 * inside onDraw, which builds fresh Paint and Path objects on every pass. These shapes are painted
 * after the base ProgressBar drawing, so they sit on top of it.
 */
package de.almelor.lib.android.AlmeLor.ProgressView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class PAColorProgressView extends ProgressBar {

	/**
	 * Colour ints in ARGB form; all default to 0, which is fully transparent.
	 */
	private int mBorderColor;
	private int mProgressColor;
	private int mTrackColor;
	
	public int getProgressColor() {
		return mProgressColor;
	}

	/**
	 * Only stores the colour; it is read at the next onDraw.
	 */
	public void setProgressColor(int progressColor) {
		if (this.mProgressColor != progressColor) {
			this.mProgressColor = progressColor;
		}
	}
	
	public int getBorderColor() {
		return mBorderColor;
	}

	public void setBorderColor(int borderColor) {
		if (this.mBorderColor != borderColor) {
			this.mBorderColor = borderColor;
		}
	}
	
	public int getTrackColor() {
		return mTrackColor;
	}

	public void setTrackColor(int trackColor) {
		if (this.mTrackColor != trackColor) {
			this.mTrackColor = trackColor;
		}
	}
	
	public PAColorProgressView(Context context) {
		this(context, null);
	}

	public PAColorProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public PAColorProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected synchronized void onDraw(Canvas canvas) {
	  super.onDraw(canvas);
	  
	  canvas.save();
	  
      // The drawing area is the view bounds minus padding, in view-local coordinates.
      RectF mWorkRect = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
	  
	  // Half the area height; for a 40 px tall area this is 20.
	  float mArcRadius = mWorkRect.height() * 0.5f;
	  
	  
	  // Border
	  Paint mCurrentPaintBorder = new Paint();
	  mCurrentPaintBorder.setAntiAlias(true);
	  mCurrentPaintBorder.setStyle(Paint.Style.STROKE);
	  mCurrentPaintBorder.setStrokeWidth(2f);
	  
	  mCurrentPaintBorder.setColor(getBorderColor());	  
	  
	  Path mCurrentPathBorder = new Path();
	  
	  mCurrentPathBorder.moveTo(mWorkRect.left, mWorkRect.top + mArcRadius);
	  // Each corner is a 90 degree sweep inside a square of side mArcRadius, going clockwise from
	  // the left-middle point through top-left, top-right, bottom-right and bottom-left; with
	  // forceMoveTo false, arcTo joins the corners with straight lines.
	  mCurrentPathBorder.arcTo(new RectF(mWorkRect.left, mWorkRect.top, mWorkRect.left + mArcRadius, mWorkRect.top + mArcRadius), 180f, 90f, false);
	  mCurrentPathBorder.arcTo(new RectF(mWorkRect.right - mArcRadius, mWorkRect.top, mWorkRect.right, mWorkRect.top +  mArcRadius), 270f, 90f, false);
	  mCurrentPathBorder.arcTo(new RectF(mWorkRect.right - mArcRadius, mWorkRect.bottom - mArcRadius, mWorkRect.right, mWorkRect.bottom), 0f, 90f, false);
	  mCurrentPathBorder.arcTo(new RectF(mWorkRect.left, mWorkRect.bottom - mArcRadius, mWorkRect.left + mArcRadius, mWorkRect.bottom), 90f, 90f, false);
	  mCurrentPathBorder.close();
	  
	  canvas.drawPath(mCurrentPathBorder, mCurrentPaintBorder);
	  
	  
	  // A 3 px inset on every side starts the fills clear of the 2 px border stroke; for a 40 px
	  // area the inner height is 34 and mArcRadius becomes 17.
	  float mValWidth = 3.f;
	  mArcRadius = 0.5f * (mWorkRect.height() - 2 * mValWidth);
	  mWorkRect.inset(mValWidth, mValWidth);
	  
	  
	  // Track background, if set
	  if (mTrackColor != 0) {
		  
		  Paint mCurrentPaintTrack = new Paint();
		  mCurrentPaintTrack.setAntiAlias(true);
		  mCurrentPaintTrack.setStyle(Paint.Style.FILL);
		  mCurrentPaintTrack.setStrokeWidth(2f);
		  
		  mCurrentPaintTrack.setColor(getTrackColor());	  
		  
		  Path mCurrentPathTrack = new Path();
		  
		  mCurrentPathTrack.moveTo(mWorkRect.left, mWorkRect.top + mArcRadius);
		  mCurrentPathTrack.arcTo(new RectF(mWorkRect.left, mWorkRect.top, mWorkRect.left + mArcRadius, mWorkRect.top + mArcRadius), 180f, 90f, false);
		  mCurrentPathTrack.arcTo(new RectF(mWorkRect.right - mArcRadius, mWorkRect.top, mWorkRect.right, mWorkRect.top +  mArcRadius), 270f, 90f, false);
		  mCurrentPathTrack.arcTo(new RectF(mWorkRect.right - mArcRadius, mWorkRect.bottom - mArcRadius, mWorkRect.right, mWorkRect.bottom), 0f, 90f, false);
		  mCurrentPathTrack.arcTo(new RectF(mWorkRect.left, mWorkRect.bottom - mArcRadius, mWorkRect.left + mArcRadius, mWorkRect.bottom), 90f, 90f, false);
		  mCurrentPathTrack.close();
		  
		  canvas.drawPath(mCurrentPathTrack, mCurrentPaintTrack);
		  
	  }
	  
	  
	  // Progress, only drawn once it is wider than a few pixels
	  if (getProgress() > 0 && ((mWorkRect.width() / getMax()) * getProgress()) > 5.0f) {
	  
		  Paint mCurrentPaintProgress = new Paint();
		  mCurrentPaintProgress.setAntiAlias(true);
		  mCurrentPaintProgress.setStyle(Paint.Style.FILL);
		  mCurrentPaintProgress.setStrokeWidth(2f);
		  
		  mCurrentPaintProgress.setColor(getProgressColor());	  
		  
		  // Right edge of the filled shape; left 3, width 200, max 100 and progress 50 give 3 +
		  // 100 = 103.
		  float mCurrentRight = mWorkRect.left + ((mWorkRect.width() / getMax()) * getProgress());
		  
		  Path mCurrentPathProgress = new Path();
		  
		  mCurrentPathProgress.moveTo(mWorkRect.left, mWorkRect.top + mArcRadius);
		  mCurrentPathProgress.arcTo(new RectF(mWorkRect.left, mWorkRect.top, mWorkRect.left + mArcRadius, mWorkRect.top + mArcRadius), 180f, 90f, false);
		  // Only the right-hand corners follow mCurrentRight, so the left end stays fixed while
		  // the right end moves.
		  mCurrentPathProgress.arcTo(new RectF(mCurrentRight - mArcRadius, mWorkRect.top, mCurrentRight, mWorkRect.top +  mArcRadius), 270f, 90f, false);
		  mCurrentPathProgress.arcTo(new RectF(mCurrentRight - mArcRadius, mWorkRect.bottom - mArcRadius, mCurrentRight, mWorkRect.bottom), 0f, 90f, false);
		  mCurrentPathProgress.arcTo(new RectF(mWorkRect.left, mWorkRect.bottom - mArcRadius, mWorkRect.left + mArcRadius, mWorkRect.bottom), 90f, 90f, false);
		  mCurrentPathProgress.close();
		  
		  canvas.drawPath(mCurrentPathProgress, mCurrentPaintProgress);
	  
	  }
	  
	  canvas.restore();
	  
	}
	
}
