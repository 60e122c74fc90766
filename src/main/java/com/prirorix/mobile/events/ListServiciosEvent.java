/*
 * Holds the passed Servicio list by reference rather than as a copy.
 */
package com.prirorix.mobile.events;

import com.prirorix.mobile.model.Servicio;

import java.util.List;

public class ListServiciosEvent {
	public List<Servicio> listaServicios;

	public ListServiciosEvent(List<Servicio> listaServicios) {
		super();
		this.listaServicios = listaServicios;
	}
}
