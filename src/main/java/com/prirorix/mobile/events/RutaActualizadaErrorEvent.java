/*
 * Declares no fields, so only its class carries any meaning.
 */
package com.prirorix.mobile.events;

public class RutaActualizadaErrorEvent {
	public RutaActualizadaErrorEvent() {
	}
}
