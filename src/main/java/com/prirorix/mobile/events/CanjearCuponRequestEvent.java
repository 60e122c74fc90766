/*
 * Bundles three public Strings set by the constructor, in the order idRuta, codigo, idTelefono.
 */
package com.prirorix.mobile.events;

public class CanjearCuponRequestEvent {

	public String idRuta;
	public String codigo;
	public String idTelefono;

	public CanjearCuponRequestEvent(String idRuta, String codigo,
			String idTelefono) {
		super();
		this.idRuta = idRuta;
		this.codigo = codigo;
		this.idTelefono = idTelefono;
	}

}
