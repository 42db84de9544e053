/*
 * Host screen for the tests. It builds an OVXView from intent extras or defaults and stacks it
 * above a TextView. Each OVXCallListener callback appends one line to that text, which tests
 * search.
 */
package com.sydalia.ovx.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalia.ovx.OVXCallListener;
import com.sydalia.ovx.OVXView;
import com.sydalia.stack.OVXLog;

/**
 * The host app's part: a screen holding an OVXView and a TextView that shows each callback of
 * its OVXCallListener. Intent extras "apikey", "user", "userid" and "server" override the
 * defaults, which match the README.
 */
public class ExampleActivity extends Activity implements OVXCallListener {
	public OVXView ovxView;
	public TextView events;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		events = new TextView(this);
		// The OVXView constructor takes api key, user, user id, server URL and listener, in that
		// order; this activity is the listener.
		ovxView = new OVXView(this, extra("apikey", "demokey"), extra("user", "alice"),
				extra("userid", "device-1"), extra("server", "ws://127.0.0.1:8090"), this);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(ovxView);
		layout.addView(events);
		setContentView(layout);
	}

	/**
	 * The fallback is used only when the extra is absent; an empty string extra is kept as given.
	 */
	private String extra(String name, String fallback) {
		String value = getIntent().getStringExtra(name);
		return value != null ? value : fallback;
	}

	/**
	 * runOnUiThread lets this be called from any thread; when called off the UI thread the append
	 * is posted, so it appears only after the main looper runs.
	 */
	private void show(final String event) {
		OVXLog.d("EXAMPLE", event);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				events.append(event + "\n");
			}
		});
	}

	public void callStarted() { show("callStarted"); }
	public void callFailed() { show("callFailed"); }
	public void callEnded() { show("callEnded"); }
	/**
	 * Each line is the callback name followed by its arguments, separated by spaces, so a test can
	 * match the name with its arguments.
	 */
	public void callTerminated(String reason) { show("callTerminated " + reason); }
	public void ovxReceivedData(String data) { show("ovxReceivedData " + data); }
	public void recordedCallStart() { show("recordedCallStart"); }
	public void recordedCallStop(String fileName) { show("recordedCallStop " + fileName); }
	public void onNotificationEvent(String eventType, String participant) {
		show("onNotificationEvent " + eventType + " " + participant);
	}
	public void handlePeerMessage(String msg) { show("handlePeerMessage " + msg); }
	public void handleServerMessage(String msg) { show("handleServerMessage " + msg); }
}
