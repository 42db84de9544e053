/*
 * Stand-in for the native media engine (capture, codecs, transport), which can't be had here.
 * It only keeps the state the SDK drives: started, speaker, camera, video and blank packets.
 */
package com.sydalia.ovx;

public class Engine {
	private static Engine instance;

	private volatile boolean started;
	private volatile boolean speakerphoneOn;
	private volatile boolean frontCamera = true;
	private volatile boolean videoOn;
	private volatile int blankPacketCount;

	public static synchronized Engine getInstance() {
		if (instance == null) {
			instance = new Engine();
		}
		return instance;
	}

	public void start() {
		started = true;
		videoOn = true;
	}

	/** Returns false when the engine was not running. */
	public boolean stop() {
		boolean wasStarted = started;
		started = false;
		videoOn = false;
		return wasStarted;
	}

	public boolean isStarted() {
		return started;
	}

	public void toggleSpeakerphone() {
		speakerphoneOn = !speakerphoneOn;
	}

	public boolean isSpeakerphoneOn() {
		return speakerphoneOn;
	}

	public void toggleCamera() {
		frontCamera = !frontCamera;
	}

	public boolean isFrontCamera() {
		return frontCamera;
	}

	public void stopVideo() {
		videoOn = false;
	}

	public boolean isVideoOn() {
		return videoOn;
	}

	public void pushCustomBlankPacket(byte[] packet, int length) {
		blankPacketCount++;
	}

	public int getBlankPacketCount() {
		return blankPacketCount;
	}
}
