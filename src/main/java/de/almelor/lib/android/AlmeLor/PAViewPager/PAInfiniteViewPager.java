/*
 * A ViewPager whose current item is shifted into a block that starts at a large offset when its
 * adapter is a PAInfinitePagerAdapter, so the user can swipe in both directions from the start. It
 * lets a PAZoomImageView decide whether a horizontal drag belongs to the image, and it keeps a
 * ScrollView parent from taking over the gesture.
 */
package de.almelor.lib.android.AlmeLor.PAViewPager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import de.almelor.lib.android.AlmeLor.ZoomImageView.PAZoomImageView;

public class PAInfiniteViewPager extends ViewPager {

    public PAInfiniteViewPager(Context context){
        super(context);
    }

    public PAInfiniteViewPager(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter){
        super.setAdapter(adapter);
        // The guard keeps setCurrentItem from taking a modulo by zero when the adapter is empty.
        if(adapter != null && adapter.getCount() > 0){
            setCurrentItem(0);
        }
    }

    @Override
    public void setCurrentItem(int item){
        // Needs an adapter with at least one item. Example: real count 5 and adapter count 10 give
        // offset 500, so item 12 becomes 500 + 12 % 10 = 502.
        super.setCurrentItem(getOffsetAmount() + (item % getAdapter().getCount()));
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y){
        // A zoom image view reports whether it can still pan by dx itself; otherwise ViewPager's
        // default check is used.
        return (v instanceof PAZoomImageView) ? ((PAZoomImageView) v).canScroll(dx) : super.canScroll(v, checkV, dx, x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev){
        int action = ev.getAction();
        // While a finger is down, the ScrollView parent must not intercept the event, so
        // horizontal swipes stay with the pager.
        if(this.getParent()!=null && this.getParent() instanceof ScrollView){
            switch(action){
                case MotionEvent.ACTION_DOWN:
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    this.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }

        super.onTouchEvent(ev);

        // Always reports the event as consumed, whatever the superclass returns.
        return true;
    }

    private int getOffsetAmount(){

        int res = 0;

        if (getAdapter() instanceof PAInfinitePagerAdapter){
            PAInfinitePagerAdapter infAdapter = (PAInfinitePagerAdapter) getAdapter();
            // The offset is 100 times the real count (for example 3 pages give 300), and it is 0
            // for other adapters.
            return infAdapter.getRealCount()*100;
        }

        return res;
    }
}
