/*
 * Drives OVXView through OVXTestCase helpers against a signalling server and scripted peers: a
 * peer sends requests and its next() returns the reply the view sent it. Tests cover accepted,
 * rejected, expired and unanswered invites, a call with no contact, a server error and leaving the
 * window. waitFor polls, since replies and engine changes arrive on other threads.
 */
package com.sydalia.ovx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.FutureTask;

public class CallTest extends OVXTestCase {
	@Test
	public void acceptedCallStartsEngineAndCallPage() throws Exception {
		// The page URL carries the session id, the user and the device model encoded the same way
		// makeCall does it.
		String session = inCallWith(peer("bob"));
		assertTrue(Engine.getInstance().isStarted());
		assertTrue(view.isCallOn());
		assertEquals("http://callhost.example/call?id=" + session + "&user=alice&device="
				+ Uri.encode(OVXView.deviceModel), shadowOf(NodeWeb.data_connect_webview).getLastLoadedUrl());
	}

	@Test
	public void endCallFromMenuStopsEngineAndLeavesCall() throws Exception {
		inCallWith(peer("bob"));
		menu(0);
		// Waits for both, since the engine stops on its own thread after callEnded is sent.
		waitFor(() -> shows("callEnded") && !Engine.getInstance().isStarted());
		assertFalse(view.isCallOn());
		assertEquals(View.GONE, NodeWeb.data_connect_webview.getVisibility());
		assertEquals("OVX", buttonText());
	}

	@Test
	public void incomingCallAcceptedThenInviteDuringCallRejected() throws Exception {
		Peer bob = peer("bob");
		bob.request("INVITE_REQUEST", "77");
		waitFor(() -> shows("onNotificationEvent INVITE_REQUEST bob"));
		assertTrue(shows("handlePeerMessage {\"msgtype\":\"MSG_REQUEST\""));
		AlertDialog incoming = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Incoming call", shadowOf(incoming).getTitle());
		incoming.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !incoming.isShowing());
		JSONObject accepted = bob.next();
		// The reply goes to the full id "demokey:bob" while the listener saw just "bob", the part
		// after ':'.
		assertEquals("demokey:bob", accepted.getString("toid"));
		assertEquals("INVITE_ACCEPTED", accepted.getJSONObject("data").getString("msg_type"));
		assertEquals("77", accepted.getJSONObject("data").getString("session_id"));
		waitFor(() -> shows("callStarted"));
		assertTrue(shadowOf(NodeWeb.data_connect_webview).getLastLoadedUrl().contains("call?id=77&"));

		Peer carol = peer("carol");
		// Already in a call, so the view refuses carol's invite with no dialog.
		carol.request("INVITE_REQUEST", "88");
		assertEquals("INVITE_REJECTED", carol.next().getJSONObject("data").getString("msg_type"));
	}

	@Test
	public void incomingCallRejectedOrExpired() throws Exception {
		Peer bob = peer("bob");
		bob.request("INVITE_REQUEST", "77");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> !first.isShowing());
		assertEquals("INVITE_REJECTED", bob.next().getJSONObject("data").getString("msg_type"));

		bob.request("INVITE_REQUEST", "78");
		// The second dialog is captured before the expiry so the test can check that expiry closed
		// it.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
		AlertDialog incoming = ShadowAlertDialog.getLatestAlertDialog();
		bob.request("INVITE_EXPIRED", "78");
		waitFor(() -> shows("onNotificationEvent INVITE_EXPIRED bob"));
		assertFalse(incoming.isShowing());
	}

	@Test
	public void rejectedCallTerminates() throws Exception {
		Peer bob = peer("bob");
		bob.request("INVITE_REJECTED", invite(bob));
		waitFor(() -> shows("callTerminated INVITE_REJECTED"));
		// A reject runs the pending future, so it is done and no call starts.
		assertTrue(view.callFuture.isDone());
		assertFalse(view.isCallOn());
	}

	@Test
	public void unansweredCallExpiresAndFails() throws Exception {
		Peer bob = peer("bob");
		invite(bob);
		FutureTask<Boolean> pending = view.callFuture;
		// A future that throws makes CallRequestTimeout take its ExecutionException path at once
		// instead of waiting 60 seconds.
		view.callFuture = new FutureTask<Boolean>(() -> { throw new Exception("no answer"); });
		view.callFuture.run();
		new OVXView.CallRequestTimeout(view).run();
		// Finishing the original future releases the timeout task that call() started, which is
		// still waiting on it.
		pending.run(); // ends call()'s own watchdog
		assertEquals("INVITE_EXPIRED", bob.next().getJSONObject("data").getString("msg_type"));
		waitFor(() -> shows("callFailed"));
		assertNull(view.callFuture);
	}

	@Test
	public void callWithoutContactFailsAndSendsNothing() throws Exception {
		menu(0);
		waitFor(() -> shows("callFailed"));
		// Gives any wrongly sent invite time to come back as an unknown-toid error.
		Thread.sleep(300);
		waitFor(() -> !shows("unknown toid"));
	}

	@Test
	public void serverErrorForUnknownContactReachesHandleServerMessage() throws Exception {
		setContact("nobody", false);
		menu(0);
		// The 404 for an unknown contact is not MSG_REQUEST, so receiveMessage hands it to
		// handleServerMessage.
		waitFor(() -> shows("handleServerMessage {\"msgtype\":\"MSG_RESPONSE\""));
		assertTrue(shows("\"errorcode\":\"404\",\"reason\":\"unknown toid demokey:nobody\"}\n"));
	}

	@Test
	public void leavingTheWindowClosesTheSocket() throws Exception {
		// Exactly one socket before removal, so an empty list afterwards means this view's socket
		// closed.
		assertEquals(1, server.getConnections().size());
		((ViewGroup) view.getParent()).removeView(view);
		waitFor(() -> server.getConnections().isEmpty());
	}
}
