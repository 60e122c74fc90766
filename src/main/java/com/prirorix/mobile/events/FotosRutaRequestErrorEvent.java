/*
 * Carries no data, so the class type is its whole message.
 */
package com.prirorix.mobile.events;

public class FotosRutaRequestErrorEvent {
	public FotosRutaRequestErrorEvent() {
		super();
	}
}
