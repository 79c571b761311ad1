/*
 * Drives the header row of a pull-to-refresh list. The owner calls setPullToRefreshState with one
 * of the PABaseListView state constants, and that picks one of five methods that set the status
 * text and show the arrow, pie or spinner. In the release state the arrow flips, and it flips back
 * in the pull state. In the tap state touches go through a GestureDetector, and a confirmed single
 * tap is reported to OnTapToRefreshOccurredListener. When the pie reports it is done, the header
 * forwards this to OnHoldProgressDoneListener. setRefreshDate writes the last refresh time into
 * the date label.
 */
package de.almelor.lib.android.AlmeLor.BaseListView;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.almelor.lib.android.AlmeLor.PieView.PAPieProgress;
import de.almelor.lib.android.AlmeLor.PieView.PAPieProgressView;
import de.almelor.lib.android.AlmeLor.R;

import java.text.DateFormat;
import java.util.Date;

public class PAPullToRefreshHeader extends FrameLayout implements PAPieProgressView.OnPieProgressDoneListener {
	/**
	 * Duration in milliseconds of both arrow rotations, the flip and the flip back.
	 */
	static final int kRotateAnimationDuration = 150;

	private Date mRefreshDate;
	
	private ViewGroup mHeader;
	private TextView mHeaderStatusTextView;
	private TextView mHeaderDateTextView;
	private ImageView mHeaderArrow;
	private PAPieProgress mHeaderPieView;
	private ProgressBar mHeaderSpinner;
	private final Animation mRotateAnimation;
	private final Animation mResetRotateAnimation;
	
	/**
	 * Field initializers run after the super constructor returns, so the view already has its
	 * context here and getResources works.
	 */
	private Resources mResources = getResources();
	
	/**
	 * Holds the last state passed to setPullToRefreshState; it starts at 0, so a first call with a
	 * state equal to 0 does nothing.
	 */
	private int mPullToRefreshState;
	
	// gesture detection
	private GestureDetector mGestureDetector;
	/**
	 * onDown returns true so the detector keeps following the gesture. onSingleTapConfirmed fires
	 * only after the double-tap timeout, so the state is checked again at that moment.
	 */
	private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if(mPullToRefreshState==PABaseListView.kStateTapToRefresh&&mOnTapToRefreshOccurredListener!=null) mOnTapToRefreshOccurredListener.onTapToRefreshOccurred();
			return true;
		}
	}
	
	private OnTapToRefreshOccurredListener mOnTapToRefreshOccurredListener;
	public interface OnTapToRefreshOccurredListener {
		public abstract void onTapToRefreshOccurred();
	}
	
	private OnHoldProgressDoneListener mOnHoldProgressDoneListener;
	public interface OnHoldProgressDoneListener {
		public abstract void onHoldProgressDone();
	}
	
	public PAPullToRefreshHeader(Context context) {
		this(context, null, 0);
	}

	public PAPullToRefreshHeader(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PAPullToRefreshHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// With this header as root, inflate attaches the layout's children to the header and
		// returns the header itself, so mHeader is this view and the lookups below search its new
		// children.
		mHeader = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.papulltorefreshheader, this);
		
		// Both animation fields are final, so the else branch must assign them too; every later
		// use checks for null.
		if(mHeader!=null) {
			mHeaderStatusTextView = (TextView)mHeader.findViewById(R.id.papulltorefresh_headerStatusTextView);
			mHeaderDateTextView = (TextView)mHeader.findViewById(R.id.papulltorefresh_headerDateTextView);
			mHeaderArrow = (ImageView)mHeader.findViewById(R.id.papulltorefresh_headerArrow);
			mHeaderPieView = (PAPieProgress)mHeader.findViewById(R.id.papulltorefresh_headerPieView);			
			mHeaderSpinner = (ProgressBar)mHeader.findViewById(R.id.papulltorefresh_headerSpinner);

			final Interpolator interpolator = new LinearInterpolator();
			
			// Turns the arrow from 0 to -180 degrees about its own centre. setFillAfter keeps it
			// turned once the 150 ms are over, instead of snapping back.
			mRotateAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			mRotateAnimation.setInterpolator(interpolator);
			mRotateAnimation.setDuration(kRotateAnimationDuration);
			mRotateAnimation.setFillAfter(true);

			// Exact reverse of mRotateAnimation, so the arrow returns from the turned position to
			// upright.
			mResetRotateAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			mResetRotateAnimation.setInterpolator(interpolator);
			mResetRotateAnimation.setDuration(kRotateAnimationDuration);
			mResetRotateAnimation.setFillAfter(true);
			
			mGestureDetector = new GestureDetector(context, new TapGestureListener());
		} else {
			mRotateAnimation = null;
			mResetRotateAnimation = null;
		}
	}

	// states: 0 = pull, 1 = hold, 2 = tap, 3 = release, 4 = refresh
	public void setPullToRefreshState(int state) { 
		// A repeated call with the current state is ignored, so an arrow animation already running
		// is not restarted.
		if(mPullToRefreshState!=state) {
			mPullToRefreshState = state;
			switch(mPullToRefreshState) {
				case PABaseListView.kStatePullToRefresh:
					pullToRefresh();
					break;
				case PABaseListView.kStateHoldToRefresh:
					holdToRefresh();
					break;
				case PABaseListView.kStateTapToRefresh:
					tapToRefresh();
					break;
				case PABaseListView.kStateReleaseToRefresh:
					releaseToRefresh();
					break;
				case PABaseListView.kStateRefresh:
					refresh();
					break;
				default:
					break;
			}
		}
	}
	
	public void setRefreshDate(Date refreshDate) { 
		if(mRefreshDate!=refreshDate) {
			mRefreshDate = refreshDate;
			if(mHeaderDateTextView!=null) {
				// Uses medium date style and short time style in the default locale, and is built
				// anew on each change.
				DateFormat df = DateFormat.getDateTimeInstance (DateFormat.MEDIUM, DateFormat.SHORT);
				mHeaderDateTextView.setText(df.format(mRefreshDate));
			}
		}
	}

	public void setOnHoldProgressDoneListener(OnHoldProgressDoneListener l) {
		if(mOnHoldProgressDoneListener!=l) {
			mOnHoldProgressDoneListener = l;
		}
	}
	
	public void setOnTapToRefreshOccurredListener(OnTapToRefreshOccurredListener l) {
		if(mOnTapToRefreshOccurredListener!=l) {
			mOnTapToRefreshOccurredListener = l;
		}
	}
	
	/**
	 * Only makes the arrow visible and upright again; the status text, pie and spinner stay as
	 * they are.
	 */
	public void reset() {
		if(mHeaderArrow!=null) {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderArrow.clearAnimation();
		}
	}
	
	public void pullToRefresh() {
		if(mHeaderStatusTextView!=null) mHeaderStatusTextView.setText(mResources.getString(R.string.pullToRefresh_pull));
		if(mHeaderArrow!=null&&mResetRotateAnimation!=null) {
			mHeaderArrow.setVisibility(View.VISIBLE);
			// clearAnimation comes first so that the reset rotation always starts from its
			// beginning, even if the other rotation is still running.
			mHeaderArrow.clearAnimation();
			mHeaderArrow.startAnimation(mResetRotateAnimation);
		}
				
		if(mHeaderPieView!=null) mHeaderPieView.setVisibility(View.GONE);
		if(mHeaderSpinner!=null) mHeaderSpinner.setVisibility(View.GONE);
	}
	
	public void releaseToRefresh() {
		if(mHeaderStatusTextView!=null) mHeaderStatusTextView.setText(mResources.getString(R.string.pullToRefresh_release));
		if(mHeaderArrow!=null&&mRotateAnimation!=null) {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderArrow.clearAnimation();
			mHeaderArrow.startAnimation(mRotateAnimation);
		}
		
		if(mHeaderPieView!=null) mHeaderPieView.setVisibility(View.GONE);
		if(mHeaderSpinner!=null) mHeaderSpinner.setVisibility(View.GONE);
	}
	
	/**
	 * The pie replaces the arrow here; when it completes, onPieProgressDone tells the hold
	 * listener.
	 */
	public void holdToRefresh() {
		if(mHeaderStatusTextView!=null) mHeaderStatusTextView.setText(mResources.getString(R.string.pullToRefresh_hold));
		if(mHeaderArrow!=null) {
			mHeaderArrow.clearAnimation();
			mHeaderArrow.setVisibility(View.GONE);
		}
		if(mHeaderPieView!=null) mHeaderPieView.setVisibility(View.VISIBLE);
		if(mHeaderSpinner!=null) mHeaderSpinner.setVisibility(View.GONE);
	}
	
	public void tapToRefresh() {
		if(mHeaderStatusTextView!=null) mHeaderStatusTextView.setText(mResources.getString(R.string.pullToRefresh_tap));
		if(mHeaderArrow!=null) {
			mHeaderArrow.clearAnimation();
			mHeaderArrow.setVisibility(View.GONE);
		}
		if(mHeaderPieView!=null) {
			mHeaderPieView.setVisibility(View.VISIBLE);
			// Tap state shows the pie fixed at a progress of 20 rather than letting it fill.
			mHeaderPieView.setProgress(20);
		}
		if(mHeaderSpinner!=null) mHeaderSpinner.setVisibility(View.GONE);
	}

	public void refresh() {
		// Refresh state hides both arrow and pie and shows only the indeterminate spinner.
		if(mHeaderStatusTextView!=null) mHeaderStatusTextView.setText(mResources.getString(R.string.pullToRefresh_refresh));
		if(mHeaderArrow!=null) {
			mHeaderArrow.clearAnimation();
			mHeaderArrow.setVisibility(View.GONE);
		}
		if(mHeaderPieView!=null) mHeaderPieView.setVisibility(View.GONE);
		if(mHeaderSpinner!=null) mHeaderSpinner.setVisibility(View.VISIBLE);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
        // Returning false for a down event outside the tap state means this view does not consume
        // the gesture, so it gets none of the later events.
        boolean ret = false;
        // taps are only handled in the tap state
        if(mPullToRefreshState==PABaseListView.kStateTapToRefresh) {
        		ret = mGestureDetector.onTouchEvent(event);
        }
        return ret;
	}

	// OnPieProgressDoneListener
	@Override
	public void onPieProgressDone() {
		// Forwards the pie's completion to the hold listener; nothing happens if none is set.
		if(mOnHoldProgressDoneListener!=null) {
			mOnHoldProgressDoneListener.onHoldProgressDone();
		}
	}
}
