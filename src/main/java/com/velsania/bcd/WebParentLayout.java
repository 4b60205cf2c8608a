package com.velsania.bcd;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;

//processing touch event
class WebParentLayout extends LinearLayout
{
	//the touch is locked or not? 
	public boolean touchLocked = false;

    //while locked, all touch events are consumed here and children get none.
	public void setTouchLocked(boolean locked)
	{
        touchLocked = locked;
	}
    
    public WebParentLayout(Context context)
    {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent evt)
    {
        // Intercepting here routes the whole gesture to this layout's onTouchEvent, so the web
        // view never sees it.
        return touchLocked ? true : super.onInterceptTouchEvent(evt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt)
    {
        // Consumed and dropped while locked.
        return touchLocked ? true : super.onTouchEvent(evt);
    }
}
