/*
 * Wraps a single Servicio reference taken straight from the constructor argument.
 */
package com.prirorix.mobile.events;

import com.prirorix.mobile.model.Servicio;

public class DetalleServicioEvent {
	public Servicio servicioDetallado;

	public DetalleServicioEvent(Servicio servicioDetail) {
		this.servicioDetallado = servicioDetail;
	}
}
