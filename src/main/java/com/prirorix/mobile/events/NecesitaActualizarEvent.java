/*
 * Wraps one boxed Boolean, so null is possible besides true and false.
 */
package com.prirorix.mobile.events;

public class NecesitaActualizarEvent {
	public Boolean actualizar;

	public NecesitaActualizarEvent(Boolean actualizar) {
		super();
		this.actualizar = actualizar;
	}
}
