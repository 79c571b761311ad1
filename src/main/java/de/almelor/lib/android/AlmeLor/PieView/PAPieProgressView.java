/*
 * Animates a pie wedge on its own surface using a worker thread. startProgress resets value to
 * minValue and starts or rearms the thread. run then steps value by stepValue every sleepMS
 * milliseconds, and each setValue redraws the surface and fires the changed listener, all on the
 * worker thread. Reaching maxValue stops the run and fires the done listener, while
 * interruptProgress stops it early and fires the interrupted listener if max was not reached.
 * threadActive keeps the thread polling between runs, and surfaceDestroyed clears it so the thread
 * ends.
 */
package de.almelor.lib.android.AlmeLor.PieView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import de.almelor.lib.android.AlmeLor.R;

public class PAPieProgressView extends SurfaceView implements Runnable, SurfaceHolder.Callback {

	// Parameter
	private Thread thread = null;
	/**
	 * threadActive keeps the worker's outer loop alive and running gates the stepping loop; both
	 * are volatile because the UI thread writes them and the worker reads them.
	 */
	private volatile boolean threadActive = true;
	private volatile boolean running = false;
	private SurfaceHolder surfaceHolder = getHolder();

	// Laufzeit-Parameter
	private int fillColor;
	private Paint fillPaint;
	private int strokeColor;
	private Paint strokePaint;
	private float strokeWidth;
	private float minValue;
	private float maxValue;
	private float value;
	private int sleepMS;
	private float stepValue;
	private Shader shader;
	private int shaderSelection;
	
	public static final int SHADER_NONE = 0;
	public static final int SHADER_RADIAL = 1;

	
	// Listener zum Abfangen von unterschiedlichen Ereignissen in der View
	private OnPieProgressChangedListener pieProgressChangedListener;
	private OnPieProgressDoneListener pieProgressDoneListener;
	private OnPieProgressInterruptedListener pieProgressInterruptedListener;

	
	public PAPieProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		surfaceHolder.addCallback(this);
		fillPaint = new Paint();
		strokePaint = new Paint();
		shader = null;
		
		
		// Attribute indices 0 to 8 are positions in the styleable array. With the defaults (0 to
		// 360, step 2, 10 ms) a full run takes 180 steps, about 1.8 s plus drawing time.
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PAPieProgressView);
		fillColor = a.getColor(0, Color.RED);
		strokeColor = a.getColor(1, Color.RED);
        strokeWidth = a.getFloat(2, 0);

        minValue = a.getFloat(3, 0);
        maxValue = a.getFloat(4, 360);
        value = a.getFloat(5, 0);
		sleepMS = a.getInt(6, 10);
		stepValue = a.getFloat(7, 2);

		shaderSelection = a.getInt(8, SHADER_NONE);
		
		// Placing the surface on top with a transparent format lets cleared pixels show the window
		// behind the view.
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
    }
	
	public PAPieProgressView(Context context) {
		this(context, null);
	}

	public PAPieProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

	public int getSleepMS() {
		return sleepMS;
	}

	public void setSleepMS(int sleepMS) {
		if (sleepMS != this.sleepMS) {
			this.sleepMS = sleepMS;
		}
	}
	public float getStepValue() {
		return stepValue;
	}

	public void setStepValue(float stepValue) {
		if (stepValue != this.stepValue) {
			this.stepValue = stepValue;
		}
	}

	public float getValue() {
		return value;
	}

	/**
	 * Only a real change redraws and notifies, and the listener gets the old and new value after
	 * the surface has been painted. When called from run, both happen on the worker thread.
	 */
	public void setValue(float value) {
		if (value != this.value) {
			float sValue = this.value;
			this.value = value;
			drawPie();
			
			if (pieProgressChangedListener != null)
				pieProgressChangedListener.onPieProgressChanged(sValue, this.value);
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

	/**
	 * The color, stroke and shader setters only store the value; it shows on the next drawPie,
	 * which runs on the next value change.
	 */
	public void setFillColor(int color) {
		if (color != fillColor) {
			this.fillColor = color;
		}
	}
	public Shader getShader() {
		return shader;
	}

	public void setShader(Shader shader) {
		if (shader != this.shader ) {
			this.shader = shader;
		}
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public void setStrokeColor(int color) {
		if (color != strokeColor) {
			this.strokeColor = color;
		}
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public void setStrokeWidth(float width) {
		if (width != strokeWidth) {
			this.strokeWidth = width;
		}
	}

	public void setOnPieProgressChangedListener(OnPieProgressChangedListener listener) {
		if (pieProgressChangedListener != listener) {
			pieProgressChangedListener = listener;
		}
	}

	public void setOnPieProgressDoneListener(OnPieProgressDoneListener listener) {
		if (pieProgressDoneListener != listener) {
			pieProgressDoneListener = listener;
		}
	}


	public void setOnPieProgressInterruptedListener(OnPieProgressInterruptedListener listener) {
		if (pieProgressInterruptedListener != listener) {
			pieProgressInterruptedListener = listener;
		}
	}


	// Werte für die View erstellen
	private Shader getSelectedShader() {
		Shader _shader = null;
		// Only SHADER_RADIAL builds a gradient; any other selection leaves the fill a plain color.
		// The radial one is centered at half the content width, keeps the fill color out to 80% of
		// the radius, fades to light gray by 90% and is clamped beyond that.
		switch (shaderSelection) {
		case SHADER_RADIAL:
			_shader = new RadialGradient(
					(getWidth() - getPaddingLeft() - getPaddingRight()) / 2, 
					(getWidth() - getPaddingLeft() - getPaddingRight()) / 2, 
					(getWidth() - getPaddingLeft() - getPaddingRight()) / 2, 
					new int[] { getFillColor(), getFillColor(), Color.LTGRAY }, 
					new float[] { 0f, 0.8f, 0.9f }, Shader.TileMode.CLAMP);
			
			break;
		}
		return _shader;
	}
	private float getCircleValue() {
		// Maps value within the min to max range to degrees: min 50, max 150 and value 100 give
		// 3.6 × 50 = 180.
		float mt = (360.f / (getMaxValue() - getMinValue()));
		float pv = getValue() - getMinValue();
		return mt * pv;
	}
	
	/**
	 * Returns without drawing until the surface exists, so values set before creation or after
	 * surfaceDestroyed change state but not the screen.
	 */
	private void drawPie() {

		// prüft ob die Surface vorhanden ist
		if (!surfaceHolder.getSurface().isValid())
			return;
		
		Canvas canvas = null;
		
			try {
				canvas = surfaceHolder.lockCanvas(null);
				synchronized (surfaceHolder) {

					// löscht und überschreibt alles
					canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
					
					// A square box sized by content width, as in the other pie views.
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
					fillPaint.setShader(getSelectedShader());
					fillPaint.setStrokeWidth(getStrokeWidth());

					canvas.drawArc(oval, -90, getCircleValue(), true, fillPaint);

					if (strokeWidth > 0) {
						strokePaint.setAntiAlias(true);

						strokePaint.setStyle(Paint.Style.STROKE);
						strokePaint.setColor(getStrokeColor());
						strokePaint.setStrokeWidth(getStrokeWidth());

						canvas.drawArc(oval, -90, getCircleValue(), true, strokePaint);
						
					}

				}
			} finally {
				// Posting in finally releases the locked canvas even if drawing throws.
				if (canvas != null) {
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
	}


	/**
	 * Only the first call, or a call after the worker has ended, creates the worker. Other calls
	 * reset the value and set running again on the existing thread.
	 */
	public void startProgress() {
		if (thread == null || !thread.isAlive()) {
			setValue(getMinValue());
			threadActive = true;
			running = true;
			thread = new Thread(this);
			thread.start();
		}
		else {
			// Setting threadActive again also revives a thread that is still alive after
			// surfaceDestroyed but has not yet left its outer loop.
			setValue(getMinValue());
			threadActive = true;
			running = true;
		}
	}

	/**
	 * Only clears running; the thread keeps polling, and a later startProgress restarts from
	 * minValue.
	 */
	public void interruptProgress() {
		running = false;
		if (value < maxValue) {
			if (pieProgressInterruptedListener != null)
				pieProgressInterruptedListener.onPieProgressInterrupted(value);
		}
	}

	@Override
	public void run() {
		while (threadActive) {
			
			try {
				// threadActive is checked only between passes, so a run keeps stepping until max
				// or interrupt even after surfaceDestroyed, with drawPie skipping the draw.
				while (running && value < maxValue) {
					
					Thread.sleep(getSleepMS());
					setValue(getValue() + getStepValue());
				}
				// Fires once per run: reaching max ends the run until startProgress is called again.
				if (running && value >= maxValue) { running = false; if (pieProgressDoneListener != null) pieProgressDoneListener.onPieProgressDone(); }

				// Idle poll: a startProgress on a live thread is picked up within about 200 ms.
				Thread.sleep(200);
				
			} catch (InterruptedException e) {	
				// An interrupt is only printed; the loop goes on while threadActive is set.
				e.printStackTrace();
			}
			
		}
	}

	/**
	 * Called after each changed value, on the thread that set it.
	 */
	public interface OnPieProgressChangedListener {
	    void onPieProgressChanged(float oldValue, float newValue);
	}

	public interface OnPieProgressDoneListener {
	    void onPieProgressDone();
	}

	public interface OnPieProgressInterruptedListener {
	    void onPieProgressInterrupted(float value);
	}
	
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) { }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) { }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) { threadActive = false; }
	
}
