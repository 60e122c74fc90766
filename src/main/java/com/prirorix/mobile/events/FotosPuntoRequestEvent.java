/*
 * Carries idRuta and idPunto Strings, assigned in constructor argument order.
 */
package com.prirorix.mobile.events;

public class FotosPuntoRequestEvent {
	public String idRuta;
	public String idPunto;

	public FotosPuntoRequestEvent(String idRuta, String idPunto) {
		super();
		this.idRuta = idRuta;
		this.idPunto = idPunto;
	}

}
