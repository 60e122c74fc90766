/*
 * Pairs one point with its photos, as Gson reads them from the JSON keys punto and fotos. It has
 * no ORMLite annotations, so it is never stored as a row.
 */
package com.prirorix.mobile.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A point together with its photos.
 */
public class LPuntos {
    @SerializedName("punto")
    private Punto punto;

    /**
     * Stays null when the JSON has no fotos key. The getter returns this very list, so changes
     * made by callers affect this object.
     */
    @SerializedName("fotos")
    private ArrayList<ImagenPunto> listaFotosPuntos;

    public LPuntos(){

    }

    public Punto getPunto() {
        return punto;
    }

    public void setPunto(Punto punto) {
        this.punto = punto;
    }

    public ArrayList<ImagenPunto> getListaFotosPuntos() {
        return listaFotosPuntos;
    }

    public void setListaFotosPuntos(ArrayList<ImagenPunto> listaFotosPuntos) {
        this.listaFotosPuntos = listaFotosPuntos;
    }
}
