/*
 * Shows a full-screen ad image inside a FrameLayout. The constructor inflates layout_adscreen into
 * this view and finds its image view and progress bar. setImageURL sizes the image view for the
 * device class and queues the URL on a PAImageLoader. The loader's callback then shows the bitmap,
 * adds a close button and hides the progress bar. Appearing and disappearing run a fade or
 * fade-plus-scale animation chosen from the configured in and out types, and the animation
 * listeners keep isInAnimation current and report to one OnAdScreenStateChangedListener, which
 * every caller checks for null first.
 */
package de.almelor.project.android.CompanyInfo.Ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import de.almelor.lib.android.AlmeLor.Helper.PAHelper;
import de.almelor.lib.android.AlmeLor.ImageLoader.PAImageLoader;
import de.almelor.lib.android.AlmeLor.ImageLoader.PAImageQueueItem;
import de.almelor.project.android.CompanyInfo.R;

public class AdScreen extends FrameLayout {

	/**
	 * Animation type codes used by both the in and the out setting; any value other than 1 or 2
	 * falls to the default branch and runs no animation.
	 */
	public static final int kAdScreenHideAnimationType_None = 0;
	public static final int kAdScreenHideAnimationType_Fade = 1;
	public static final int kAdScreenHideAnimationType_FadeScale = 2;
	
	protected Drawable image;

	/**
	 * The listener's methods are called from the close button, the hide method and the animation
	 * end handlers; with no listener set, those events are dropped.
	 */
	public interface OnAdScreenStateChangedListener
	{
		public void onCancelButtonPressed();
		public void onAdScreenWillDisappear();
		public void onAdScreenDidDisappear();
		public void onAdScreenDidAppear();
		public void onAdScreenProgressChanged(final int progress, final int total);
	}
	
	/**
	 * Replaces the single listener; passing null stops all notifications.
	 */
	public void setOnAdScreenStateChangedListener(OnAdScreenStateChangedListener l)
	{
		if(onAdScreenStateChangedListener != l)
		{
			onAdScreenStateChangedListener = l;
		}
	}
	
	public Drawable getImage()
	{
		return image;
	}
	
	/**
	 * Length of every fade and scale animation, one second.
	 */
	private final long ANIMATION_DURATION_MS 	=  1000;
	
	private OnAdScreenStateChangedListener onAdScreenStateChangedListener;
	
	protected ImageView imageView;
	private ProgressBar progressBar;

	/**
	 * Hold one of the kAdScreenHideAnimationType codes; both start at 0, so without a setter call
	 * no animation runs.
	 */
	private int animationOutType;
	private int animationInType;

	/**
	 * Rebuilt by each animation method; beginAnimation starts whichever set was built last.
	 */
	private AnimationSet animationSet;

	protected PAImageLoader mImageLoader;
	
	protected ViewGroup screen;

	private Context context;

	/**
	 * True between an animation's start and end callbacks; stays false when the None type skips
	 * animating.
	 */
	protected boolean isInAnimation = false;

	/**
	 * Saved by setImageURL and read later by the loader callback to place the close button, so
	 * they must be set before the image arrives.
	 */
	protected boolean isLandscape;

	protected boolean isXLarge;

	protected boolean progressBarEnabled;
	
	public AdScreen(Context context)
	{
		this(context, null);
	}
	
	public AdScreen(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public AdScreen(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		this.context = context;
		// Inflating with this as root attaches the layout to this view and returns that root, so
		// screen refers to this AdScreen itself and the animations run on it.
		screen = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.layout_adscreen, this);
		
		// find the image view in the whole layout 
		if(screen != null)
		{
			imageView		= (ImageView)screen.findViewById(R.id.adscreen_imageView);
			
			progressBar = (ProgressBar)screen.findViewById(R.id.adscreen_progressBar);
		}
		else
		{
			imageView		= null;
			progressBar		= null;
		}
	}

	/**
	 * Does nothing when imageURL is null, which leaves the progress bar visible. Otherwise the
	 * image view's parent must be a RelativeLayout, because its layout params are cast to
	 * RelativeLayout.LayoutParams.
	 */
	public void setImageURL(String imageURL, boolean isLandscape, boolean isXLarge) 
	{
		this.isXLarge = isXLarge;
		this.isLandscape = isLandscape;
		if(imageURL != null)
		{
			// hide the ProgressBar
			if(progressBar != null)
				progressBar.setVisibility(GONE);
			
			
			RelativeLayout.LayoutParams myImageParams = (android.widget.RelativeLayout.LayoutParams) imageView.getLayoutParams();
			// Non-extra-large devices in landscape keep the whole image visible at its own size.
			// Every other case fills the parent and crops; for example, a portrait phone crops the
			// image to the screen.
			if(!isXLarge && isLandscape)
			{
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				myImageParams.width = LayoutParams.WRAP_CONTENT;
				myImageParams.height = LayoutParams.WRAP_CONTENT;
			}
			else
			{
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				myImageParams.width = LayoutParams.FILL_PARENT;
				myImageParams.height = LayoutParams.FILL_PARENT;
				if(isXLarge)
				{
					// Extra-large screens get 20 units of padding on the left, top and right and
					// none at the bottom, each value passed through PAHelper.convertToDip.
					imageView.setPadding(PAHelper.convertToDip(20.0, getResources()), PAHelper.convertToDip(20.0, getResources()), PAHelper.convertToDip(20.0, getResources()), 0);
				}
			}
			
			// Setting the params back and requesting layout makes the changed width and height
			// take effect.
			imageView.setLayoutParams(myImageParams);
			imageView.requestLayout();
				
			
			// Only the URL is set on the queue item; the result comes back through
			// didFinishLoadingFromQueue below.
			PAImageQueueItem queueItem = new PAImageQueueItem();
			queueItem.setImageURL(imageURL);
			
			// create the image loader if not done yet and add it to the queue
			getImageLoader(context, mImageLoader).addImageQueueItemToQueue(queueItem);
		}
	}

	public int getAnimationOutType() 
	{
		return animationOutType;
	}
	
	public void setAnimationOutType(int animationType) 
	{
		if(animationOutType != animationType)
		{
			animationOutType = animationType;
		}
	}
	
	public int getAnimationInType() 
	{
		return animationInType;
	}
	
	public void setAnimationInType(int animationType) 
	{
		if(animationInType != animationType)
		{
			animationInType = animationType;
		}
	}
	
	public boolean isInAnimation()
	{
		return isInAnimation;
	}
	
	/**
	 * Builds a loader only when the one passed in is null, turns off saving images to the file
	 * system and wires its finish callback; a non-null loader is returned unchanged.
	 */
	private PAImageLoader getImageLoader(Context context, PAImageLoader myImageLoader) 
	{
		if(myImageLoader == null)
		{
			myImageLoader = new PAImageLoader(context);
			myImageLoader.setSaveImagesToFilesystem(false);
			
			// prepare delegate
			myImageLoader.setOnImageLoaderListener(new PAImageLoader.OnImageLoaderListener() {
					
				@Override
				public void didFinishLoadingFromQueue(Bitmap bitmap, PAImageQueueItem queueItem) 
				{
					// A null bitmap skips the image and the close button but still falls through
					// to hideProgressBar, so the spinner is removed either way.
					if(bitmap != null)
					{
						Drawable d = new BitmapDrawable(null, bitmap);
						// Any exception while showing the image or adding the button is swallowed,
						// and the progress bar is still hidden afterwards.
						try
						{
							if(imageView != null)
							{
								imageView.setImageDrawable(d);
								
								// create and add the button to close the ad screen
								ImageView myCancelButton = new ImageView(getContext());
								myCancelButton.setImageDrawable(getResources().getDrawable(R.drawable.close_ads));
								// Pressing the close button only reports to the listener; hiding
								// the screen is left to the listener.
								myCancelButton.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										if(onAdScreenStateChangedListener != null)
											onAdScreenStateChangedListener.onCancelButtonPressed();
										
									}
								});
								
								// The button is 30 by 30 units and pinned to the image view's
								// top-left corner by the ALIGN_TOP and ALIGN_LEFT rules below; the
								// margins then shift it from there.
								android.widget.RelativeLayout.LayoutParams myCancelButtonParams = new RelativeLayout.LayoutParams
									(PAHelper.convertToDip(30.0, getResources()),  PAHelper.convertToDip(30.0, getResources())); 
								// Landscape extra-large uses a top margin of -15 and a left margin
								// of 5, which pulls the button above the image's top edge.
								// Landscape otherwise sits 5 in from both edges. Portrait uses
								// left -15 and top 5, which pushes the button past the image's
								// left edge.
								if(isLandscape)
								{
									if(isXLarge)
									{
										myCancelButtonParams.topMargin = PAHelper.convertToDip(15.0, getResources())*(-1);
										myCancelButtonParams.leftMargin = PAHelper.convertToDip(5.0, getResources());
									}
									else
									{
										myCancelButtonParams.topMargin = PAHelper.convertToDip(5.0, getResources());
										myCancelButtonParams.leftMargin = PAHelper.convertToDip(5.0, getResources());
									}
								}
								else
								{
									
									myCancelButtonParams.leftMargin = PAHelper.convertToDip(15.0, getResources())*(-1);
									myCancelButtonParams.topMargin = PAHelper.convertToDip(5.0, getResources());
								}
								myCancelButtonParams.addRule(RelativeLayout.ALIGN_TOP, R.id.adscreen_imageView);
								myCancelButtonParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.adscreen_imageView);
									
								
								((RelativeLayout)imageView.getParent()).addView(myCancelButton, myCancelButtonParams);
							}
						}
						catch(Exception ex)
						{
						}
					}
					
					// close  the ProgressBar
					hideProgressBar();
					
				}
			});
		}
			
		return myImageLoader;
	}
	

	/**
	 * Tells the listener the screen will disappear before any animation, even for the None type;
	 * in that case onAdScreenDidDisappear never follows, because only the animation end handlers
	 * send it.
	 */
	public void hideWidthStartScreenHideAnimationType() 
	{
		// notify the delegate
		if(onAdScreenStateChangedListener != null)
			onAdScreenStateChangedListener.onAdScreenWillDisappear();
		
		// get the type of the hiding animation and call the corresponding method
		switch(animationOutType)
		{
			case AdScreen.kAdScreenHideAnimationType_Fade:
				fadeOutAnimation();
				break;
				
			case AdScreen.kAdScreenHideAnimationType_FadeScale:
				fadeOutScaleAnimation();
				break;
				
			case AdScreen.kAdScreenHideAnimationType_None:
			default:
				break;
		}		
		
	}	
	
	/**
	 * Starts the in animation for animationInType; unlike hiding, no listener call comes before
	 * it, and the None type sends no onAdScreenDidAppear.
	 */
	public void showWidthStartScreenHideAnimationType() 
	{
		// get the type of the starting animation and call the corresponding method
		switch(animationInType)
		{
			case AdScreen.kAdScreenHideAnimationType_Fade:
				fadeInAnimation();
				break;
				
			case AdScreen.kAdScreenHideAnimationType_FadeScale:
				fadeInScaleAnimation();
				break;
				
			case AdScreen.kAdScreenHideAnimationType_None:
			default:
				break;
		}	
	}

	
	/**
	 * The AnimationSet shares its accelerating interpolator with its children, and fill-after
	 * keeps the final alpha of 0, so the view stays invisible once the second is over.
	 */
	private void fadeOutAnimation() 
	{
		// create the interpolator to increase the speed over time
		Interpolator interpolator = new AccelerateInterpolator(0.5f);
		
		// create the set for the animations
		animationSet = new AnimationSet(true);
		animationSet.setInterpolator(interpolator);
		animationSet.setFillAfter(true);
		
		// create the ALPHA fading animation
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setDuration(ANIMATION_DURATION_MS);
		animationSet.addAnimation(alphaAnimation);
		
		// prepare the callbacks
		animationSet.setAnimationListener(new Animation.AnimationListener() 
		{
			@Override
			public void onAnimationStart(Animation animation) 
			{
				isInAnimation = true;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) 
			{
			}
			
			@Override
			public void onAnimationEnd(Animation animation) 
			{				
				// notify the delegate
				if(onAdScreenStateChangedListener != null)
					onAdScreenStateChangedListener.onAdScreenDidDisappear();
				
				isInAnimation = false;
			}
		});
		
		
		beginAnimation();
	}

	/**
	 * Mirror of fadeOutAnimation: alpha goes from 0 to 1 and the end handler reports
	 * onAdScreenDidAppear instead.
	 */
	private void fadeInAnimation() 
	{
		// create the interpolator to increase the speed over time
		Interpolator interpolator = new AccelerateInterpolator(0.5f);
		
		// create the set for the animations
		animationSet = new AnimationSet(true);
		animationSet.setInterpolator(interpolator);
		animationSet.setFillAfter(true);
		
		// create the ALPHA fading animation
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setDuration(ANIMATION_DURATION_MS);
		animationSet.addAnimation(alphaAnimation);
		
		// prepare the callbacks
		animationSet.setAnimationListener(new Animation.AnimationListener() 
		{
			@Override
			public void onAnimationStart(Animation animation) 
			{
				isInAnimation = true;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) 
			{
			}
			
			@Override
			public void onAnimationEnd(Animation animation) 
			{				
				// notify the delegate
				if(onAdScreenStateChangedListener != null)
					onAdScreenStateChangedListener.onAdScreenDidAppear();
				
				isInAnimation = false;
			}
		});
		
		
		beginAnimation();
	}

	private void fadeOutScaleAnimation() 
	{
		// create the interpolator to increase the speed over time
		Interpolator interpolator = new AccelerateInterpolator(0.5f);
		
		// create the set for the animations
		animationSet = new AnimationSet(true);
		animationSet.setInterpolator(interpolator);
		animationSet.setFillAfter(true);
		
		// create the ALPHA fading animation
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setDuration(ANIMATION_DURATION_MS);
		animationSet.addAnimation(alphaAnimation);
		
		// create the scale animation
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
		scaleAnimation.setDuration(ANIMATION_DURATION_MS);
		animationSet.addAnimation(scaleAnimation);
		
		// prepare the callbacks
		animationSet.setAnimationListener(new Animation.AnimationListener() 
		{
			@Override
			public void onAnimationStart(Animation animation) 
			{
				isInAnimation = true;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) 
			{
			}
			
			@Override
			public void onAnimationEnd(Animation animation) 
			{				
				// notify the delegate
				if(onAdScreenStateChangedListener != null)
					onAdScreenStateChangedListener.onAdScreenDidDisappear();
				
				isInAnimation = false;
			}
		});
		
		
		beginAnimation();
	}
	
	private void fadeInScaleAnimation() 
	{
		// create the interpolator to increase the speed over time
		Interpolator interpolator = new AccelerateInterpolator(0.5f);
		
		// create the set for the animations
		animationSet = new AnimationSet(true);
		animationSet.setInterpolator(interpolator);
		animationSet.setFillAfter(true);
		
		// create the ALPHA fading animation
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setDuration(ANIMATION_DURATION_MS);
		animationSet.addAnimation(alphaAnimation);
		
		// create the scale animation
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
		scaleAnimation.setDuration(ANIMATION_DURATION_MS);
		animationSet.addAnimation(scaleAnimation);
		
		// prepare the callbacks
		animationSet.setAnimationListener(new Animation.AnimationListener() 
		{
			@Override
			public void onAnimationStart(Animation animation) 
			{
				isInAnimation = true;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) 
			{
			}
			
			@Override
			public void onAnimationEnd(Animation animation) 
			{				
				// notify the delegate
				if(onAdScreenStateChangedListener != null)
					onAdScreenStateChangedListener.onAdScreenDidAppear();
				
				isInAnimation = false;
			}
		});
		
		
		beginAnimation();
	}
	
	/**
	 * Does nothing if inflation gave no screen; otherwise starts the most recently built set on
	 * it.
	 */
	private void beginAnimation() 
	{
		if(screen != null && animationSet != null)
			screen.startAnimation(animationSet);
	}

	/**
	 * Called from the loader callback after every finished load; the null check covers a layout
	 * without the progress bar.
	 */
	private void hideProgressBar() 
	{
		if(progressBar != null)
		{
			progressBar.setVisibility(GONE);
		}
		
	}
}
