/*
 * Holds one public idServicio String given to the constructor.
 */
package com.prirorix.mobile.events;

public class RutasCercanasServicioRequestEvent {

	public String idServicio;

	public RutasCercanasServicioRequestEvent(String idServicio) {
		super();
		this.idServicio = idServicio;
	}
}
