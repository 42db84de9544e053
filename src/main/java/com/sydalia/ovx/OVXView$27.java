package com.sydalia.ovx;

import android.os.Build;

import java.util.TimerTask;

final class OVXView$27 extends TimerTask {
    @Override
    public final void run() {
		// Runs off the UI thread and writes the static deviceModel.
		OVXView.deviceModel = OVXView.resolveDeviceModel(Build.MODEL);
    }
}
