/*
 * Checked error that OVXView raises for invalid call state or input.
 */
package com.sydalia.ovx;

public class OVXException extends Exception {
	public OVXException(String message) {
		super(message);
	}
}
