package com.sydalia.ovx;

import com.sydalia.stack.OVXLog;

final class OVXView$9 implements Runnable {
    final OVXView outer;
	private final String callId;

    OVXView$9(OVXView view, String str) {
        outer = view;
        callId=str;
    }
    @Override
    public final void run() {
		Engine engine = Engine.getInstance();
		
		OVXLog.d("INDUS", "after calling getInstance()");
		// Starts the engine only once; engineStarted is set either way before placing the call.
		if (!engine.isStarted()) {
			OVXLog.d("INDUS", "Starting Engine");
		    engine.start();
		} else {
			OVXLog.d("INDUS", "Engine already started");
		}
		outer.engineStarted = true;

		outer.makeCall(callId);
    }
}
