package com.sydalia.ovx;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sydalia.stack.OVXLog;

final class OVXView$7 implements View.OnTouchListener {
    final OVXView outer;

    OVXView$7(OVXView view) {
        outer = view;
    }
    public final boolean onTouch(View v, MotionEvent event) {
    	OVXLog.d("INDUS","child touch");
	    // Disallow the touch request for parent scroll on touch of child view
	    if(v.getParent() !=null)
	      ((ViewGroup)v).getParent().requestDisallowInterceptTouchEvent(true);
	    return false;
    }
}
