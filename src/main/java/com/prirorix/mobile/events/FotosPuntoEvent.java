/*
 * Holds the list reference itself, not a copy, so later changes to it show through.
 */
package com.prirorix.mobile.events;

import com.prirorix.mobile.model.ImagenPunto;

import java.util.List;

public class FotosPuntoEvent {

	public List<ImagenPunto> listaFotos;

	public FotosPuntoEvent(List<ImagenPunto> lista) {
		super();
		this.listaFotos = lista;
	}

}
