/*
 * Groups one route with its image list and its point list so they can be handled as a single
 * value. Each field stays null until its setter is called, and the lists are kept by reference.
 */
package com.prirorix.mobile.model;

import java.util.ArrayList;

public class DatosCompletosRuta {
    private Ruta ruta;
    private ArrayList<ImagenRuta> fotos;
    private ArrayList<LPuntos> puntos;

    public DatosCompletosRuta(){

    }

    public Ruta getRuta() {
        return ruta;
    }

    public void setRuta(Ruta ruta) {
        this.ruta = ruta;
    }

    public ArrayList<ImagenRuta> getFotos() {
        return fotos;
    }

    public void setFotos(ArrayList<ImagenRuta> fotos) {
        this.fotos = fotos;
    }

    public ArrayList<LPuntos> getPuntos() {
        return puntos;
    }

    public void setPuntos(ArrayList<LPuntos> puntos) {
        this.puntos = puntos;
    }
}
