/*
 * Keeps the passed Ruta list by reference, under a field named listaCercaMiRutas.
 */
package com.prirorix.mobile.events;

import com.prirorix.mobile.model.Ruta;

import java.util.List;

public class ListCercaMiEvent {
    public List<Ruta> listaCercaMiRutas;

    public ListCercaMiEvent(List<Ruta> listCercaMiRutas) {
        this.listaCercaMiRutas = listCercaMiRutas;
    }

}
