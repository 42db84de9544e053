package com.sydalia.ovx;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.sydalia.stack.OVXLog;

final class OVXView$3 implements DialogInterface.OnClickListener {
    final OVXView outer;
	private final AlertDialog alert;
	private final boolean showCallMenu;

    OVXView$3(OVXView view, boolean z, AlertDialog dialog) {
        outer = view;
        showCallMenu=z;
        alert=dialog;
    }
    /**
     * Menu index meaning depends on inCall: outside a call, 0 call, 1 chat, 2 about, 3 settings;
     * in a call, indexes 0 to 7.
     */
    public final void onClick(DialogInterface dialog, int i) {
    	int versionCode = 0;
		String versionName = null;
		String app_name = null;
    	// Package lookup failure leaves the name and version null in the About text.
    	try {
			PackageInfo info = OVXView.parentActivity.getPackageManager()
					.getPackageInfo(OVXView.parentActivity.getPackageName(), 0);
			 versionCode = info.versionCode;
			 versionName = info.versionName;
			app_name = info.applicationInfo.loadLabel(
					OVXView.parentActivity.getPackageManager()).toString();
		} catch (PackageManager.NameNotFoundException e) {
			OVXLog.e("INDUS", "Exception:" + e.getMessage());
		}
    	if (!OVXView.inCall) {
    		// When showCallMenu is false, any click just dismisses the dialog.
    		if (showCallMenu)
    		switch (i) {
    		
  			case 0:	    				
  				try {
  					OVXView.ovx_instance.call();
  					
  				} catch (Exception e) {
  					OVXLog.e("INDUS", "Exception:" + e.getMessage());
  					outer.cleanupCall();
  				}
  				break;
  			case 1:	    				
  				outer.openChat();
  							
  				break;
  			case 2:	    				
  				String voip_version = "OVX SDK by Northbay Labs\n  Version : 2.0.0\n  Build :20140425\n\n";
				
	    		OVXLog.d("INDUS", "app_name:" + app_name + "versionNumber:" + versionName + "build:" + versionCode);
	    		voip_version = voip_version +  app_name + "\n  Version:" + versionName + "\n  Build:" + versionCode + "\n";
	
	    		
	    		CharSequence[] aboutCharSeq = (CharSequence[]) ( new CharSequence[] {voip_version});
	    		
  				OVXView.showMessage(OVXView.ovx_instance, "About", aboutCharSeq, false);
	  				alert.dismiss();
  				
  				break;
  			case 3:
			
					outer.openSettings();
					alert.dismiss();
				
  				break;
  				
  			default:
  				break;  
  			}
    		else
    			alert.dismiss();
    	} else {
    		if (showCallMenu)
    		switch (i) {
    		
  			case 0:	    				
  				OVXView.ovx_instance.exitCall();	
  				
  				break;
  			case 1:	    				
  				OVXLog.d("INDUS","Headset/Speaker invoke");
  				OVXView.mediaEngine.toggleSpeakerphone();
  				OVXView.refreshAudioRoute();
  				OVXView.updateCallUi();
  				
  							
  				break;
  			case 2:	    				
  				OVXView.mediaEngine.toggleCamera();
  				outer.switchCamera();
  				
  				break;
  			case 3:
					outer.openSettings();
					alert.dismiss();
				
  				break;
  			case 4:	
	  				OVXView.stopVideo();
  				
	  				OVXView.updateCallUi();
	  				OVXView.refreshAudioRoute();
	  				
  				
  				break;
  			case 5:	    				
  				outer.openChat();
  							
  				break;
  			case 6:	    				
  				
  				// Toggles video mute: the packet timer running means video is currently muted.
  				if (!outer.isPacketTimerSet){
  					
					  try {
						outer.setVideoMute(true);
					} catch (OVXException e1) {
						e1.printStackTrace();
					}
				
  							
  				}
  				else {
  					
  					try {
  						outer.setVideoMute(false);
  					} catch (OVXException e) {
  						e.printStackTrace();
  					}
  					
  				}
  				break;
  				
  			case 7:
  				String voip_version = "OVX SDK by Northbay Labs\n  Version : 2.0.0\n  Build :20140425\n\n";
				
	    		OVXLog.d("INDUS", "app_name:" + app_name + "versionNumber:" + versionName + "build:" + versionCode);
	    		voip_version = voip_version +  app_name + "\n  Version:" + versionName + "\n  Build:" + versionCode + "\n";
	
	    		
	    		CharSequence[] aboutCharSeq = (CharSequence[]) ( new CharSequence[] {voip_version});
	    		
  				OVXView.showMessage(OVXView.ovx_instance, "About", aboutCharSeq, false);
	  				alert.dismiss();
  				
  				break;

  			default:
  				
  				break;  

  			}
    		else
    			alert.dismiss();
    	}
    	
    }
}
