package com.sydalia.ovx;

import com.sydalia.stack.OVXLog;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Connection to the signalling server at the address the host gave OVXView. send() queues until
 * the socket is open; every text message received goes to the view on the UI thread.
 */
public class WebSocketConnection extends WebSocketListener {
	private final OVXView ovx;
	private WebSocket webSocket;

	public WebSocketConnection(OVXView ovx) {
		this.ovx = ovx;
	}

	/**
	 * Must run before send() or close(), because webSocket is only set here.
	 */
	public void connect() {
		Request request = new Request.Builder().url(ovx.getServerAddress()).build();
		webSocket = new OkHttpClient().newWebSocket(request, this);
	}

	public void send(String message) {
		// OkHttp queues the text; the boolean it returns, false once the socket is closing, is
		// ignored.
		webSocket.send(message);
	}

	public void close() {
		// 1000 is the normal-closure status code.
		webSocket.close(1000, null);
	}

	@Override
	public void onMessage(WebSocket socket, final String text) {
		OVXLog.d("INDUS", "Received message from server:" + text);
		OVXView.parentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ovx.receiveMessage(text);
			}
		});
	}

	@Override
	public void onFailure(WebSocket socket, Throwable t, Response response) {
		// Failures are only logged; nothing here reconnects.
		OVXLog.e("INDUS", "WebSocket error:" + t);
	}
}
