/*
 * Has no fields, so it carries meaning only through its type.
 */
package com.prirorix.mobile.events;

public class RutasCercanasServicioRequestErrorEvent {
	public RutasCercanasServicioRequestErrorEvent() {
		super();
	}
}
