/*
 * Pairs two public Strings, idRuta then idTelefono, in constructor argument order.
 */
package com.prirorix.mobile.events;

public class DescargarRutaRequestEvent {
	public String idRuta;
	public String idTelefono;

	public DescargarRutaRequestEvent(String idRuta, String idTelefono) {
		super();
		this.idRuta = idRuta;
		this.idTelefono = idTelefono;
	}
}
