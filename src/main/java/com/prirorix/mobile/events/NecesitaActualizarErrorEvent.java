/*
 * Has no fields, so its type is the only information it carries.
 */
package com.prirorix.mobile.events;

public class NecesitaActualizarErrorEvent {
	public NecesitaActualizarErrorEvent() {
	}
}
