/*
 * One image of a route, mapped to a database row by ORMLite and to JSON by Gson under the same
 * names.
 */
package com.prirorix.mobile.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

public class ImagenRuta {
    /**
     * idFoto is the primary key, so two images with the same idFoto map to one row.
     */
    @DatabaseField (id=true, columnName = "idFoto")
    @SerializedName("idFoto")
    private int idFoto;

    /**
     * Holds the route id, the value that Ruta exposes as getIdRuta.
     */
    @DatabaseField (columnName="idRuta")
    @SerializedName("idRuta")
    private int idRuta;

    @DatabaseField (columnName="urlImagen")
    @SerializedName("urlImagen")
    private String urlImagen;

    public ImagenRuta(){

    }

    public String getUrlImagen() {
        return urlImagen;
    }

    public void setUrlImagen(String urlImagen) {
        this.urlImagen = urlImagen;
    }

    public int getIdFoto() {
        return idFoto;
    }

    public void setIdFoto(int idFoto) {
        this.idFoto = idFoto;
    }

    public int getIdRuta() {
        return idRuta;
    }

    public void setIdRuta(int idRuta) {
        this.idRuta = idRuta;
    }
}
