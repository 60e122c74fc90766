/*
 * Keeps the given Ruta list by reference, and a null list passes through as is.
 */
package com.prirorix.mobile.events;

import com.prirorix.mobile.model.Ruta;

import java.util.List;

public class ListRutasEvent {
    public List<Ruta> listaRutas;

    public ListRutasEvent(List<Ruta> listaRutas) {
        this.listaRutas = listaRutas;
    }
}
