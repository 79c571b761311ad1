package de.almelor.lib.android.AlmeLor.BaseListView;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import de.almelor.lib.android.AlmeLor.Helper.PAHelper;
import de.almelor.lib.android.AlmeLor.Helper.PALogger;
import de.almelor.lib.android.AlmeLor.Helper.PAUIUpdater;
import de.almelor.lib.android.AlmeLor.R;

import java.util.Date;

/**
 * A vertical layout holds a hidden pull-to-refresh header above a ListView. Pulling down at the
 * top scrolls the whole layout to negative y to reveal the header.
 */
public class PABaseListView extends LinearLayout {

	// INTERNAL CONSTANTS
	private static final float kFriction = 2.0f;

	/*
	 * @brief	Static Integer/Enum mapping for the pull to refresh state
	 */
	public static final int kStatePullToRefresh = 0;
	public static final int kStateHoldToRefresh = 1;
	public static final int kStateTapToRefresh = 2;
	public static final int kStateReleaseToRefresh = 3;
	public static final int kStateRefresh = 4;
	public static final int kStateDone = 5;

	/*
	 * @brief	Static Integer/Enum mapping for the barrier in front of the actual pull to refresh operation
	 */
	public static final int kBarrierNone = 0;
	public static final int kBarrierHoldToRefresh = 1;
	public static final int kBarrierTapToRefresh = 2;

	/*
	 * @brief	A Handler to handle any Message or runnable inside the pull to refresh code itself
	 */
	private final Handler mHandler = new Handler();

	/*
	 * @brief	The Default ListView
	 */
	private ListView mListView;
	/*
	 * @brief	The OnRefreshListener to perform refresh callbacks
	 */
	private OnRefreshListener mOnRefreshListener;

	// my own internal variables
	private PAPullToRefreshHeader mPullToRefreshHeader;
	/**
	 * This holds one of the kState constants.
	 */
	private int mPullToRefreshState;
	// trivial internal variables
	private float mInitialPointY;
	private float mInitialPointX;
	private float mLastPointY;
	private float mLastPointX;
	private int mTouchSlop = ViewConfiguration.getTouchSlop();
	// bools
	private boolean mIsDragging;
	private boolean mEnablePullToRefresh;
	private boolean mDisableScrollingWhileRefreshing = true;
	private boolean mHoldToRefreshBarrierSetupDone;
	private boolean mTapToRefreshBarrierSetupDone;
	/**
	 * This holds one of the kBarrier constants.
	 */
	private int mPullToRefreshBarrier;
	// for updater
	private boolean myUIUpdateIsStopped = false;
	// for initial time interval
	private long mInitialTouchMS;

	// my own
	private boolean myIsScrollLayout = false;
	private int myScrollViewID = -1;
	private boolean hasSearchList = false;
	private String mySearchListTagName;
	
	// Updater
	private PAUIUpdater myUIUpdater;
	private Context mContext;

	public PABaseListView(final Context context) {
		this(context, null);
	}

	public PABaseListView(final Context context, final boolean isScrollLayout, final int viewID) {
		this(context, null, 0);
		// These fields are set after the delegated constructor has finished.
		this.myIsScrollLayout = isScrollLayout;
		this.myScrollViewID = viewID;
	}

	public PABaseListView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public PABaseListView(final Context context, final AttributeSet attrs, final int defStyle){
		this(context, attrs, defStyle, null);
	}

	public PABaseListView(final Context context, final AttributeSet attrs, final int defStyle, final PAUIUpdater myUpdater) {
		super(context, attrs);
		mContext = context;
		myUIUpdater = myUpdater;

		setOrientation(VERTICAL);

		// create actual ListView
		mListView = new ListView(context);
		final int[] colors = new int[] { getResources().getColor(R.color.default_divider_color_start),
				getResources().getColor(R.color.default_divider_color_end) };
		final GradientDrawable mGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
		mListView.setDivider(mGradientDrawable);
		mListView.setDividerHeight(1);
		// A cache color hint of 0 keeps the background visible while scrolling.
		mListView.setCacheColorHint(0);
		// for the selector
		mListView.setSelector(R.drawable.selector_listview);
		// disable the overscroll, when supported!
		PAHelper.disableOverscroll(mListView);
		
		// Zero height with weight 1 lets the list fill the space left below the header.
		addView(mListView, new LayoutParams(LayoutParams.FILL_PARENT, 0, 1f));
	}
	
	/**
	 * This method can be used to substitute the default ListView with a completely new one.
	 */
	public void createNewList() {
		// A fresh ListView with the same styling replaces the old one. References from earlier
		// getListView calls point at the removed list.
		removeView(mListView);
		mListView = new ListView(mContext);
		final int[] colors = new int[] { getResources().getColor(R.color.default_divider_color_start),
				getResources().getColor(R.color.default_divider_color_end) };
		final GradientDrawable mGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
		mListView.setDivider(mGradientDrawable);
		mListView.setDividerHeight(1);
		mListView.setCacheColorHint(0);
		// for the selector
		mListView.setSelector(R.drawable.selector_listview);
		// disable the overscroll, when supported!
		PAHelper.disableOverscroll(mListView);
		addView(mListView, new LayoutParams(LayoutParams.FILL_PARENT, 0, 1f));
	}

	/**
	 * 
	 * @param enablePullToRefresh
	 * 
	 * This method enables and disables the whole pull to refresh stuff.
	 * Note: If you disable it, the view will hide
	 */
	public void setEnablePullToRefresh(final boolean enablePullToRefresh) {
		setEnablePullToRefresh(enablePullToRefresh, false);
	}

	/**
	 * 
	 * @param enablePullToRefresh
	 * @param forceBottomToZero
	 * 
	 * This method enables and disables the whole pull to refresh stuff.
	 * Additionally it is possible to aim for an zero padding on the bottom
	 * Note: If you disable it, the view will hide
	 */
	public void setEnablePullToRefresh(final boolean enablePullToRefresh,
			final boolean forceBottomToZero) {

		// Nothing happens unless the value changes. Disabling removes the header and resets the
		// scroll to 0.
		if (mEnablePullToRefresh != enablePullToRefresh) {
			mEnablePullToRefresh = enablePullToRefresh;

			if (mEnablePullToRefresh) {
				if (mPullToRefreshHeader == null) {
					addPullToRefreshHeader(forceBottomToZero);
				}
			} else {
				if (mPullToRefreshHeader != null) {
					removeView(mPullToRefreshHeader);
					setPadding(getPaddingLeft(), getPaddingTop() + mPullToRefreshHeader.getMeasuredHeight(),
							getPaddingRight(), getPaddingBottom());
					mPullToRefreshHeader = null;
					mHoldToRefreshBarrierSetupDone = false;
					mTapToRefreshBarrierSetupDone = false;

					scrollTo(0, 0);
				}
			}
		}
	}

	/**
	 * 
	 * @param pullToRefreshBarrier
	 * 
	 * This method enables and disables the whole pull to refresh barrier stuff.
	 */
	public void setPullToRefreshBarrier(final int pullToRefreshBarrier) {
		if (mPullToRefreshBarrier != pullToRefreshBarrier) {
			mPullToRefreshBarrier = pullToRefreshBarrier;

			// Only these two values have a setup; kBarrierNone and other values change just the
			// stored barrier.
			if (mPullToRefreshBarrier == kBarrierHoldToRefresh) {
				setupHoldToRefreshBarrier();
			} else if (mPullToRefreshBarrier == kBarrierTapToRefresh) {
				setupTapToRefreshBarrier();
			}
		}
	}

	public ListView getListView() {
		return mListView;
	}

	public void setOnRefreshListener(
			final OnRefreshListener onRefreshListener) {
		if (mOnRefreshListener != onRefreshListener) {
			mOnRefreshListener = onRefreshListener;
		}
	}

	public void setMyIsScrollLayout(final boolean myIsScrollLayout) {
		this.myIsScrollLayout = myIsScrollLayout;
	}

	public void setMyScrollViewID(final int myScrollViewID) {
		this.myScrollViewID = myScrollViewID;
	}

	public void setHasSearchList(final boolean hasSearchList) {
		this.hasSearchList = hasSearchList;
	}

	public void setMySearchListTagName(final String mySearchListTagName) {
		this.mySearchListTagName = mySearchListTagName;
	}

	public void setMyUIUpdater(final PAUIUpdater myUIUpdater) {
		this.myUIUpdater = myUIUpdater;
	}

	/**
	 * This method will set the state and can also update the icon.
	 * 
	 * @param pullToRefreshState
	 */
	private void setPullToRefreshState(final int pullToRefreshState) {
		// beginUpdate runs only on a change into kStateRefresh, so one refresh is requested per
		// entry into that state.
		if (mPullToRefreshState != pullToRefreshState) {
			mPullToRefreshState = pullToRefreshState;

			if (mEnablePullToRefresh) {
				if (mPullToRefreshHeader != null) {
					// Update the header
					mPullToRefreshHeader
							.setPullToRefreshState(mPullToRefreshState);
				}

				if (mPullToRefreshState == kStateRefresh) {
					beginUpdate();
				}
			}
		}
	}

	/**
	 * helper method to scroll the view
	 * 
	 * @param scrollTo
	 */
	protected void pullToRefreshHeaderScrollTo(final int scrollTo) {
		scrollTo(0, scrollTo);
	}

	private SmoothScrollRunnable mSmoothScrollRunnable;

	protected void pullToRefreshHeaderSmoothScrollTo(final int y) {
		// The previous animation is stopped so two runnables never scroll the view at once.
		if (mSmoothScrollRunnable != null) {
			mSmoothScrollRunnable.stop();
		}

		final int scrollYpos = getScrollY();
		if (scrollYpos != y) {
			mSmoothScrollRunnable = new SmoothScrollRunnable(mHandler,
					scrollYpos, y);
			mHandler.post(mSmoothScrollRunnable);
		}
	}

	/**
	 * This method will create the pull to refresh header, add it on top
	 * and hide it behind a negative top padding.
	 */
	private void addPullToRefreshHeader(final boolean forceBottomToZero) {
		if (mEnablePullToRefresh) {
			if (mPullToRefreshHeader == null) {
				mPullToRefreshHeader = new PAPullToRefreshHeader(
						mContext);
				addView(mPullToRefreshHeader, 0, new LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				// measure the header to get its height
				measureView(mPullToRefreshHeader);
				final int pullToRefreshTopHeight = mPullToRefreshHeader.getMeasuredHeight();
				// The header height is turned negative and used as top padding. That keeps the
				// header above the visible area until the layout is scrolled to a negative y.
				final int actualPullToRefreshTopHeight = pullToRefreshTopHeight * -1;

				// setting up the specific barriers, respectively additional methods to
				// get a true state flow during runtime
				if (mPullToRefreshBarrier != kBarrierNone) {
					if (mPullToRefreshBarrier == kBarrierHoldToRefresh) {
						setupHoldToRefreshBarrier();
					} else if (mPullToRefreshBarrier == kBarrierTapToRefresh) {
						setupTapToRefreshBarrier();
					}
				}

				// negative top padding hides the header
				if (!forceBottomToZero) {
					setPadding(getPaddingLeft(), actualPullToRefreshTopHeight,
							getPaddingRight(), getPaddingBottom());
				} else {
					setPadding(getPaddingLeft(), actualPullToRefreshTopHeight,
							getPaddingRight(), 0);
				}
			}
		}
	}

	private void setupHoldToRefreshBarrier() {
		// The flag keeps the listener from being set twice. With no header yet this returns early,
		// and addPullToRefreshHeader calls it again once the header exists.
		if (mEnablePullToRefresh && mPullToRefreshHeader != null && !mHoldToRefreshBarrierSetupDone) {
			mPullToRefreshHeader.setOnHoldProgressDoneListener(new PAPullToRefreshHeader.OnHoldProgressDoneListener() {
				@Override
				public void onHoldProgressDone() {
					// The scroll and state change are posted to run on this view's queue after the
					// callback returns. The state then enters kStateRefresh, which starts the
					// refresh.
					post(new Runnable() {
						@Override
						public void run() {
							pullToRefreshHeaderScrollTo(0);
							setPullToRefreshState(kStateRefresh);
						}
					});
				}
			});
			mHoldToRefreshBarrierSetupDone = true;
		}
	}

	private void setupTapToRefreshBarrier() {
		if (mEnablePullToRefresh && mPullToRefreshHeader != null && !mTapToRefreshBarrierSetupDone) {
			mPullToRefreshHeader.setOnTapToRefreshOccurredListener(new PAPullToRefreshHeader.OnTapToRefreshOccurredListener() {
				@Override
				public void onTapToRefreshOccurred() {
					// A tap on the header starts the refresh directly.
					setPullToRefreshState(kStateRefresh);
				}
			});
			mTapToRefreshBarrierSetupDone = true;
		}
	}

	private void measureView(final View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// The header is measured before layout so its height is known here. A positive fixed
		// height is measured exactly; otherwise the height is unspecified and the header reports
		// its natural height.
		final int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		final int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	public void beginUpdate() {
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh();
		}
	}

	/**
	 * This method takes a Date Object and set it as RefreshDate at the TopView,
	 * while set the pullToRefresh status to kStatePullToRefresh.
	 * 
	 * @param date
	 */
	public void endWithDate(final Date date) {
		// we end with smooth scroll back
		setPullToRefreshState(kStatePullToRefresh);
		if (mEnablePullToRefresh && mPullToRefreshHeader != null) {
			if (date != null) {
				mPullToRefreshHeader.setRefreshDate(date);
			}
			mPullToRefreshHeader.reset();
		}
		// Clearing the drag flag stops a gesture still in progress from moving the header again.
		mIsDragging = false;
		pullToRefreshHeaderSmoothScrollTo(0);
	}

	/**
	 * Returns a boolean value if the user is already on top of the Scrollview
	 * or Listview
	 * 
	 * @return true, when the user the view is totally scrolled to top.
	 *         otherwise false
	 */
	protected boolean isReadyForPullToRefresh() {
		if (mListView == null || !mEnablePullToRefresh) {
			return false;
		} else if (myIsScrollLayout && myScrollViewID != -1) {
			// The ID must name a ScrollView inside this view; the cast and getScrollY depend on
			// it.
			final PABaseListView myPAScrollview = (PABaseListView) mListView.getParent();

			final ScrollView sv = (ScrollView) myPAScrollview.findViewById(myScrollViewID);

			if (sv.getScrollY() > 0) {
				return false;
			} else {
				return true;
			}
		} else {
			final int firstVisiblePosition = mListView
					.getFirstVisiblePosition();

			// An empty list always counts as scrolled to the top.
			if (mListView.getCount() == 0) {
				return true;
			} else if (firstVisiblePosition == 0) {
				int mySearchListHeight = 0;
				if (hasSearchList && findViewWithTag(mySearchListTagName) != null) {
					mySearchListHeight = findViewWithTag(mySearchListTagName).getHeight();
				}
				// The height of the view tagged mySearchListTagName is added to the first row's
				// top before comparing with the list's offset in this layout.
				return mListView.getChildAt(0).getTop() + mySearchListHeight >= mListView
						.getTop();
			} else {
				return false;
			}
		}
	}

	private void dragEvent(final MotionEvent event, final float yStartPos) {

		// Are we in the dragging mode?
		if (mIsDragging && mEnablePullToRefresh) {

			if (mPullToRefreshHeader != null) {

				// yDiff is never positive, so only a downward pull moves the header and an upward
				// move clamps to 0. For a 200 px pull from the ACTION_DOWN point, yDiff is -200
				// and scrollTo is -100.
				final float yDiff = Math.min(mInitialPointY - mLastPointY, 0);
				final int scrollTo = Math.round(yDiff / kFriction);

				pullToRefreshHeaderScrollTo(scrollTo);

				// The threshold compares the scroll with the header height, so the finger must
				// travel about twice the header height (kFriction 2) to leave kStatePullToRefresh.
				if (mPullToRefreshState == kStatePullToRefresh
						&& Math.abs(scrollTo) >= mPullToRefreshHeader
								.getMeasuredHeight()) {
					if (mPullToRefreshBarrier == kBarrierTapToRefresh) {
						PALogger.LogMessage(Log.DEBUG, "PAPullToActionBase", "topActionLayout STATE_TAP_TO_ACTION");
						setPullToRefreshState(kStateTapToRefresh);
					} else if (mPullToRefreshBarrier == kBarrierHoldToRefresh) {
						PALogger.LogMessage(Log.DEBUG, "PAPullToActionBase", "topActionLayout STATE_HOLD_TO_ACTION");
						setPullToRefreshState(kStateHoldToRefresh);
					} else {
						PALogger.LogMessage(Log.DEBUG, "PAPullToActionBase", "topActionLayout STATE_RELEASE_TO_ACTION");
						setPullToRefreshState(kStateReleaseToRefresh);
					}
				} else if (mPullToRefreshState == kStateReleaseToRefresh
						&& Math.abs(scrollTo) < mPullToRefreshHeader.getMeasuredHeight()) {
					PALogger.LogMessage(Log.DEBUG, "PAPullToActionBase", "topActionLayout STATE_PULL_TO_ACTION");
					setPullToRefreshState(kStatePullToRefresh);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		boolean superHandled = false;

		// disable the updater while pulling!
		if (myUIUpdater != null && !myUIUpdateIsStopped) {
			myUIUpdater.stopUpdates();
			myUIUpdateIsStopped = true;
		}

		if (mEnablePullToRefresh
				&& !(mPullToRefreshState == kStateRefresh && mDisableScrollingWhileRefreshing)) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				mInitialPointY = mLastPointY = event.getY();
				mInitialPointX = mLastPointX = event.getX();
				mInitialTouchMS = System.currentTimeMillis();
				superHandled = true;
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				if (mIsDragging) {
					mIsDragging = false;

					// A release past the threshold enters kStateRefresh and calls onRefresh. In
					// kStateTapToRefresh the header stays visible to wait for a tap; every other
					// state snaps back to 0.
					if (mPullToRefreshState == kStateReleaseToRefresh) {
						// fire the event
						setPullToRefreshState(kStateRefresh);
					} else if (mPullToRefreshState != kStateTapToRefresh) {
						pullToRefreshHeaderScrollTo(0);
					}
				}

				// enable updater
				if (myUIUpdater != null && myUIUpdateIsStopped) {
					myUIUpdater.resetInterval();
					myUIUpdateIsStopped = false;
				}

				superHandled = true;
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				// First of all, check for a possible gesture!
				if (isReadyForPullToRefresh() && !mIsDragging) {
					final float y = event.getY();
					final float x = event.getX();

					final float diff = y - mLastPointY;
					final float oppositeDiff = x - mLastPointX;
					final float absDiff = Math.abs(diff);
					final float oppositeAbsDiff = Math.abs(oppositeDiff);

					// Check the mTouchSlop to ensure we're being moved far
					// enough
					if (absDiff > mTouchSlop && absDiff > oppositeAbsDiff) {
						if (Math.signum(diff) > 0) {
							// We're being scrolled. This is the initial moment
							// so render the list Header
							mLastPointY = y;
							mLastPointX = x;
							mIsDragging = true;

							setPullToRefreshState(kStatePullToRefresh);
						} else {
							// We're being scrolled down, but that's fine
							// There is nothing to do in the engine, skip this
							mLastPointY = y;
							mLastPointX = x;
							mIsDragging = false;
						}
					}
				}

				// Only mLastPointY moves during a drag. dragEvent measures from mInitialPointY, so
				// the header follows the total distance since ACTION_DOWN, including the slop.
				if (mIsDragging) {
					mLastPointY = event.getY();
					dragEvent(event, mInitialPointY);
				}

				superHandled = true;
				break;
			}
			default:
				// getAction is not masked here, so multi-pointer actions land in this branch.
				superHandled = super.onTouchEvent(event);
			}
		}

		return superHandled;
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent event) {
		boolean intercepted = false;

		if (mEnablePullToRefresh
				&& !(mPullToRefreshState == kStateRefresh && mDisableScrollingWhileRefreshing)) {
			final int action = event.getAction();

			// The action is masked so that pointer index bits do not hide ACTION_DOWN, UP or MOVE.
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				mInitialPointY = mLastPointY = event.getY();
				mInitialPointX = mLastPointX = event.getX();
				mInitialTouchMS = System.currentTimeMillis();
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				mIsDragging = false;
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if (isReadyForPullToRefresh()) {
					final float y = event.getY();
					final float x = event.getX();

					final float diff = y - mLastPointY;
					final float oppositeDiff = x - mLastPointX;
					final float absDiff = Math.abs(diff);
					final float oppositeAbsDiff = Math.abs(oppositeDiff);

					// Check the mTouchSlop to ensure we're being moved far
					// enough
					if (absDiff > mTouchSlop && absDiff > oppositeAbsDiff) {
						if (Math.signum(diff) > 0) {
							// We're being scrolled. This is the initial moment
							// so render the list Header
							mLastPointY = y;
							mLastPointX = x;
							mIsDragging = true;

							setPullToRefreshState(kStatePullToRefresh);
						}
					}
				}
				break;
			}
			}

			// Once a downward drag starts, returning true takes the gesture from the ListView, and
			// later events arrive in onTouchEvent.
			intercepted = mIsDragging;
		}

		return intercepted;
	}

	/**
	 * Animates the layout's scroll from fromY to toY over 190 ms, reposting itself on the handler
	 * for each frame.
	 */
	final class SmoothScrollRunnable implements Runnable {
		static final int ANIMATION_DURATION_MS = 190;
		/**
		 * This is the delay between frames in ms: 1000 / 60 in integer division is 16.
		 */
		static final int ANIMATION_FPS = 1000 / 60;

		private final Interpolator mInterpolator;
		private final int mScrollToY;
		private final int mScrollFromY;

		private final Handler mHandler;

		private boolean mContinueRunning = true;
		private long mStartTime = -1;
		private int mCurrentY = -1;

		public SmoothScrollRunnable(final Handler handler, final int fromY, final int toY) {
			mHandler = handler;
			mScrollFromY = fromY;
			mScrollToY = toY;
			mInterpolator = new AccelerateDecelerateInterpolator();
		}

		@Override
		public void run() {

			/*
			 * Only set mStartTime if this is the first time we're starting,
			 * else actually calculate the Y delta
			 */
			if (mStartTime == -1) {
				mStartTime = System.currentTimeMillis();
			} else {

				/*
				 * We do do all calculations in long to reduce software float
				 * calculations. We use 1000 as it gives us good accuracy and
				 * small rounding errors
				 */
				long normalizedTime = (1000 * (System.currentTimeMillis() - mStartTime)) / ANIMATION_DURATION_MS;
				// The elapsed time is scaled to 0..1000 and clamped. At 95 ms of 190,
				// normalizedTime is 500 and the interpolation is 0.5, so the scroll is halfway.
				// Past 190 ms it stays at 1000, which lands exactly on mScrollToY.
				normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);

				// deltaY is the distance covered so far toward the target. From -120 to 0 at
				// fraction 0.5, deltaY is -60 and mCurrentY is -60.
				final int deltaY = Math.round((mScrollFromY - mScrollToY) * mInterpolator.getInterpolation(normalizedTime / 1000f));
				mCurrentY = mScrollFromY - deltaY;
				pullToRefreshHeaderScrollTo(mCurrentY);
			}

			/*
			 * If we're not at the Y we need to be, and we're still to keep
			 * running, post another
			 */
			if (mContinueRunning && mScrollToY != mCurrentY) {
				mHandler.postDelayed(this, ANIMATION_FPS);
			}
		}

		public void stop() {
			mContinueRunning = false;
			mHandler.removeCallbacks(this);
		}
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

}
