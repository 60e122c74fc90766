/*
 * Carries latitud and longitud as primitive doubles, so neither can be null.
 */
package com.prirorix.mobile.events;

public class ListCercaMiRequestEvent {

	public double latitud;
	public double longitud;

	public ListCercaMiRequestEvent(double latitud, double longitud) {
		super();
		this.latitud = latitud;
		this.longitud = longitud;
	}

}
