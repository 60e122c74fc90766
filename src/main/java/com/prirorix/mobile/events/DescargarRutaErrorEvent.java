/*
 * Has no fields or state, so only its type conveys anything.
 */
package com.prirorix.mobile.events;

public class DescargarRutaErrorEvent {
	public DescargarRutaErrorEvent() {
	}
}
