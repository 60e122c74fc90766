/*
 * Declares no fields, so an instance conveys meaning only by type.
 */
package com.prirorix.mobile.events;

public class ListMisRutasRequestErrorEvent {
	public ListMisRutasRequestErrorEvent() {
		super();
	}
}
