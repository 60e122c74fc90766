/*
 * Pairs idRuta and idTelefono Strings, assigned in constructor argument order.
 */
package com.prirorix.mobile.events;

public class NecesitaActualizarRequestEvent {
	public String idRuta;
	public String idTelefono;

	public NecesitaActualizarRequestEvent(String idRuta, String idTelefono) {
		super();
		this.idRuta = idRuta;
		this.idTelefono = idTelefono;
	}
}
