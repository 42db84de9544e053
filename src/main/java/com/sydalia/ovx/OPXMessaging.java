/*
 * Builds JSON messages for registration and call signalling and sends them over one static
 * WebSocketConnection shared by every method. registerUser creates and connects that connection,
 * then sends a REGISTER message; the invite methods and disconnect reuse the same field, so
 * registerUser has to run first. After disconnect clears the field, a send throws inside its try
 * block and the exception is only printed. Each invite message nests an inner object holding
 * msg_type and session_id inside an outer MSG_REQUEST envelope addressed by apikey:username ids.
 */
package com.sydalia.ovx;

import org.json.JSONException;
import org.json.JSONObject;

public class OPXMessaging {
	/**
	 * Replaced on every registerUser call and set to null by disconnect.
	 */
	private static WebSocketConnection webSocketConnection;
		
	static void registerUser(final OVXView ovx) {
		
		webSocketConnection= new WebSocketConnection(ovx);

		webSocketConnection.connect();
	     
		 JSONObject data = new JSONObject();
		 // If a put throws JSONException, the object keeps the keys added so far and is still sent
		 // below.
		 try {
			// The id joins the api key and user name with a colon, e.g. key "k1" and user "ann"
			// give "k1:ann"; fromid and toid below use the same form.
			data.put("id", ovx.getApiKey()+":"+ovx.getOvxUserName());
			data.put("identity", ovx.getOvxUserName());
			data.put("apikey", ovx.getApiKey());
			data.put("msgtype", "REGISTER");
			data.put("contexid", "mainpage");
			data.put("firstname", ovx.getOvxUserName());
			data.put("lastname", ovx.getOvxUserName());
			data.put("members", "me");
			data.put("picture", "http://callhost.example/img/person-default.jpg");
			data.put("status", "idle");			
			data.put("state", "idle");			
			data.put("deviceid", ovx.getOvxUserId());			
			data.put("devicetype", "mobile");
			data.put("key", ovx.getApiKey());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
			
			try{
				webSocketConnection.send(data.toString());
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
	}
	static void sendCallInvite(final OVXView ovx,String contact){
		JSONObject data1 = new JSONObject();
		 try {
			data1.put("msgtype", "MSG_REQUEST");
			data1.put("fromid", ovx.getApiKey()+":"+ovx.getOvxUserName());
			data1.put("toid", ovx.getApiKey()+":"+contact);
			 JSONObject data2 = new JSONObject();
			 data2.put("msg_type", "INVITE_REQUEST");
			 data2.put("client_id", "");
			 // The int cast truncates, so session_id is text from "0" to "99999", e.g. Math.random
			 // 0.123456 gives "12345"; msgId below ranges from "0" to "9999".
			 data2.put("session_id", Integer.toString((int) (Math.random() * 100000.0)));
			data1.put("data",data2);			
			data1.put("type", "call");
			data1.put("msgId", Integer.toString((int) (Math.random() * 10000.0)));
			data1.put("errorcode", "0");
			data1.put("reason", "NA");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
			try{
				webSocketConnection.send(data1.toString());
			}catch(Exception ex){
				ex.printStackTrace();
			}
	}
	/**
	 * Same envelope as sendCallInvite with a new random session_id, plus an ssr field.
	 */
	static void sendInviteRejected(final OVXView ovx,String contact){
		JSONObject data1 = new JSONObject();
		 try {
			data1.put("msgtype", "MSG_REQUEST");
			data1.put("fromid", ovx.getApiKey()+":"+ovx.getOvxUserName());
			data1.put("toid", ovx.getApiKey()+":"+contact);
			 JSONObject data2 = new JSONObject();
			 data2.put("msg_type", "INVITE_REJECTED");
			 data2.put("client_id", "");
			 data2.put("session_id", Integer.toString((int) (Math.random() * 100000.0)));
			data1.put("data",data2);			
			data1.put("type", "call");
			data1.put("msgId", Integer.toString((int) (Math.random() * 10000.0)));
			data1.put("errorcode", "0");
			data1.put("reason", "NA");
			data1.put("ssr", "10.209.153.23:8897");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
			try{
				webSocketConnection.send(data1.toString());
			}catch(Exception ex){
				ex.printStackTrace();
			}
	}
	/**
	 * Matches sendInviteRejected except that msg_type is INVITE_EXPIRED.
	 */
	static void sendInviteExpired(final OVXView ovx,String contact){
		JSONObject data1 = new JSONObject();
		 try {
			data1.put("msgtype", "MSG_REQUEST");
			data1.put("fromid", ovx.getApiKey()+":"+ovx.getOvxUserName());
			data1.put("toid", ovx.getApiKey()+":"+contact);
			 JSONObject data2 = new JSONObject();
			 data2.put("msg_type", "INVITE_EXPIRED");
			 data2.put("client_id", "");
			 data2.put("session_id", Integer.toString((int) (Math.random() * 100000.0)));
			data1.put("data",data2);			
			data1.put("type", "call");
			data1.put("msgId", Integer.toString((int) (Math.random() * 10000.0)));
			data1.put("errorcode", "0");
			data1.put("reason", "NA");
			data1.put("ssr", "10.209.153.23:8897");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
			try{
				webSocketConnection.send(data1.toString());
			}catch(Exception ex){
				ex.printStackTrace();
			}
	}
	/**
	 * Unlike the other invite messages, session_id comes from the caller instead of being drawn at
	 * random.
	 */
	static void sendInviteAccepted(final OVXView ovx,String contact,String session_id){
		JSONObject data1 = new JSONObject();
		 try {
			data1.put("msgtype", "MSG_REQUEST");
			data1.put("fromid", ovx.getApiKey()+":"+ovx.getOvxUserName());
			data1.put("toid", ovx.getApiKey()+":"+contact);
			 JSONObject data2 = new JSONObject();
			 data2.put("msg_type", "INVITE_ACCEPTED");
			 data2.put("client_id", "");
			 data2.put("session_id", session_id);
			data1.put("data",data2);			
			data1.put("type", "call");
			data1.put("msgId", Integer.toString((int) (Math.random() * 10000.0)));
			data1.put("errorcode", "0");
			data1.put("reason", "NA");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
			try{
				webSocketConnection.send(data1.toString());
			}catch(Exception ex){
				ex.printStackTrace();
			}
	}
	static void disconnect() {		
		
		// The null check makes disconnect do nothing when no connection was made, and clearing the
		// field afterwards makes a repeated call a no-op.
		if (webSocketConnection != null) {

			webSocketConnection.close();
			webSocketConnection = null;
		}


	}
}
