/*
 * Puts a button and a hidden NodeWeb page on the host's screen; the button opens a menu whose
 * tapped index picks an action. An outgoing call sends an invite and waits up to 60 seconds on
 * callFuture, which an accept or reject reply completes. An accepted invite, sent or received,
 * starts the engine on a worker thread, then loads the call page. Server messages reach
 * receiveMessage, which informs the OVXCallListener and runs the invite dialogs. Static fields
 * keep the latest view and its activity, and timer or worker threads reach views only through
 * runOnUiThread.
 */
package com.sydalia.ovx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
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
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The floating OVX view that a host app puts on its screen. A tap on the OVX button opens the
 * menu; calls are set up through the signalling server and carried by the NodeWeb page.
 */
public class OVXView extends FrameLayout {
	static final String CALL_HOST = "http://callhost.example/";

	/**
	 * Each constructor overwrites this and parentActivity, so the static helpers act on the most
	 * recently built view.
	 */
	static OVXView ovx_instance;
	static Activity parentActivity;
	/**
	 * Volatile because worker and timer threads (CallStarter, CallRequestTimeout) change or read
	 * it while the UI thread builds menus from it.
	 */
	static volatile boolean inCall;
	static Engine mediaEngine;
	static String deviceModel;

	OVXCallListener callListener;
	boolean voiceProfile;
	/**
	 * Set to "enable" by openChat; InCallTest shows chat messages from the page are passed to the
	 * host only after Chat was chosen.
	 */
	String chat_cond;
	/**
	 * Outgoing invite waiting for an answer; running it marks it done, which releases
	 * CallRequestTimeout's wait. Null before any call and after cleanupCall.
	 */
	FutureTask<Boolean> callFuture;
	/**
	 * Set only by CallRequestTimeout so that cleanupCall knows to tell the contact the invite
	 * expired.
	 */
	boolean isCallRequestTimedOut;
	/**
	 * Set once CallStarter has the engine running, so exitCall knows to stop it; cleared by
	 * cleanupCall.
	 */
	boolean engineStarted;
	byte[] blankPacketBytes;
	int bytelength;
	/**
	 * Counts BlankPacketSender ticks; volatile because the timer thread writes it while other
	 * threads read it.
	 */
	volatile int mCustomCountBlankPacket;
	/**
	 * True while blank frames replace video; updateCallUi then shows "Video muted" and menu item 6
	 * turns muting off.
	 */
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
		// The statics are set first because updateCallUi and the timer tasks reach the view and
		// activity only through them.
		ovx_instance = this;
		parentActivity = activity;
		mediaEngine = Engine.getInstance();
		this.apiKey = apiKey;
		this.ovxUserName = userName;
		this.ovxUserId = userId;
		this.serverAddress = serverAddress;
		callListener = listener;

		// The page stays hidden until showPage loads chat or a call into it.
		nodeWeb = new NodeWeb(activity);
		nodeWeb.setVisibility(GONE);
		nodeWeb.setOnTouchListener(new ChildTouchListener(this));
		addView(nodeWeb);
		ovxButton = new Button(activity);
		ovxButton.setText("OVX");
		ovxButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item list depends on the call state at tap time; MenuClickListener maps
				// indices to actions by the same order.
				CharSequence[] items = inCall
						? new CharSequence[] {"End call", "Speaker", "Switch camera", "Settings",
								"Stop video", "Chat", "Video mute", "About"}
						: new CharSequence[] {"Call", "Chat", "About", "Settings"};
				showMessage(OVXView.this, "OVX", items, true);
			}
		});
		addView(ovxButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		// A daemon timer, so it does not keep the process alive: the model lookup runs at once,
		// the logo spin after 1000 ms.
		Timer timer = new Timer(true);
		timer.schedule(new DeviceModelLookup(), 0);
		timer.schedule(new LogoAnimationStarter(), 1000);
		// Comes after every field is set, so getApiKey and the other getters already return the
		// host's values.
		OPXMessaging.registerUser(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Removing the view from its parent ends the signalling connection, as CallTest checks.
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

	/**
	 * Builds the menu with no item listener, then hooks the list directly so a tap goes to
	 * MenuClickListener with its index and the dialog stays open unless that listener dismisses
	 * it. With showCallMenu false, as for About, any tap just closes it.
	 */
	static void showMessage(final OVXView view, String title, CharSequence[] items,
			final boolean showCallMenu) {
		final AlertDialog alert = new AlertDialog.Builder(parentActivity).setTitle(title)
				.setItems(items, null).create();
		alert.setButton(DialogInterface.BUTTON_NEGATIVE, "Close", new CloseClickListener(view, alert));
		alert.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int i, long id) {
				new MenuClickListener(view, showCallMenu, alert).onClick(alert, i);
			}
		});
		alert.show();
	}

	void openSettings() {
		// Both fields are prefilled from current values; only OK stores them, and Cancel leaves
		// contact and voiceProfile unchanged.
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
						// Trimmed here, so a contact of spaces becomes empty and call() then
						// refuses it.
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
		// Posted to the UI thread because makeCall runs on the CallStarter worker thread.
		parentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				nodeWeb.setVisibility(VISIBLE);
				nodeWeb.loadUrl(url);
			}
		});
	}

	void startFabLogoAnimation() {
		new LogoAnimation(this).run();
	}

	/**
	 * Null or blank input gives "unknown"; otherwise the trimmed model, so " M1 " becomes "M1".
	 */
	static String resolveDeviceModel(String model) {
		if (model == null || model.trim().length() == 0) {
			return "unknown";
		}
		return model.trim();
	}

	void call() throws OVXException {
		// Throws before anything is sent; MenuClickListener catches it and calls cleanupCall,
		// which reports callFailed.
		if (contact == null || contact.length() == 0) {
			throw new OVXException("No contact to call: set one in Settings");
		}
		// Completed by the contact's answer; CallRequestTimeout gives up after its wait
		callFuture = new FutureTask<Boolean>(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Boolean.TRUE;
			}
		});
		OPXMessaging.sendCallInvite(this, contact);
		// Delay 0 on its own daemon timer: the task blocks that timer's thread up to 60 seconds
		// while it waits.
		new Timer(true).schedule(new CallRequestTimeout(this), 0);
	}

	/** A message from the signalling server, on the UI thread. */
	void receiveMessage(String msg) {
		try {
			JSONObject json = new JSONObject(msg);
			// Anything but a peer request, such as a server MSG_RESPONSE with an error, goes to
			// handleServerMessage and stops here.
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
			// Keeps what follows the first ':' in fromid, so "demokey:bob" gives "bob"; with no
			// ':' indexOf is -1 and the whole id is kept.
			String peer = fromid.substring(fromid.indexOf(':') + 1);
			String sessionId = data.optString("session_id");
			if ("INVITE_REQUEST".equals(type)) {
				if (callListener != null) {
					callListener.onNotificationEvent("INVITE_REQUEST", peer);
				}
				// A second invite during a call is refused at once without asking the user.
				if (inCall) {
					OPXMessaging.sendInviteRejected(this, peer);
				} else {
					showIncomingCall(peer, sessionId);
				}
			} else if ("INVITE_ACCEPTED".equals(type)) {
				// Only a pending invite starts a call; a repeated accept, or one after cleanupCall
				// nulled the future, is ignored.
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
				// Closes the incoming-call dialog if one was shown; dismiss on an already closed
				// dialog does nothing.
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
		// Runs on its own thread so the engine start stays off the UI thread.
		new Thread(new CallStarter(this, sessionId)).start();
	}

	void makeCall(String callId) {
		// Set before updateCallUi so the button shows call status instead of "OVX"; the page URL
		// looks like call?id=77&user=alice&device=M1.
		inCall = true;
		showPage(CALL_HOST + "call?id=" + Uri.encode(callId) + "&user=" + Uri.encode(ovxUserName)
				+ "&device=" + Uri.encode(deviceModel));
		updateCallUi();
		if (callListener != null) {
			callListener.callStarted();
		}
	}

	void exitCall() {
		// Stops blank frames before the engine so BlankPacketSender stops pushing.
		stopPacketTimer();
		if (engineStarted) {
			new Thread(new EngineStopper(this)).start();
		}
		// callEnded fires only if a call was live; on an unanswered invite inCall is false, so
		// only cleanupCall's callFailed reaches the listener.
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
		// Only a timed-out invite sends INVITE_EXPIRED; a call() that failed on a missing contact
		// sends nothing.
		if (isCallRequestTimedOut) {
			OPXMessaging.sendInviteExpired(this, contact);
		}
		if (callListener != null) {
			callListener.callFailed();
		}
		// Resetting these lets the next call start from a clean state and makes a late accept
		// reply be ignored.
		callFuture = null;
		isCallRequestTimedOut = false;
		engineStarted = false;
	}

	static void refreshAudioRoute() {
		// The engine's speaker flag leads; the system audio route is copied from it after each
		// toggle.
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
			// Video shows "off" when the engine's video is off, else "muted" while blank frames
			// run, else "on", giving for example "Speaker | Front camera | Video on".
			String video = !mediaEngine.isVideoOn() ? "off"
					: ovx_instance.isPacketTimerSet ? "muted" : "on";
			text = (mediaEngine.isSpeakerphoneOn() ? "Speaker" : "Earpiece") + " | "
					+ (mediaEngine.isFrontCamera() ? "Front" : "Back") + " camera | Video " + video;
		}
		// The text is built on the calling thread; only setText is posted to the UI thread.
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
		// Blank frames stop first so they are not pushed after video stops.
		ovx_instance.stopPacketTimer();
		mediaEngine.stopVideo();
	}

	void setVideoMute(boolean mute) throws OVXException {
		if (!inCall) {
			throw new OVXException("Video mute needs a call");
		}
		// Any running timer is cancelled first, so muting twice never leaves two timers sending,
		// and unmuting just ends here.
		stopPacketTimer();
		if (mute) {
			packetTimer = new Timer(true);
			// First tick at once, then every 100 ms, about ten blank frames per second.
			packetTimer.schedule(new BlankPacketSender(this), 0, 100);
			isPacketTimerSet = true;
		}
		updateCallUi();
	}

	private void stopPacketTimer() {
		if (packetTimer != null) {
			packetTimer.cancel();
			packetTimer = null;
		}
		// Cleared even with no timer, so the flag never outlives a cancelled timer.
		isPacketTimerSet = false;
	}

	/** One black 176x144 YUV420 frame. */
	void prepareBlankPacket() {
		// 176*144 gives 25344 luma bytes at 16, then 12672 chroma bytes at 128, 38016 bytes in
		// all.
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
			// "off" mutes the microphone and any other value unmutes it; a missing key leaves it
			// as is.
			audioManager().setMicrophoneMute(voice.equals("off"));
		}
	}

	void applyControlVideo(String data) throws OVXException {
		String video = controlValue(data, "video");
		if (video != null) {
			// "off" starts blank frames and any other value stops them; like setVideoMute this
			// throws outside a call.
			setVideoMute(video.equals("off"));
		}
	}

	void applyControlSpeaker(String data) throws OVXException {
		String speaker = controlValue(data, "speaker");
		if (speaker != null) {
			// The engine only toggles, so it flips only when its state differs from the wanted
			// one; the route and button are refreshed either way.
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
			// Data that is not a JSON object, such as "on", becomes an OVXException naming the
			// data.
			return control.has(key) ? control.getString(key) : null;
		} catch (Exception e) {
			throw new OVXException("Control data is not JSON: " + data);
		}
	}

	/**
	 * Maps a tapped menu index to an action, reading inCall at tap time to choose the in-call or
	 * idle meaning of the index.
	 */
	static final class MenuClickListener implements DialogInterface.OnClickListener {
	    final OVXView outer;
		private final AlertDialog alert;
		private final boolean showCallMenu;

	    MenuClickListener(OVXView view, boolean showCallMenu, AlertDialog dialog) {
	        outer = view;
	        this.showCallMenu=showCallMenu;
	        alert=dialog;
	    }
	    public final void onClick(DialogInterface dialog, int i) {
	    	int versionCode = 0;
			String versionName = null;
			String app_name = null;
	    	// Package details are read on every tap for the About text; if the lookup fails they
	    	// stay 0 and null.
	    	try {
				PackageInfo info = OVXView.parentActivity.getPackageManager()
						.getPackageInfo(OVXView.parentActivity.getPackageName(), 0);
				 versionCode = info.versionCode;
				 versionName = info.versionName;
				app_name = info.applicationInfo.loadLabel(
						OVXView.parentActivity.getPackageManager()).toString();
			} catch (PackageManager.NameNotFoundException e) {
				OVXLog.e("INDUS", "Exception:" + e.getMessage());
			}
	    	// Idle menu order is Call, Chat, About, Settings; in both menus only Settings and
	    	// About close the menu.
	    	if (!OVXView.inCall) {
	    		if (showCallMenu)
	    		switch (i) {

	  			case 0:	    				
	  				try {
	  					OVXView.ovx_instance.call();

	  				} catch (Exception e) {
	  					OVXLog.e("INDUS", "Exception:" + e.getMessage());
	  					// Any failure of call() reports callFailed; isCallRequestTimedOut is still
	  					// false, so no expiry is sent.
	  					outer.cleanupCall();
	  				}
	  				break;
	  			case 1:	    				
	  				outer.openChat();

	  				break;
	  			case 2:	    				
	  				String voip_version = "OVX SDK by Northbay Labs\n  Version : 2.0.0\n  Build :20140425\n\n";

		    		OVXLog.d("INDUS", "app_name:" + app_name + "versionNumber:" + versionName + "build:" + versionCode);
		    		// The SDK lines are followed by the host app's label, versionName and
		    		// versionCode.
		    		voip_version = voip_version +  app_name + "\n  Version:" + versionName + "\n  Build:" + versionCode + "\n";


		    		CharSequence[] aboutCharSeq = new CharSequence[] {voip_version};

	  				OVXView.showMessage(OVXView.ovx_instance, "About", aboutCharSeq, false);
		  				alert.dismiss();

	  				break;
	  			case 3:

						outer.openSettings();
						alert.dismiss();

	  				break;

	  			default:
	  				break;  
	  			}
	    		else
	    			alert.dismiss();
	    	} else {
	    		// In-call order is End call, Speaker, Switch camera, Settings, Stop video, Chat,
	    		// Video mute, About.
	    		if (showCallMenu)
	    		switch (i) {

	  			case 0:	    				
	  				OVXView.ovx_instance.exitCall();	

	  				break;
	  			case 1:	    				
	  				OVXLog.d("INDUS","Headset/Speaker invoke");
	  				// Toggle first, then copy to the audio route and button, since both read the
	  				// engine's new state.
	  				OVXView.mediaEngine.toggleSpeakerphone();
	  				OVXView.refreshAudioRoute();
	  				OVXView.updateCallUi();


	  				break;
	  			case 2:	    				
	  				OVXView.mediaEngine.toggleCamera();
	  				outer.switchCamera();

	  				break;
	  			case 3:
						outer.openSettings();
						alert.dismiss();

	  				break;
	  			case 4:	
		  				OVXView.stopVideo();

		  				OVXView.updateCallUi();
		  				OVXView.refreshAudioRoute();


	  				break;
	  			case 5:	    				
	  				outer.openChat();

	  				break;
	  			case 6:	    				

	  				// Video mute toggles: with blank frames running the same item turns them off.
	  				if (!outer.isPacketTimerSet){

						  try {
							outer.setVideoMute(true);
						} catch (OVXException e1) {
							e1.printStackTrace();
						}


	  				}
	  				else {

	  					try {
	  						outer.setVideoMute(false);
	  					} catch (OVXException e) {
	  						e.printStackTrace();
	  					}

	  				}
	  				break;

	  			case 7:
	  				String voip_version = "OVX SDK by Northbay Labs\n  Version : 2.0.0\n  Build :20140425\n\n";

		    		OVXLog.d("INDUS", "app_name:" + app_name + "versionNumber:" + versionName + "build:" + versionCode);
		    		voip_version = voip_version +  app_name + "\n  Version:" + versionName + "\n  Build:" + versionCode + "\n";


		    		CharSequence[] aboutCharSeq = new CharSequence[] {voip_version};

	  				OVXView.showMessage(OVXView.ovx_instance, "About", aboutCharSeq, false);
		  				alert.dismiss();

	  				break;

	  			default:

	  				break;  

	  			}
	    		else
	    			alert.dismiss();
	    	}

	    }
	}

	static final class CloseClickListener implements DialogInterface.OnClickListener {
	    final OVXView outer;
	    private final AlertDialog alert;

	    CloseClickListener(OVXView view, AlertDialog dialog) {
	        outer = view;
	        alert=dialog;
	    }
	    public final void onClick(DialogInterface dialog, int id) {
	   	 alert.dismiss();
	     }
	}

	/**
	 * Lets the page keep touches from a scrolling parent.
	 */
	static final class ChildTouchListener implements View.OnTouchListener {
	    final OVXView outer;

	    ChildTouchListener(OVXView view) {
	        outer = view;
	    }
	    public final boolean onTouch(View v, MotionEvent event) {
	    	OVXLog.d("INDUS","child touch");
		    // Disallow the touch request for parent scroll on touch of child view
		    if(v.getParent() !=null)
		      v.getParent().requestDisallowInterceptTouchEvent(true);
		    // False so the page still handles the touch itself.
		    return false;
	    }
	}

	/**
	 * Starts the engine unless it already runs, then opens the call page through makeCall.
	 */
	static final class CallStarter implements Runnable {
	    final OVXView outer;
		private final String callId;

	    CallStarter(OVXView view, String id) {
	        outer = view;
	        callId=id;
	    }
	    @Override
	    public final void run() {
			Engine engine = Engine.getInstance();

			OVXLog.d("INDUS", "after calling getInstance()");
			if (!engine.isStarted()) {
				OVXLog.d("INDUS", "Starting Engine");
			    engine.start();
			} else {
				OVXLog.d("INDUS", "Engine already started");
			}
			// Set even when the engine was already running, so exitCall stops it at the end of
			// this call.
			outer.engineStarted = true;

			outer.makeCall(callId);
	    }
	}

	/**
	 * Waits up to 60 seconds for the invite to be answered; a normal return means accept or reject
	 * arrived.
	 */
	static final class CallRequestTimeout extends TimerTask {
	    final OVXView outer;

	    CallRequestTimeout(OVXView view) {
	        outer = view;
	    }
	    @Override
	    public final void run() {
	    	try {
				//This times out if the call is not retrieved in 1 min
				outer.callFuture.get(60, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// Timeout, interruption and a failing future all end the same way: flag set first
				// so cleanupCall sends INVITE_EXPIRED, the call is left, then callFailed is
				// reported.
				outer.isCallRequestTimedOut=true;
				outer.exitCall();
				outer.cleanupCall();
				OVXLog.e("INDUS", "Exception:" + e.getMessage());
			} 
			catch (ExecutionException e) {
				outer.isCallRequestTimedOut=true;
				outer.exitCall();
				outer.cleanupCall();
				OVXLog.e("INDUS", "Exception:" + e.getMessage());
			} 
			catch (TimeoutException e) {
				outer.isCallRequestTimedOut=true;
				outer.exitCall();
				outer.cleanupCall();
				OVXLog.e("INDUS", "Exception:" + e.getMessage());
			}
	    }
	}

	static final class EngineStopper implements Runnable {
	    final OVXView outer;

	    EngineStopper(OVXView view) {
	        outer = view;
	    }
	    @Override
	    public final void run() {
	    	// Runs on its own thread; a false result is only logged.
	    	boolean result = Engine.getInstance().stop();
			if (!result) {
				OVXLog.e("INDUS", "Failed to stop engine");
				return;
			}
			OVXLog.d("INDUS", "Engine stopped");
	    }
	}

	// Spins the OVX button once as the logo animation
	static final class LogoAnimation implements Runnable {
	    final OVXView outer;

	    LogoAnimation(OVXView view) {
	        outer = view;
	    }
	    @Override
	    public final void run() {
	    	// One full turn about the button's centre over 1000 ms.
	    	RotateAnimation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
	    			Animation.RELATIVE_TO_SELF, 0.5f);
	    	animation.setDuration(1000);
	    	animation.setAnimationListener(new LogoAnimationListener(this));
	    	outer.ovxButton.startAnimation(animation);
	    }
	}

	static final class LogoAnimationListener implements Animation.AnimationListener {
	    final LogoAnimation outer;

	    LogoAnimationListener(LogoAnimation logoAnimation) {
	        outer = logoAnimation;
	    }
	    public final void onAnimationStart(Animation animation) {
	    }
	    public final void onAnimationRepeat(Animation animation) {
	    }
	    public final void onAnimationEnd(Animation animation) {
	    }
	}

	static final class BlankPacketSender extends TimerTask {
	    final OVXView outer;

	    BlankPacketSender(OVXView view) {
	        outer = view;
	    }
	    @Override
	    public final void run() {
	    	OVXLog.d("INDUS", "Sending Custom Blank Packet ");
	    	if (OVXView.mediaEngine!=null) {
	    		// The frame is built on the first tick and reused on every later one.
	    		if (outer.blankPacketBytes==null){
	    			outer.prepareBlankPacket();
	    			OVXLog.d("INDUS", "bytes are not null");
	    		}
	    		OVXView.mediaEngine.pushCustomBlankPacket(outer.blankPacketBytes, outer.bytelength);
			}
			// Counted on every tick, even when no engine exists.
			outer.mCustomCountBlankPacket++;
	    }
	}

	static final class DeviceModelLookup extends TimerTask {
	    @Override
	    public final void run() {
			// Runs on a timer thread; makeCall reads the result when building the call URL.
			OVXView.deviceModel = OVXView.resolveDeviceModel(Build.MODEL);
	    }
	}

	// Starts the logo animation on the UI thread
	static final class LogoAnimationStarter extends TimerTask {
	    @Override
	    public final void run() {
	    	// The timer thread cannot touch views, so the spin is posted to the UI thread.
	    	OVXView.parentActivity.runOnUiThread(new Runnable() {  
	            @Override  
	            public void run()  
	            {  
	            	OVXView.ovx_instance.startFabLogoAnimation();
	            }  
	          }); 

	    }
	}
}
