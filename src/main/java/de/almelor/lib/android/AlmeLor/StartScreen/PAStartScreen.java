package de.almelor.lib.android.AlmeLor.StartScreen;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import de.almelor.lib.android.AlmeLor.ProgressView.PAColorProgressView;
import de.almelor.lib.android.AlmeLor.R;

/**
 * Creates a start screen with a progress indicator and shows some animation while disappear.
 * 
 */
public class PAStartScreen extends FrameLayout {
	
	// animation types
	/**
	 * No animation
	 */
	public final static int kPAStartScreenHideAnimationType_None = 0;

	/**
	 * Fade out animation
	 */
	public final static int kPAStartScreenHideAnimationType_Fade = 1;

	/**
	 * Fade out and scaling animation
	 */
	public final static int kPAStartScreenHideAnimationType_FadeScale = 2;

	// local constants	
	private final long ANIMATION_DURATION_MS = 2000; 
	
	// elements
	private ViewGroup screen;
	private ImageView imageView;
	private PAColorProgressView progressBar;
	
	// variables
	private Drawable image;
	private int minProgressValue;
	private int maxProgressValue;
	private int progressValue;
	private boolean progressBarEnabled;
	private int animationType;
	private AnimationSet animationSet;
	private AlphaAnimation progressBarFadeAnimation;
	
	private OnStartScreenStateChangedListener onStartScreenStateChangedListener;

	/**
	 * Callbacks for progress changes and the two phases of hiding. onStartScreenDidDisappear fires
	 * only after a Fade or FadeScale animation ends, so with type None only
	 * onStartScreenWillDisappear is sent.
	 */
	public interface OnStartScreenStateChangedListener {
		public void onStartScreenProgressChanged (int oldProgressValue, int newProgressValue);
		public void onStartScreenWillDisappear ();
		public void onStartScreenDidDisappear ();
	}
	
	/**
	 * Create a new start screen view.
	 * 
	 * @param context 
	 */
	public PAStartScreen(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// inflate layouts
		screen = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.pastartscreen, this);
		
		// Inflating with a root attaches the layout and returns that root, so screen is this view
		// itself and animating it animates the whole start screen.
		if (screen != null)
		{
			// get imageView
			imageView = (ImageView) screen.findViewById(R.id.startScreen_imageView);
			if (imageView != null)
				imageView.setScaleType(ScaleType.CENTER_INSIDE);
		
			// get progressbar
			progressBar = (PAColorProgressView)screen.findViewById(R.id.startScreen_progressbar);
			if (progressBar != null)
			{
				// The 0..100 range is only set when the progress bar view is found; otherwise min,
				// max and value all stay 0.
				maxProgressValue = 100;
				minProgressValue = 0;
				progressValue = minProgressValue;
				// The bar starts hidden until setProgressBarEnabled(true) is called.
				progressBar.setVisibility(View.GONE);	
			}
		}
		else
		{
			imageView = null;
			progressBar = null;
		}
	}

	/**
	 * Code and XML constructors; both pass defStyle 0.
	 */
	public PAStartScreen(Context context) {
	    this(context, null, 0);
	}

	public PAStartScreen(Context context, AttributeSet attrs) {
	    this(context, attrs, 0);
	}
	
	/**
	 * An object that implements the OnStartScreenStateChangedListener interface to get 
	 * notified when the start screen's state changed.
	 * 
	 * @param object
	 */
	public void setOnStartScreenStateChangedListener (OnStartScreenStateChangedListener object)
	{
		if (onStartScreenStateChangedListener != object)
		{
			onStartScreenStateChangedListener = object;
		}
	}
	
	/**
	 * Get the displayed image
	 * @return Drawable
	 */
	public Drawable getImage () 
	{
		return image;
	}
	
	/**
	 * Set an image
	 * @param drawable Drawable
	 */
	public void setImage (Drawable drawable, boolean isLandscape, boolean isTablet)
	{
		// The scale type only changes together with a new drawable, so passing the same drawable
		// with another orientation keeps the old scale type.
		if (image != drawable)
		{
			image = drawable;
			if (imageView != null)
			{
				// Tablets stretch to fill and ignore the aspect ratio. Phones crop to fill in
				// portrait and show the whole image in landscape.
				if (isTablet)
				{
					imageView.setScaleType(ScaleType.FIT_XY);
				} else {
					if (!isLandscape)
						imageView.setScaleType(ScaleType.CENTER_CROP);
					else
						imageView.setScaleType(ScaleType.CENTER_INSIDE);
				}

				imageView.setImageDrawable(image);
			}
		}		
	}
	
	/**
	 * Get if the ProgressBar is visible
	 * @return true if progress bar is visible
	 */
	public boolean getProgressBarEnabled ()
	{
		return progressBarEnabled;		
	}

	/**
	 * Show or hides the progress bar
	 * @param enable Enable or disable the progress bar
	 */
	public void setProgressBarEnabled (boolean enable)
	{
		// Enabling shows the bar. Disabling hides it and clears the flag, which turns
		// incrementProgressByValue into a no-op.
		if (progressBarEnabled != enable)
		{
			progressBarEnabled = enable;
			if (progressBar != null) 
			{
				progressBar.setVisibility(progressBarEnabled ? View.VISIBLE : View.GONE);
			}
		}
	}

	/**
	 * Get the type of animation.
	 * @return 0 = None, 1 = fade, 2 = fade and scale
	 */
	public int getAnimationType () 
	{
		return animationType;
	}

	/**
	 * Set an animation type.
	 * @param newAnimationtype 0 = None, 1 = fade, 2 = fade and scale
	 */
	public void setAnimationType (int newAnimationtype)
	{
		// Any int is stored. When hiding, values other than 1 and 2 act like None.
		if (animationType != newAnimationtype)
		{
			animationType = newAnimationtype;
		}
	}
	
	/**
	 * Get the minimal progress value
	 * @return integer
	 */
	public int getMinProgressValue () 
	{
		return minProgressValue;
	}

	/**
	 * Set the minimal progress value
	 * @param newMinValue integer
	 */
	public void setMinProgressValue (int newMinValue)
	{
		if (newMinValue != minProgressValue)
		{
			minProgressValue = newMinValue;
		}
	}

	/**
	 * Get the maximal progress value.
	 * @return integer
	 */
	public int getMaxProgressValue () 
	{
		return maxProgressValue;
	}

	/**
	 * Set the maximal progress value.
	 * @param newMaxValue integer
	 */
	public void setMaxProgressValue (int newMaxValue)
	{
		if (newMaxValue != maxProgressValue)
		{
			maxProgressValue = newMaxValue;
		}
	}
	
	/**
	 * Sets the color to draw the progress into
	 * @param color integer
	 */
	public void setProgressColor (int color)
	{
		if (progressBar.getProgressColor() != color)
		{
			progressBar.setProgressColor(color);
		}
	}
	
	/**
	 * Sets the color to draw the border of the progress into
	 * @param color integer
	 */
	public void setBorderColor (int color)
	{
		if (progressBar.getBorderColor() != color)
		{
			progressBar.setBorderColor(color);
		}
	}

	/**
	 * Sets the color to draw the track for the progress
	 * @param color integer
	 */
	public void setTrackColor (int color)
	{
		if (progressBar.getTrackColor() != color)
		{
			progressBar.setTrackColor(color);
		}
	}
	
	/**
	 * Get the current progress value.
	 * @return Value between minProgressValue and maxProgressValue
	 */
	public int getProgressValue () 
	{
		return progressValue;
	}
	
	/**
	 * Sets the start screens progress value.
	 * @param newValue A value between minProgressValue and maxProgressValue
	 */
	public void setProgressValue (int newValue) 
	{
		// An equal value is ignored, so there is no callback and no second hide. Values are not
		// clamped: with max 100, setting 120 stores 120 and hides.
		if (newValue != progressValue)
		{
			int oldValue = progressValue;
			progressValue = newValue;

			refreshProgress();
			
			if (onStartScreenStateChangedListener != null)
				onStartScreenStateChangedListener.onStartScreenProgressChanged(oldValue, newValue);
			
			// This runs on every change to a value at or above max, so 100 followed by 101 starts
			// the hide twice.
			if (progressValue >= maxProgressValue) 
			{
				hideWidthStartScreenHideAnimationType(animationType);
			}
		}
	}

	/**
	 * Hide the start screen at once with a animation type.
	 * @param hideAnimationType one of the kPAStartScreenHideAnimationType constants
	 */
	public void hideWidthStartScreenHideAnimationType (int hideAnimationType)
	{
		// This is sent before any animation starts, for every type including None.
		if (onStartScreenStateChangedListener != null)
			onStartScreenStateChangedListener.onStartScreenWillDisappear();
		 
		switch (hideAnimationType) {
		case kPAStartScreenHideAnimationType_Fade:
			fadeAnimation();
			break;
		case kPAStartScreenHideAnimationType_FadeScale:
			fadeScaleAnimation();
			break;
		default:
			break;
		}
	}

	
	/**
	 * Starts a fade out animation.
	 */ 
	private void fadeAnimation () 
	{
		// A factor of 0.5 accelerates more gently than the default of 1.
		Interpolator accel = new AccelerateInterpolator(0.5f);
		// --- animation
		animationSet = new AnimationSet(true);
		// The set was created with shareInterpolator true, so every child animation uses this
		// interpolator.
		animationSet.setInterpolator(accel);
		// fillAfter keeps the screen at alpha 0 after the end instead of snapping back to visible.
		// The view stays in the layout.
		animationSet.setFillAfter(true);

		AlphaAnimation animation = new AlphaAnimation(1f, 0f);
		animation.setDuration(ANIMATION_DURATION_MS);
		animationSet.addAnimation(animation);
		animationSet.setAnimationListener(new AnimationListener () {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Fires once the 2000 ms set has finished.
				if (onStartScreenStateChangedListener != null)
					onStartScreenStateChangedListener.onStartScreenDidDisappear();
			}
		});
		
		// set animation data
		progressBarFadeAnimation = new AlphaAnimation(1f, 0f);
		progressBarFadeAnimation.setInterpolator(accel);
		progressBarFadeAnimation.setFillAfter(true);
		// The bar fades within 200 ms, ahead of the 2000 ms screen fade. It is a child of screen,
		// so it fades with the screen as well.
		progressBarFadeAnimation.setDuration(200);
				
		beginAnimation();
	}

	/**
	 * Starts a fade out and a scaling animation.
	 */
	private void fadeScaleAnimation () 
	{
		Interpolator accel = new AccelerateInterpolator(0.5f);
		// --- animation
		animationSet = new AnimationSet(true);
		animationSet.setInterpolator(accel);
		animationSet.setFillAfter(true);

		AlphaAnimation fade = new AlphaAnimation(1f, 0f);
		fade.setDuration(ANIMATION_DURATION_MS);
		animationSet.addAnimation(fade);

		// Grows from 1x to 2x on both axes around the center of the parent (0.5 of its width and
		// height).
		ScaleAnimation scale = new ScaleAnimation(1f, 2f, 1f, 2f, 
				Animation.RELATIVE_TO_PARENT, .5f,
				Animation.RELATIVE_TO_PARENT, .5f);
		scale.setDuration(ANIMATION_DURATION_MS);
		animationSet.addAnimation(scale);
		
		animationSet.setAnimationListener(new AnimationListener () {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (onStartScreenStateChangedListener != null)
					onStartScreenStateChangedListener.onStartScreenDidDisappear();
			}
		});
		
		// set animation data
		progressBarFadeAnimation = new AlphaAnimation(1f, 0f);
		progressBarFadeAnimation.setInterpolator(accel);
		progressBarFadeAnimation.setFillAfter(true);
		progressBarFadeAnimation.setDuration(200);
				
		beginAnimation();
	}

	private void beginAnimation () 
	{
		// Both animations need screen and a prepared set. The bar's fade starts first, then the
		// screen's.
		if (screen != null && animationSet != null) 
		{
			if (progressBar != null && progressBarFadeAnimation != null)
			{
				progressBar.startAnimation(progressBarFadeAnimation);
			}
			
			screen.startAnimation(animationSet);
		}
	}

	/**
	 * Increase the progress by an added value.
	 * @param valueIncrement The value to add.
	 */
	public void incrementProgressByValue (int valueIncrement)
	{
		// Counts only while the bar is enabled and present. For example, value 40 with increment
		// 25 becomes 65.
		if (progressBarEnabled && progressBar != null) 
		{
			setProgressValue(getProgressValue() + valueIncrement);
		}		
	}
	
	/**
	 *	Refresh the progress bar to the progressValue.
	 */
	private void refreshProgress () 
	{
		if (progressBar != null)
			progressBar.setProgress(progressValue);
	}
}
