/*
 * Stores the passed Servicio list by reference, and a null list is kept as is.
 */
package com.prirorix.mobile.events;

import com.prirorix.mobile.model.Servicio;

import java.util.List;

public class ListTagServiciosEvent {

	public List<Servicio> listaTagServicios;

	public ListTagServiciosEvent(List<Servicio> listaTagServicios) {
		super();
		this.listaTagServicios = listaTagServicios;
	}
}
