/*
 * Holds one Ruta reference, stored exactly as the constructor receives it.
 */
package com.prirorix.mobile.events;

import com.prirorix.mobile.model.Ruta;

public class DetalleRutaEvent {
    public Ruta rutaDetallada;

    public DetalleRutaEvent(Ruta rutaDetail) {
        this.rutaDetallada = rutaDetail;
    }
}
