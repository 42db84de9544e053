package com.sydalia.ovx;

import android.view.animation.Animation;

/**
 * Empty listener: the animation runs with no start, repeat or end actions.
 */
final class OVXView$25$1 implements Animation.AnimationListener {
    final OVXView$25 outer;

    OVXView$25$1(OVXView$25 o) {
        outer = o;
    }
    public final void onAnimationStart(Animation animation) {
    }
    public final void onAnimationRepeat(Animation animation) {
    }
    public final void onAnimationEnd(Animation animation) {
    }
}
