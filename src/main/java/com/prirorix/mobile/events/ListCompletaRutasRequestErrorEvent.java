/*
 * No fields are declared, so only the type carries information.
 */
package com.prirorix.mobile.events;

public class ListCompletaRutasRequestErrorEvent {
	public ListCompletaRutasRequestErrorEvent() {
		super();
	}
}
