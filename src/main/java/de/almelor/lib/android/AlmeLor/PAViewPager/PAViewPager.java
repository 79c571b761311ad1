/*
 * A ViewPager that lets a PAZoomImageView decide whether a horizontal drag pans the image instead
 * of turning the page. Inside a ScrollView it blocks the parent from intercepting touches from
 * finger down to finger up, and it reports every touch event as consumed.
 */
package de.almelor.lib.android.AlmeLor.PAViewPager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import de.almelor.lib.android.AlmeLor.ZoomImageView.PAZoomImageView;

public class PAViewPager extends ViewPager {

    public PAViewPager(Context context){
        super(context);
    }

    public PAViewPager(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y){

        // Falls back to ViewPager's own scroll check for views that are not zoom images.
        return (v instanceof PAZoomImageView) ? ((PAZoomImageView) v).canScroll(dx) : super.canScroll(v, checkV, dx, x, y);

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev){
        int action = ev.getAction();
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

        // Returns true even when the superclass does not handle the event.
        return true;
    }
}
