/*
 * The constructor parameter rutaId is stored in the public field idRuta.
 */
package com.prirorix.mobile.events;

public class RutaDetailRequestEvent {

	public String idRuta;

	public RutaDetailRequestEvent(String rutaId) {
		this.idRuta = rutaId;
	}
}
