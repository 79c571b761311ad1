package de.almelor.lib.android.AlmeLor.Helper;

import android.os.Handler;

public class PAUIUpdater {
	/*
	 * This class will update any UI element at a set timers base, by default the
	 * timer is 60 Seconds
	 */
	private Handler mHandler = new Handler();
	private Runnable mStatusChecker;
	private static int kUpdateInterval = 1000 * 60;
	private int myUpdateInterval;

	public PAUIUpdater(final Runnable uiUpdater, int updateIntervalToUse) {
		// just set the default
		myUpdateInterval = updateIntervalToUse == 0 ? kUpdateInterval : updateIntervalToUse;

		mStatusChecker = new Runnable() {
			@Override
			public void run() {
				// run the passed Runnable
				uiUpdater.run();

				// re-run the after updateInterval Time again
				mHandler.postDelayed(this, myUpdateInterval);
			}
		};
	}

	public PAUIUpdater(final Runnable uiUpdater) {
		this(uiUpdater, kUpdateInterval);
	}

	/**
	 * Runs the updater now and then repeatedly after the update interval.
	 */
	public void startUpdates() {
		// This runs synchronously first. Calling it again while running adds a second chain, and
		// stopUpdates removes all of them.
		mStatusChecker.run();
	}

	/**
	 * Stops the repeated updates.
	 */
	public void stopUpdates() {
		mHandler.removeCallbacks(mStatusChecker);
	}

	/**
	 * restarts the wait for the next update with the full update interval
	 */
	public void resetInterval() {
		// This also restarts updates that were stopped.
		mHandler.removeCallbacks(mStatusChecker);
		mHandler.postDelayed(mStatusChecker, myUpdateInterval);
	}

}
