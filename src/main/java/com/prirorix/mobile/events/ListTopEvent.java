/*
 * Keeps the given Ruta list by reference, without copying it.
 */
package com.prirorix.mobile.events;

import com.prirorix.mobile.model.Ruta;

import java.util.List;

public class ListTopEvent {
	public List<Ruta> listaTopRutas;

	public ListTopEvent(List<Ruta> listaTopRutas) {
		super();
		this.listaTopRutas = listaTopRutas;
	}

}
