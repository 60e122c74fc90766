/*
 * Has no fields, so its type alone carries the signal.
 */
package com.prirorix.mobile.events;

public class ListCercaMiRequestErrorEvent {
	public ListCercaMiRequestErrorEvent() {
		super();
	}
}
