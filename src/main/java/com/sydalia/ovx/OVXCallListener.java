package com.sydalia.ovx;

/**
 * Callbacks for call events.
 */


public interface OVXCallListener {
	
	
	/**
	 * Execute action on call started.
	 */
	public void callStarted();
	
	/**
	 * Execute action on call failed.
	 */
	public void callFailed();

	/**
	 * Execute action on call ended.
	 */
	public void callEnded();
	
	/**
	 * Execute action on call terminated.
	 * 
	 * @param reason The reason of the termination.
	 * 
	 */
	public void callTerminated(String reason);
	
	/**
	 * Execute action on data received.
	 * 
	 * @param data The received message.
	 * 
	 */
	public void ovxReceivedData(String data); 
	
		
	/**
	 * Execute action on call recording started.
	 */
	public void recordedCallStart();
	
	/**
	 * Execute action on call recording stopped.
	 * 
	 * @param fileName The recording's file name.
	 * 
	 */
	public void recordedCallStop(String fileName);
	
	
		/**
		 * Execute this action on a notification event.
		 * @param eventType 			The type of notification of which this callback is sent
		 * @param invitingParticipant	The name of the inviter
		 */		
		public void onNotificationEvent(String eventType, String invitingParticipant);

		/**
		 * Receives a message from a peer.
		 */
		public void handlePeerMessage(final String msg);

		/**
		 * Receives a message from the server.
		 */
		public void handleServerMessage(final String msg);
		
}
