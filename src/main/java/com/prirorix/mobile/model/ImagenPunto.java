/*
 * Model of one photo of a point. Each field maps both to an ORMLite column and to a Gson JSON
 * field under the same name, so a photo parsed from JSON can be stored as it is.
 */
package com.prirorix.mobile.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

/**
 * Photo of a point, with its short and long descriptions.
 */
public class ImagenPunto {
    /**
     * idFoto is the table's primary key, so each photo id has at most one row.
     */
    @DatabaseField (id=true, columnName = "idFoto")
    @SerializedName("idFoto")
    private int idFoto;

    /**
     * Links the photo to its point; it has no getter, so only ORMLite and Gson read it.
     */
    @DatabaseField (columnName="idPunto")
    @SerializedName("idPunto")
    private int idPunto;

    @DatabaseField (columnName="urlImagen")
    @SerializedName("urlImagen")
    private String urlImagen;

    @DatabaseField (columnName="descripcion")
    @SerializedName("descripcion")
    private String descripcion;

    @DatabaseField (columnName="descripcionLarga")
    @SerializedName("descripcionLarga")
    private String descripcionLarga;

    /**
     * ORMLite builds rows through this no-argument constructor and then fills the fields itself.
     */
    public ImagenPunto(){

    }

    public int getIdFoto() {
        return idFoto;
    }

    public String getUrlImagen() {
        return urlImagen;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getDescripcionLarga() {
        return descripcionLarga;
    }
}
