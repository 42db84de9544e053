/*
 * Exercises the OVX button's menu in the example host app that the base class starts. It checks
 * the menu's title and items, that Settings carry over to the next Call, About's version text, and
 * that Chat opens the chat web view. It also checks that the web view keeps touch events from its
 * parent. Each test drives the dialogs through Robolectric shadows and menu(index), whose index
 * follows the item order asserted below.
 */
package com.sydalia.ovx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MenuTest extends OVXTestCase {
	@Test
	public void menuListsCallChatAboutSettingsAndCloseDismissesIt() throws Exception {
		view.ovxButton.performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("OVX", shadowOf(menu).getTitle());
		// menu(index) relies on this order: Call is 0, Chat 1, About 2 and Settings 3.
		assertArrayEquals(new CharSequence[] {"Call", "Chat", "About", "Settings"}, shadowOf(menu).getItems());
		menu.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Dismissal may only take effect after the main looper runs, so waitFor idles it until the
		// dialog is gone.
		waitFor(() -> !menu.isShowing());
	}

	@Test
	public void settingsKeepContactAndVoiceProfileForTheNextCall() throws Exception {
		Peer carol = peer("carol");
		setContact("carol", true);
		assertTrue(view.voiceProfile);
		// Call goes to the contact saved in Settings, so the relay delivers the invite to carol's
		// connection through its toid.
		menu(0);
		assertEquals("INVITE_REQUEST", carol.next().getJSONObject("data").getString("msg_type"));
	}

	@Test
	public void aboutShowsSdkAndHostAppVersion() throws Exception {
		PackageInfo info = shadowOf(activity.getPackageManager())
				.getInternalMutablePackageInfo(activity.getPackageName());
		// These are set before About is opened, so its text shows 1.2 and 12.
		info.versionName = "1.2";
		info.versionCode = 12;
		String about = shadowOf(menu(2)).getItems()[0].toString();
		assertTrue(about.startsWith("OVX SDK by Northbay Labs\n"));
		assertTrue(about.endsWith(activity.getPackageName() + "\n  Version:1.2\n  Build:12\n"));
	}

	@Test
	public void chatEnablesChatAndShowsChatPage() throws Exception {
		menu(1);
		WebView web = NodeWeb.data_connect_webview;
		assertEquals("enable", view.chat_cond);
		assertEquals(View.VISIBLE, web.getVisibility());
		// The chat URL carries the example's default user as its user parameter.
		assertEquals("http://callhost.example/chat?user=alice", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void webViewKeepsItsTouchesFromTheParent() throws Exception {
		long now = SystemClock.uptimeMillis();
		// One ACTION_DOWN at (1,1) is enough; the shadow records whether the web view asked the
		// OVX view not to intercept touches.
		NodeWeb.data_connect_webview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(shadowOf(view).getDisallowInterceptTouchEvent());
	}
}
