/*
 * Keeps the passed list of ImagenRuta by reference, not as a copy.
 */
package com.prirorix.mobile.events;

import com.prirorix.mobile.model.ImagenRuta;

import java.util.List;

public class FotosRutaEvent {

	public List<ImagenRuta> listaFotos;

	public FotosRutaEvent(List<ImagenRuta> lista) {
		super();
		this.listaFotos = lista;
	}

}
