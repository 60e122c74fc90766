/*
 * Stores the passed Ruta list by reference, and a null list is kept unchanged.
 */
package com.prirorix.mobile.events;

import com.prirorix.mobile.model.Ruta;

import java.util.List;

public class ListCompletaRutasEvent {
	public List<Ruta> listaCompletaRutas;

	public ListCompletaRutasEvent(List<Ruta> listaCompletaRutas) {
		super();
		this.listaCompletaRutas = listaCompletaRutas;
	}
}
