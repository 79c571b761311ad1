/*
 * Frame that holds the map view and, for the length of a gesture on it, asks every parent up the
 * chain not to intercept touch events; the first finger down sets the flag and the last finger up
 * or a cancel clears it.
 */
package de.almelor.lib.android.AlmeLor.Location;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Frame around a map. While a finger is on the map the parents (a list or scroll view) may not
 * intercept, so dragging moves the map instead of scrolling the list.
 */
public class PATouchableWrapper extends FrameLayout
{
	public PATouchableWrapper(Context context)
	{
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if (getParent() != null)
		{
			// The masked action drops the pointer index, so a second finger's POINTER_DOWN or
			// POINTER_UP matches no case, and the parents stay locked until the whole gesture
			// ends; every event still reaches the map below.
			switch (ev.getActionMasked())
			{
				case MotionEvent.ACTION_DOWN:
					getParent().requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					getParent().requestDisallowInterceptTouchEvent(false);
					break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
