/*
 * Renders a value as a static pie wedge on a plain View. The setters for value, colors and stroke
 * width repaint only on change, choosing invalidate on the main thread and postInvalidate
 * elsewhere, so they can be called from any thread; min and max are only stored. onDraw sweeps
 * clockwise from twelve o'clock in proportion to value over max and outlines the wedge when the
 * stroke width is positive.
 */
package de.almelor.lib.android.AlmeLor.PieView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class PAPieView extends View {

	private int fillColor;
	private Paint fillPaint = new Paint();
	private int strokeColor;
	private Paint strokePaint = new Paint();
	private float strokeWidth;
	private float minValue = 0;
	private float maxValue = 100;
	private float value = 0;

	public PAPieView(Context context) {
		this(context, null);
	}

	public PAPieView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

	public PAPieView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        // The defaults are a white fill, a red stroke and zero width, so no outline is drawn until
        // a width is set.
        fillColor = Color.WHITE;

        strokeColor = Color.RED;
        strokeWidth = 0.0f;
    }
    

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		if (value != this.value) {
			this.value = value;
			checkInvalidate();
		}
	}

	public float getMinValue() {
		return minValue;
	}

	public void setMinValue(float minValue) {
		if (minValue != this.minValue) {
			this.minValue = minValue;
		}
	}

	public float getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(float maxValue) {
		if (maxValue != this.maxValue) {
			this.maxValue = maxValue;
		}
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

	/**
	 * invalidate must run on the UI thread, while postInvalidate queues the same repaint from
	 * other threads.
	 */
	private void checkInvalidate() {
		if (Thread.currentThread() == Looper.getMainLooper().getThread())
			invalidate();
		else
			postInvalidate();
	}


	private float getCircleValue() {
		// minValue is not used here: max 100 and value 40 give 3.6 × 40 = 144 degrees.
		float mt = (360.f / getMaxValue());
		float pv = getValue();
		return mt * pv;
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// A square box: the bottom is the top plus the content width.
		final RectF oval = new RectF(getPaddingLeft(),
				getPaddingTop(),
				getWidth()
						- getPaddingRight(),
				getPaddingTop() + getWidth()
						- getPaddingLeft()
						- getPaddingRight());

		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(getFillColor());
		fillPaint.setStrokeWidth(getStrokeWidth());

		canvas.drawArc(oval, -90, getCircleValue(), true, fillPaint);

		// The outline retraces the same wedge, including both radii.
		if (getStrokeWidth() > 0) {
			strokePaint.setAntiAlias(true);

			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setColor(getStrokeColor());
			strokePaint.setStrokeWidth(getStrokeWidth());

			canvas.drawArc(oval, -90, getCircleValue(), true, strokePaint);
		}
	}
	
}
