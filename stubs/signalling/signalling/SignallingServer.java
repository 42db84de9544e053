/*
 * Stand-in for the OVX signalling service, which can't be had here: a small relay on 127.0.0.1.
 * REGISTER keeps the connection under its "id" and answers with that id; MSG_REQUEST goes to
 * the connection registered as its "toid", or the sender gets an error for an unknown toid.
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *        -Dexec.mainClass=signalling.SignallingServer -Dexec.args=PORT
 */
package signalling;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SignallingServer extends WebSocketServer {
	private final Map<String, WebSocket> users = new ConcurrentHashMap<>();

	public SignallingServer(int port) {
		super(new InetSocketAddress("127.0.0.1", port));
		setReuseAddr(true);
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		users.values().remove(conn);
	}

	@Override
	public void onMessage(WebSocket conn, String message) {
		try {
			JSONObject msg = new JSONObject(message);
			String type = msg.optString("msgtype");
			if (type.equals("REGISTER")) {
				String id = msg.getString("id");
				users.put(id, conn);
				conn.send(new JSONObject().put("msgtype", "REGISTER_RESPONSE").put("id", id)
						.put("errorcode", "0").put("reason", "registered").toString());
			} else if (type.equals("MSG_REQUEST")) {
				String toid = msg.optString("toid");
				WebSocket to = users.get(toid);
				if (to != null) {
					to.send(message);
				} else {
					conn.send(new JSONObject().put("msgtype", "MSG_RESPONSE")
							.put("msgId", msg.optString("msgId")).put("errorcode", "404")
							.put("reason", "unknown toid " + toid).toString());
				}
			}
		} catch (JSONException e) {
			conn.send("{\"errorcode\":\"400\",\"reason\":\"not JSON\"}");
		}
	}

	@Override
	public void onError(WebSocket conn, Exception e) {
		System.err.println("signalling: " + e);
	}

	@Override
	public void onStart() {
		System.out.println("signalling stand-in listening on 127.0.0.1:" + getPort());
	}

	public static void main(String[] args) {
		new SignallingServer(Integer.parseInt(args[0])).start();
	}
}
