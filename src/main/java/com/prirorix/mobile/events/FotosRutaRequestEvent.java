/*
 * Holds one public idRuta String supplied to the constructor.
 */
package com.prirorix.mobile.events;

public class FotosRutaRequestEvent {
	public String idRuta;

	public FotosRutaRequestEvent(String idRuta) {
		super();
		this.idRuta = idRuta;
	}

}
