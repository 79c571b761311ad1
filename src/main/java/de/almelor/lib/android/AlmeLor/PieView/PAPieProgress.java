/*
 * Draws a ProgressBar's progress as a pie wedge in place of the bar. The constructor reads fill
 * color, stroke color and stroke width from styled attributes. The setters store a new value and
 * repaint only when it changes, and setProgress repaints after each update. onDraw turns progress
 * over max into a sweep angle and paints a filled wedge, then an outline over it when the stroke
 * width is positive.
 */
package de.almelor.lib.android.AlmeLor.PieView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ProgressBar;

import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.lib.android.AlmeLor.R;

public class PAPieProgress extends ProgressBar {


	private int fillColor;
	private Paint fillPaint = new Paint();
	private int strokeColor;
	private Paint strokePaint = new Paint();
	private float strokeWidth;

	public PAPieProgress(Context context) {
		this(context, null);
	}

	public PAPieProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

	public PAPieProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        final TypedArray a = context.obtainStyledAttributes(attrs,
								R.styleable.PAPieProgressView);
        
        fillColor = a.getColor(0, -0x10000);
		strokeColor = a.getColor(1, -0x10000);

        strokeWidth = a.getFloat(2, 0);
    }

	public int getFillColor() {
		return fillColor;
	}

	public void setFillColor(int color) {
		if (color != fillColor) {
			this.fillColor = color;
			checkInvalidate();
		}
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public void setStrokeColor(int color) {
		if (color != strokeColor) {
			this.strokeColor = color;
			checkInvalidate();
		}
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public void setStrokeWidth(float width) {
		if (width != strokeWidth) {
			this.strokeWidth = width;
			checkInvalidate();
		}
	}

	private void checkInvalidate() {
			invalidate();
	}


	private float getCircleValue() {
		// Scales progress to degrees: with max 100 and progress 25, 3.6 × 25 gives a 90 degree
		// wedge.
		float mt = (360.f / getMax());
		float pv = getProgress();
		return mt * pv;
	}
	
	@Override
	public synchronized void setProgress(int progress) {
		PALogger.LogMessage(Log.DEBUG, "PAPieProgress", String.format("setProgress %s", String.valueOf(progress)));
		// The repaint is requested after the superclass has stored the progress, so onDraw reads
		// the new value.
		super.setProgress(progress);
		invalidate();

	}


	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The bottom is the top plus the content width, so the box is square and sized by width
		// alone; a 200 px wide view with 10 px padding gives (10, 10, 190, 190).
		final RectF oval = new RectF(getPaddingLeft(),
				getPaddingTop(),
				getWidth()
						- getPaddingRight(),
				getPaddingTop() + getWidth()
						- getPaddingLeft()
						- getPaddingRight()
		);

		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(getFillColor());
		fillPaint.setStrokeWidth(getStrokeWidth());

		// Starting at -90 puts the wedge's edge at twelve o'clock and sweeps clockwise; useCenter
		// true joins the arc to the center so it reads as a pie slice.
		canvas.drawArc(oval, -90, getCircleValue(), true, fillPaint);

		// The stroke retraces the same wedge, so the outline includes both radii.
		if (strokeWidth > 0) {
			strokePaint.setAntiAlias(true);

			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setColor(getStrokeColor());
			strokePaint.setStrokeWidth(getStrokeWidth());

			canvas.drawArc(oval, -90, getCircleValue(), true, strokePaint);
		}

	}

	
}
