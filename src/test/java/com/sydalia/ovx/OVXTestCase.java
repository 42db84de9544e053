/*
 * Base class for the SDK's Robolectric tests. Before each test it resets the static engine and
 * in-call state, and starts a SignallingServer on a free loopback port. It then launches
 * ExampleActivity pointed at that server and waits until the registration answer shows in the
 * event log. Helpers drive the UI (menu, setContact, invite, inCallWith) and read results from the
 * activity's event text or from Peer, a WebSocket client that registers as another user and queues
 * every JSON message it receives. waitFor is the common sync point. After each test, the call
 * watchdog is run, messaging disconnects and the server stops.
 */
package com.sydalia.ovx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sydalia.ovx.example.ExampleActivity;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import signalling.SignallingServer;

/** The example host app on a signalling stand-in of its own; peers are plain WebSocket clients. */
@RunWith(RobolectricTestRunner.class)
public abstract class OVXTestCase {
	SignallingServer server;
	ExampleActivity activity;
	OVXView view;

	@Before
	public void startExample() throws Exception {
		// Engine and inCall are static, so without this reset a previous test's call state would
		// carry into this one.
		Engine.getInstance().stop();
		OVXView.inCall = false;
		// Port 0 lets the system pick a free port; getPort() is polled until it is nonzero before
		// the URL is built from it.
		server = new SignallingServer(0);
		server.start();
		waitFor(() -> server.getPort() > 0);
		Intent intent = new Intent().putExtra("server", "ws://127.0.0.1:" + server.getPort());
		activity = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
		view = activity.ovxView;
		// Registration finishes asynchronously after setup, so tests begin only once
		// REGISTER_RESPONSE has been logged.
		waitFor(() -> shows("REGISTER_RESPONSE"));
	}

	@After
	public void stopServer() throws Exception {
		// callFuture stays null when the test placed no call.
		if (view.callFuture != null) {
			view.callFuture.run(); // ends call()'s watchdog, which would outlive the test
		}
		OPXMessaging.disconnect();
		server.stop(1000);
	}

	boolean shows(String text) {
		return activity.events.getText().toString().contains(text);
	}

	/**
	 * Polls for up to 10 seconds, idling the main looper before each check so posted UI work runs;
	 * it sleeps 20 ms between checks so WebSocket threads can progress, and fails with "timed out"
	 * once the deadline passes.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Taps OVX and the menu item at index, and returns the dialog that is then on top. */
	AlertDialog menu(int index) throws Exception {
		view.ovxButton.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		// The condition is true at once, so this is a single looper pass that processes the item
		// click and any dialog it opens.
		waitFor(() -> true);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Settings: the contact to call and the voice profile, kept with OK. */
	void setContact(String contact, boolean voiceProfile) throws Exception {
		AlertDialog settings = menu(3);
		// Child 0 of the settings layout is the contact field and child 1 is the voice profile
		// box; this helper depends on that order.
		LinearLayout fields = (LinearLayout) shadowOf(settings).getView();
		((EditText) fields.getChildAt(0)).setText(contact);
		((CheckBox) fields.getChildAt(1)).setChecked(voiceProfile);
		settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !settings.isShowing());
	}

	/** Settings hold peer and menu Call invites it; returns the invite's session id. */
	String invite(Peer peer) throws Exception {
		setContact(peer.name, false);
		menu(0);
		// After registering, the peer's first queued message must be the invite; its fromid is the
		// api key, a colon and the user.
		JSONObject invite = peer.next();
		assertEquals("demokey:alice", invite.getString("fromid"));
		assertEquals("INVITE_REQUEST", invite.getJSONObject("data").getString("msg_type"));
		return invite.getJSONObject("data").getString("session_id");
	}

	/** A call to peer that it accepts; returns its session id. */
	String inCallWith(Peer peer) throws Exception {
		String session = invite(peer);
		// The peer answers with the invite's own session id, and the log is expected to show
		// callStarted.
		peer.request("INVITE_ACCEPTED", session);
		waitFor(() -> shows("callStarted"));
		return session;
	}

	String buttonText() {
		return view.ovxButton.getText().toString();
	}

	Peer peer(String name) throws Exception {
		Peer peer = new Peer(name);
		assertTrue(peer.connectBlocking(5, TimeUnit.SECONDS));
		// Each peer registers as "demokey:" plus its name, and next() drains the REGISTER_RESPONSE
		// so later calls see only relayed messages.
		peer.send(new JSONObject().put("msgtype", "REGISTER").put("id", "demokey:" + name).toString());
		peer.next();
		return peer;
	}

	/** A second user of the same api key. */
	class Peer extends WebSocketClient {
		/**
		 * Filled on the client's WebSocket thread and drained by next() on the test thread, which
		 * a blocking queue allows.
		 */
		final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<JSONObject>();

		final String name;

		Peer(String name) {
			super(URI.create("ws://127.0.0.1:" + server.getPort()));
			this.name = name;
		}

		/** Sends msgType to alice, the example's user, as OPXMessaging does. */
		void request(String msgType, String sessionId) throws Exception {
			// The envelope is the one the relay routes: it forwards MSG_REQUEST to the connection
			// registered under toid.
			send(new JSONObject().put("msgtype", "MSG_REQUEST").put("fromid", "demokey:" + name)
					.put("toid", "demokey:alice").put("data", new JSONObject()
							.put("msg_type", msgType).put("session_id", sessionId)).toString());
		}

		JSONObject next() throws Exception {
			JSONObject[] msg = new JSONObject[1];
			// The one-element array lets the lambda hand out the polled message; poll never
			// blocks, so waitFor keeps the looper running while it waits.
			waitFor(() -> (msg[0] = received.poll()) != null);
			return msg[0];
		}

		@Override
		public void onMessage(String message) {
			try {
				// A message that is not JSON is never queued; it becomes a RuntimeException on the
				// client's thread.
				received.add(new JSONObject(message));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
		}

		@Override
		public void onError(Exception e) {
		}
	}
}
