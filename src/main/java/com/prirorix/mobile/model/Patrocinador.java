/*
 * Holds one route sponsor both as Gson's JSON shape and as an ORMLite row, each field using the
 * same name for the JSON key and the column. It has only getters, so the fields are filled only by
 * those libraries reading JSON or loading rows.
 */
package com.prirorix.mobile.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

/**
 * Sponsor of a route: url is its image's relative path and web its site.
 */
public class Patrocinador {
    /**
     * idPatrocinador is the row's primary key, so two sponsors with the same id are stored as one
     * row.
     */
    @DatabaseField (id=true, columnName="idPatrocinador")
    @SerializedName("idPatrocinador")
    private int idPatrocinador;

    @DatabaseField (columnName="idRuta")
    @SerializedName("idRuta")
    private int idRuta;

    @DatabaseField (columnName="nombre")
    @SerializedName("nombre")
    private String nombre;

    @DatabaseField (columnName="url")
    @SerializedName("url")
    private String url;

    @DatabaseField (columnName="web")
    @SerializedName("web")
    private String web;

    /**
     * ORMLite builds each row through this no-argument constructor before setting the fields.
     */
    public Patrocinador(){

    }

    public int getIdPatrocinador() {
        return idPatrocinador;
    }

    public int getIdRuta() {
        return idRuta;
    }

    public String getNombre() {
        return nombre;
    }

    public String getUrl() {
        return url;
    }

    public String getWeb() {
        return web;
    }
}
