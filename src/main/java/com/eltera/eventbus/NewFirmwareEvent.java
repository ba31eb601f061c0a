/*
 * Event type with no fields whose only member is an empty method.
 */
package com.eltera.eventbus;

public class NewFirmwareEvent {
	
	public void NewFirmwareEvent() {
	}
}
