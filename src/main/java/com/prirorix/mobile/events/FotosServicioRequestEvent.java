/*
 * Holds one public idServicio String, changeable after construction.
 */
package com.prirorix.mobile.events;

public class FotosServicioRequestEvent {

	public String idServicio;

	public FotosServicioRequestEvent(String idServicio) {
		super();
		this.idServicio = idServicio;
	}

}
