/*
 * Checks that startup shows the labelled OVX button, logs the registration answer and starts the
 * button's animation, and that a blank model resolves to "unknown".
 */
package com.sydalia.ovx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;

import org.junit.Test;

public class StartTest extends OVXTestCase {
	@Test
	public void exampleShowsOvxButtonAndRegistrationAnswerThenAnimates() throws Exception {
		assertTrue(view.ovxButton.isShown());
		assertEquals("OVX", view.ovxButton.getText().toString());
		assertTrue(shows("handleServerMessage {\"msgtype\":\"REGISTER_RESPONSE\",\"id\":\"demokey:alice\""));
		waitFor(() -> !shadowOf(view.ovxButton).getAnimations().isEmpty());
		assertEquals(OVXView.resolveDeviceModel(Build.MODEL), OVXView.deviceModel);
		assertEquals("unknown", OVXView.resolveDeviceModel(" "));
	}
}
