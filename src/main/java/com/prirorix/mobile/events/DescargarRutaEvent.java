/*
 * Wraps a single boxed Boolean, which the constructor accepts even when null.
 */
package com.prirorix.mobile.events;

public class DescargarRutaEvent {
	public Boolean descargada;

	public DescargarRutaEvent(Boolean descargada) {
		super();
		this.descargada = descargada;
	}
}
