/*
 * Starts each test inside a call with bob, then checks the in-call menu, video muting by blank
 * frames and control messages from the call page. Results are read from the engine, the system
 * AudioManager, the button text and the shared page's WebViewClient. Timer-driven checks use
 * sleeps and polling, since blank frames are pushed every 100 ms on another thread.
 */
package com.sydalia.ovx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class InCallTest extends OVXTestCase {
	final Engine engine = Engine.getInstance();

	@Before
	public void enterCall() throws Exception {
		inCallWith(peer("bob"));
	}

	@Test
	public void speakerCameraAndStopVideoFollowTheMenu() throws Exception {
		AudioManager audio = activity.getSystemService(AudioManager.class);
		// The first Speaker tap turns speaker on in both the engine and the audio route; the
		// second turns it back off.
		menu(1);
		assertTrue(engine.isSpeakerphoneOn());
		assertTrue(audio.isSpeakerphoneOn());
		assertEquals("Speaker | Front camera | Video on", buttonText());
		menu(1);
		assertFalse(audio.isSpeakerphoneOn());
		menu(2);
		assertFalse(engine.isFrontCamera());
		assertEquals("Earpiece | Back camera | Video on", buttonText());
		// The second camera switch returns to the front camera, so only "Video off" changes after
		// Stop video.
		menu(2);
		menu(4);
		assertFalse(engine.isVideoOn());
		assertEquals("Earpiece | Front camera | Video off", buttonText());
	}

	@Test
	public void videoMuteSendsBlankFramesUntilToggledBack() throws Exception {
		int pushed = engine.getBlankPacketCount();
		menu(6);
		assertTrue(view.isPacketTimerSet);
		// At least three ticks, about 300 ms at one every 100 ms, and as many frames reached the
		// engine.
		waitFor(() -> view.mCustomCountBlankPacket >= 3 && engine.getBlankPacketCount() >= pushed + 3);
		// 176*144*3/2 = 38016 bytes: luma starts at 16 and chroma ends at 128.
		assertEquals(176 * 144 * 3 / 2, view.bytelength);
		assertEquals(16, view.blankPacketBytes[0]);
		assertEquals((byte) 128, view.blankPacketBytes[view.bytelength - 1]);
		assertEquals("Earpiece | Front camera | Video muted", buttonText());
		menu(6);
		assertFalse(view.isPacketTimerSet);
		// Lets a tick already running finish before the count is read; it must then stay fixed
		// over three more periods.
		Thread.sleep(150);
		int count = view.mCustomCountBlankPacket;
		Thread.sleep(300);
		assertEquals(count, view.mCustomCountBlankPacket);
		view.exitCall();
		// After the call ends, video mute is refused.
		assertThrows(OVXException.class, () -> view.setVideoMute(true));
	}

	@Test
	public void callPageMessagesAreDispatchedByType() throws Exception {
		WebView web = NodeWeb.data_connect_webview;
		WebViewClient client = shadowOf(web).getWebViewClient();
		AudioManager audio = activity.getSystemService(AudioManager.class);
		String control = "http://callhost.example/?type=control&data=";
		assertTrue(client.shouldOverrideUrlLoading(web,
				control + Uri.encode("{\"voice\":\"off\",\"video\":\"off\",\"speaker\":\"on\"}")));
		assertTrue(audio.isMicrophoneMute());
		assertTrue(view.isPacketTimerSet);
		assertTrue(audio.isSpeakerphoneOn());
		// With voiceProfile on, a "voice":"on" control leaves the microphone muted.
		view.voiceProfile = true;
		client.shouldOverrideUrlLoading(web, control + Uri.encode("{\"voice\":\"on\"}"));
		assertTrue(audio.isMicrophoneMute());
		view.voiceProfile = false;
		client.shouldOverrideUrlLoading(web, control + Uri.encode("{\"voice\":\"on\",\"video\":\"on\"}"));
		assertFalse(audio.isMicrophoneMute());
		assertFalse(view.isPacketTimerSet);
		// Plain "on" is not JSON, so controlValue throws; the same data sent through NodeWeb must
		// not escape as an error.
		assertThrows(OVXException.class, () -> view.applyControlVoice("on"));
		NodeWeb.dispatchMessage("type=control&data=on");

		client.shouldOverrideUrlLoading(web, "http://callhost.example/?type=chat&data=hi");
		assertFalse(shows("type=chat"));
		// Chat messages are passed to the host only after Chat has been picked.
		menu(5);
		client.shouldOverrideUrlLoading(web, "http://callhost.example/?type=chat&data=hi");
		assertTrue(shows("ovxReceivedData type=chat&data=hi"));
		assertTrue(client.shouldOverrideUrlLoading(web, "http://callhost.example/?type=state&data=up"));
		assertTrue(shows("ovxReceivedData type=state&data=up"));
		view.exitCall();
		// Once the call ends the page's state messages are no longer taken over.
		assertFalse(client.shouldOverrideUrlLoading(web, "http://callhost.example/?type=state&data=up"));
	}

	@Test
	public void callMenuOpensSettingsAndAbout() throws Exception {
		view.ovxButton.performClick();
		assertArrayEquals(new CharSequence[] {"End call", "Speaker", "Switch camera", "Settings",
				"Stop video", "Chat", "Video mute", "About"},
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
		// menu returns the dialog the chosen item opened: index 3 is Settings and 7 is About in
		// the in-call order.
		assertEquals("Settings", shadowOf(menu(3)).getTitle());
		assertEquals("About", shadowOf(menu(7)).getTitle());
	}
}
