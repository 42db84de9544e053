package com.sydalia.ovx;

import java.util.TimerTask;

// Starts the logo animation on the UI thread
final class OVXView$35 extends TimerTask {
    @Override
    public final void run() {
    	// TimerTask runs on a background thread; the animation must start on the UI thread.
    	OVXView.parentActivity.runOnUiThread(new Runnable() {  
            @Override  
            public void run()  
            {  
            	OVXView.ovx_instance.startFabLogoAnimation();
            }  
          }); 
    	 
    }
}
