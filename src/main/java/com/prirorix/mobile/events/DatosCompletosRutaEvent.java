/*
 * Wraps one DatosCompletosRuta reference, stored exactly as passed, with no copy made.
 */
package com.prirorix.mobile.events;

import com.prirorix.mobile.model.DatosCompletosRuta;

public class DatosCompletosRutaEvent {
	public DatosCompletosRuta datosCompletosRuta;

	public DatosCompletosRutaEvent(DatosCompletosRuta datosCompletosRuta) {
		super();
		this.datosCompletosRuta = datosCompletosRuta;
	}

}
