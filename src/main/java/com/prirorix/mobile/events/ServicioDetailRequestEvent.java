/*
 * The servicioId parameter lands in the public idServicio field unchanged.
 */
package com.prirorix.mobile.events;

public class ServicioDetailRequestEvent {

	public String idServicio;

	public ServicioDetailRequestEvent(String servicioId) {
		this.idServicio = servicioId;
	}
}
