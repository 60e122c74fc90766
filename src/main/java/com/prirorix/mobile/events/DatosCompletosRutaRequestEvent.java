/*
 * Carries one idRuta String, public and changeable after construction.
 */
package com.prirorix.mobile.events;

public class DatosCompletosRutaRequestEvent {
	public String idRuta;

	public DatosCompletosRutaRequestEvent(String idRuta) {
		super();
		this.idRuta = idRuta;
	}
	
	

}
