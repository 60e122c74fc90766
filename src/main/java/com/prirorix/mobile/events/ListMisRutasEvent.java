/*
 * Keeps the constructor's listaRutas argument in the listaMisRutas field, by reference.
 */
package com.prirorix.mobile.events;

import com.prirorix.mobile.model.Ruta;

import java.util.List;

public class ListMisRutasEvent {
	public List<Ruta> listaMisRutas;

	public ListMisRutasEvent(List<Ruta> listaRutas) {
		super();
		this.listaMisRutas = listaRutas;
	}
}
