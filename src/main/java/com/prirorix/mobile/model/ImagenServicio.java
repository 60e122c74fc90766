/*
 * One image of a service, mapped by ORMLite to a table row and by Gson to JSON, with identical
 * column and key names.
 */
package com.prirorix.mobile.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

public class ImagenServicio {

    /**
     * Primary key; rows are identified by idFoto alone.
     */
    @DatabaseField (id=true, columnName = "idFoto")
    @SerializedName("idFoto")
    private int idFoto;

    /**
     * Holds the service id, the value that Servicio exposes as getIdServicio.
     */
    @DatabaseField (columnName="idServicio")
    @SerializedName("idServicio")
    private int idServicio;

    @DatabaseField (columnName="urlImagen")
    @SerializedName("urlImagen")
    private String urlImagen;

    public ImagenServicio(){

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

    public int getIdServicio() {
        return idServicio;
    }

    public void setIdServicio(int idServicio) {
        this.idServicio = idServicio;
    }
}
