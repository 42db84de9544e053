package com.sydalia.ovx;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class OVXView$4 implements DialogInterface.OnClickListener {
    final OVXView outer;
    private final AlertDialog alert;

    OVXView$4(OVXView view, AlertDialog dialog) {
        outer = view;
        alert=dialog;
    }
    public final void onClick(DialogInterface dialog, int id) {
   	 // Dismisses the captured dialog, not the one passed in.
   	 alert.dismiss();
     }
}
