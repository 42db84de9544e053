package com.sydalia.ovx;

import android.content.Intent;

import com.sydalia.ovx.example.ExampleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the example against a running signalling server and prints what its screen shows.
 * mvn -q test -Dtest=ExampleRun -Dovx.server=ws://127.0.0.1:PORT (the plain test run leaves it out)
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
	@Test
	public void run() throws Exception {
		// Uses the server from -Dovx.server, else a local one on port 8090.
		Intent intent = new Intent().putExtra("server", System.getProperty("ovx.server", "ws://127.0.0.1:8090"));
		final ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
		// Waits until the REGISTER event appears, then prints the button text and every callback
		// shown.
		OVXTestCase.waitFor(() -> activity.events.getText().toString().contains("REGISTER"));
		System.out.println("OVX button: " + activity.ovxView.ovxButton.getText());
		System.out.print("Callbacks shown:\n" + activity.events.getText());
	}
}
