/*
 * Keeps the listaTag argument in the listaTagRutas field, by reference.
 */
package com.prirorix.mobile.events;

import com.prirorix.mobile.model.Ruta;

import java.util.List;

public class ListTagEvent {

    public List<Ruta> listaTagRutas;

    public ListTagEvent(List<Ruta> listaTag) {
        this.listaTagRutas = listaTag;
    }
}
