/*
 * Stores the given ImagenServicio list by reference, so anyone sharing that list sees edits.
 */
package com.prirorix.mobile.events;

import com.prirorix.mobile.model.ImagenServicio;

import java.util.List;

public class FotosServicioEvent {
	public List<ImagenServicio> listaFotos;

	public FotosServicioEvent(List<ImagenServicio> listaFotos) {
		super();
		this.listaFotos = listaFotos;
	}
}
