package com.sydalia.ovx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sydalia.stack.OVXLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Timer;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * The floating OVX view that a host app puts on its screen. A tap on the OVX button opens the
 * menu; calls are set up through the signalling server and carried by the NodeWeb page.
 */
public class OVXView extends FrameLayout {
	static final String CALL_HOST = "http://callhost.example/";

	static OVXView ovx_instance;
	static Activity parentActivity;
	static volatile boolean inCall;
	static Engine mediaEngine;
	static String deviceModel;

	OVXCallListener callListener;
	boolean voiceProfile;
	String chat_cond;
	FutureTask<Boolean> callFuture;
	boolean isCallRequestTimedOut;
	boolean engineStarted;
	byte[] blankPacketBytes;
	int bytelength;
	volatile int mCustomCountBlankPacket;
	boolean isPacketTimerSet;
	Button ovxButton;

	private final String apiKey;
	private final String ovxUserName;
	private final String ovxUserId;
	private final String serverAddress;
	private String contact;
	private final NodeWeb nodeWeb;
	private Timer packetTimer;
	private AlertDialog incomingCall;

	public OVXView(Activity activity, String apiKey, String userName, String userId,
			String serverAddress, OVXCallListener listener) {
		super(activity);
		ovx_instance = this;
		parentActivity = activity;
		mediaEngine = Engine.getInstance();
		this.apiKey = apiKey;
		this.ovxUserName = userName;
		this.ovxUserId = userId;
		this.serverAddress = serverAddress;
		callListener = listener;

		nodeWeb = new NodeWeb(activity);
		nodeWeb.setVisibility(GONE);
		nodeWeb.setOnTouchListener(new OVXView$7(this));
		addView(nodeWeb);
		ovxButton = new Button(activity);
		ovxButton.setText("OVX");
		ovxButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CharSequence[] items = inCall
						? new CharSequence[] {"End call", "Speaker", "Switch camera", "Settings",
								"Stop video", "Chat", "Video mute", "About"}
						: new CharSequence[] {"Call", "Chat", "About", "Settings"};
				showMessage(OVXView.this, "OVX", items, true);
			}
		});
		addView(ovxButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		Timer timer = new Timer(true);
		timer.schedule(new OVXView$27(), 0);
		timer.schedule(new OVXView$35(), 1000);
		OPXMessaging.registerUser(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		OPXMessaging.disconnect();
	}

	String getApiKey() {
		return apiKey;
	}

	String getOvxUserName() {
		return ovxUserName;
	}

	String getOvxUserId() {
		return ovxUserId;
	}

	String getServerAddress() {
		return serverAddress;
	}

	boolean isCallOn() {
		return inCall;
	}

	static void showMessage(final OVXView view, String title, CharSequence[] items,
			final boolean showCallMenu) {
		final AlertDialog alert = new AlertDialog.Builder(parentActivity).setTitle(title)
				.setItems(items, null).create();
		alert.setButton(DialogInterface.BUTTON_NEGATIVE, "Close", new OVXView$4(view, alert));
		alert.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int i, long id) {
				new OVXView$3(view, showCallMenu, alert).onClick(alert, i);
			}
		});
		alert.show();
	}

	void openSettings() {
		final EditText contactField = new EditText(parentActivity);
		contactField.setHint("Contact to call");
		contactField.setText(contact);
		final CheckBox voiceProfileBox = new CheckBox(parentActivity);
		voiceProfileBox.setText("Voice profile");
		voiceProfileBox.setChecked(voiceProfile);
		LinearLayout layout = new LinearLayout(parentActivity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(contactField);
		layout.addView(voiceProfileBox);
		new AlertDialog.Builder(parentActivity).setTitle("Settings").setView(layout)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						contact = contactField.getText().toString().trim();
						voiceProfile = voiceProfileBox.isChecked();
					}
				}).setNegativeButton("Cancel", null).show();
	}

	void openChat() {
		chat_cond = "enable";
		showPage(CALL_HOST + "chat?user=" + Uri.encode(ovxUserName));
	}

	private void showPage(final String url) {
		parentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				nodeWeb.setVisibility(VISIBLE);
				nodeWeb.loadUrl(url);
			}
		});
	}

	void startFabLogoAnimation() {
		new OVXView$25(this).run();
	}

	static String resolveDeviceModel(String model) {
		if (model == null || model.trim().length() == 0) {
			return "unknown";
		}
		return model.trim();
	}

	void call() throws OVXException {
		if (contact == null || contact.length() == 0) {
			throw new OVXException("No contact to call: set one in Settings");
		}
		// Completed by the contact's answer; OVXView$20 gives up after its wait
		callFuture = new FutureTask<Boolean>(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Boolean.TRUE;
			}
		});
		OPXMessaging.sendCallInvite(this, contact);
		new Timer(true).schedule(new OVXView$20(this), 0);
	}

	/** A message from the signalling server, on the UI thread. */
	void receiveMessage(String msg) {
		try {
			JSONObject json = new JSONObject(msg);
			if (!"MSG_REQUEST".equals(json.optString("msgtype"))) {
				if (callListener != null) {
					callListener.handleServerMessage(msg);
				}
				return;
			}
			if (callListener != null) {
				callListener.handlePeerMessage(msg);
			}
			JSONObject data = json.getJSONObject("data");
			String type = data.optString("msg_type");
			String fromid = json.optString("fromid");
			String peer = fromid.substring(fromid.indexOf(':') + 1);
			String sessionId = data.optString("session_id");
			if ("INVITE_REQUEST".equals(type)) {
				if (callListener != null) {
					callListener.onNotificationEvent("INVITE_REQUEST", peer);
				}
				if (inCall) {
					OPXMessaging.sendInviteRejected(this, peer);
				} else {
					showIncomingCall(peer, sessionId);
				}
			} else if ("INVITE_ACCEPTED".equals(type)) {
				if (callFuture != null && !callFuture.isDone()) {
					callFuture.run();
					startCall(sessionId);
				}
			} else if ("INVITE_REJECTED".equals(type)) {
				if (callFuture != null) {
					callFuture.run();
				}
				if (callListener != null) {
					callListener.callTerminated("INVITE_REJECTED");
				}
			} else if ("INVITE_EXPIRED".equals(type)) {
				if (incomingCall != null) {
					incomingCall.dismiss();
				}
				if (callListener != null) {
					callListener.onNotificationEvent("INVITE_EXPIRED", peer);
				}
			}
		} catch (JSONException e) {
			OVXLog.e("INDUS", "Exception:" + e.getMessage());
		}
	}

	private void showIncomingCall(final String peer, final String sessionId) {
		DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					OPXMessaging.sendInviteAccepted(OVXView.this, peer, sessionId);
					startCall(sessionId);
				} else {
					OPXMessaging.sendInviteRejected(OVXView.this, peer);
				}
			}
		};
		incomingCall = new AlertDialog.Builder(parentActivity).setTitle("Incoming call")
				.setMessage(peer).setPositiveButton("Accept", answer)
				.setNegativeButton("Reject", answer).show();
	}

	private void startCall(String sessionId) {
		new Thread(new OVXView$9(this, sessionId)).start();
	}

	void makeCall(String callId) {
		inCall = true;
		showPage(CALL_HOST + "call?id=" + Uri.encode(callId) + "&user=" + Uri.encode(ovxUserName)
				+ "&device=" + Uri.encode(deviceModel));
		updateCallUi();
		if (callListener != null) {
			callListener.callStarted();
		}
	}

	void exitCall() {
		stopPacketTimer();
		if (engineStarted) {
			new Thread(new OVXView$21(this)).start();
		}
		boolean wasInCall = inCall;
		inCall = false;
		parentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				nodeWeb.setVisibility(GONE);
			}
		});
		updateCallUi();
		if (wasInCall && callListener != null) {
			callListener.callEnded();
		}
	}

	void cleanupCall() {
		if (isCallRequestTimedOut) {
			OPXMessaging.sendInviteExpired(this, contact);
		}
		if (callListener != null) {
			callListener.callFailed();
		}
		callFuture = null;
		isCallRequestTimedOut = false;
		engineStarted = false;
	}

	static void refreshAudioRoute() {
		audioManager().setSpeakerphoneOn(mediaEngine.isSpeakerphoneOn());
	}

	private static AudioManager audioManager() {
		return (AudioManager) parentActivity.getSystemService(Context.AUDIO_SERVICE);
	}

	static void updateCallUi() {
		final String text;
		if (!inCall) {
			text = "OVX";
		} else {
			String video = !mediaEngine.isVideoOn() ? "off"
					: ovx_instance.isPacketTimerSet ? "muted" : "on";
			text = (mediaEngine.isSpeakerphoneOn() ? "Speaker" : "Earpiece") + " | "
					+ (mediaEngine.isFrontCamera() ? "Front" : "Back") + " camera | Video " + video;
		}
		parentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ovx_instance.ovxButton.setText(text);
			}
		});
	}

	void switchCamera() {
		updateCallUi();
	}

	static void stopVideo() {
		ovx_instance.stopPacketTimer();
		mediaEngine.stopVideo();
	}

	void setVideoMute(boolean mute) throws OVXException {
		if (!inCall) {
			throw new OVXException("Video mute needs a call");
		}
		stopPacketTimer();
		if (mute) {
			packetTimer = new Timer(true);
			packetTimer.schedule(new OVXView$26(this), 0, 100);
			isPacketTimerSet = true;
		}
		updateCallUi();
	}

	private void stopPacketTimer() {
		if (packetTimer != null) {
			packetTimer.cancel();
			packetTimer = null;
		}
		isPacketTimerSet = false;
	}

	/** One black 176x144 YUV420 frame. */
	void prepareBlankPacket() {
		int lumaSize = 176 * 144;
		byte[] frame = new byte[lumaSize * 3 / 2];
		Arrays.fill(frame, 0, lumaSize, (byte) 16);
		Arrays.fill(frame, lumaSize, frame.length, (byte) 128);
		blankPacketBytes = frame;
		bytelength = frame.length;
	}

	void applyControlVoice(String data) throws OVXException {
		String voice = controlValue(data, "voice");
		if (voice != null) {
			audioManager().setMicrophoneMute(voice.equals("off"));
		}
	}

	void applyControlVideo(String data) throws OVXException {
		String video = controlValue(data, "video");
		if (video != null) {
			setVideoMute(video.equals("off"));
		}
	}

	void applyControlSpeaker(String data) throws OVXException {
		String speaker = controlValue(data, "speaker");
		if (speaker != null) {
			if (mediaEngine.isSpeakerphoneOn() != speaker.equals("on")) {
				mediaEngine.toggleSpeakerphone();
			}
			refreshAudioRoute();
			updateCallUi();
		}
	}

	/** The control's value for key, or null when the data does not set it. */
	private static String controlValue(String data, String key) throws OVXException {
		try {
			JSONObject control = new JSONObject(data);
			return control.has(key) ? control.getString(key) : null;
		} catch (Exception e) {
			throw new OVXException("Control data is not JSON: " + data);
		}
	}
}
