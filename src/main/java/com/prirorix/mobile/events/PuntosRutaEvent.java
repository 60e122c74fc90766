/*
 * Stores the listaPuntos argument by reference in listaPuntosRuta, without a copy.
 */
package com.prirorix.mobile.events;

import com.prirorix.mobile.model.Punto;

import java.util.List;

public class PuntosRutaEvent {
	public List<Punto> listaPuntosRuta;

    public PuntosRutaEvent(List<Punto> listaPuntos) {
    	listaPuntosRuta = listaPuntos;
    }
}
