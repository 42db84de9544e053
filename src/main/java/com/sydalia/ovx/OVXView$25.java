package com.sydalia.ovx;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

// Spins the OVX button once as the logo animation
final class OVXView$25 implements Runnable {
    final OVXView outer;

    OVXView$25(OVXView view) {
        outer = view;
    }
    @Override
    public final void run() {
    	RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
    			Animation.RELATIVE_TO_SELF, 0.5f);
    	animation.setDuration(1000);
    	animation.setAnimationListener(new OVXView$25$1(this));
    	outer.ovxButton.startAnimation(animation);
    }
}
