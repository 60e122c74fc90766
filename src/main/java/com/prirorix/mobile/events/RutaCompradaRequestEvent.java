/*
 * Pairs idRuta and idTelefono public Strings, taken in constructor order.
 */
package com.prirorix.mobile.events;

public class RutaCompradaRequestEvent {
	public String idRuta;
	public String idTelefono;

	public RutaCompradaRequestEvent(String idRuta, String idTelefono) {
		super();
		this.idRuta = idRuta;
		this.idTelefono = idTelefono;
	}
}
