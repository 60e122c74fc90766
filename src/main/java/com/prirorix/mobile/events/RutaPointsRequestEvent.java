/*
 * Stores the constructor's rutaId argument in the public idRuta field.
 */
package com.prirorix.mobile.events;

public class RutaPointsRequestEvent {
	public String idRuta;

    public RutaPointsRequestEvent(String rutaId) {
        this.idRuta = rutaId;
    }
}
