/*
 * Stores the given Servicio list by reference, so later changes to that list show here.
 */
package com.prirorix.mobile.events;

import com.prirorix.mobile.model.Servicio;

import java.util.List;

public class ListServiciosCercanosEvent {
	public List<Servicio> listaServicios;

	public ListServiciosCercanosEvent(List<Servicio> listaServicios) {
		super();
		this.listaServicios = listaServicios;
	}
}
