/*
 * Without fields, this type carries meaning only through its class.
 */
package com.prirorix.mobile.events;

public class FotosServicioRequestErrorEvent {
	public FotosServicioRequestErrorEvent() {
		super();
	}
}
