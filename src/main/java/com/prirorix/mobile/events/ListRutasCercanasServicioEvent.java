/*
 * Holds the Ruta list passed in, kept by reference without a copy.
 */
package com.prirorix.mobile.events;

import com.prirorix.mobile.model.Ruta;

import java.util.List;

public class ListRutasCercanasServicioEvent {
	public List<Ruta> listaRutas;

	public ListRutasCercanasServicioEvent(List<Ruta> listaRutas) {
		super();
		this.listaRutas = listaRutas;
	}
    
}
