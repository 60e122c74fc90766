/*
 * Fieldless, so an instance carries meaning only through its class.
 */
package com.prirorix.mobile.events;

public class ListTopRequestErrorEvent {
	public ListTopRequestErrorEvent() {
		super();
	}
}
