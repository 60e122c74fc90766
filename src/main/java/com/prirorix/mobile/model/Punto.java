/*
 * Maps one route point between the server's JSON and an ORMLite table, with the point's id as
 * primary key and the route's id tying it to its route. Only getters are exposed, so Gson and
 * ORMLite fill the fields directly.
 */
package com.prirorix.mobile.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A point of a route. orden is its 0-based place along the route and estrellas its rating, 1 to 5.
 */
@DatabaseTable
public class Punto {
    /**
     * The JSON calls this key idPunto, but the column is named id, so a change to either name
     * touches only its own annotation.
     */
    @DatabaseField (id=true, columnName="id")
    @SerializedName("idPunto")
    private int id;

    /**
     * Here too the JSON key idRuta and the column id_ruta differ; no getter exposes this value.
     */
    @DatabaseField (columnName="id_ruta")
    @SerializedName("idRuta")
    private int idRuta;

    @DatabaseField (columnName="nombre")
    @SerializedName("nombre")
    private String nombre;

    @DatabaseField (columnName="latitud")
    @SerializedName("latitud")
    private double latitud;

    @DatabaseField (columnName="longitud")
    @SerializedName("longitud")
    private double longitud;

    @DatabaseField (columnName="orden")
    @SerializedName("orden")
    private int orden;

    @DatabaseField (columnName="estrellas")
    @SerializedName("estrellas")
    private int estrellas;

    public Punto(){

    }

    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public double getLatitud() {
        return latitud;
    }

    public double getLongitud() {
        return longitud;
    }

    public int getOrden() {
        return orden;
    }

    public int getEstrellas() {
        return estrellas;
    }
}
