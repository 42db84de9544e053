package com.sydalia.ovx;

import com.sydalia.stack.OVXLog;

import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Watches the pending call request; a timeout, interruption or failure marks the request as timed
 * out and tears the call down.
 */
final class OVXView$20 extends TimerTask {
    final OVXView outer;

    OVXView$20(OVXView view) {
        super();
        outer = view;
    }
    @Override
    public final void run() {
    	try {
			//This times out if the call is not retrieved in 1 min
			outer.callFuture.get(60, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			outer.isCallRequestTimedOut=true;
			outer.exitCall();
			outer.cleanupCall();
			OVXLog.e("INDUS", "Exception:" + e.getMessage());
		} 
		catch (ExecutionException e) {
			outer.isCallRequestTimedOut=true;
			outer.exitCall();
			outer.cleanupCall();
			OVXLog.e("INDUS", "Exception:" + e.getMessage());
		} 
		catch (TimeoutException e) {
			outer.isCallRequestTimedOut=true;
			outer.exitCall();
			outer.cleanupCall();
			OVXLog.e("INDUS", "Exception:" + e.getMessage());
		}
    }
}
