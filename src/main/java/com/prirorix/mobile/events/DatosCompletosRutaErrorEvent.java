/*
 * Has no fields, so an instance signals only through its type.
 */
package com.prirorix.mobile.events;

public class DatosCompletosRutaErrorEvent {
	public DatosCompletosRutaErrorEvent() {
	}
}
