/*
 * Wraps a single boxed Boolean, which may hold null as well.
 */
package com.prirorix.mobile.events;

public class RutaActualizadaEvent {
	public Boolean actualizada;

	public RutaActualizadaEvent(Boolean actualizada) {
		super();
		this.actualizada = actualizada;
	}
}
