/*
 * Carries a single idRuta String, public and set by the constructor.
 */
package com.prirorix.mobile.events;

public class ServiciosCercanosRequestEvent {
	public String idRuta;

	public ServiciosCercanosRequestEvent(String idRuta) {
		super();
		this.idRuta = idRuta;
	}
}
