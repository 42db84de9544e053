package com.sydalia.ovx;

import com.sydalia.stack.OVXLog;

import java.util.TimerTask;

final class OVXView$26 extends TimerTask {
    final OVXView outer;

    OVXView$26(OVXView view) {
        super();
        outer = view;
    }
    @Override
    public final void run() {
    	OVXLog.d("INDUS", "Sending Custom Blank Packet ");
    	if (OVXView.mediaEngine!=null) {
    		if (outer.blankPacketBytes==null){
    			outer.prepareBlankPacket();
    			OVXLog.d("INDUS", "bytes are not null");
    		}
    		OVXView.mediaEngine.pushCustomBlankPacket(outer.blankPacketBytes, outer.bytelength);
		}
		// The count also rises when there is no media engine and nothing is sent.
		outer.mCustomCountBlankPacket++;
    }
}
