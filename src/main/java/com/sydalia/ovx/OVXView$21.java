package com.sydalia.ovx;

import com.sydalia.stack.OVXLog;

final class OVXView$21 implements Runnable {
    final OVXView outer;

    OVXView$21(OVXView view) {
        outer = view;
    }
    @Override
    public final void run() {
    	// A failed stop is only logged; the caller is not told.
    	boolean result = Engine.getInstance().stop();
		if (!result) {
			OVXLog.e("INDUS", "Failed to stop engine");
			return;
		}
		OVXLog.d("INDUS", "Engine stopped");
    }
}
