/*
 * Carries idRuta and idTelefono Strings, set in constructor argument order.
 */
package com.prirorix.mobile.events;

public class RutaActualizadaRequestEvent {
	public String idRuta;
	public String idTelefono;

	public RutaActualizadaRequestEvent(String idRuta, String idTelefono) {
		super();
		this.idRuta = idRuta;
		this.idTelefono = idTelefono;
	}
}
