package com.prirorix.mobile.events;

public class DescargarRutaEvent {
	public Boolean descargada;

	/**
	 * The argument named actualizada is stored in the field descargada.
	 */
	public DescargarRutaEvent(Boolean actualizada) {
		super();
		this.descargada = actualizada;
	}
}
